/*
 * Runs one screen that adds a new relative ("trusteeship") record or edits or deletes an existing
 * one, chosen by the FAMILY_ADD extra. In add mode the confirm button builds a fresh FamilyData
 * from the form and sends it through HomeViewModel.insertTrusteeship. In edit mode the passed-in
 * FamilyData fills the form, and save writes the form back into that same object before sending it
 * to updateTrusteeship. LiveData observers set in initViewModel end the screen with RESULT_OK on
 * success. Pickers and select dialogs are built lazily on first use; the address picker's listener
 * writes the chosen names back into this activity.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.FAMILY_ADD
import com.pelvitec.threemedicallinkage.utils.FAMILY_INFO
import com.pelvitec.threemedicallinkage.utils.singleTop

class FamilyAddActivity : ViewModelActivity<HomeViewModel>() {

    /**
     * Null in add mode until the confirm button creates one; in edit mode it comes from the launch
     * intent and is changed in place, so the edit result returns the updated object.
     */
    private var familyData: FamilyData? = null
    /**
     * A value of 1 selects edit mode; any other value, including the default 0 when the extra is
     * absent, selects add mode.
     */
    private var isAdd: Int? = null

    companion object {
        /**
         * Add-mode launcher; it passes no record, so familyData stays null until confirm.
         */
        fun start(context: Activity, isAdd: Int) {
            val starter = Intent(context, FamilyAddActivity::class.java)
                .putExtra(FAMILY_ADD, isAdd)
            // The caller gets the result in onActivityResult under request code COMMON_INTENT.
            context.startActivityForResult(singleTop(starter), COMMON_INTENT)
        }

        /**
         * Edit-mode launcher; the record travels as a Serializable extra and is read back with
         * getSerializableExtra in initData.
         */
        fun start(context: Activity, isAdd: Int, familyData: FamilyData?) {
            val starter = Intent(context, FamilyAddActivity::class.java)
                .putExtra(FAMILY_ADD, isAdd)
                .putExtra(FAMILY_INFO, familyData)
            context.startActivityForResult(singleTop(starter), COMMON_INTENT)
        }
    }

    override val layoutResId: Int = R.layout.activity_family_add

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        // Add succeeded: return RESULT_OK with no data, so the caller must refresh its own list.
        viewModel.addFamilyData.observe(this, Observer<HttpResponse<BaseResponse>> { response ->
            handlerResponseStatus(response.status, response.statusTip, response.response?.desc.toString())
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                setResult(RESULT_OK)
                finish()
            }
        })

        // Edit succeeded: return familyData, already holding the form values from setAddInfo, so
        // the caller can update its copy.
        viewModel.editFamilyData.observe(this, Observer<HttpResponse<BaseResponse>> { response ->
            handlerResponseStatus(response.status, response.statusTip, response.response?.desc.toString())
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                val intent = Intent()
                intent.putExtra(FAMILY_INFO, familyData)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        // Shows a success toast and closes with RESULT_OK, like the other two observers.
        viewModel.baseData.observe(this, Observer<HttpResponse<BaseResponse>> { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                toast("解绑成功")
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    override fun initUI() {
        // Read here so that initData can use it to choose between the add and edit layouts.
        isAdd = intent.getIntExtra(FAMILY_ADD, 0)

        // 添加亲友
        findViewById<TextView>(R.id.tv_family_comfirm).setOnClickListener {
            // A new object on each tap, so repeated taps never resend fields from an earlier
            // attempt.
            familyData = FamilyData()
            setAddInfo()
            viewModel.insertTrusteeship(familyData)
        }

        // 编辑保存
        findViewById<TextView>(R.id.tv_family_save).setOnClickListener {
            // Reuses the loaded record, so keys such as T_BASE_TRUSTEESHIP_GKEY carried in from
            // the intent go with the update; if the record is null, setAddInfo changes nothing.
            setAddInfo()
            viewModel.updateTrusteeship(familyData)
        }

        // 删除
        findViewById<TextView>(R.id.tv_family_delete).setOnClickListener {
            // With no loaded record, an empty key is sent instead of null.
            viewModel.deleteTrusteeship(familyData?.T_BASE_TRUSTEESHIP_GKEY ?: "")
        }

        // 选择出生日期
        findViewById<TextView>(R.id.tv_family_birth).setOnClickListener {
            timePickerDialog.build().show()
        }

        // 选择亲友性别
        findViewById<TextView>(R.id.tv_family_sex).setOnClickListener {
            sexDialog.showPopupWindow()
        }

        // 选择民族
        findViewById<TextView>(R.id.tv_family_nation).setOnClickListener {
            nationDialog.showPopupWindow()
        }

        // 选择住址类型
        findViewById<TextView>(R.id.tv_family_type).setOnClickListener {
            liveTypeDialog.showPopupWindow()
        }

        // 亲属关系
        findViewById<TextView>(R.id.tv_family_relatives).setOnClickListener {
            relativesTypeDialog.showPopupWindow()
        }

        // 选择地址
        findViewById<TextView>(R.id.tv_family_address).setOnClickListener {
            // The lists are re-read on every tap, so data that getProvinceFromAssets loads later
            // is still picked up.
            areaOption.setPicker(
                viewModel.getProvinceUIData()?.provinceUIList,
                viewModel.getProvinceUIData()?.cityUIList,
                viewModel.getProvinceUIData()?.areaUIList
            )
            areaOption.show()
        }
    }

    /**
     * Copies the form into familyData, turning display labels into codes: sex "男" gives "1" and
     * any other text, even empty, gives "2"; live type "常住" gives "1", anything else "2". Other
     * fields are copied verbatim. Every write uses a safe call, so a null record is left
     * untouched.
     */
    private fun setAddInfo() {
        familyData?.T_BASE_TRUSTEESHIP_NAME = findViewById<EditText>(R.id.et_family_name).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_SEX = if (findViewById<TextView>(R.id.tv_family_sex).text == "男") "1" else "2"
        familyData?.T_BASE_TRUSTEESHIP_BIRTHDAY = findViewById<TextView>(R.id.tv_family_birth).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_WORK_UNIT = findViewById<EditText>(R.id.et_family_job).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_PHONE = findViewById<EditText>(R.id.et_family_phone).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_NATION = findViewById<TextView>(R.id.tv_family_nation).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_LIVE_TYPE = if (findViewById<TextView>(R.id.tv_family_type).text == "常住") "1" else "2"
        familyData?.T_BASE_TRUSTEESHIP_ADDR = findViewById<TextView>(R.id.tv_family_address).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_IDCARD = findViewById<EditText>(R.id.et_family_idcar).text.toString()
        familyData?.T_BASE_TRUSTEESHIP_RELATIVES_TYPE = findViewById<TextView>(R.id.tv_family_relatives).text.toString()
    }

    /**
     * 选择地址
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy(FamilyAddActivityAreaOptionClosure2(this))

    /**
     * 时间选择弹窗
     */
    private val timePickerDialog: TimePickerDialog by lazy(FamilyAddActivityTimePickerDialogClosure2(this))

    /**
     * 性别选择弹窗
     */
    private val sexDialog: SelectDialog by lazy(FamilyAddActivitySexDialogClosure2(this))

    /**
     * 民族选择弹窗
     */
    private val nationDialog: SelectDialog by lazy(FamilyAddActivityNationDialogClosure2(this))

    /**
     * 住址类型选择弹窗
     */
    private val liveTypeDialog: SelectDialog by lazy(FamilyAddActivityLiveTypeDialogClosure2(this))

    /**
     * 亲属关系弹窗
     */
    private val relativesTypeDialog: SelectDialog by lazy(FamilyAddActivityRelativesTypeDialogClosure2(this))

    /**
     * Internal so the address listener in FamilyAddActivityAreaOptionClosure2x1 can set these;
     * they hold the last confirmed choice and are not read in this file.
     */
    internal var provinceName: String? = null
    internal var cityName: String? = null
    internal var areaName: String? = null

    override fun initData() {
        // Starts loading the province data that the address picker and its listener index into.
        viewModel.getProvinceFromAssets()
        if (isAdd != 1) {
            findViewById<LinearLayout>(R.id.ll_family_add).visibility = View.VISIBLE
        } else {
            findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(resources.getString(R.string.family_item_edit))
            // The cast is to a nullable type, so a missing extra yields null and no crash;
            // setFamilyData then shows "女" and "非常住".
            familyData = intent.getSerializableExtra(FAMILY_INFO) as FamilyData?
            setFamilyData()
            findViewById<LinearLayout>(R.id.ll_family_edit).visibility = View.VISIBLE
        }
    }

    /**
     * Reverse of setAddInfo: SEX "1" shows "男" and any other value "女"; LIVE_TYPE "1" shows "常住",
     * else "非常住". So a record with SEX "2" shows "女" and saves back as "2".
     */
    private fun setFamilyData() {
        findViewById<EditText>(R.id.et_family_name).setText(familyData?.T_BASE_TRUSTEESHIP_NAME)
        findViewById<TextView>(R.id.tv_family_sex).text = if (familyData?.T_BASE_TRUSTEESHIP_SEX == "1") "男" else "女"
        // The stored birthday is parsed and reformatted, so the label shows the same form that
        // setAddInfo later saves back verbatim.
        val parseLong = DateFormatUtils.parseToYMD(familyData?.T_BASE_TRUSTEESHIP_BIRTHDAY)
        findViewById<TextView>(R.id.tv_family_birth).text = DateFormatUtils.formatWithYMD(parseLong)
        findViewById<EditText>(R.id.et_family_job).setText(familyData?.T_BASE_TRUSTEESHIP_WORK_UNIT)
        findViewById<EditText>(R.id.et_family_phone).setText(familyData?.T_BASE_TRUSTEESHIP_PHONE)
        findViewById<TextView>(R.id.tv_family_nation).text = familyData?.T_BASE_TRUSTEESHIP_NATION
        findViewById<TextView>(R.id.tv_family_type).text = if (familyData?.T_BASE_TRUSTEESHIP_LIVE_TYPE == "1") "常住" else "非常住"
        findViewById<TextView>(R.id.tv_family_address).text = familyData?.T_BASE_TRUSTEESHIP_ADDR
        findViewById<EditText>(R.id.et_family_idcar).setText(familyData?.T_BASE_TRUSTEESHIP_IDCARD)
        findViewById<TextView>(R.id.tv_family_relatives).text = familyData?.T_BASE_TRUSTEESHIP_RELATIVES_TYPE
    }

}
