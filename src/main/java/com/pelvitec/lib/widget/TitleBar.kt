/*
 * A title bar built in code as a frame layout holding a left back button, a centred title, a right
 * button and a bottom divider line, all configured from tb_ XML attributes. init reads the
 * attributes into fields, builds and adds the four children in that order, then pads the top by
 * the status bar height. The chainable setters afterwards update the matching child, and most also
 * update the stored field. By default the left button calls onBackPressed on the hosting activity.
 */
package com.pelvitec.lib.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvitec.lib.R
import com.pelvitec.lib.utils.ScreenUtil

/**
 * 自定义TitleBar
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    /**
     * The results of ScreenUtil.dip for 48, 10 and 20 are used below as pixel sizes: the title
     * height, the button padding and right margin, and the left margin.
     */
    private val defaultHeight: Int = ScreenUtil.dip(context, 48)
    private val defaultPadding: Int = ScreenUtil.dip(context, 10)
    private val defaultMargin: Int = ScreenUtil.dip(context, 20)

    private val leftTextView: TextView = TextView(context)
    private val rightTextView: TextView = TextView(context)
    private val titleTextView: TextView = TextView(context)
    private val bottomDivider: View
    /**
     * These fields mirror the XML attributes, but only the child views are drawn; changing a field
     * without touching its view has no visible effect.
     */
    private var showLeft: Boolean
    private var leftTextColor: ColorStateList?
    private var leftTextSize: Float
    private var leftTextContent: String?
    private var leftDrawableResId: Int
    private var titleTextColor: ColorStateList?
    private var titleTextSize: Float
    private var titleTextContent: String?
    private var showRight: Boolean
    private var rightTextColor: ColorStateList?
    private var rightTextSize: Float
    private var rightTextContent: String?
    private var rightDrawableResId: Int
    private var rightBackgroundResId: Int
    private var showDivider: Boolean

    init {
        // 监听返回事件
        leftTextView.setOnClickListener {
            // Only an Activity context gets the back behaviour; with any other context the default
            // tap does nothing.
            if (context is Activity) {
                context.onBackPressed()
            }
        }

        bottomDivider = View(context)
        bottomDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDivider))
        bottomDivider.visibility = INVISIBLE

        // 从xml文件中获取配置信息
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)

        // 初始化Title左侧控件
        showLeft = typedArray.getBoolean(R.styleable.TitleBar_tb_show_left, false)
        // A missing color attribute yields null, which later selects the colorDefaultText resource
        // instead.
        leftTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_left_text_color)
        // getDimension returns pixels, which is why every size here is later applied with
        // COMPLEX_UNIT_PX.
        leftTextSize =
            typedArray.getDimension(R.styleable.TitleBar_tb_left_text_size, ScreenUtil.sp(context, 12))
        leftTextContent = typedArray.getString(R.styleable.TitleBar_tb_left_text)
        // 0 means no drawable; the code below tests for a value above 0 to choose between an icon
        // and text.
        leftDrawableResId = typedArray.getResourceId(R.styleable.TitleBar_tb_left_drawable, 0)

        // 初始化Title中间控件
        titleTextContent = typedArray.getString(R.styleable.TitleBar_tb_title_text)
        titleTextSize =
            typedArray.getDimension(R.styleable.TitleBar_tb_title_text_size, ScreenUtil.sp(context, 17))
        titleTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_title_text_color)

        // 初始化Title右侧控件
        showRight = typedArray.getBoolean(R.styleable.TitleBar_tb_show_right, false)
        rightTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_right_text_color)
        rightTextSize =
            typedArray.getDimension(R.styleable.TitleBar_tb_right_text_size, ScreenUtil.sp(context, 12))
        rightTextContent = typedArray.getString(R.styleable.TitleBar_tb_right_text)
        rightDrawableResId = typedArray.getResourceId(R.styleable.TitleBar_tb_right_drawable, 0)
        rightBackgroundResId = typedArray.getResourceId(R.styleable.TitleBar_tb_right_background, 0)
        showDivider = typedArray.getBoolean(R.styleable.TitleBar_tb_show_divider, false)

        // Recycled once every attribute has been copied to a field; the array must not be read
        // after this.
        typedArray.recycle()

        // 生成Title左侧控件
        leftTextView.gravity = Gravity.CENTER
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
        leftTextView.compoundDrawablePadding = defaultPadding
        if (leftTextColor == null) {
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            leftTextView.setTextColor(leftTextColor)
        }
        // An icon takes precedence: when one is set, the left text attribute is not applied and
        // the view shows only the drawable.
        if (leftDrawableResId > 0) {
            setComponentDrawable(leftDrawableResId, leftTextView)
        } else {
            leftTextView.text = leftTextContent
        }

        leftTextView.visibility = if (showLeft) {
            VISIBLE
        } else {
            INVISIBLE
        }
        val leftParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
            Gravity.CENTER_VERTICAL or Gravity.START)
        leftParams.leftMargin = defaultMargin
        this.addView(leftTextView, leftParams)

        // 生成Title右侧控件
        rightTextView.gravity = Gravity.CENTER
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        if (rightTextColor == null) {
            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            rightTextView.setTextColor(rightTextColor)
        }
        if (rightDrawableResId > 0) {
            setComponentDrawable(rightDrawableResId, rightTextView)
        } else {
            rightTextView.text = rightTextContent
        }

        // 设置右侧按钮背景
        if (rightBackgroundResId > 0) {
            rightTextView.setBackgroundResource(rightBackgroundResId)
        }

        rightTextView.visibility = if (showRight) {
            VISIBLE
        } else {
            INVISIBLE
        }
        // The vertical padding is a plain 8 pixels, not a dp value run through ScreenUtil, so it
        // does not scale with screen density.
        rightTextView.setPadding(defaultPadding, 8, defaultPadding, 8)
        val rightParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL or Gravity.END)
        // The right margin reuses defaultPadding, not defaultMargin, so the right button sits
        // closer to its edge than the left one does.
        rightParams.rightMargin = defaultPadding
        this.addView(rightTextView, rightParams)

        // 生成Title中间控件
        titleTextView.gravity = Gravity.CENTER
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        if (titleTextColor == null) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            titleTextView.setTextColor(titleTextColor)
        }
        titleTextView.text = titleTextContent
        // The title is centred in the whole bar, not between the side buttons, and has a fixed
        // height of defaultHeight.
        this.addView(titleTextView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, defaultHeight, Gravity.CENTER))

        // The divider starts INVISIBLE above and is resolved here from tb_show_divider; it is 2
        // pixels tall and aligned to the bottom edge.
        bottomDivider.visibility = if (showDivider) VISIBLE else INVISIBLE
        this.addView(bottomDivider,
            FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2, Gravity.BOTTOM))

        // 顶部留出状态栏高度的内边距
        setActivityStatusBar()
    }

    /**
     * 获取状态栏高度
     */
    private val statusBarHeight: Int
        get() {
            val resources = resources
            // Looks up the platform's status_bar_height dimension by name in the android package,
            // and the next line returns it in pixels.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }

    /**
     * 给TextView设置Drawable
     */
    private fun setComponentDrawable(drawableResId: Int, target: TextView) {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        // If the resource yields no drawable, the view's current drawables and text stay as they
        // were.
        if (null != drawable) {
            val dw = drawable.intrinsicWidth
            val dh = drawable.intrinsicHeight
            drawable.setBounds(0, 0, dw, dh)
            // Setting only the left slot clears the other three compound drawables; the bounds set
            // above are needed because setCompoundDrawables does not size the drawable.
            target.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * 显示左侧控件
     */
    fun showLeft(showLeft: Boolean): TitleBar {
        this.showLeft = showLeft
        leftTextView.visibility = if (showLeft) VISIBLE else INVISIBLE

        return this
    }

    /**
     * 设置左侧文字大小
     */
    fun setLeftTextSize(px: Float): TitleBar {
        this.leftTextSize = px
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)

        return this
    }

    /**
     * 设置左侧文字颜色
     */
    fun setLeftTextColor(leftTextColor: ColorStateList?): TitleBar {
        this.leftTextColor = leftTextColor
        leftTextView.setTextColor(leftTextColor)

        return this
    }

    /**
     * 设置左侧文字内容
     */
    fun setLeftTextContent(content: String?): TitleBar {
        this.leftTextContent = content
        this.leftTextView.text = leftTextContent

        return this
    }

    /**
     * 设置左侧按钮
     */
    fun setLeftIcon(resId: Int): TitleBar {
        this.leftDrawableResId = resId
        // Unlike init, this leaves any left text in place, so a view given both text and an icon
        // shows the drawable beside the text.
        setComponentDrawable(leftDrawableResId, leftTextView)

        return this
    }

    /**
     * 设置中间标题颜色
     */
    fun setTitleTextColor(titleTextColor: ColorStateList?): TitleBar {
        this.titleTextColor = titleTextColor
        this.titleTextView.setTextColor(titleTextColor)

        return this
    }

    /**
     * 设置中间标题文字大小
     */
    fun setTitleTextSize(px: Float): TitleBar {
        this.titleTextSize = px
        this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)

        return this
    }

    /**
     * 设置中间标题文字
     */
    fun setTitleTextContent(content: String?): TitleBar {
        this.titleTextContent = content
        this.titleTextView.text = titleTextContent

        return this
    }

    /**
     * 显示右侧按钮
     */
    fun showRight(showRight: Boolean): TitleBar {
        this.showRight = showRight
        rightTextView.visibility = if (showRight) {
            VISIBLE
        } else {
            INVISIBLE
        }

        return this
    }

    /**
     * 设置右侧按钮文字大小
     */
    fun setRightTextSize(px: Float): TitleBar {
        this.rightTextSize = px
        this.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)

        return this
    }

    /**
     * 设置右侧按钮文字颜色
     */
    fun setRightTextColor(rightTextColor: ColorStateList?): TitleBar {
        this.rightTextColor = rightTextColor
        rightTextView.setTextColor(rightTextColor)

        return this
    }

    /**
     * 设置右侧按钮文字
     */
    fun setRightTextContent(content: String?): TitleBar {
        this.rightTextContent = content
        rightTextView.text = content

        return this
    }

    /**
     * 设置右侧按钮上的图片
     */
    fun setRightIcon(resId: Int): TitleBar {
        this.rightDrawableResId = resId
        setComponentDrawable(rightDrawableResId, rightTextView)

        return this
    }

    /**
     * 设置右侧按钮背景
     */
    fun setRightButtonBackground(resId: Int) {
        // Not chainable, and rightBackgroundResId is left unchanged; only the view's background is
        // set.
        rightTextView.setBackgroundResource(resId)
    }

    /**
     * 设置左侧按钮点击事件监听器
     */
    fun setLeftClickListener(onClickListener: View.OnClickListener): TitleBar {
        // Replaces the default onBackPressed listener set in init, so the left button no longer
        // goes back unless the new listener does.
        leftTextView.setOnClickListener(onClickListener)
        return this
    }

    /**
     * 设置右侧按钮点击事件监听器
     */
    fun setRightClickListener(onClickListener: View.OnClickListener): TitleBar {
        rightTextView.setOnClickListener(onClickListener)
        return this
    }

    /**
     * 设置底部分割线可见
     */
    fun setDividerVisible(visible: Boolean): TitleBar {
        // showDivider is not updated here; only the view's visibility changes.
        bottomDivider.visibility = if (visible) VISIBLE else INVISIBLE
        return this
    }

    /**
     * 顶部留出状态栏高度的内边距
     */
    fun setActivityStatusBar() {
        // Already called from init; calling it again reapplies the same top padding and sets the
        // left, right and bottom padding to 0.
        val statusBarHeight = statusBarHeight
        setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * 设置右侧按钮是否可用
     */
    fun setRightButtonEnable(enable: Boolean) {
        // A disabled button ignores clicks; its look changes only through disabled states in its
        // color or background state lists.
        rightTextView.isEnabled = enable
    }
}
