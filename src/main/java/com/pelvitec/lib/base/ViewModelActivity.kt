/*
 * Base activity that obtains its view model in doBeforeInitUI and turns request status changes
 * into a loading view and toasts. doBeforeInitUI first stores the result of setViewModel and then
 * calls initViewModel, so overrides of initViewModel can already use viewModel. onDestroy calls
 * onCleared on that same instance. createViewModel is a helper that gets a view model from an
 * AndroidViewModelFactory scoped to this activity.
 */
package com.pelvitec.lib.base

import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.http.HttpResponseStatus

abstract class ViewModelActivity<ViewModel : BaseViewModel> : BaseActivity() {
    /**
     * This is set only in doBeforeInitUI, and reading it before then throws because it is
     * lateinit.
     */
    lateinit var viewModel: ViewModel

    abstract fun setViewModel(): ViewModel

    override fun doBeforeInitUI() {
        viewModel = setViewModel()
        // This runs after the assignment so that overrides can rely on viewModel.
        initViewModel()
    }

    open fun initViewModel() {

    }

    override fun onDestroy() {
        // This call needs doBeforeInitUI to have run already, because an unset lateinit viewModel
        // throws here before super.onDestroy is reached.
        viewModel.onCleared()
        super.onDestroy()
    }

    /**
     * 根据泛型创建ViewModel，绑定Activity生命周期
     */
    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        val application = this.application

        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        val provider = ViewModelProvider(this, factory)
        // The provider returns the instance it already holds for VM in this activity, so repeated
        // calls get the same object.
        return provider.get(VM::class.java)
    }


    /**
     * 请求状态处理
     */
    fun handlerResponseStatus(
        status: HttpResponseStatus.Status,
        errorTip: String,
        showLoading: Boolean = true
    ) {
        // END does nothing. With showLoading false, only FAILURE has a visible effect, which is a
        // toast of errorTip.
        when (status) {
            HttpResponseStatus.Status.END -> {

            }
            HttpResponseStatus.Status.START -> {
                if (showLoading) {
                    showLoadingView()
                }
            }
            HttpResponseStatus.Status.SUCCESS -> {
                if (showLoading) {
                    hideLoadingView()
                }
            }
            HttpResponseStatus.Status.FAILURE -> {
                if (showLoading) {
                    hideLoadingView()
                }
                toast(errorTip)
            }
        }
    }

    /**
     * 请求状态处理
     */
    fun handlerResponseStatus(
        status: HttpResponseStatus.Status,
        errorTip: String,
        successTip: String,
        showLoading: Boolean = true
    ) {
        // successTip is shown only when showLoading is true, while errorTip is shown on failure in
        // every case.
        when (status) {
            HttpResponseStatus.Status.END -> {

            }
            HttpResponseStatus.Status.START -> {
                if (showLoading) {
                    showLoadingView()
                }
            }
            HttpResponseStatus.Status.SUCCESS -> {
                if (showLoading) {
                    hideLoadingView()
                    toast(successTip)
                }
            }
            HttpResponseStatus.Status.FAILURE -> {
                if (showLoading) {
                    hideLoadingView()
                }
                toast(errorTip)
            }
        }
    }

}
