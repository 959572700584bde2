/*
 * Lets the user view and edit their own profile, including a five-level region address and an
 * avatar. initData requests the profile and the province list, and the LiveData observers in
 * initViewModel fill the views through setInfo. When the user submits, updateInfo copies the views
 * back into mineInfo, the view model sends it, and a successful save returns RESULT_OK and
 * finishes. The address is picked one level at a time. Each pick stores the chosen item's GKEY in
 * the tag of the next level's view, and clicking that next level uses the tag to request its
 * children.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.photo.MatisseUtil
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResult
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.CircleImageView
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.LogUtil
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.zhihu.matisse.Matisse

/**
 * Implements View.OnClickListener only for the five address-level views. Every other view gets its
 * own lambda listener in initUI.
 */
class InfoActivity :
    ViewModelActivity<MineViewModel>(),
    View.OnClickListener {
    companion object {
        /**
         * Opens the screen with startActivityForResult and request code COMMON_INTENT, so the
         * caller can see RESULT_OK after a successful save or avatar upload.
         */
        fun start(context: Activity, gKey: String) {
            val intent =
                Intent(context, InfoActivity::class.java).putExtra("common_key", gKey)
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }

    /**
     * Filled from the "common_key" extra in initUI.
     */
    private var gKey: String? = ""
    /**
     * Replaced by the first profile record when loading succeeds. updateInfo then overwrites its
     * fields in place before it is sent, so any field this screen does not edit keeps its loaded
     * value.
     */
    private var mineInfo: MineResult = MineResult()
    /**
     * Stays empty until the province request succeeds; while it is empty, tapping the province
     * view requests the list again instead of opening a picker.
     */
    private var provinceList: List<ProvincesResult> = ArrayList()
    /**
     * Starts as the loaded CODE and is cleared whenever a province, city, county or town is
     * picked. Only a village pick sets it again, so a save after stopping at a higher level sends
     * an empty CODE.
     */
    private var addressCode: String = ""

    /**
     * Built on first access by the given initializer object, so the dialog is not constructed
     * until its view is tapped.
     */
    private val sexDialog: SelectDialog by lazy(InfoActivitySexDialogClosure2(this))

    private val marryDialog: SelectDialog by lazy(InfoActivityMarryDialogClosure2(this))

    private val booldDialog: SelectDialog by lazy(InfoActivityBooldDialogClosure2(this))

    private val timePickerDialog: TimePickerDialog by lazy(InfoActivityTimePickerDialogClosure2(this))

    override val layoutResId: Int = R.layout.activity_info

    /**
     * Uses the activity as the ViewModelStoreOwner, so the same MineViewModel survives
     * configuration changes.
     */
    override fun setViewModel(): MineViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MineViewModel::class.java)

    override fun initViewModel() {
        viewModel.mineData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Takes the first item of the first result list and expects the response to
                // contain at least one.
                mineInfo = it.response?.result?.get(0)?.get(0)!!
                setInfo(mineInfo)
            }
        }

        viewModel.baseData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            // Reached after updatePersonalInfomation succeeds. The screen closes with RESULT_OK so
            // the caller can refresh.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.get_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        viewModel.avaterData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            // An avatar upload sets RESULT_OK but leaves the screen open, so the user can keep
            // editing after changing the photo.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.get_success))
                setResult(Activity.RESULT_OK)
            }
        }

        viewModel.mineHistoryData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            // Only the status handling applies here; a success has no further effect on this
            // screen.
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                }
                else -> {}
            }
        }
        viewModel.getProvinceData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Stores the provinces that the province click handler turns into picker items.
                provinceList = it.response?.result?.get(0)!!
            }
        }
        // The city, county, town and village responses are each handled by their own observer
        // object rather than an inline lambda.
        viewModel.getCitiesData.observe(this, InfoActivityInitViewModelClosure6(this))
        viewModel.getCountiesData.observe(this, InfoActivityInitViewModelClosure7(this))
        viewModel.getTownsData.observe(this, InfoActivityInitViewModelClosure8(this))
        viewModel.getVillageData.observe(this, InfoActivityInitViewModelClosure9(this))
    }

    /**
     * The birth check reads mineInfo rather than mine; the two are the same object in the only
     * shown call. The birth value is parsed and reformatted, so the view always shows the
     * year-month-day format that DateFormatUtils produces.
     */
    private fun setInfo(mine: MineResult?) {
        findViewById<TextView>(R.id.et_info_name).text = mine?.USER_NAME
        findViewById<TextView>(R.id.tv_info_sex).text = mine?.GENDER
        findViewById<TextView>(R.id.tv_info_type).text = mine?.BLOOD_TYPE
        if (!TextUtils.isEmpty(mineInfo.BIRTH)) {
            val longDate = DateFormatUtils.parseToYMD(mineInfo.BIRTH)
            findViewById<TextView>(R.id.tv_info_birth).text = DateFormatUtils.formatWithYMD(longDate)
        }
        findViewById<TextView>(R.id.tv_info_marry).text = mine?.MARITAL_STATUS
        findViewById<EditText>(R.id.et_info_address).setText(mine?.NATIVE_PLACE)
        findViewById<TextView>(R.id.tv_info_phone).text = mine?.TELPHONE
        findViewById<EditText>(R.id.et_info_car_num).setText(mine?.MEDICARE_CARD)
        findViewById<EditText>(R.id.et_info_drug_allergy).setText(mine?.DRUG_ALLERGY)
        findViewById<EditText>(R.id.et_info_history).setText(mine?.FAMILY_HISTORY)
        findViewById<EditText>(R.id.et_info_contact).setText(mine?.EMERGENCY_CONTACT)
        findViewById<EditText>(R.id.et_info_contact_type).setText(mine?.EMERGENCY_CONTACT_NUMBER)
        if (!TextUtils.isEmpty(mine?.AVATAR_URL)) {
            ImageUtils.loadAvatarImage(this, findViewById<CircleImageView>(R.id.img_info_avatar), mine?.AVATAR_URL ?: "")
        }
        addressCode = mine?.CODE ?: ""
        // Address is stored as "province city county town village,detail"
        val addressList = mine?.ADDRESS?.split(",")
        if (addressList != null) {
            val addressParts = addressList[0].split(" ")
            // With no space in the first piece (for example "Some street" with no comma), no
            // region view is touched and the whole text is treated as the detail address.
            if (addressParts.size > 1) {
                if (addressParts.size > 4) {
                    findViewById<TextView>(R.id.tv_info_village).text = addressParts[4]
                }
                if (addressParts.size > 3) {
                    findViewById<TextView>(R.id.tv_info_town).text = addressParts[3]
                }
                if (addressParts.size > 2) {
                    findViewById<TextView>(R.id.tv_info_county).text = addressParts[2]
                }
                if (addressParts.size > 1) {
                    findViewById<TextView>(R.id.tv_info_city).text = addressParts[1]
                }
                if (addressParts.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_info_province).text = addressParts[0]
                }
            } else {
                findViewById<EditText>(R.id.et_info_live).setText(addressList[0])
            }
            // Only the piece after the first comma is shown as detail. If there are more commas,
            // the text after the second one is not shown.
            if (addressList.size == 1) {
                findViewById<EditText>(R.id.et_info_live).setText(addressList[0])
            } else {
                findViewById<EditText>(R.id.et_info_live).setText(addressList[1])
            }
        } else {
            findViewById<EditText>(R.id.et_info_live).setText(mine?.ADDRESS)
        }
    }

    /**
     * Must run before updatePersonalInfomation, because the view model receives mineInfo and not
     * the views.
     */
    private fun updateInfo() {
        mineInfo.USER_NAME = findViewById<TextView>(R.id.et_info_name).text.toString()
        mineInfo.GENDER = findViewById<TextView>(R.id.tv_info_sex).text.toString()
        mineInfo.BLOOD_TYPE = findViewById<TextView>(R.id.tv_info_type).text.toString()
        mineInfo.BIRTH = findViewById<TextView>(R.id.tv_info_birth).text.toString()
        mineInfo.MARITAL_STATUS = findViewById<TextView>(R.id.tv_info_marry)?.text.toString()
        mineInfo.NATIVE_PLACE = findViewById<EditText>(R.id.et_info_address).text.toString()
        mineInfo.TELPHONE = findViewById<TextView>(R.id.tv_info_phone).text.toString()
        mineInfo.MEDICARE_CARD = findViewById<EditText>(R.id.et_info_car_num).text.toString()
        mineInfo.DRUG_ALLERGY = findViewById<EditText>(R.id.et_info_drug_allergy).text.toString()
        mineInfo.FAMILY_HISTORY = findViewById<EditText>(R.id.et_info_history).text.toString()
        mineInfo.EMERGENCY_CONTACT = findViewById<EditText>(R.id.et_info_contact).text.toString()
        mineInfo.EMERGENCY_CONTACT_NUMBER = findViewById<EditText>(R.id.et_info_contact_type).text.toString()
        mineInfo.CODE = addressCode
        // Rebuilds ADDRESS in the format setInfo parses. If only province "A" is set, the result
        // is "A" followed by four spaces and then ",detail". On reload that splits into five
        // parts, four of them empty, so the lower levels stay blank.
        mineInfo.ADDRESS = findViewById<TextView>(R.id.tv_info_province).text.toString() +
                " " + findViewById<TextView>(R.id.tv_info_city).text.toString() +
                " " + findViewById<TextView>(R.id.tv_info_county).text.toString() +
                " " + findViewById<TextView>(R.id.tv_info_town).text.toString() +
                " " + findViewById<TextView>(R.id.tv_info_village).text.toString() +
                "," + findViewById<EditText>(R.id.et_info_live).text.toString()
    }

    override fun initUI() {
        // Read here because initUI has access to the launching intent.
        gKey = intent.getStringExtra("common_key")
        findViewById<RelativeLayout>(R.id.rl_info_avatar).setOnClickListener {
            MatisseUtil.selectPic(this)
        }
        findViewById<TextView>(R.id.tv_info_sex).setOnClickListener {
            sexDialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_info_type).setOnClickListener {
            booldDialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_info_put).setOnClickListener {
            // Copies the edited views into mineInfo first; the saved result arrives through the
            // baseData observer.
            updateInfo()
            viewModel.updatePersonalInfomation(mineInfo)
        }
        findViewById<TextView>(R.id.tv_info_birth).setOnClickListener {
            timePickerDialog.build().show()
        }
        findViewById<TextView>(R.id.tv_info_marry).setOnClickListener {
            marryDialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_info_province).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_info_city).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_info_county).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_info_town).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_info_village).setOnClickListener(this)
    }

    override fun initData() {
        // Both requests are started together, and each result is handled by its own observer.
        viewModel.getPersonalInfomation()
        viewModel.getProvincesByCountry()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // Only request code 100 is handled, and its data is read as a Matisse selection.
                // The chosen path is shown at once and then uploaded, and the code expects at
                // least one path.
                100 -> {
                    val resultList = Matisse.obtainPathResult(data)
                    LogUtil.e("onActivityResult", resultList[0])
                    ImageUtils.loadAvatarImage(this, findViewById<CircleImageView>(R.id.img_info_avatar), resultList[0])
                    viewModel.updateAvater(resultList[0])
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Holds the province picker most recently opened from onClick.
     */
    internal var provinceDialog: SelectNumDialog ?= null

    // Applies the chosen region level and resets every level below it.
    internal fun setAddressInfo(position: Int, select: Int, selectList: List<ProvincesResult>) {
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.tv_info_province).text = selectList[select].NAME_CN
                findViewById<TextView>(R.id.tv_info_city).tag = selectList[select].GKEY
                findViewById<TextView>(R.id.tv_info_city).text = ""
                findViewById<TextView>(R.id.tv_info_county).tag = ""
                findViewById<TextView>(R.id.tv_info_county).text = ""
                findViewById<TextView>(R.id.tv_info_town).tag = ""
                findViewById<TextView>(R.id.tv_info_town).text = ""
                findViewById<TextView>(R.id.tv_info_village).tag = ""
                findViewById<TextView>(R.id.tv_info_village).text = ""
                addressCode = ""
            }
            1 -> {
                findViewById<TextView>(R.id.tv_info_city).text = selectList[select].NAME_CN
                findViewById<TextView>(R.id.tv_info_county).tag = selectList[select].GKEY
                findViewById<TextView>(R.id.tv_info_county).text = ""
                findViewById<TextView>(R.id.tv_info_town).tag = ""
                findViewById<TextView>(R.id.tv_info_town).text = ""
                findViewById<TextView>(R.id.tv_info_village).tag = ""
                findViewById<TextView>(R.id.tv_info_village).text = ""
                addressCode = ""
            }
            2 -> {
                findViewById<TextView>(R.id.tv_info_county).text = selectList[select].NAME_CN
                findViewById<TextView>(R.id.tv_info_town).tag = selectList[select].GKEY
                findViewById<TextView>(R.id.tv_info_town).text = ""
                findViewById<TextView>(R.id.tv_info_village).tag = ""
                findViewById<TextView>(R.id.tv_info_village).text = ""
                addressCode = ""
            }
            3 -> {
                findViewById<TextView>(R.id.tv_info_town).text = selectList[select].NAME_CN
                findViewById<TextView>(R.id.tv_info_village).tag = selectList[select].GKEY
                findViewById<TextView>(R.id.tv_info_village).text = ""
                addressCode = ""
            }
            4 -> {
                // Only the final level supplies addressCode, taken from the chosen item's CODE
                // rather than its GKEY.
                addressCode = selectList[select].CODE
                findViewById<TextView>(R.id.tv_info_village).text = selectList[select].NAME_CN
            }
        }
    }

    // The next level's view carries the parent key in its tag; empty means the parent is not chosen yet.
    private fun checkAddressInfo(position: Int): Boolean {
        // Position n checks the tag of level n+1, which setAddressInfo fills when level n is
        // chosen. For example, tapping county calls this with 1 and passes only after a city pick.
        // Positions outside 0 to 3 always pass.
        when (position) {
            0 -> {
                return if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_info_city).tag?.toString())) {
                    toast(getString(R.string.info_province_hint))
                    false
                } else {
                    true
                }
            }
            1 -> {
                return if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_info_county).tag?.toString())) {
                    toast(getString(R.string.info_city_hint))
                    false
                } else {
                    true
                }
            }
            2 -> {
                return if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_info_town).tag?.toString())) {
                    toast(getString(R.string.info_county_hint))
                    false
                } else {
                    true
                }
            }
            3 -> {
                return if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_info_village).tag?.toString())) {
                    toast(getString(R.string.info_town_hint))
                    false
                } else {
                    true
                }
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        // The province picker is built locally from provinceList. Each lower level instead sends
        // the parent key from its own tag to the view model, and the result arrives through the
        // observers registered in initViewModel.
        when (v?.id) {
            R.id.tv_info_province -> {
                if (provinceList.size > 0) {
                    // Built in the same order as provinceList, so the picked index maps straight
                    // back to an item in setAddressInfo.
                    var selectList = ArrayList<String>()
                    provinceList.forEach {
                        selectList.add(it.NAME_CN)
                    }
                    provinceDialog = SelectNumDialog(this, getString(R.string.info_province_hint), selectList) { select ->
                        setAddressInfo(0, select, provinceList)
                    }.apply {
                        showPopupWindow()
                    }
                } else {
                    // Nothing is shown on this tap; once the list arrives, the user has to tap
                    // again.
                    viewModel.getProvincesByCountry()
                }
            }
            R.id.tv_info_city -> {
                if (checkAddressInfo(0)) {
                    viewModel.getCitiesByProvince(findViewById<TextView>(R.id.tv_info_city).tag.toString())
                }
            }
            R.id.tv_info_county -> {
                if (checkAddressInfo(1)) {
                    viewModel.getCountiesByCity(findViewById<TextView>(R.id.tv_info_county).tag.toString())
                }
            }
            R.id.tv_info_town -> {
                if (checkAddressInfo(2)) {
                    viewModel.getTownsByCounty(findViewById<TextView>(R.id.tv_info_town).tag.toString())
                }
            }
            R.id.tv_info_village -> {
                if (checkAddressInfo(3)) {
                    viewModel.getCommitteesByTown(findViewById<TextView>(R.id.tv_info_village).tag.toString())
                }
            }
        }
    }
}
