/*
 * Shows examination details for one registration number. initData sends the regNo extra to
 * HomeViewModel's query, and initViewModel observes queryPhyExData. On success, the observer
 * parses the first result's JSON string into one entity per date and hands the entities to the
 * list adapter. The lazily created adapter is shared: initUI attaches it to the RecyclerView and
 * the observer fills it.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthExDetailAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationChildUiEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationUIEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * 体检详情
 */
class HealthExaminationDetailActivity : ViewModelActivity<HomeViewModel>() {

    override val layoutResId: Int = R.layout.activity_health_list

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]
    }

    override fun initUI() {

        findViewById<TitleBar>(R.id.titleBar).apply {
            setTitleTextContent(getString(R.string.health_examination_detail))
        }
        findViewById<RecyclerView>(R.id.rvHealth).apply {
            layoutManager = LinearLayoutManager(context)
            // Reading itemAdapter here creates it lazily, and the observer later fills this same
            // instance.
            adapter = itemAdapter
        }

    }

    override fun initViewModel() {
        viewModel.queryPhyExData.observe(this) {
            // The base class handles the status on every emission, including loading and failure,
            // before the success check below.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response ->
                    val list = response.result
                    if (list != null && list.isNotEmpty()) {
                        // Only the first result element is used, and its result field holds a JSON
                        // array string that formatFillData parses.
                        val jsonData = list[0].result
                        if (jsonData != null && jsonData.length > 0) {
                            itemAdapter.setNewInstance(formatFillData(jsonData).toMutableList())
                            // The header is added only when non-empty JSON data arrives, so an
                            // empty or missing result leaves the list without it.
                            itemAdapter.setHeaderView(
                                layoutInflater.inflate(
                                    R.layout.item_health_exam_top,
                                    null
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // A missing extra becomes an empty string, and that string is still sent to the query.
        val regNo: String = intent.getStringExtra(EXTRA_NO) ?: ""
        viewModel.queryPhyExType(regNo)
    }

    private fun formatFillData(json: String):List<HealthExaminationUIEntity> {
        // JSONArray throws JSONException if the string is not a JSON array, and nothing here
        // catches it.
        val arr = JSONArray(json)
        val list = mutableListOf<HealthExaminationUIEntity>()
        if (arr.length() > 0) {
            if (!arr.isNull(0)) {
                val item = arr.getJSONObject(0)
                //日期数据集合
                val itemKeys: Iterator<String> = item.keys()
                // For example, {"d1":[a,b],"d2":[]} yields two entities in the order keys()
                // returns them: d1 with two child rows and d2 with none.
                while (itemKeys.hasNext()) {
                    val key: String = itemKeys.next()
                    // 把一天的体检数据放到对象中
                    val uiEntity = HealthExaminationUIEntity(key)
                    // 日期中又包含子内容的JSONArray
                    val obArr: JSONArray = item.getJSONArray(key)
                    if (obArr.length() > 0) {
                        for (index in 0 until obArr.length()) {
                            if (!obArr.isNull(index)) {
                                // 根据index拿到childItem
                                val obItem: JSONObject = obArr.getJSONObject(index)
                                uiEntity.apply {
                                    // Each child row overwrites doctorName and checkDate, so the
                                    // entity keeps the values of the last non-null child.
                                    // optString falls back to its default when a field is absent.
                                    doctorName = obItem.optString("T_BASE_PHY_EX_TYPE_DOCTOR_NAME")
                                    checkDate = obItem.optString("T_BASE_PHY_EX_TYPE_CHECK_TIME")
                                    this.list.add(
                                        HealthExaminationChildUiEntity(
                                            checkItem = obItem.optString("T_BASE_PHY_EX_TYPE_CHECK_ITEM_NAME"),
                                            result = obItem.optString("T_BASE_PHY_EX_TYPE_CHECK_RESULT")
                                        )
                                    )
                                }
                            }
                        }
                    }
                    list.add(uiEntity)
                }
            }
        }
        return list
    }

    private val itemAdapter: HealthExDetailAdapter by lazy { HealthExDetailAdapter() }

    companion object {
        /**
         * Although it is declared as var, start and initData both use this value as the extra key,
         * so the two must always agree.
         */
        private var EXTRA_NO = "regNo"
        fun start(activity: Activity, regNo: String) {
            val intent =
                Intent(activity, HealthExaminationDetailActivity::class.java).putExtra(EXTRA_NO, regNo)
            activity.startActivity(intent)
        }
    }
}
