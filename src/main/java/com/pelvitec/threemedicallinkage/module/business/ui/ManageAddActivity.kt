/*
 * Form screen that adds, shows, edits or deletes a resident service record (ManageData) through
 * BusinessViewModel. The int isAdd, read from the launch intent, picks the mode: 0 starts with a
 * person search and a save button, and 1 loads the passed record and shows the edit and delete
 * buttons. initView wires the two-choice toggles, which are held as 1/2 ints, and builds option
 * lists whose per-item isSelected flags are the selection state. setManageInfo copies a record
 * into those flags and views, and setManageData reads them back into manageData before each
 * request. LiveData observers fill the photo grid and the found person, and close the screen with
 * RESULT_OK after a successful save.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.ScreenUtil
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.adapter.MultipleAdapter
import com.pelvitec.threemedicallinkage.module.business.adapter.SingleAdapter
import com.pelvitec.threemedicallinkage.module.business.entity.MultipleResponse
import com.pelvitec.threemedicallinkage.module.business.entity.SingelResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserSearchResponse
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.module.circle.adapter.UploadImageAdapter
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageData
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.GridItemDecoration
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.allergySelectList
import com.pelvitec.threemedicallinkage.utils.bloodSelectList
import com.pelvitec.threemedicallinkage.utils.disabilitySelectList
import com.pelvitec.threemedicallinkage.utils.educationSelectList
import com.pelvitec.threemedicallinkage.utils.expenseSelectList
import com.pelvitec.threemedicallinkage.utils.historySelectList
import com.pelvitec.threemedicallinkage.utils.jobSelectList
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.zhihu.matisse.Matisse

/**
 * Relies on the base class to call setViewModel, initViewModel, initUI and initData, and to
 * inflate layoutResId before any findViewById call here.
 */
class ManageAddActivity : ViewModelActivity<BusinessViewModel>() {
    /**
     * The record being edited. In view mode it is the deserialized intent extra, and setManageData
     * changes it in place. In add mode the save button replaces it with a fresh ManageData. Null
     * means nothing to update or delete yet.
     */
    private var manageData: ManageData? = null
    private var isAdd: Int? = 0//区分页面进入添加还是查看，0为添加，1为查看
    /**
     * IDCard, User_Birth and User_GKey hold the person chosen by search or by the COMMON_INTENT
     * result. setManageData copies them into the record only when isAdd is 0.
     */
    internal var IDCard: String? = ""
    internal var User_Birth: String? = ""
    internal var User_GKey: String? = ""

    /**
     * The "n/9" counter set by the photo observer uses the same 9 as this constructor argument.
     */
    private val imageViewAdapter = UploadImageAdapter(9)
    /**
     * Two-state toggles such as this one store 1 or 2. The matching TextView pair shows the state
     * through isSelected, and the value is sent as its string form, for example "2".
     */
    internal var manage_house = 2
    internal var manage_nation = 1
    /**
     * The four single-choice codes are 1-based indexes into their option lists: a value of 3
     * selects list index 2.
     */
    internal var manage_blood = 1//血型
    internal var manage_education = 1//文化程度
    internal var manage_job = 1//职业
    internal var manage_expense = 1//医疗费
    /**
     * Records which of the four time fields (a to d mapped to 0 to 3) last opened the shared time
     * picker. setManageData reads the four texts back as DIAGNOSIS_TIME1 to DIAGNOSIS_TIME4.
     */
    internal var manage_time = 0//确诊时间至给付时间选择
    internal var manage_inherit = 1//是否遗传病家族史

    /**
     * Only feeds the "length/max" label in textWatcher. Nothing shown here limits the text to this
     * length.
     */
    private val max = 100//输入内容限制字符长度

    private val timePickerDialog: TimePickerDialog by lazy(ManageAddActivityTimePickerDialogClosure2(this))
    /**
     * Each single-choice adapter is paired with a MutableList whose isSelected flags setManageInfo
     * rewrites. After each rewrite it calls notifyDataSetChanged, so the adapter must keep sharing
     * that list instance.
     */
    private val bloodAdapter = SingleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda1(this, this@ManageAddActivity))
    }
    internal var bloodList: MutableList<SingelResponse> = ArrayList()
    private val educationAdapter = SingleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda2(this, this@ManageAddActivity))
    }
    internal var educationList: MutableList<SingelResponse> = ArrayList()
    private val jobAdapter = SingleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda3(this, this@ManageAddActivity))
    }
    internal var jobList: MutableList<SingelResponse> = ArrayList()
    private val expenseAdapter = SingleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda4(this, this@ManageAddActivity))
    }
    internal var expenseList: MutableList<SingelResponse> = ArrayList()
    /**
     * Multi-choice adapters hold MultipleResponse items that carry a 1-based postion. Their
     * selected postions are joined with commas into the record.
     */
    private val allergyAdapter = MultipleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda5(this, this@ManageAddActivity))
    }
    internal var allergyList: MutableList<MultipleResponse> = ArrayList()
    private val historyAdapter = MultipleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda6(this, this@ManageAddActivity))
    }
    internal var historyList: MutableList<MultipleResponse> = ArrayList()
    private val disabilityAdapter = MultipleAdapter().apply {
        setOnItemClickListener(ManageAddActivitySpecialInlinedApplyLambda7(this, this@ManageAddActivity))
    }
    internal var disabilityList: MutableList<MultipleResponse> = ArrayList()
    private val noUserRemind: CommonPopupWindow by lazy(ManageAddActivityNoUserRemindClosure2(this))

    companion object {
        // Add-mode launch: no "common_key" extra is put, so initUI reads the default 0. The result
        // comes back under COMMON_INTENT.
        fun start(context: Activity) {
            context.startActivityForResult(
                Intent(
                    context, ManageAddActivity::class.java
                ).singleTop(), COMMON_INTENT
            )
        }

        // View-mode launch: "common_key" carries the mode and "common_info" carries the
        // Serializable record that initData reads back.
        fun start(context: Activity, isAdd: Int, item: ManageData) {
            context.startActivityForResult(
                Intent(
                    context, ManageAddActivity::class.java
                ).putExtra("common_key", isAdd).putExtra("common_info", item), COMMON_INTENT
            )
        }
    }

    /**
     * Scoped to this activity, so the LiveData observed below lives as long as the screen.
     */
    override fun setViewModel(): BusinessViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BusinessViewModel::class.java)

    override fun initViewModel() {
        // Every upload-list change reassigns the LiveData value, even for the same list instance.
        // This observer then refreshes both the counter, for example "4/9", and the grid.
        viewModel.uploadListLiveData.observe(
            this,
            Observer<MutableList<UploadUIEntity>> { list ->
                findViewById<TextView>(R.id.tv_manage_photo).text = "${list.size}/9"
                imageViewAdapter.setNewInstance(list)
            })
        // Answer to the search button. The status and tip go to handlerResponseStatus first, and
        // only SUCCESS is acted on here.
        viewModel.selectAllUserData.observe(
            this,
            Observer<HttpResponse<UserSearchResponse>> { t ->
                handlerResponseStatus(t.status, t.statusTip)
                when (t.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        // Takes the data of the first result group only. If several people match,
                        // only data[0] fills the card.
                        val data = t.response?.result?.get(0)?.result?.data
                        if (data!!.size > 0) {
                            // Hides the search row and shows the person card. When nothing
                            // matches, the noUserRemind popup appears instead and the card stays
                            // as it was.
                            findViewById<LinearLayout>(R.id.ll_manage_user).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_manage_user).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_manage_name).text =
                                data[0].T_AUTH_USER_USER_NAME
                            findViewById<TextView>(R.id.tv_manage_sex).text =
                                data[0].T_AUTH_USER_GENDER
                            findViewById<TextView>(R.id.tv_manage_phone).text =
                                data[0].T_AUTH_USER_TELPHONE
                            // Kept for setManageData, which copies these into the record on save
                            // in add mode.
                            IDCard = data[0].T_AUTH_USER_ID_CARD
                            User_GKey = data[0].T_AUTH_USER_GKEY
                            User_Birth = data[0].T_AUTH_USER_BIRTH
                        } else {
                            noUserRemind.showPopupWindow()
                        }
                    }
                    else -> {}
                }
            })
        // Shared by insert, update and delete. Any success hands RESULT_OK back to the launcher
        // and closes the screen.
        viewModel.manageAddData.observe(this, Observer<HttpResponse<BaseResponse>> { t ->
            handlerResponseStatus(t.status, t.statusTip)
            when (t.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    setResult(RESULT_OK)
                    finish()
                }
                else -> {}
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_manage_add
    override fun initUI() {
        // Defaults to 0 (add mode) when the extra is absent. initData branches on this value.
        isAdd = intent.getIntExtra("common_key", 0)
        initView()
        // Photo grid with three columns and 10dp spacing, fed by the upload-list observer.
        findViewById<RecyclerView>(R.id.rvPicture).apply {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = imageViewAdapter
            addItemDecoration(GridItemDecoration(ScreenUtil.dip(this.context, 10), ScreenUtil.dip(this.context, 10)))
        }
        imageViewAdapter.setOnItemClickListener(ManageAddActivityInitUIInlinedWithLambda1(imageViewAdapter, this))
        // Removes the tapped photo only when the position is still inside the list, then reassigns
        // the value so the observer redraws the grid and counter.
        imageViewAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivDelete) {
                viewModel.uploadListLiveData.value?.run {
                    if (size > position) removeAt(position)
                    viewModel.uploadListLiveData.value = this
                }
            }
        }
        // The watcher is a property initialized at construction, so it already exists here.
        findViewById<EditText>(R.id.et_manage_content).addTextChangedListener(textWatcher)
    }

    private fun initView() {
        // Order matters here: the new ManageData must exist before setManageData, because every
        // write there goes through manageData?.
        findViewById<TextView>(R.id.tv_manage_save).setOnClickListener {
            manageData = ManageData()
            setManageData()
            viewModel.insertServicesResidents(manageData)
        }//添加保存
        // Edit reuses the record loaded from the intent, so fields missing from the form keep
        // their loaded values, including its GKEY.
        findViewById<TextView>(R.id.tv_manage_edit).setOnClickListener {
            setManageData()
            viewModel.servicesResidentsUpdate(manageData)
        }//查看修改保存
        // Deletes by the record's GKEY. If no record is loaded, only the net_error toast is shown.
        findViewById<TextView>(R.id.tv_manage_delete).setOnClickListener {
            manageData?.let {
                viewModel.servicesResidentsDelete("${it.T_BASE_SERVICES_RESIDENTS_GKEY}")
            } ?: let {
                toast(getString(R.string.net_error))
            }
        }//查看删除
        findViewById<LinearLayout>(R.id.ll_manage_user_add).setOnClickListener {
            UserAddActivity.start(this)
        }//添加老人
        // Searches with the trimmed text. The result arrives through selectAllUserData.
        findViewById<TextView>(R.id.tv_manage_search).setOnClickListener {
            viewModel.selectAllUser(
                findViewById<EditText>(
                    R.id.et_manage_search
                ).text.trim().toString()
            )
        }//搜索老人
        // Draws the initial toggle states that match the field defaults: no-house for 2, nation
        // for 1, inherit for 1.
        findViewById<TextView>(R.id.tv_manage_no_house).isSelected = (manage_house == 2)
        findViewById<TextView>(R.id.tv_manage_house).setOnClickListener {
            manage_house = 1
            setManageHouse()
        }
        findViewById<TextView>(R.id.tv_manage_no_house).setOnClickListener {
            manage_house = 2
            setManageHouse()
        }
        findViewById<TextView>(R.id.tv_manage_nation).isSelected = (manage_nation == 1)
        findViewById<TextView>(R.id.tv_manage_nation).setOnClickListener {
            manage_nation = 1
            setManageNation()
        }
        findViewById<TextView>(R.id.tv_manage_less_nation).setOnClickListener {
            manage_nation = 2
            setManageNation()
        }
        // Each single-choice list is built once from its constant labels. An item starts selected
        // when it equals the first label, which matches the default code 1. Calling initView again
        // would append duplicates, because nothing clears these lists.
        findViewById<RecyclerView>(R.id.rv_blood).apply {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = bloodAdapter
            bloodSelectList.forEach {
                bloodList.add(SingelResponse(bloodSelectList[0] == it, it))
            }
            bloodAdapter.setNewInstance(bloodList)
        }
        findViewById<RecyclerView>(R.id.rv_education).apply {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = educationAdapter
            educationSelectList.forEach {
                educationList.add(SingelResponse(educationSelectList[0] == it, it))
            }
            educationAdapter.setNewInstance(educationList)
        }
        findViewById<RecyclerView>(R.id.rv_job).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = jobAdapter
            jobSelectList.forEach {
                jobList.add(SingelResponse(jobSelectList[0] == it, it))
            }
            jobAdapter.setNewInstance(jobList)
        }
        findViewById<RecyclerView>(R.id.rv_expense).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = expenseAdapter
            expenseSelectList.forEach {
                expenseList.add(SingelResponse(expenseSelectList[0] == it, it))
            }
            expenseAdapter.setNewInstance(expenseList)
        }
        // Multi-choice lists number their items from 1 with ++i: the first label gets postion 1,
        // the second gets 2, and so on. These numbers are what is saved and parsed back.
        findViewById<RecyclerView>(R.id.rv_allergy).apply {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = allergyAdapter
            var i = 0
            allergySelectList.forEach {
                allergyList.add(MultipleResponse(allergySelectList[0] == it, ++i, it))
            }
            allergyAdapter.setNewInstance(allergyList)
        }
        findViewById<TextView>(R.id.tv_manage_inherit).isSelected = (manage_inherit == 1)
        findViewById<TextView>(R.id.tv_manage_inherit).setOnClickListener {
            manage_inherit = 1
            setManageInherit()
        }
        // Choosing 2 clears the free-text box before setManageInherit redraws the toggle pair.
        findViewById<TextView>(R.id.tv_manage_no_inherit).setOnClickListener {
            manage_inherit = 2
            findViewById<EditText>(R.id.et_manage_inherit).setText("")
            setManageInherit()
        }
        findViewById<RecyclerView>(R.id.rv_history).apply {
            layoutManager = GridLayoutManager(this.context, 3).apply {
                spanSizeLookup = ManageAddActivityInitViewSpanSizeLookupClosure17x1()
            }
            adapter = historyAdapter
            var i = 0
            historySelectList.forEach {
                historyList.add(MultipleResponse(historySelectList[0] == it, ++i, it))
            }
            historyAdapter.setNewInstance(historyList)
        }
        findViewById<RecyclerView>(R.id.rv_disability).apply {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = disabilityAdapter
            var i = 0
            disabilitySelectList.forEach {
                disabilityList.add(MultipleResponse(disabilitySelectList[0] == it, ++i, it))
            }
            disabilityAdapter.setNewInstance(disabilityList)
        }
        // All four time fields open the same lazily built picker with all six type flags on. Only
        // manage_time tells them apart.
        findViewById<TextView>(R.id.tv_select_time_a).setOnClickListener {
            manage_time = 0
            timePickerDialog.setType(booleanArrayOf(true, true, true, true, true, true)).build()
                .show()
        }
        findViewById<TextView>(R.id.tv_select_time_b).setOnClickListener {
            manage_time = 1
            timePickerDialog.setType(booleanArrayOf(true, true, true, true, true, true)).build()
                .show()
        }
        findViewById<TextView>(R.id.tv_select_time_c).setOnClickListener {
            manage_time = 2
            timePickerDialog.setType(booleanArrayOf(true, true, true, true, true, true)).build()
                .show()
        }
        findViewById<TextView>(R.id.tv_select_time_d).setOnClickListener {
            manage_time = 3
            timePickerDialog.setType(booleanArrayOf(true, true, true, true, true, true)).build()
                .show()
        }
    }

    /**
     * Redraws the pair from manage_house alone, so exactly one of the two is selected for the
     * values 1 and 2.
     */
    private fun setManageHouse() {
        findViewById<TextView>(R.id.tv_manage_house).isSelected = (manage_house == 1)
        findViewById<TextView>(R.id.tv_manage_no_house).isSelected = (manage_house == 2)
    }

    /**
     * The nation text box is enabled only for the value 2. Enabling it also clears it, so
     * switching to 2 discards any earlier text.
     */
    private fun setManageNation() {
        findViewById<TextView>(R.id.tv_manage_nation).isSelected = (manage_nation == 1)
        findViewById<TextView>(R.id.tv_manage_less_nation).isSelected = (manage_nation == 2)
        findViewById<EditText>(R.id.et_manage_nation).isEnabled = (manage_nation == 2)
        findViewById<EditText>(R.id.et_manage_nation).apply {
            if (isEnabled)
                this@ManageAddActivity.findViewById<EditText>(R.id.et_manage_nation).setText(R.string.empty_text)//少数民族选择委会自动清空填写内容
        }
    }

    /**
     * Same scheme as setManageNation. Because enabling clears the box, setManageInfo must set the
     * stored text only after calling this.
     */
    private fun setManageInherit() {
        findViewById<TextView>(R.id.tv_manage_inherit).isSelected = (manage_inherit == 1)
        findViewById<TextView>(R.id.tv_manage_no_inherit).isSelected = (manage_inherit == 2)
        findViewById<EditText>(R.id.et_manage_inherit).isEnabled = (manage_inherit == 2)
        findViewById<EditText>(R.id.et_manage_inherit).apply {
            if (isEnabled)
                findViewById<EditText>(R.id.et_manage_inherit).setText(R.string.empty_text)
        }
    }


    /**
     * View mode only: retitles the screen, loads the record and fills the form. Then it shows the
     * save button and search row for mode 0, or the edit/delete row and person card for mode 1.
     */
    override fun initData() {
        if (isAdd == 1) {
            findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(
                getString(R.string.manage_info_title))
            manageData = intent.getSerializableExtra("common_info") as ManageData?
            setManageInfo()
        }
        findViewById<TextView>(R.id.tv_manage_save).visibility =
            if (isAdd == 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_manage_edit).visibility =
            if (isAdd == 1) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_manage_user).visibility =
            if (isAdd == 0) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_manage_user).visibility =
            if (isAdd == 1) View.VISIBLE else View.GONE
    }

    /**
     * Copies a loaded record into the form. It needs the option lists already built by initView,
     * since it indexes them. Missing codes fall back to the defaults (house 2, others 1), and a
     * missing name or phone shows the no_yet text.
     */
    private fun setManageInfo() {
        findViewById<TextView>(R.id.tv_manage_name).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_manage_sex).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_GENDER ?: getString(R.string.sex_unkonw)
        findViewById<TextView>(R.id.tv_manage_phone).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_TELPHONE ?: getString(R.string.no_yet)

        // Codes arrive as strings and are parsed with toInt. A null field keeps the default.
        manage_house = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE?.toInt() ?: 2
        setManageHouse()
        manage_nation = manageData?.T_BASE_SERVICES_RESIDENTS_NATIONALITY?.toInt() ?: 1
        setManageNation()
        manage_blood = manageData?.T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE?.toInt() ?: 1//血型
        bloodList.forEach { it.isSelected = false }
        // getOrNull leaves no blood type selected when the code is outside the list. For example,
        // code 9 with six options selects nothing after the reset on the line above.
        bloodList.getOrNull(manage_blood - 1)?.isSelected = true
        bloodAdapter.notifyDataSetChanged()
        manage_education = manageData?.T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL?.toInt() ?: 1//文化程度
        // A code of 0 or less skips the block and keeps whatever selection the list already had.
        if (manage_education > 0) {
            educationList.forEach { it.isSelected = false }
            educationList[manage_education - 1].isSelected = true
            educationAdapter.notifyDataSetChanged()
        }//文化程度
        manage_job = manageData?.T_BASE_SERVICES_RESIDENTS_OCCUPATION?.toInt() ?: 1//职业
        if (manage_job > 0) {
            jobList.forEach { it.isSelected = false }
            jobList[manage_job - 1].isSelected = true
            jobAdapter.notifyDataSetChanged()
        }//职业
        manage_expense =
            manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE?.toInt() ?: 1
        if (manage_expense > 0) {
            expenseList.forEach { it.isSelected = false }
            // Picks index code-1 when it fits the list, otherwise code-2. With 5 options, code 3
            // selects index 2 and code 6 selects index 4, the last item.
            expenseList[if (expenseList.size > manage_expense - 1) manage_expense - 1 else manage_expense - 2].isSelected =
                true
            expenseAdapter.notifyDataSetChanged()
        }//医疗费
        // Each multi-choice field is stored as comma-separated postions. For example, "2,5" splits
        // to ["2","5"] and selects the items whose postion is 2 or 5. A null field leaves every
        // item cleared.
        val stringList: MutableList<String> = ArrayList()
        allergyList.forEach { it.isSelected = false }
        val allergy: String? = manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY
        if (allergy != null) {
            stringList.clear()
            stringList.addAll(allergy.split(","))
        }
        // Matching is by string equality, so " 2" or "02" selects nothing.
        allergyList.forEach { item ->
            stringList.forEach {
                if (it == item.postion.toString()) {
                    item.isSelected = true
                }
            }
        }
        allergyAdapter.notifyDataSetChanged()
        findViewById<EditText>(R.id.et_allergy_other).setText(manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER)

        val stringList2: MutableList<String> = ArrayList()
        historyList.forEach { it.isSelected = false }
        val history: String? = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE
        if (history != null) {
            stringList2.clear()
            stringList2.addAll(history.split(","))
        }
        historyList.forEach { item ->
            stringList2.forEach {
                if (it == item.postion.toString()) {
                    item.isSelected = true
                }
            }
        }
        historyAdapter.notifyDataSetChanged()

        // Same decode for disability. A blank field splits to a single empty string, which matches
        // no postion.
        val stringList3: MutableList<String> = ArrayList()
        disabilityList.forEach { it.isSelected = false }
        val disability: String? = manageData?.T_BASE_SERVICES_RESIDENTS_DISABILITY
        if (disability != null) {
            stringList3.clear()
            stringList3.addAll(disability.split(","))
        }
        disabilityList.forEach { item ->
            stringList3.forEach {
                if (it == item.postion.toString()) {
                    item.isSelected = true
                }
            }
        }
        disabilityAdapter.notifyDataSetChanged()

        findViewById<EditText>(R.id.et_expense_other).setText(manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER)
        findViewById<EditText>(R.id.et_history_exzl).setText(manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL)
        findViewById<EditText>(R.id.et_history_zyb).setText(manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB)
        findViewById<EditText>(R.id.et_history_other).setText(manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER)
        findViewById<TextView>(R.id.tv_select_time_a).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1
        findViewById<TextView>(R.id.tv_select_time_b).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2
        findViewById<TextView>(R.id.tv_select_time_c).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3
        findViewById<TextView>(R.id.tv_select_time_d).text =
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4
        // Family history is stored with commas but shown with slashes: "a,b" is displayed as
        // "a/b". setManageData turns slashes back into commas.
        findViewById<EditText>(R.id.et_manage_father).setText(
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER?.replace(
                ",",
                "/"
            )
        )
        findViewById<EditText>(R.id.et_manage_mother).setText(
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER?.replace(
                ",",
                "/"
            )
        )
        findViewById<EditText>(R.id.et_manage_bother).setText(
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS?.replace(
                ",",
                "/"
            )
        )
        findViewById<EditText>(R.id.et_manage_son).setText(
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN?.replace(
                ",",
                "/"
            )
        )
        // Calls setManageInherit before filling et_manage_inherit, so the clearing inside
        // setManageInherit cannot wipe the loaded text.
        manage_inherit =
            manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE?.toInt() ?: 1//是否遗传病家族史
        setManageInherit()
        findViewById<EditText>(R.id.et_manage_inherit).setText(manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER)
        findViewById<EditText>(R.id.et_manage_content).setText(manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION)
        // Stored photo names are comma-separated. Each name is turned into a URL by
        // ImageUtils.getImageUrl and appended to the current upload list, or to a new list when it
        // has no value yet.
        val stringList4: MutableList<String> = ArrayList()
        val photo: String? = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO
        if (!photo.isNullOrEmpty()) {
            stringList4.clear()
            stringList4.addAll(photo.split(","))
        }
        if (stringList4.size > 0) {
            (viewModel.uploadListLiveData.value ?: mutableListOf()).run {
                stringList4.forEach {
                    add(UploadUIEntity(ImageUtils.getImageUrl(it)))
                }
                // Reassigning the value is what makes the observer update the grid and the "n/9"
                // counter.
                viewModel.uploadListLiveData.value = this
            }
        }
    }

    /**
     * Reads the whole form back into manageData. Every write is skipped when manageData is null.
     * The person identity fields are written only in add mode.
     */
    private fun setManageData() {
        // In view mode the record keeps its loaded GKEY, ID card and birth date, and only the
        // visible fields are overwritten.
        if (isAdd == 0) {
            manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_GKEY = User_GKey
            manageData?.T_BASE_SERVICES_RESIDENTS_IDCARD = IDCard
            manageData?.T_BASE_SERVICES_RESIDENTS_BIRTH = User_Birth
        }
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME =
                findViewById<TextView>(R.id.tv_manage_name).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_GENDER =
                findViewById<TextView>(R.id.tv_manage_sex).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_TELPHONE =
                findViewById<TextView>(R.id.tv_manage_phone).text.trim().toString()
        // Toggle and single-choice codes go back as strings, for example manage_house 1 becomes
        // "1".
        manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE = manage_house.toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_NATIONALITY = manage_nation.toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE = manage_blood.toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL = manage_education.toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_OCCUPATION = manage_job.toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE = manage_expense.toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER =
                findViewById<EditText>(R.id.et_expense_other).text.trim().toString()
        // Joins the selected postions, then drops the trailing comma. Items 1 and 3 selected give
        // "1,3," and then "1,3", and no selection gives "". Items are taken in list order, not in
        // click order.
        var portions = ""
        allergyList.forEach {
            if (it.isSelected) {
                portions += "${it.postion},"
            }
        }
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY =
                if (!TextUtils.isEmpty(portions)) portions.substring(0, portions.length - 1) else portions
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER =
                findViewById<EditText>(R.id.et_allergy_other).text.trim().toString()
        var portions2 = ""
        historyList.forEach {
            if (it.isSelected) {
                portions2 += "${it.postion},"
            }
        }
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE =
                if (!TextUtils.isEmpty(portions2)) portions2.substring(0, portions2.length - 1) else portions2
        manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER = ""

        var portions3 = ""
        disabilityList.forEach {
            if (it.isSelected) {
                portions3 += "${it.postion},"
            }
        }
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DISABILITY =
                if (!TextUtils.isEmpty(portions3)) portions3.substring(0, portions3.length - 1) else portions3

        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL =
                findViewById<EditText>(R.id.et_history_exzl).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB =
                findViewById<EditText>(R.id.et_history_zyb).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER =
                findViewById<EditText>(R.id.et_history_other).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1 =
                findViewById<TextView>(R.id.tv_select_time_a).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2 =
                findViewById<TextView>(R.id.tv_select_time_b).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3 =
                findViewById<TextView>(R.id.tv_select_time_c).text.trim().toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4 =
                findViewById<TextView>(R.id.tv_select_time_d).text.trim().toString()
        if (manageData != null)
            // Turns slashes back into commas for storage, so "a/b" is saved as "a,b". This is the
            // reverse of setManageInfo.
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER =
                findViewById<EditText>(R.id.et_manage_father).text.trim().toString().replace("/", ",")
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER =
                findViewById<EditText>(R.id.et_manage_mother).text.trim().toString().replace("/", ",")
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS =
                findViewById<EditText>(R.id.et_manage_bother).text.trim().toString().replace("/", ",")
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN =
                findViewById<EditText>(R.id.et_manage_son).text.trim().toString().replace("/", ",")

        // Stamps the service time with DateFormatUtils.getNowDate on every save or edit, replacing
        // any loaded value.
        manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE = manage_inherit.toString()
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER =
                findViewById<EditText>(R.id.et_manage_inherit).text.trim().toString()
        manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_TIME = DateFormatUtils.getNowDate
        if (manageData != null)
            manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION =
                findViewById<EditText>(R.id.et_manage_content).text.trim().toString()
        // Only TYPE_DATA items with a non-empty filePath are sent. Items of other types are
        // skipped, and for a loaded photo the filePath is whatever ImageUtils.getImageUrl
        // returned.
        val list: ArrayList<String> = ArrayList()
        imageViewAdapter.realData.forEach {
            if (it.itemType == UploadUIEntity.TYPE_DATA) {
                if (!it.filePath.isNullOrEmpty()) {
                    list.add(it.filePath.toString())
                }
            }
        }
        // Replaces the record's imageUrl list on each call.
        manageData?.imageUrl = list
    }

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // Shows the current description length against max. For example, 37 characters gives
        // "37/100".
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            findViewById<TextView>(R.id.tv_manage_sum).text = (s.length).toString() + "/" + max
        }

        override fun afterTextChanged(s: Editable) {}

    }

    /**
     * Any result other than RESULT_OK returns before reaching super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (RESULT_OK != resultCode) return
        when (requestCode) {
            // Request code 101 carries a Matisse selection. The chosen paths are appended as new
            // upload items, and the value is reassigned to redraw the grid.
            101 -> {
                val list = Matisse.obtainPathResult(data)
                if (list.isNotEmpty()) {
                    (viewModel.uploadListLiveData.value ?: mutableListOf()).run {
                        list.forEach {
                            add(UploadUIEntity(it))
                        }
                        viewModel.uploadListLiveData.value = this
                    }
                }
            }
            // A COMMON_INTENT result carries a UserResponse under "common_info". It shows the
            // person card the same way a successful search does, and keeps the identity fields for
            // setManageData.
            COMMON_INTENT -> {
                // A missing extra gives null, so the card shows empty texts and the identity
                // fields become null.
                val user = data?.getSerializableExtra("common_info") as UserResponse?
                findViewById<LinearLayout>(R.id.ll_manage_user).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_manage_user).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_manage_name).text = user?.T_AUTH_USER_USER_NAME
                findViewById<TextView>(R.id.tv_manage_sex).text = user?.T_AUTH_USER_GENDER
                findViewById<TextView>(R.id.tv_manage_phone).text = user?.T_AUTH_USER_TELPHONE
                IDCard = user?.T_AUTH_USER_ID_CARD
                User_GKey = user?.T_AUTH_USER_GKEY
                User_Birth = user?.T_AUTH_USER_BIRTH
            }
        }
        // Passes every RESULT_OK result on to the base class after it has been handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
