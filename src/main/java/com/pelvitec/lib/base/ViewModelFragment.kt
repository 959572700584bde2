/*
 * Base fragment that obtains its view model in doBeforeInitUI and maps request status changes to a
 * loading view and toasts, in the same way as the activity version. setViewModel is stored first
 * and initViewModel runs after it, so overrides can use viewModel. createViewModel picks the
 * lifecycle owner: the host activity when the data should be shared, otherwise this fragment. In
 * the three-argument handlerResponseStatus, showLoading defaults to false, while in the
 * four-argument form it defaults to true.
 */
package com.pelvitec.lib.base

import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.http.HttpResponseStatus

/**
 * Description: 需要依赖ViewModel的基类Fragment
 */
abstract class ViewModelFragment<ViewModel : BaseViewModel> : BaseFragment() {
    /**
     * This is assigned only in doBeforeInitUI, and it throws if it is read earlier.
     */
    protected lateinit var viewModel: ViewModel

    abstract fun setViewModel(): ViewModel

    override fun doBeforeInitUI() {
        viewModel = setViewModel()
        // This is called after the assignment so that initViewModel can use viewModel.
        initViewModel()
    }


    open fun initViewModel() {

    }

    /**
     * 请求状态处理
     */
    fun handlerResponseStatus(
        status: HttpResponseStatus.Status,
        errorTip: String,
        showLoading: Boolean = false
    ) {
        // Because showLoading defaults to false here, a call with only status and errorTip shows
        // no loading view and only toasts errorTip on FAILURE.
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
        // successTip is toasted only when showLoading is true, while errorTip is toasted on
        // FAILURE whatever showLoading is.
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

    /**
     * 根据泛型创建ViewModel
     *
     * @param share2Activity ViewModel中的数据是否Activity和Fragment共享
     */
    inline fun <reified VM : BaseViewModel> createViewModel(share2Activity: Boolean): VM {
        // The factory takes the application from the BaseApplication singleton, so the activity is
        // only touched in the shared branch.
        val application = BaseApplication.INSTANCE

        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        //要与Activity共享ViewModel，应当绑定Activity生命周期
        return if (share2Activity) {
            // The owner is the host activity, so every fragment of that activity that asks for the
            // same VM class gets one instance. requireActivity throws if the fragment is not
            // attached.
            val provider = ViewModelProvider(requireActivity(), factory)
            provider.get(VM::class.java)
        }
        //要独享Fragment，应当绑定Fragment生命周期
        else {
            // The owner is this fragment, so the instance is separate from the activity's own
            // copy.
            val provider = ViewModelProvider(this, factory)
            provider.get(VM::class.java)
        }
    }

}
