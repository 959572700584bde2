/*
 * Shows one circle post and its comments. The key taken from the launching intent drives two
 * queries in initData, and the LiveData observers fill the results into a header view (author,
 * time, title, content, image grid) and into the comment list. setHead writes to the header
 * TextViews that createHeaderView assigns, so the header must be built before a detail response is
 * handled. Sending a comment calls insertCircleComment, and the baseData observer then clears the
 * input and reloads the comments.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.CirCommentAdapter
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleData
import com.pelvitec.threemedicallinkage.module.circle.vm.CircleViewModel
import com.pelvitec.threemedicallinkage.module.home.adapter.DailyItemAdapter
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class CircleDetailActivity : ViewModelActivity<CircleViewModel>() {

    private var circleKey: String? = null
    /**
     * Holds the image URLs split from EXT_COVER; tapping a grid cell passes this list and the
     * tapped position to PhotoActivity.
     */
    private var imgList: ArrayList<String> = ArrayList()
    private val mItemAdapter: DailyItemAdapter =
        DailyItemAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                PhotoActivity.start(this@CircleDetailActivity, imgList, position)
            }
        }
    private val mAdapter: CirCommentAdapter =
        CirCommentAdapter().apply {
            setOnItemClickListener { adapter, view, position ->

            }
        }
    override val layoutResId: Int = R.layout.activity_circle_detail
    override fun setViewModel(): CircleViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(CircleViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.circleDtData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first record of the first result is shown; if a nullable level along
                // the chain is missing, setHead receives null.
                setHead(it.response?.result?.get(0)?.result?.data?.firstOrNull())

            }
        }
        viewModel.circleComment.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())

            }
        }
        viewModel.baseData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // After a successful insert, the input box is cleared and the comments are queried
                // again so the new one appears in the list.
                toast(getString(R.string.get_success))
                findViewById<EditText>(R.id.et_comment).setText("")
                viewModel.queryCircleComment(circleKey.toString())

            }
        }
    }

    /**
     * These are assigned only in createHeaderView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var names: TextView
    lateinit var times: TextView
    lateinit var titles: TextView
    lateinit var contents: TextView
    private fun setHead(data: CircleData?) {
        // toString turns a null creator into the text "null" before masking.
        names.text = CommonUtils.getMaskNumber(data?.T_BASE_CIRCLE_INFO_CREATOR.toString())
        times.text = data?.T_BASE_CIRCLE_INFO_CREATED
        titles.text = data?.T_BASE_CIRCLE_INFO_TITLE
        contents.text = data?.T_BASE_CIRCLE_INFO_CONTENT
        // EXT_COVER is comma separated, so "a.jpg,b.jpg" gives two grid cells at positions 0 and
        // 1. Clearing first avoids duplicates on a repeated response, and an empty cover keeps the
        // earlier images.
        if (!TextUtils.isEmpty(data?.EXT_COVER)) {
            data?.EXT_COVER?.let { imgList.clear();imgList.addAll(it.split(",")) }
            mItemAdapter.setNewInstance(imgList)
        }
    }

    override fun initUI() {
        // Written by start; null if the activity is launched without this extra.
        circleKey = intent.getStringExtra("common_key")
        findViewById<RecyclerView>(R.id.rvCommon).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        // Keeps the post header visible when the comment list is empty.
        mAdapter.headerWithEmptyEnable = true
        mAdapter.setHeaderView(createHeaderView())
        findViewById<ImageView>(R.id.img_comment_send).setOnClickListener {
            if (CommonUtils.isClickAllowed()) {
                val text: EditText = findViewById(R.id.et_comment)
                val s = text.text.toString()
                // A null key is sent as an empty string here, unlike initData.
                viewModel.insertCircleComment(circleKey?:"",s)
            }
        }


    }


    override fun initData() {
        // toString turns a null key into the string "null".
        viewModel.queryCircleDt(circleKey.toString())
        viewModel.queryCircleComment(circleKey.toString())
    }

    private fun createHeaderView(): View {
        val header = layoutInflater.inflate(R.layout.item_circle_dt_header, null)
        names = header.findViewById(R.id.tv_circledt_name)
        times = header.findViewById(R.id.tv_circledt_time)
        titles = header.findViewById(R.id.tv_circledt_title)
        contents = header.findViewById(R.id.tv_circledt_introduce)
        header.findViewById<RecyclerView>(R.id.rv_daily).also {
            // Cover images are laid out three per row.
            it.layoutManager = GridLayoutManager(header.context, 3)
            it.adapter = mItemAdapter
        }
        return header
    }

    companion object {
        /**
         * The key is stored under "common_key", the name initUI reads back.
         */
        fun start(context: Context, gkey: String) {
            context.startActivity(
                singleTop(
                    Intent(context, CircleDetailActivity::class.java)
                        .putExtra("common_key", gkey)
                )
            )
        }
    }

}
