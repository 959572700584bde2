/*
 * Shows one visit record (clinic, inpatient or operation) for a registration number as a list of
 * label/value rows. One of the three companion launchers puts the number, a type string and a name
 * and birth text into the Intent. initUI attaches the shared adapter with a header built from the
 * name and birth. initData sets the title and asks HomeViewModel for the matching record, and
 * initViewModel observes the three result streams. On success, the first record is mapped into a
 * fixed list of rows that replaces the adapter's contents.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthItemAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.HealthClinicEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthHospitalizeEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthItemUIEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthOperationEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class VisitDtActivity : ViewModelActivity<HomeViewModel>() {

    companion object {
        private const val TYPE_CLINIC = "clinic"
        private const val TYPE_HOSPITAL = "hospital"
        private const val TYPE_OPERATION = "opration"
        /**
         * initUI and initData compare the type extra against these constants; an Intent carrying
         * any other value gets no adapter, no title and no query.
         */
        private const val EXTRA_NO = "regNo"
        private const val EXTRA_TYPE = "type"
        /**
         * The name and birth text travel under the literal keys "common_info" and "common_sum",
         * which initUI reads back into the header, so both places must keep the same spelling.
         */
        fun clinic(activity: Activity, regNo: String, name: String, birth: String) {
            activity.startActivity(singleTop(Intent(activity, VisitDtActivity::class.java)
                .putExtra(EXTRA_NO, regNo)
                .putExtra(EXTRA_TYPE, TYPE_CLINIC)
                .putExtra("common_info", name)
                .putExtra("common_sum", birth)))
        }

        /**
         * Same extras as clinic, but the type selects the inpatient title and
         * queryInpatientRecord.
         */
        fun hospitalized(activity: Activity, regNo: String, name: String, birth: String) {
            activity.startActivity(singleTop(Intent(activity, VisitDtActivity::class.java)
                .putExtra(EXTRA_NO, regNo)
                .putExtra(EXTRA_TYPE, TYPE_HOSPITAL)
                .putExtra("common_info", name)
                .putExtra("common_sum", birth)))
        }

        /**
         * Same extras again; TYPE_OPERATION selects the operation title and queryOperation.
         */
        fun operation(activity: Activity, regNo: String, name: String, birth: String) {
            activity.startActivity(singleTop(Intent(activity, VisitDtActivity::class.java)
                .putExtra(EXTRA_NO, regNo)
                .putExtra(EXTRA_TYPE, TYPE_OPERATION)
                .putExtra("common_info", name)
                .putExtra("common_sum", birth)
            ))
        }
    }

    override val layoutResId: Int = R.layout.activity_health_list
    /**
     * One adapter instance serves all three types and is created on first access, which the
     * adapter block in initUI triggers even when the type is unknown.
     */
    private val itemAdapter: HealthItemAdapter by lazy(VisitDtActivityItemAdapterClosure2)
    /**
     * The view model is built by an AndroidViewModelFactory on the application and scoped to this
     * activity.
     */
    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvHealth).apply {
            layoutManager = LinearLayoutManager(context)
            // All three branches return the same adapter; only a missing or unrecognised type
            // leaves the list with no adapter, so nothing is drawn.
            adapter = when (intent.getStringExtra(EXTRA_TYPE)) {
                TYPE_CLINIC -> itemAdapter
                TYPE_HOSPITAL -> itemAdapter
                TYPE_OPERATION -> itemAdapter
                else -> null
            }
        }
        itemAdapter.apply {
            // Lets the patient header show together with the empty layout while no rows are
            // loaded.
            headerWithEmptyEnable = true
            // The header is inflated with a null parent. Its header_recipe block is hidden, and
            // only the name and birth fields are filled.
            val headerView = layoutInflater
                .inflate(R.layout.item_health_recipe_top, null).apply {
                    findViewById<View>(R.id.header_recipe).visibility = View.GONE
                    // A missing extra yields null, which the TextView shows as empty text.
                    findViewById<TextView>(R.id.tv_health_name).text = intent.getStringExtra("common_info")
                    findViewById<TextView>(R.id.tv_health_birth).text = intent.getStringExtra("common_sum")
                }

            setHeaderView(headerView)
            // This empty layout stays until a successful response with at least one record
            // arrives.
            setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        // Each branch sets the title from a string resource and starts the query for the matching
        // record. The result arrives through the observers in initViewModel; an unknown type does
        // nothing here.
        when (intent.getStringExtra(EXTRA_TYPE)) {
            TYPE_CLINIC -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(
                    getString(R.string.health_diagnosis)
                )
                // A missing regNo is sent as an empty string rather than null.
                viewModel.queryCureInfo(intent.getStringExtra(EXTRA_NO).orEmpty())
            }
            TYPE_HOSPITAL -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(
                    getString(R.string.health_hospital)
                )

                viewModel.queryInpatientRecord(intent.getStringExtra(EXTRA_NO).orEmpty())
            }
            TYPE_OPERATION -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(
                    getString(R.string.health_operation)
                )
                viewModel.queryOperation(intent.getStringExtra(EXTRA_NO).orEmpty())
            }
        }
    }

    override fun initViewModel() {
        // handlerResponseStatus receives every status before the list is touched, and only SUCCESS
        // goes on to fill rows.
        viewModel.queryCureData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // Walks the chain response, result list, first item, its result, data list, first
                // record. A null or empty link anywhere stops it, so the adapter keeps its earlier
                // rows or the empty view. Only the first record is shown even if more come back.
                response.response?.result?.takeIf { it.isNotEmpty() }?.get(0)?.result?.data?.takeIf { it.isNotEmpty() }?.get(0)?.let {
                    // setNewInstance swaps in ten clinic rows in fixed order. Null fields become
                    // empty strings, except diagnosisDescription and treatment, which are passed
                    // as they are.
                    itemAdapter.setNewInstance(fillClinicData(it))
                }
            }
        }

        // Same handling as the clinic observer, applied to inpatient records.
        viewModel.queryInpatientData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.result?.takeIf { it.isNotEmpty() }?.get(0)?.result?.data?.takeIf { it.isNotEmpty() }?.get(0)?.let {
                    // fillHospital builds ten rows. The literal prefix {"3":" and the suffix "}
                    // are stripped from patientSourceCode, so {"3":"abc"} shows as abc, while a
                    // value without them passes unchanged.
                    itemAdapter.setNewInstance(fillHospital(it))
                }
            }
        }

        // Same handling again, for operation records.
        viewModel.queryOperationData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.result?.takeIf { it.isNotEmpty() }?.get(0)?.result?.data?.takeIf { it.isNotEmpty() }?.get(0)?.let {
                    // fillOperationData builds eleven rows in fixed order, and each null field is
                    // shown as an empty string.
                    itemAdapter.setNewInstance(fillOperationData(it))
                }
            }
        }
    }

    // 门诊
    private fun fillClinicData(data: HealthClinicEntity) = mutableListOf(
        HealthItemUIEntity(
            getString(R.string.health_disease),
            data.mainDisease.orEmpty(),
            true
        ),
        HealthItemUIEntity(getString(R.string.health_record), data.complaintRecord.orEmpty()),
        HealthItemUIEntity(getString(R.string.health_history), data.diseaseHistory.orEmpty()),
        HealthItemUIEntity(getString(R.string.health_allergy), data.allergyHistory.orEmpty()),
        HealthItemUIEntity(
            getString(R.string.temperature),
            data.temperature.orEmpty(),
            true
        ),
        HealthItemUIEntity(getString(R.string.pulse_rate), data.pulseRate.orEmpty()),
        HealthItemUIEntity(getString(R.string.pressure), data.bloodPressure.orEmpty()),
        HealthItemUIEntity(getString(R.string.auxiliary_exam), data.auxiliaryExamination.orEmpty()),
        HealthItemUIEntity(getString(R.string.diagnosis_description), data.diagnosisDescription),
        HealthItemUIEntity(getString(R.string.treat_measure), data.treatment)
    )

    // 住院
    private fun fillHospital(data: HealthHospitalizeEntity) = mutableListOf<HealthItemUIEntity>(
        HealthItemUIEntity(
            getString(R.string.health_hospital_source),
            data.patientSourceCode?.replace("{\"3\":\"", "")?.replace("\"}", "").orEmpty(),
            true
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_time),
            data.inHospitalTime.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_department_name),
            data.departmentName.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_duration),
            data.inHospitalCount.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_discharge_time),
            data.dischargeTime.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_discharge_department),
            data.dischargeDepartmentName.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_discharge_operation),
            data.dischargeOperation.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_discharge_type),
            data.dischargeStatus.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_doctor),
            data.doctorName.orEmpty(),
            true
        ),
        HealthItemUIEntity(
            getString(R.string.health_hospital_operation_status),
            data.operationStatus.orEmpty()
        ))

    // 手术
    private fun fillOperationData(data: HealthOperationEntity) = mutableListOf(
        HealthItemUIEntity(
            getString(R.string.health_operation_name),
            data.mainOperation.orEmpty(),
            true
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_duration),
            data.operationDuration.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_before),
            data.operationBefore.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_before_desc),
            data.operationBeforeDesc.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_before_complaints),
            data.operationBeforeComplaints.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_before_complaint),
            data.operationBeforeComplaint.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_after),
            data.operationAfter.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_after_desc),
            data.operationAfterDesc.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_after_complaints),
            data.operationAfterComplaints.orEmpty(),
            true
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_after_complaint),
            data.operationAfterComplaint.orEmpty()
        ),
        HealthItemUIEntity(
            getString(R.string.health_operation_status),
            data.operationStatus.orEmpty()
        ),
    )
}
