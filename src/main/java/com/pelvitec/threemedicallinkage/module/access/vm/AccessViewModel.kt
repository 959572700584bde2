/*
 * Holds the QR-code request state for AccessFragment. queryAbbreviation sends the current
 * account's key, ID card number and nickname. The listener it creates is built around
 * abbreviationData, which the fragment observes for status and result. Each returned Disposable is
 * added to the inherited dispose container.
 */
package com.pelvitec.threemedicallinkage.module.access.vm

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.access.entity.AccessResponse
import com.pelvitec.threemedicallinkage.module.access.model.AccessManager

class AccessViewModel(application: Application) : BaseViewModel(application) {

    private val accessManager = AccessManager()

    val abbreviationData = MutableLiveData<HttpResponse<AccessResponse>>()

    /**
     * 生成认证二维码
     */
    fun queryAbbreviation() {
        val listener = ViewModelSubscribeListener(abbreviationData)
        // organizeLocation is always sent as an empty string; the other values are read from
        // AccountManager on every call, so a refresh uses whatever account is current then.
        dispose.add(
            accessManager.queryAbbreviation(
                AccountManager.getGkey(),
                AccountManager.idCard,
                "",
                AccountManager.nickname,
                listener
            )
        )
    }

    private fun isAddComment(content: String?): Boolean {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(
                BaseApplication.getInstance().resources.getString(R.string.hint_circle_comment)
            )
            return false
        }
        return true
    }
}
