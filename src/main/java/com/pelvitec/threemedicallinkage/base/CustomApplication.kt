/*
 * Configures app-wide libraries at startup. A companion init block registers default
 * pull-to-refresh header and footer builders. prepareOnMainThread then sets up screen scaling,
 * push messaging, crash logging and location, and listens for expired logins. Storage must be
 * initialized before its path is checked or used for crash logs.
 */
package com.pelvitec.threemedicallinkage.base

import cn.jpush.android.api.JPushInterface
import com.alveno.location.xunjimap.XJLocationSDK
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.LoginTokenInvalidEvent
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.utils.RxBus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity
import com.pelvitec.threemedicallinkage.utils.LogUtil
import com.pelvitec.threemedicallinkage.utils.StorageManager
import java.io.File
import me.jessyan.autosize.AutoSizeConfig
import xcrash.XCrash

class CustomApplication : BaseApplication() {

    companion object {
        /**
         * Runs once when the class is initialized, so every SmartRefreshLayout created afterwards
         * gets a classic header tinted colorPrimary on white and a classic footer with 20-unit
         * icons.
         */
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout?.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)//全局设置主题颜色
                ClassicsHeader(context)
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }
    }

    override fun prepareOnMainThread() {
        // 屏蔽字体缩放
        val autoSizeConfig = AutoSizeConfig.getInstance()
        autoSizeConfig.isExcludeFontScale = true
        /**
         * 极光
         */
        JPushInterface.setDebugMode(true) //设置在调试模式
        JPushInterface.init(this)
        // Must run before isDocPathAvailable and docPath are read below.
        StorageManager.init(this)
        if (StorageManager.isDocPathAvailable()) {
            LogUtil.i("DemoApp", "init XCrash")
            // Crash logs go to docPath/errorLog; when the document path is unavailable, crash
            // capture is skipped entirely.
            XCrash.init(
                this, XCrash.InitParameters()
                    .setLogDir(StorageManager.docPath + File.separator + "errorLog")
            )
        }

        XJLocationSDK.init(
            XJLocationSDK.Configuration.Builder(this).appKey("YOUR_XJ_APP_KEY")
                .debug(true).build()
        )

        /**
         * token 失效直接跳到登录界面
         */
        RxBus.toObservable<LoginTokenInvalidEvent>(LoginTokenInvalidEvent::class.java).subscribe({
            // On each token-invalid event, sets the first flag, calls exit() and opens the login
            // screen, in that order; stream errors are only logged.
            AccountManager.saveFirst(true)
            exit()
            LoginActivity.start(this)
        }, {
            LogUtil.e("RxBus", it.toString())
        })

    }

    override fun prepareOnAllThread() {

    }

}
