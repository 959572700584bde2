/*
 * Shows a web page in an in-app WebView with a title bar and a progress bar. Callers use start,
 * which packs the title, the URL and an optional flag into intent extras. initUI reads them, and
 * initData configures the WebView, attaches the progress and geolocation handlers, and loads the
 * URL. When the flag is true, no WebViewClient is installed, so link clicks are left to the
 * platform default instead of staying in this view.
 */
package com.pelvitec.threemedicallinkage.base

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R

class WebUrlActivity : ViewModelActivity<BaseViewModel>() {

    companion object {
        /**
         * Passes the title under "common_key" and the URL under "common_info"; without
         * "common_state", links stay inside this WebView.
         */
        fun start(context: Context, title: String, webUrl: String) {
            val intent =
                Intent(context, WebUrlActivity::class.java).putExtra("common_key", title)
                    .putExtra("common_info", webUrl)
            context.startActivity(intent)
        }

        /**
         * Adds isPeople under "common_state"; true leaves link navigation to the system default.
         */
        fun start(context: Context, title: String, webUrl: String, isPeople: Boolean) {
            val intent =
                Intent(context, WebUrlActivity::class.java).putExtra("common_key", title)
                    .putExtra("common_info", webUrl)
                    .putExtra("common_state", isPeople)
            context.startActivity(intent)
        }
    }

    private var webUrl = ""
    private var position = 0
    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BaseViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.activity_weburl

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(intent.getStringExtra("common_key"))
        position = intent.getIntExtra("common_state", 0)
        // toString() turns a missing extra into the text "null" instead of failing; webUrl must be
        // set here before initData's final loadUrl reads it.
        webUrl = intent.getStringExtra("common_info").toString()
    }

    override fun initData() {
        val settings = findViewById<WebView>(R.id.web_url).settings
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        findViewById<WebView>(R.id.web_url).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden; any lower value shows it and sets its progress, e.g.
                // 40 sets progress to 40.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Asks the user, with the requesting origin as the message. OK grants access,
                // while Cancel or dismissing denies it, and retain=false means the answer is not
                // remembered.
                AlertDialog.Builder(this@WebUrlActivity)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        })

        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.builtInZoomControls = false
        settings.javaScriptEnabled = true
        // Exposes this activity to page scripts as window.jsObject; on API 17+ only its
        // @JavascriptInterface methods are callable.
        findViewById<WebView>(R.id.web_url).addJavascriptInterface(this, "jsObject")
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT > 21) {
            // 0 is MIXED_CONTENT_ALWAYS_ALLOW, letting HTTPS pages load HTTP resources.
            settings.mixedContentMode = 0
        }
        settings.blockNetworkImage = false
        // Reads the flag as a boolean defaulting to false, so the plain start overload gets the
        // in-app link handling below.
        if (!intent.getBooleanExtra("common_state", false)) {
            findViewById<WebView>(R.id.web_url).webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url =
                        if (Build.VERSION.SDK_INT >= 21) request.url.toString() else request.toString()
                    // Loading the clicked URL here and returning true keeps navigation inside this
                    // WebView; if loadUrl throws, false lets the WebView load the URL itself.
                    return try {
                        Log.e("url", url)
                        findViewById<WebView>(R.id.web_url).loadUrl(url)
                        true
                    } catch (e: java.lang.Exception) {
                        false
                    }
                }
            }
        }
        findViewById<WebView>(R.id.web_url).loadUrl(webUrl)
    }
}
