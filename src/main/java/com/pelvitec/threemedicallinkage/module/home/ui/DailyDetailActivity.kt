/*
 * Shows one HTML article in a WebView, taking the markup from a DailyData or a MedicalData carried
 * in the launching Intent. The two start overloads store the object under different extra keys.
 * initUI reads both keys, prefers DailyData, and rewrites the HTML so images fit the page width,
 * keeping the result in contentUrl. initData then configures the WebView and loads that stored
 * HTML as inline data, so contentUrl must already be filled when initData runs. Links tapped
 * inside the page are loaded back into the same WebView.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalData
import com.pelvitec.threemedicallinkage.module.home.adapter.DailyDtAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.DailyData
import com.pelvitec.threemedicallinkage.utils.DAILY_INFO
import com.pelvitec.threemedicallinkage.utils.singleTop

import com.pelvitec.lib.widget.TitleBar

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class DailyDetailActivity : ViewModelActivity<BaseViewModel>() {
    private var dailyData: DailyData? = null
    private var medicalData: MedicalData? = null
    private val titleBar: TitleBar get() = findViewById(R.id.titleBar)
    private val web_dailydt_introduce: WebView get() = findViewById(R.id.web_dailydt_introduce)
    companion object {
        fun start(context: Context, dailyData: DailyData) {
            val intent = Intent(context, DailyDetailActivity::class.java).putExtra(DAILY_INFO, dailyData)
            context.startActivity(singleTop(intent))
        }

        fun start(context: Context, medicalData: MedicalData) {
            val intent = Intent(context, DailyDetailActivity::class.java).putExtra("common_info", medicalData)
            context.startActivity(singleTop(intent))
        }
    }

    private var contentUrl = ""

    private val mAdapter: DailyDtAdapter =
        DailyDtAdapter().apply {
            setOnItemClickListener { _, _, _ ->

            }
        }

    override val layoutResId: Int
        get() = R.layout.activity_daily_detail

    override fun initUI() {
        dailyData = intent.getSerializableExtra(DAILY_INFO) as DailyData?
        medicalData = intent.getSerializableExtra("common_info") as MedicalData?
        if(dailyData != null){
            // When DailyData is present, the MedicalData branch is skipped, so the title bar keeps
            // whatever title the layout gives it.
            contentUrl = getNewContent(dailyData!!.T_BASE_DAILY_PRO_CONTENT.toString())
        }else{
            // If neither extra is present, the safe call yields null and toString() turns it into
            // the text "null", which is then parsed and shown as the page body.
            contentUrl = getNewContent(medicalData?.T_BASE_MEDICAL_INSURANCE_COLUMN_CONTENT.toString())
            // A missing column title falls back to an empty string rather than null.
            titleBar.setTitleTextContent(medicalData?.T_BASE_MEDICAL_INSURANCE_COLUMN_TITLE?:"")
        }
    }
    override fun initData() {
        val webSettings = web_dailydt_introduce.settings
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        web_dailydt_introduce.webChromeClient = MyChromeClient()
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        web_dailydt_introduce.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // On API 21 and later the target comes from request.url; otherwise the request's
                // own string form is used.
                val url: String = if (Build.VERSION.SDK_INT >= 21) {
                    request.url.toString()
                } else {
                    request.toString()
                }
                // Returning true tells the WebView the app has handled the navigation itself by
                // loading the URL into this same view; false, after an exception, lets the WebView
                // handle it by default.
                return try {
                    Log.e("url", url)
                    web_dailydt_introduce.loadUrl(url)
                    true
                } catch (e: Exception) {
                    false
                }
            }
        }
        // With a null base URL the HTML has no origin, and relative links or image paths inside it
        // have nothing to resolve against.
        web_dailydt_introduce.loadDataWithBaseURL(
            null,
            contentUrl,
            "text/html",
            "UTF-8",
            null
        )

    }

    // 图片宽度自适应
    private fun getNewContent(htmltext: String) : String{
        // Jsoup wraps a fragment in a full html/head/body document. Every img then has its width
        // set to "100%" and its height to "auto", replacing any existing values: `<img src=a
        // width=300>` becomes `<img src="a" width="100%" height="auto">`.
        val doc: Document = Jsoup.parse(htmltext)
        val elements: Elements = doc.getElementsByTag("img")
        for (element in elements) {
            element.attr("width", "100%").attr("height", "auto")
        }
        Log.d("VACK", doc.toString())
        // The whole serialized document is returned, including the wrapper tags Jsoup added.
        return doc.toString()
    }

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(BaseViewModel::class.java)
    }

    /**
     * Passes titles through to the default handling and ignores loading progress.
     */
    class MyChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {}
    }
}
