package com.pelvitec.lib.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.widget.LoadingStatuesDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

/**
 * Subclasses supply a layout and override the open hooks, and onCreate runs those hooks in a fixed
 * order after the content view and status bar are set up.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Layout passed to setContentView in onCreate, so any view lookups inside the hooks find views
     * from this layout.
     */
    @get:LayoutRes
    abstract val layoutResId: Int

    private var loadingStatusDialog: LoadingStatuesDialog? = null

    private var permissionDisposable: Disposable? = null

    init {
        // Runs when the instance is constructed, before onCreate, so vector drawables referenced
        // from resources in the layout can load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initStatusBar because that step asks statusTitleBar for a
        // view, which usually comes from this layout.
        setContentView(layoutResId)
        BaseApplication.getInstance().addActivity(this)
        initStatusBar()
        // Order matters: doBeforeInitUI, then initUI, then initData, so data loading can rely on
        // views already being bound.
        doBeforeInitUI()
        initUI()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops this instance from the application's list it joined through addActivity in
        // onCreate.
        BaseApplication.getInstance().activityList.remove(this)
        // Disposing the stored permission subscription stops grant or deny callbacks from reaching
        // a destroyed activity.
        if (permissionDisposable != null && !permissionDisposable!!.isDisposed) {
            permissionDisposable!!.dispose()
        }
    }

    override fun toast(content: String) {
        ToastUtils.showShort(content)
    }

    override fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit) {
        // An already granted permission calls onGrant at once with no dialog, while otherwise the
        // result arrives later through the subscription.
        if (RxPermissions(this).isGranted(permission)) {
            onGrant()
        } else {
            permissionDisposable = RxPermissions(this)
                .request(permission)
                .subscribe { granted ->
                    if (granted) {
                        onGrant()
                    } else {
                        onDeny()
                    }
                }
        }
    }

    override fun showLoadingView(content: String?) {
        // The dialog is created once and reused, and a call while it is showing neither shows it
        // again nor changes its text.
        if (loadingStatusDialog == null) {
            loadingStatusDialog = LoadingStatuesDialog(this)
        }
        if (loadingStatusDialog != null && !loadingStatusDialog!!.isShowing) {
            loadingStatusDialog?.showLoading(content)
        }
    }

    override fun hideLoadingView() {
        // Before the first showLoadingView the dialog is still null, so this does nothing.
        if (loadingStatusDialog != null) {
            loadingStatusDialog!!.dismiss()
        }
    }

    /**
     * Return true for dark status bar icons, which are only applied on API 23 and above.
     */
    open fun setStatusBarFontDark(): Boolean {
        return false
    }

    open fun initData() {}

    open fun initUI() {}

    open fun doBeforeInitUI() {}

    /**
     * The returned view gets fitsSystemWindows, so it is padded below the transparent status bar;
     * null lets the whole layout draw under it.
     */
    open fun statusTitleBar(): View? {
        return null
    }

    private fun initStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // These flags extend the layout behind the status bar, and the transparent color set below
        // lets the content show through.
        var systemFillParentFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && setStatusBarFontDark()) {
            systemFillParentFlag = systemFillParentFlag.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        window.decorView.systemUiVisibility = systemFillParentFlag
        window.statusBarColor = Color.TRANSPARENT
        statusTitleBar()?.also {
            it.fitsSystemWindows = true
        }
    }

}
