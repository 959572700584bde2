/*
 * Shows one patient's clinic, inpatient or operation record as a list of label and value rows,
 * chosen by a type extra that one of the three companion launchers puts into the Intent. Each
 * launcher also stores a registration number and two header strings. initUI attaches one shared
 * adapter with a header holding those strings and an empty view. initData sets the title and
 * starts the query for that type. The observers in initViewModel then replace the adapter's rows
 * with rows built from the first data item of a successful response.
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

class HealthListActivity : ViewModelActivity<HomeViewModel>() {
    /**
     * One adapter serves all three record types, and only the rows given to it differ; it is
     * created on first access, which happens in initUI.
     */
    private val itemAdapter by lazy {
        HealthItemAdapter()
    }
    /**
     * Because the provider is given this activity as owner, the view model is kept across
     * configuration changes, and an AndroidViewModelFactory builds it with the application.
     */
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]
    }
    override val layoutResId: Int = R.layout.activity_health_list

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvHealth).apply {
            layoutManager = LinearLayoutManager(context)
            // All three known types map to the same adapter. A missing or unknown type attaches no
            // adapter, so nothing is drawn, although the adapter is still configured below.
            adapter = when(intent.getStringExtra(EXTRA_TYPE)){
                TYPE_CLINIC -> itemAdapter
                TYPE_HOSPITAL -> itemAdapter
                TYPE_OPERATION -> itemAdapter
                else -> null
            }
            // In this adapter library the flag keeps the header on screen while the empty view is
            // shown, so name and birth stay visible before data arrives.
            itemAdapter.headerWithEmptyEnable = true
            // The header is inflated with no parent, and its header_recipe part is hidden.
            // common_info carries the name and common_sum the birth string, as the launchers store
            // them.
            itemAdapter.setHeaderView( layoutInflater.inflate(R.layout.item_health_recipe_top, null).apply {
                findViewById<View>(R.id.header_recipe).visibility = View.GONE
                findViewById<TextView>(R.id.tv_health_name).text = intent.getStringExtra("common_info")
                findViewById<TextView>(R.id.tv_health_birth).text = intent.getStringExtra("common_sum")
            })
            // The empty view shows until setNewInstance supplies rows, and it stays if a response
            // brings no usable data.
            itemAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    /**
     * A missing registration number is sent as an empty string. An unknown type changes no title
     * and starts no query, so only the header and the empty view appear.
     */
    override fun initData() {
        when(intent.getStringExtra(EXTRA_TYPE)){
            TYPE_CLINIC -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.health_diagnosis))
                viewModel.queryCureInfo(intent.getStringExtra(EXTRA_NO)?: "")
            }
            TYPE_HOSPITAL -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.health_hospital))
                viewModel.queryInpatientRecord(intent.getStringExtra(EXTRA_NO)?: "")
            }
            TYPE_OPERATION -> {
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.health_operation))
                viewModel.queryOperation(intent.getStringExtra(EXTRA_NO)?: "")
            }
        }
    }

    /**
     * Each observer first hands the status and its tip to the base class's handlerResponseStatus,
     * then builds rows only on SUCCESS. Only element 0 of the outer result and element 0 of its
     * data list are used. For example, result=[{result:{data:[a,b]}}] gives rows from a alone, and
     * b is ignored.
     */
    override fun initViewModel() {
        viewModel.queryCureData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS){
                // isNullOrEmpty on the safe-call chain treats a null at any step like an empty
                // list. That way get(0) below runs only when both lists have at least one element.
                if (!(it.response?.result.isNullOrEmpty()) && !it.response?.result?.get(0)?.result?.data.isNullOrEmpty()){
                    it.response?.result?.get(0)?.result?.data?.get(0)?.let { data ->
                        itemAdapter.setNewInstance(fillClinicData(data))
                    }
                }
            }
        }
        // Every observer replaces the whole row list through setNewInstance, so if more than one
        // of these streams delivered data, the last one to arrive would be shown.
        viewModel.queryInpatientData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS){
                if (!(it.response?.result.isNullOrEmpty()) && !it.response?.result?.get(0)?.result?.data.isNullOrEmpty()){
                    it.response?.result?.get(0)?.result?.data?.get(0)?.let { data ->
                        itemAdapter.setNewInstance(fillHospital(data))
                    }
                }
            }
        }
        // Built like the two observers above, but with fillOperationData.
        viewModel.queryOperationData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS){
                if (!(it.response?.result.isNullOrEmpty()) && !it.response?.result?.get(0)?.result?.data.isNullOrEmpty()){
                    it.response?.result?.get(0)?.result?.data?.get(0)?.let { data ->
                        itemAdapter.setNewInstance(fillOperationData(data))
                    }
                }
            }
        }
    }

    /*门诊病历数据*/
    private fun fillClinicData(data: HealthClinicEntity) : MutableList<HealthItemUIEntity>{
        // Ten rows in a fixed order. Null fields become empty strings, while diagnosisDescription
        // and treatment are passed as they are. The third argument is true only on the disease and
        // temperature rows.
        return mutableListOf(
            HealthItemUIEntity(
                getString(R.string.health_disease),
                data.mainDisease ?: "",
                true),
            HealthItemUIEntity(
                getString(R.string.health_record),
                data.complaintRecord ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_history),
                data.diseaseHistory ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_allergy),
                data.allergyHistory ?: ""),
            HealthItemUIEntity(
                getString(R.string.temperature),
                data.temperature ?: "",
                true),
            HealthItemUIEntity(
                getString(R.string.pulse_rate),
                data.pulseRate ?: "",),
            HealthItemUIEntity(
                getString(R.string.pressure),
                data.bloodPressure ?: "",),
            HealthItemUIEntity(
                getString(R.string.auxiliary_exam),
                data.auxiliaryExamination ?: "",),
            HealthItemUIEntity(
                getString(R.string.diagnosis_description),
                data.diagnosisDescription,),
            HealthItemUIEntity(
                getString(R.string.treat_measure),
                data.treatment,),
        )
    }
    /*住院病历数据*/
    private fun fillHospital(data: HealthHospitalizeEntity) : MutableList<HealthItemUIEntity>{
        // Eleven rows in a fixed order, with null fields shown as empty strings. The third
        // argument is true only on the patient source row and the first doctor row.
        return mutableListOf(
            HealthItemUIEntity(
                getString(R.string.health_hospital_source),
                data.patientSourceCode ?: "",
                true),
            HealthItemUIEntity(
                getString(R.string.health_hospital_time),
                data.inHospitalTime ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_department_name),
                data.departmentName ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_duration),
                data.inHospitalCount ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_discharge_time),
                data.dischargeTime ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_discharge_department),
                data.dischargeDepartmentName ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_discharge_operation),
                data.dischargeStatus ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_discharge_type),
                data.dischargeStatus ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_doctor),
                data.doctorName ?: "",true),
            HealthItemUIEntity(
                getString(R.string.health_hospital_doctor_2),
                data.doctorName ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_hospital_operation_status),
                data.dischargeReason ?: ""),
        )
    }

    /*手术数据*/
    private fun fillOperationData(data: HealthOperationEntity): MutableList<HealthItemUIEntity> {
        // Eleven rows, running from the operation name through the before and after sections to
        // the status, with nulls shown as empty strings. The third argument is true only on the
        // operation name and the after-complaints rows.
        return mutableListOf(
            HealthItemUIEntity(
                getString(R.string.health_operation_name),
                data.mainOperation ?: "",
                true),
            HealthItemUIEntity(
                getString(R.string.health_operation_duration),
                data.operationDuration ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_before),
                data.operationBefore ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_before_desc),
                data.operationBeforeDesc ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_before_complaints),
                data.operationBeforeComplaints ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_before_complaint),
                data.operationBeforeComplaint ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_after),
                data.operationAfter ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_after_desc),
                data.operationAfterDesc ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_after_complaints),
                data.operationAfterComplaints ?: "",true),
            HealthItemUIEntity(
                getString(R.string.health_operation_after_complaint),
                data.operationAfterComplaint ?: ""),
            HealthItemUIEntity(
                getString(R.string.health_operation_status),
                data.operationStatus ?: ""),
        )
    }
    /**
     * The launchers write and the activity reads these same keys and values, so a change here
     * reaches both sides. The literal keys common_info and common_sum are repeated in initUI and
     * in each launcher and must be changed together.
     */
    companion object {
        private var EXTRA_NO = "regNo"
        private var EXTRA_TYPE = "type"
        private var TYPE_CLINIC = "clinic"
        private var TYPE_HOSPITAL = "hospital"
        private var TYPE_OPERATION = "opration"

        /**
         * Opens the clinic record for regNo. name and birth only fill the header and play no part
         * in the query.
         */
        fun clinic(activity: Activity, regNo: String, name: String, birth: String){
            activity.startActivity(
                Intent(activity, HealthListActivity::class.java)
                    .putExtra(EXTRA_NO, regNo)
                    .putExtra(EXTRA_TYPE,TYPE_CLINIC)
                    .putExtra("common_info", name)
                    .putExtra("common_sum", birth)
            )
        }

        /**
         * Opens the inpatient record for regNo, with the same header extras as clinic.
         */
        fun hospitalized(activity: Activity, regNo: String, name: String, birth: String){
            activity.startActivity(
                Intent(activity, HealthListActivity::class.java)
                    .putExtra(EXTRA_NO, regNo)
                    .putExtra(EXTRA_TYPE,TYPE_HOSPITAL)
                    .putExtra("common_info", name)
                    .putExtra("common_sum", birth)
            )
        }

        /**
         * Opens the operation record for regNo. The TYPE_OPERATION value it stores must equal the
         * one initUI and initData compare against, and it does because both read the same
         * constant.
         */
        fun operation(activity: Activity, regNo: String, name: String, birth: String){
            activity.startActivity(
                Intent(activity, HealthListActivity::class.java)
                    .putExtra(EXTRA_NO, regNo)
                    .putExtra(EXTRA_TYPE,TYPE_OPERATION)
                    .putExtra("common_info", name)
                    .putExtra("common_sum", birth)
            )
        }
    }
}
