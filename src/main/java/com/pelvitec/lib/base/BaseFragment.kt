/*
 * Gives every fragment a shared skeleton. onCreateView inflates the subclass layout, onViewCreated
 * calls doBeforeInitUI then initUI, and initData runs once on the first onResume. Loading dialog,
 * toast and permission handling mirror the activity version, with the dialog bound to the host
 * activity.
 */
package com.pelvitec.lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.widget.LoadingStatuesDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment(), BaseView {

    /**
     * Set after the first initData call, so later resumes of the same fragment instance do not
     * load again.
     */
    private var hasLoad = false
    private var permissionDisposable: Disposable? = null

    @get:LayoutRes
    abstract val layoutResId: Int
    var loadingStatusDialog: LoadingStatuesDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        doBeforeInitUI()
        initUI(view, savedInstanceState)
    }

    open fun initData() {}

    open fun doBeforeInitUI() {}

    override fun showLoadingView(content: String?) {
        if (loadingStatusDialog == null) {
            // requireActivity throws if the fragment is not attached, so this may only be called
            // while it is attached.
            loadingStatusDialog = LoadingStatuesDialog(requireActivity())
        }
        if (loadingStatusDialog != null && !loadingStatusDialog!!.isShowing) {
            loadingStatusDialog?.showLoading(content)
        }
    }

    override fun hideLoadingView() {
        if (loadingStatusDialog != null) {
            loadingStatusDialog!!.dismiss()
        }
    }

    override fun toast(content: String) {
        ToastUtils.showShort(content)
    }

    override fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit) {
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

    open fun initUI(view: View, savedInstanceState: Bundle?) {}

    override fun onResume() {
        super.onResume()
        // Loading waits until the fragment is resumed, which comes after onViewCreated, so initUI
        // has already run.
        if (!hasLoad) {
            initData()
            hasLoad = true
        }
    }

}
