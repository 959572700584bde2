/*
 * Shows the detail of one health examination. initUI reads the HealthExaminationEntity passed in
 * by start and wires the list, and initData then asks HomeViewModel for that examination's items
 * by its examinationKey. When a successful reply arrives, the observer parses the first result's
 * JSON text into one row group per key with formatFillData, then adds a header built from the same
 * entity. healthInfo is the only state shared across these steps, so initUI has to run before
 * initData and before the header is built.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthExDetailAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationChildUiEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationUIEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop
import org.json.JSONArray

class TestDtActivity : ViewModelActivity<HomeViewModel>() {

    override val layoutResId: Int = R.layout.activity_health_list

    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)

    private val itemAdapter = HealthExDetailAdapter()
    private var healthInfo: HealthExaminationEntity? = null

    override fun initUI() {
        // A missing extra gives null, which the nullable cast keeps rather than throwing.
        healthInfo = intent.getSerializableExtra("common_info") as HealthExaminationEntity?
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleTextContent(getString(R.string.health_examination_detail))
        val rvHealth = findViewById<RecyclerView>(R.id.rvHealth)
        rvHealth.layoutManager = LinearLayoutManager(rvHealth.context)
        rvHealth.adapter = itemAdapter
    }

    override fun initData() {
        // With no entity or no key, the query is sent with an empty string.
        viewModel.queryPhyExType(healthInfo?.examinationKey ?: "")
    }

    override fun initViewModel() {
        viewModel.queryPhyExData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val result = it.response?.result
                // The list and header are set only when the first element carries a non-empty JSON
                // string; on failure or an empty reply the screen keeps whatever it showed before.
                if (!result.isNullOrEmpty() && !result[0].result.isNullOrEmpty()) {
                    result[0].result?.let {
                        itemAdapter.setNewInstance(formatFillData(it))
                    }
                    itemAdapter.setHeaderView(createHeaderView())
                }
            }
        })
    }

    /**
     * Fills the header from healthInfo; every field may be null, which leaves that TextView empty.
     */
    private fun createHeaderView(): View {
        val view = layoutInflater.inflate(R.layout.item_health_exam_top, null)
        var sex: String? = null
        if (healthInfo != null) {
            healthInfo?.T_BASE_PHYSICAL_EXAMINATION_SEX?.let {
                // Strip the JSON wrapper around the sex value
                if (it.startsWith("{\"1\":\"")) {
                    sex = it.replace("{\"1\":\"", "")
                } else {
                    // Any value not starting with the first prefix comes here, and replace leaves
                    // it unchanged if the second prefix is absent too.
                    sex = it.replace("{\"2\":\"", "")
                }
            }
        }
        // replace removes every occurrence of the closing quote and brace, not only a trailing
        // one.
        sex = sex?.replace("\"}", "")
        view.findViewById<TextView>(R.id.tv_health_name).text = healthInfo?.patientName
        view.findViewById<TextView>(R.id.tv_health_sex).text = sex
        view.findViewById<TextView>(R.id.tv_health_age).text = healthInfo?.T_BASE_PHYSICAL_EXAMINATION_AGE
        view.findViewById<TextView>(R.id.tv_health_time).text = healthInfo?.createTime
        return view
    }

    /**
     * Only element 0 of the array is read, an object whose keys are group titles, each mapping to
     * an array of check entries. Example: [{"G":[{A},{B}]}] yields one entity titled G with two
     * child rows. A key with an empty array still adds a group with no rows. doctorName and
     * checkDate are overwritten for each entry, so the last non-null entry's values stay.
     * optString gives an empty string for absent fields, while malformed JSON or a non-array value
     * makes JSONArray or getJSONArray throw JSONException.
     */
    private fun formatFillData(result: String): MutableList<HealthExaminationUIEntity> {
        val jsonArray = JSONArray(result)
        val mDataList = arrayListOf<HealthExaminationUIEntity>()

        if (jsonArray.length() > 0) {
            if (!jsonArray.isNull(0)) {
                val jsonObject = jsonArray.getJSONObject(0)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val uiEntity = HealthExaminationUIEntity(key)
                    val childJsonArray = jsonObject.getJSONArray(key)
                    if (childJsonArray.length() > 0) {
                        for (i in 0 until childJsonArray.length()) {
                            if (!childJsonArray.isNull(i)) {
                                val childJsonObject = childJsonArray.getJSONObject(i)
                                uiEntity.doctorName = childJsonObject.optString("T_BASE_PHY_EX_TYPE_DOCTOR_NAME")
                                uiEntity.checkDate = childJsonObject.optString("T_BASE_PHY_EX_TYPE_CHECK_TIME")
                                uiEntity.list.add(
                                    HealthExaminationChildUiEntity(childJsonObject.optString("T_BASE_PHY_EX_TYPE_CHECK_ITEM_NAME"),
                                        childJsonObject.optString("T_BASE_PHY_EX_TYPE_CHECK_RESULT")
                                    )
                                )
                            }
                        }
                    }
                    mDataList.add(uiEntity)
                }
            }
        }

        return mDataList
    }

    companion object {

        /**
         * Stores the entity under the same "common_info" key that initUI reads back.
         */
        fun start(activity: Activity, healthInfo: HealthExaminationEntity) {
            val intent = Intent(activity, TestDtActivity::class.java)
                .putExtra("common_info", healthInfo)
            activity.startActivity(intent.singleTop())
        }
    }
}
