/*
 * Settings screen that shows the masked phone number, version name and cache size, and sends taps
 * to account change, the agreement pages, about, cache clearing, the update check and sign-out. It
 * works with MineViewModel: clicks start logout() and getVersion(), and their results come back
 * through baseData and getVersionData, which initViewModel observes. Sign-out is finished in the
 * logout observer, not in the popup. The phone label is filled in initUI and refreshed in
 * onActivityResult when a result with REQUEST_CHANGE_REQUEST_CODE comes back OK.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import com.pelvitec.lib.config.serverUrl
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.home.popup.UpdatePopup
import com.pelvitec.threemedicallinkage.module.login.ui.ChangeActivity
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.FileUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

// Phone change is only known when activity result code is ok,
// then set the phone value in this page
private const val REQUEST_CHANGE_REQUEST_CODE = 666

class SetActivity : ViewModelActivity<MineViewModel>() {
    // UI

    private val cancelPopupWindow by lazy {
        // Confirming this popup exits the application through BaseApplication and opens login
        // directly, with no server call.
        CommonPopupWindow(this, this.getString(R.string.tv_set_cancel)) {
            BaseApplication.getInstance().exit()
            LoginActivity.start(this)
        }
    }

    /**
     * Confirming only starts the server logout; the move to the login screen happens later, when
     * baseData reports back in initViewModel.
     */
    private val signOutPopupWindow by lazy {
        CommonPopupWindow(this, this.getString(R.string.tv_sign_out)) {
            viewModel.logout()
        }
    }

    // update
    var updateVersion: UpdatePopup? = null


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SetActivity::class.java).singleTop())
        }
    }

    override val layoutResId: Int = R.layout.activity_set

    /**
     * The AndroidViewModelFactory with the application lets MineViewModel receive the application
     * context; ViewModelProvider keeps one instance per activity across configuration changes.
     */
    override fun setViewModel(): MineViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MineViewModel::class.java)

    override fun initViewModel() {
        // logout result: back to login either way
        viewModel.baseData.observe(this, Observer {

            // The base class handler gets status and tip first, so its feedback comes before the
            // branches below act on the same status.
            handlerResponseStatus(
                it.status,
                it.statusTip,
                it.response?.desc.toString()
            )

            // SUCCESS and FAILURE run the same steps: clear user info, set the first flag to true,
            // exit the application and start login. Any other status leaves the user signed in.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                AccountManager.clearUserInfo()
                AccountManager.saveFirst(true)
                BaseApplication.getInstance().exit()
                LoginActivity.start(this)
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                AccountManager.clearUserInfo()
                AccountManager.saveFirst(true)
                BaseApplication.getInstance().exit()
                LoginActivity.start(this)
            }
        })

        viewModel.getVersionData.observe(this, Observer {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // An update is offered only when the server version code is strictly greater than
                // the installed one. For example, server 12 against local 11 shows the popup,
                // while 11 against 11 shows the now_version toast.
                if (it.response?.version!! > CommonUtils.getVersionCode(this)) {
                    updateVersion = UpdatePopup(this, it.response?.content ?: "") {

                        // The popup action passes the download address to
                        // CommonUtils.updateVersion; a missing url becomes an empty string.
                        CommonUtils.updateVersion(
                            this,
                            it.response?.url ?: ""
                        )
                    }
                    updateVersion?.showPopupWindow()
                } else {
                    toast(getString(R.string.now_version))
                }
            }
        })
    }


    override fun initUI() {
        // masked phone number
        this.findViewById<TextView>(R.id.tc_set_phone).text =
            CommonUtils.getMaskNumber(AccountManager.phone)


        // Click on the "Change" on the left, then go to the account number change page
        this.findViewById<RelativeLayout>(R.id.rl_set_change).setOnClickListener {
            ChangeActivity.start(this)
        }

        // Tap "User Agreement" on the left, then jump to the agreement page
        this.findViewById<RelativeLayout>(R.id.rl_set_agreement).setOnClickListener {
            WebUrlActivity.start(
                this,
                this.getString(R.string.set_agreement),
                serverUrl("http://203.0.113.10:5050/UserAgreement.html")
            )
        }

        // version name
        this.findViewById<TextView>(R.id.tv_set_version).text =
            this.getString(R.string.tv_version) + CommonUtils.getVersionName(this)

        // Tap "About" on the left, then go to "About this APP" page
        this.findViewById<RelativeLayout>(R.id.rl_set_about).setOnClickListener {
            AboutActivity.start(this, this.getString(R.string.set_about))
        }

        // Tap "Privacy Agreement" on the left, then jump to the agreement page
        this.findViewById<RelativeLayout>(R.id.rl_set_privacy).setOnClickListener {
            WebUrlActivity.start(
                this,
                this.getString(R.string.set_privacy),
                serverUrl("http://203.0.113.10:5050/PrivacyAgreement.html")
            )
        }


        // Click on the "Exit Account" on the left
        this.findViewById<TextView>(R.id.tv_sign_out).setOnClickListener {
            signOutPopupWindow.showPopupWindow()
        }


        // Clear the cache folder, then show its remaining size
        this.findViewById<TextView>(R.id.tv_set_clean).setOnClickListener {
            // The size is measured again after deleting, so the label shows what is left. If the
            // delete fails, the old label stays.
            val cacheFile = cacheDir
            if (FileUtils.deleteFile(cacheFile)) {
                val size = FileUtils.getFolderSize(cacheFile)
                toast(getString(R.string.clean_success))
                this.findViewById<TextView>(R.id.tv_set_clean).text = Formatter.formatFileSize(
                    this,
                    size
                )
            } else {
                toast(getString(R.string.clean_fail))
            }
        }

        this.findViewById<RelativeLayout>(R.id.rl_set_updates).setOnClickListener {
            // This only starts the request; the popup or toast comes later from the getVersionData
            // observer.
            viewModel.getVersion()

        }

    }

    override fun initData() {
        // Show the current cache size
        val cacheFile = cacheDir
        // Formatter turns the byte count into a readable size string with a unit, so the label
        // shows the size before any clearing.
        this.findViewById<TextView>(R.id.tv_set_clean).text =
            Formatter.formatFileSize(this, FileUtils.getFolderSize(cacheFile))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the phone label keeps its old value.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CHANGE_REQUEST_CODE -> {
                // This rereads AccountManager.phone and ignores the returned intent, so it depends
                // on the change screen having already stored the new number.
                this.findViewById<TextView>(R.id.tc_set_phone).text = CommonUtils.getMaskNumber(AccountManager.phone)
            }
        }
    }


}
