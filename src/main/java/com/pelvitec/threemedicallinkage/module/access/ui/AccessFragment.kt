/*
 * Shows the authentication QR code. initData asks the shared AccessViewModel for a new code. The
 * observer registered in initViewModel turns a successful reply's URL into a bitmap on the image
 * view. The refresh text repeats the request and shows a toast.
 */
package com.pelvitec.threemedicallinkage.module.access.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.access.vm.AccessViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils

/**
 * 三医联动认证二维码页面
 */
class AccessFragment : ViewModelFragment<AccessViewModel>() {


    /**
     * Scoped to the activity, not the fragment, so the view model and its LiveData outlive this
     * fragment's view and are shared with anything fetching AccessViewModel from the same
     * activity.
     */
    override fun setViewModel(): AccessViewModel =
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(AccessViewModel::class.java)

    override fun initViewModel() {
        viewModel.abbreviationData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Reads the result field of the first list entry; a null response, a null or empty
                // list leaves url null, and the previous image stays in place.
                val url = it.response?.result?.getOrNull(0)?.result
                if (!TextUtils.isEmpty(url)) {
                    getView()!!.findViewById<ImageView>(R.id.img_access_qr)
                        .setImageBitmap(CommonUtils.createQRCodeBitmap(url!!))
                }
            }
        })
    }

    override val layoutResId: Int = R.layout.fragment_access

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        getView()!!.findViewById<TextView>(R.id.tv_access_fresh).setOnClickListener {
            initData()
            toast(getString(R.string.access_fresh))
        }
    }

    override fun initData() {
        viewModel.queryAbbreviation()
    }
}
