/*
 * Backs the home module's screens with one view model that starts network requests and exposes
 * their results as LiveData. Nearly every public method picks a MutableLiveData field and asks
 * HomeManager, MineManager, CircleManager or NewsManager to start a request. It hands that manager
 * a ViewModelSubscribeListener built on the field, then adds the returned disposable to the
 * inherited dispose container. Write calls for family archives and receiving addresses first run
 * isFamilyData or isExpressData, which stop at the first missing or malformed field and show a
 * toast. Province data is loaded separately from assets on a background thread and cached in two
 * nullable fields for other screens.
 */
package com.pelvitec.threemedicallinkage.module.home.vm

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleResponse
import com.pelvitec.threemedicallinkage.module.circle.model.CircleManager
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.BaseResultStringResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DailyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepDoctorData
import com.pelvitec.threemedicallinkage.module.home.entity.DepDotResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepInfoResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepartmentResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DocDtResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DoctorResponse
import com.pelvitec.threemedicallinkage.module.home.entity.ExpressData
import com.pelvitec.threemedicallinkage.module.home.entity.ExpressResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamousResponse
import com.pelvitec.threemedicallinkage.module.home.entity.HealthCheckEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthClinicEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthHospitalizeEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthInfo2Response
import com.pelvitec.threemedicallinkage.module.home.entity.HealthInfoResponse
import com.pelvitec.threemedicallinkage.module.home.entity.HealthOperationEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthRecipeEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthTreatEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HomeResponse
import com.pelvitec.threemedicallinkage.module.home.entity.PrescriptionResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeResponse
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.VersionEntity
import com.pelvitec.threemedicallinkage.module.home.entity.WearResponse
import com.pelvitec.threemedicallinkage.module.home.model.HomeManager
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.model.MineManager
import com.pelvitec.threemedicallinkage.module.news.entity.NewsResponse
import com.pelvitec.threemedicallinkage.module.news.model.NewsManager
import com.pelvitec.threemedicallinkage.utils.CheckCardId
import com.pelvitec.threemedicallinkage.utils.ProvinceEntity
import com.pelvitec.threemedicallinkage.utils.ProvinceListUtil
import com.pelvitec.threemedicallinkage.utils.ProvinceUIData
import com.pelvitec.threemedicallinkage.utils.SelectProvinceEntity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * Most request kinds have their own LiveData field. The deletion and privacy calls instead report
 * into the inherited baseData, so a screen using them must observe baseData rather than a
 * dedicated field.
 */
class HomeViewModel(application: Application) : BaseViewModel(application) {

    private val homeManager = HomeManager()

    private val mineManager = MineManager()
    private val circleManager = CircleManager()

    private val newsManager = NewsManager()

    val newsData = MutableLiveData<HttpResponse<NewsResponse>>()

    val circleData = MutableLiveData<HttpResponse<CircleResponse>>()

    val getVersionData = MutableLiveData<HttpResponse<VersionEntity>>()

    val homeDataLiveData = MutableLiveData<HttpResponse<HomeResponse>>()

    val queryDoctorData = MutableLiveData<HttpResponse<DoctorResponse>>()

    val doctorDtData = MutableLiveData<HttpResponse<DocDtResponse>>()

    //日常健康检查参数
    val queryDailyData = MutableLiveData<HttpResponse<DailyResponse>>()

    //名医健康检查参数
    val queryFamousData = MutableLiveData<HttpResponse<FamousResponse>>()

    //检查预约参数
    val queryInspectionData = MutableLiveData<HttpResponse<PrescriptionResponse>>()

    //选择医院返回结果
    val selectOrgData = MutableLiveData<HttpResponse<SubscribeListResponse>>()

    //获取加密key
    val dataEncryption = MutableLiveData<HttpResponse<SubscribeResponse>>()

    //获取加密人民医院key
    val dataEncryPeoplePtion = MutableLiveData<HttpResponse<SubscribeResponse>>()

    //获取预约搜索科室返回结果
    private val OrgData = MutableLiveData<HttpResponse<DepartmentResponse>>()

    //获取预约搜索科室详情返回结果
    val deptInfoData = MutableLiveData<HttpResponse<DepInfoResponse>>()

    //获取科室医生返回结果
    val deptDocData = MutableLiveData<HttpResponse<DepDotResponse>>()

    //处方、检查、日常预约结果
    val subscribeResult = MutableLiveData<HttpResponse<SubResultResponse>>()

    //查询托管家庭档案结果
    val queryFamilyData = MutableLiveData<HttpResponse<FamilyResponse>>()

    //新增托管家庭档案结果
    val addFamilyData = MutableLiveData<HttpResponse<BaseResponse>>()

    //编辑托管家庭档案结果
    val editFamilyData = MutableLiveData<HttpResponse<BaseResponse>>()

    //查询收件地址结果
    val queryReceivingData = MutableLiveData<HttpResponse<ExpressResponse>>()

    //新增收件地址结果
    val addExpressData = MutableLiveData<HttpResponse<BaseResponse>>()

    //编辑收件地址结果
    val editExpressData = MutableLiveData<HttpResponse<BaseResponse>>()

    //个人信息
    val mineData = MutableLiveData<HttpResponse<MineResponse>>()

    //居民档案获取个人信息
    val healthInfoData = MutableLiveData<HttpResponse<HealthInfoResponse>>()
    //城乡居民获取个人信息
    val healthInfo2Data = MutableLiveData<HttpResponse<HealthInfo2Response>>()
    //门诊信息
    val queryPatientData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthTreatEntity>>>()
    //体检信息
    val queryPhysicalData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthExaminationEntity>>>()
    //健康信息
    val queryUserHealthyData = MutableLiveData<HttpResponse<UserHealthyResponse>>()
    //住院信息
    val queryInpatientData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthHospitalizeEntity>>>()
    //手术信息
    val queryOperationData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthOperationEntity>>>()
    //体检报告
    private val queryCheckoutData = MutableLiveData<HttpResponse<BaseResponse>>()
    //门诊治疗
    val queryCureData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthClinicEntity>>>()
    //检查类型
    val queryPhyExData = MutableLiveData<HttpResponse<BaseResultStringResponse>>()
    //可穿戴设备
    val querySmartData = MutableLiveData<HttpResponse<WearResponse>>()
    //处方详情
    private val queryPreDtData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthRecipeEntity>>>()
    //检查报告
    private val queryInsReportData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<HealthCheckEntity>>>()
    /**
     * These expose the private prescription-detail and inspection-report LiveData through
     * functions instead of public properties. Callers get the same mutable instance that the
     * requests write to.
     */
    fun getQueryPreDtData() = queryPreDtData
    fun getQueryInsReportData() = queryInsReportData
    //坐标
    private val locationData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * Nothing is returned, so the caller must already observe mineData to see the result.
     */
    fun getPersonalInfomation() {
        mineData.apply {
            dispose.add(mineManager.getPersonalInfomation(ViewModelSubscribeListener(this)))
        }
    }

    /**
     * Starts the request and also returns newsData, so a caller can observe the returned object
     * directly. Each call adds one more subscription to dispose.
     */
    fun getAllNews(): MutableLiveData<HttpResponse<NewsResponse>> {
        newsData.apply {
            dispose.add(newsManager.getAllNews(object : ViewModelSubscribeListener<NewsResponse>(this) {}))
        }
        return newsData
    }

    fun getVersion() {
        getVersionData.apply {
            dispose.add(homeManager.getVersion(ViewModelSubscribeListener(this)))
        }
    }

    /**
     * Like getAllNews, this returns the same homeDataLiveData it fills, so repeated calls keep
     * feeding one shared field.
     */
    fun getHomeData(): MutableLiveData<HttpResponse<HomeResponse>> {
        homeDataLiveData.apply {
            val disposable = homeManager.homeData(object : ViewModelSubscribeListener<HomeResponse>(this) {})
            dispose.add(disposable)
        }
        return homeDataLiveData
    }

    //推荐医生
    fun queryDoctorRecommend() {
        queryDoctorData.apply {
            // The first argument is always the fixed string "0"; only the result target varies,
            // which is queryDoctorData.
            dispose.add(homeManager.queryDoctorRecommend("0", ViewModelSubscribeListener(this)))
        }
    }

    //id 用于查询参数
    fun doctorRecommendDt(id: String) {
        doctorDtData.apply {
            // Only id comes from the caller. The three leading arguments are fixed strings, so
            // every detail request sends the same values for them.
            dispose.add(homeManager.doctorRecommendDt("医护","10","1", id,ViewModelSubscribeListener(this)))
        }
    }

    //日常健康预约
    fun queryDailyProtection(title: String): MutableLiveData<HttpResponse<DailyResponse>> {
        queryDailyData.apply {
            // Returns queryDailyData after starting the request, so the caller can observe it in
            // the same expression.
            val disposable = homeManager.queryDailyProtection(title, object : ViewModelSubscribeListener<DailyResponse>(this) {})
            dispose.add(disposable)
        }
        return queryDailyData
    }

    //名医气诊
    fun queryFamousDoctor(search: String, gkey: String, index: String) {
        queryFamousData.apply {
            // The fourth argument is fixed at "15", while search, gkey and index come from the
            // caller. index is passed through as a string with no check here.
            dispose.add(homeManager.queryFamousDoctor(search, gkey, index, "15", object : ViewModelSubscribeListener<FamousResponse>(this) {}))
        }
    }

    //检查预约
    fun queryInspectionPrescription(title: String) {
        // This shares queryInspectionData with queryInspectionDt, so an observer of that field
        // sees whichever response arrives last. It cannot tell the two requests apart by the field
        // alone.
        queryInspectionData.apply {
            dispose.add(homeManager.queryInspectionPrescription(title, ViewModelSubscribeListener(this)))
        }
    }

    //检查预约
    fun queryInspectionDt(gkey: String) {
        // Writes into the same queryInspectionData as queryInspectionPrescription, even though the
        // request is keyed by gkey instead of a title.
        queryInspectionData.apply {
            dispose.add(homeManager.queryInspectionDt(gkey, ViewModelSubscribeListener(this)))
        }
    }

    //选择医院
    fun selectOrganization(key: String) {
        selectOrgData.apply {
            dispose.add(homeManager.selectOrganization(key, ViewModelSubscribeListener(this)))
        }
    }


    //加密数据
    fun dataEncryption(mobileNo: String) {
        // Without parentheses, dataEncryption names the LiveData property rather than this method,
        // so apply targets the field.
        dataEncryption.apply {
            dispose.add(homeManager.dataEncryption(mobileNo, ViewModelSubscribeListener(this)))
        }
    }

    //加密数据 人民医院
    fun dataEncryptionPeoplesHospital(mobileNo: String) {
        // Uses its own field, dataEncryPeoplePtion, so its result never mixes with the
        // dataEncryption result.
        dataEncryPeoplePtion.apply {
            dispose.add(homeManager.dataEncryptionPeoplesHospital(mobileNo, ViewModelSubscribeListener(this)))
        }
    }
    //常用科室
    fun queryDeptInfo(key: String) {
        deptInfoData.apply {
            dispose.add(homeManager.queryDeptInfo(key, ViewModelSubscribeListener(this)))
        }
    }
    //名医预约列表
    fun queryDoctorInfo(key: String, code: String) {
        deptDocData.apply {
            dispose.add(homeManager.queryDoctorInfo(key, code, ViewModelSubscribeListener(this)))
        }
    }
    //  开始预约
    fun queryOutpatientInfo(item: DepDoctorData?) {
        subscribeResult.apply {
            // item may be null and is forwarded as is. No validation runs here, unlike the archive
            // and address writes.
            dispose.add(homeManager.queryOutpatientInfo(item, ViewModelSubscribeListener(this)))
        }
    }
    //获取全院科室 (预约搜索科室)
    fun selectDepartmentByOrgGkey(key:String) {
        OrgData.apply {
            dispose.add(homeManager.selectDepartmentByOrgGkey(key, object : ViewModelSubscribeListener<DepartmentResponse>(this) {}))
        }
    }
    //获取托管家庭档案
    fun queryFamily() {
        queryFamilyData.apply {
            // The account key is read from AccountManager at call time rather than passed in. The
            // listener is built on queryFamilyData explicitly, which is the same object as the
            // apply receiver.
            val disposable = homeManager.queryFamily(
                AccountManager.getGkey(),
                object : ViewModelSubscribeListener<FamilyResponse>(queryFamilyData) {}
            )
            dispose.add(disposable)
        }
    }

    //新增档案
    fun insertTrusteeship(familyData: FamilyData?) {
        // Validation runs first. When it fails, a toast has already been shown and no request is
        // made, so addFamilyData gets nothing for that attempt.
        if (isFamilyData(familyData)) {
            dispose.add(
                homeManager.insertTrusteeship(
                    AccountManager.getGkey(),
                    familyData,
                    object : ViewModelSubscribeListener<BaseResponse>(addFamilyData) {}
                )
            )
        }
    }

    //修改档案
    fun updateTrusteeship(familyData: FamilyData?) {
        // This uses the same gate as insertTrusteeship, but a success or failure response lands in
        // editFamilyData instead.
        if (isFamilyData(familyData)) {
            dispose.add(
                homeManager.updateTrusteeship(
                    AccountManager.getGkey(),
                    familyData,
                    object : ViewModelSubscribeListener<BaseResponse>(editFamilyData) {}
                )
            )
        }
    }

    //删除档案
    fun deleteTrusteeship(gkey: String) {
        // Deletes by the archive's own key with no validation, and reports into the inherited
        // baseData rather than a family-specific field.
        dispose.add(homeManager.deleteTrusteeship(gkey, object : ViewModelSubscribeListener<BaseResponse>(baseData) {}))
    }

    //查询快递列表
    fun queryReceivingAddress() {
        queryReceivingData.apply {
            // Lists addresses for the signed-in account, using the key read from AccountManager at
            // call time.
            dispose.add(homeManager.queryReceivingAddress(AccountManager.getGkey(),object : ViewModelSubscribeListener<ExpressResponse>(this) {}))
        }
    }

    //添加快递收件地址
    fun insertReceivingAddress(item:ExpressData?) {
        // isExpressData must pass before any request starts. On failure only a toast appears, and
        // addExpressData stays unchanged.
        if (isExpressData(item)) {
            addExpressData.apply {
                dispose.add(homeManager.insertReceivingAddress(AccountManager.getGkey(),item,object : ViewModelSubscribeListener<BaseResponse>(this) {}))
            }
        }
    }

    //修改快递收件地址
    fun updateReceivingAddress(item:ExpressData?) {
        // This uses the same gate as insertReceivingAddress, with the response going to
        // editExpressData.
        if (isExpressData(item)) {
            editExpressData.apply {
                dispose.add(homeManager.updateReceivingAddress(AccountManager.getGkey(),item,object : ViewModelSubscribeListener<BaseResponse>(this) {}))
            }
        }
    }

    //删除快递收件地址
    fun deleteReceivingAddress(gkey:String) {
        // The delete is keyed by the address's own gkey, has no validation step, and its result
        // goes to the shared baseData.
        dispose.add(homeManager.deleteReceivingAddress(gkey, ViewModelSubscribeListener(baseData)))
    }
    //居民档案获取个人信息
    fun getUserDetailByGkey(gkey : String) {
        healthInfoData.apply {
            dispose.add(homeManager.getUserDetailByGkey(gkey, ViewModelSubscribeListener(this)))
        }
    }

    //城乡居民获取个人信息
    fun queryResidentPaymentDetail(gkey : String) {
        healthInfo2Data.apply {
            // The first argument is the current calendar year as a decimal string, read from the
            // device clock at call time. The query therefore follows the device's year setting.
            dispose.add(homeManager.queryResidentPaymentDetail(Calendar.getInstance().get(Calendar.YEAR).toString(),gkey, ViewModelSubscribeListener(this)))
        }
    }
    // 门诊信息
    fun queryPatientRegisterInfo(gkey:String) {
        queryPatientData.apply {
            dispose.add(homeManager.queryPatientRegisterInfo(gkey, ViewModelSubscribeListener(this)))
        }
    }
    // 体检信息
    fun queryPhysicalExamination(gkey:String,emeType:String) {
        queryPhysicalData.apply {
            // emeType is forwarded unchanged beside gkey and selects nothing locally.
            dispose.add(homeManager.queryPhysicalExamination(gkey,emeType, ViewModelSubscribeListener(this)))
        }
    }

    // 健康信息
    fun queryUserHealthy(gkey:String) {
        queryUserHealthyData.apply {
            dispose.add(homeManager.queryUserHealthy(gkey, ViewModelSubscribeListener(this)))
        }
    }

    // 住院信息
    fun queryInpatientRecord(docNo:String) {
        // The inpatient, operation and checkout-report queries are keyed by docNo, while the
        // patient and health queries above use gkey.
        queryInpatientData.apply {
            dispose.add(homeManager.queryInpatientRecord(docNo, ViewModelSubscribeListener(this)))
        }
    }
    // 手术信息
    fun queryOperation(docNo:String) {
        queryOperationData.apply {
            dispose.add(homeManager.queryOperation(docNo, ViewModelSubscribeListener(this)))
        }
    }
    // 体检报告
    fun queryCheckoutReport(docNo:String) {
        queryCheckoutData.apply {
            dispose.add(homeManager.queryCheckoutReport(docNo, ViewModelSubscribeListener(this)))
        }
    }
    // 门诊治疗
    fun queryCureInfo(regNo:String) {
        // The cure, examination-type, prescription-detail and inspection-report queries are keyed
        // by regNo.
        queryCureData.apply {
            dispose.add(homeManager.queryCureInfo(regNo, ViewModelSubscribeListener(this)))
        }
    }
    // 检查类型
    fun queryPhyExType(regNo:String) {
        queryPhyExData.apply {
            dispose.add(homeManager.queryPhyExType(regNo, ViewModelSubscribeListener(this)))
        }
    }
    // 可穿戴设备
    fun querySmartWearable(gKey:String) {
        querySmartData.apply {
            dispose.add(homeManager.querySmartWearable(gKey, ViewModelSubscribeListener(this)))
        }
    }

    // 处方详情
    fun queryPrescriptionDetailsVo(regNo:String) {
        queryPreDtData.apply {
            dispose.add(homeManager.queryPrescriptionDetailsVo(regNo, ViewModelSubscribeListener(this)))
        }
    }

    // 检查报告
    fun queryInspectionReport(regNo:String) {
        queryInsReportData.apply {
            val disposable = homeManager.queryInspectionReport(regNo, ViewModelSubscribeListener(this))
            dispose.add(disposable)
        }
    }

    // 个人体检信息授权
    fun privacyPhysicalExamination(gkey:String,privacy:String) {
        // The three privacy methods all target baseData. If several run at once, an observer there
        // cannot tell which authorization a response belongs to.
        dispose.add(homeManager.privacyPhysicalExamination(gkey,privacy,ViewModelSubscribeListener(baseData)))
    }

    // 门急诊记录授权
    fun privacyOutpatientEmergency(gkey:String,privacy:String) {
        dispose.add(homeManager.privacyOutpatientEmergency(gkey,privacy,ViewModelSubscribeListener(baseData)))
    }

    // 住院记录授权
    fun privacyInpatientRecord(gkey:String,privacy:String) {
        dispose.add(homeManager.privacyInpatientRecord(gkey,privacy,ViewModelSubscribeListener(baseData)))
    }

    // 查询圈子信息
    fun queryCircleInfo(title:String) {
        circleData.apply {
            dispose.add(circleManager.queryCircleInfo(title,ViewModelSubscribeListener(this)))
        }
    }

    // 上传求助位置
    fun saveHelpLocation(phone:String,longitude: Double, latitude: Double) {
        locationData.apply {
            // Longitude comes before latitude both in the parameter list and in the forwarded
            // call, so callers must keep that order.
            dispose.add(homeManager.saveHelpLocation(phone,longitude,latitude,ViewModelSubscribeListener(this)))
        }

    }

    /**
     * 省份列表, 提供给其他界面使用
     */
    private var provinceList:List<ProvinceEntity>? = null
    /**
     * Returns null until getProvinceFromAssets has delivered a list.
     */
    fun getProvinceList() = provinceList
    /**
     * UI显示时使用
     */
    private var provinceUIData: ProvinceUIData? = null
    /**
     * This is null until getProvinceFromAssets finishes or a caller sets it. setProvinceUIData
     * lets other screens replace the value, including with null.
     */
    fun getProvinceUIData() = provinceUIData
    fun setProvinceUIData(provinceUIData: ProvinceUIData?){
        this.provinceUIData = provinceUIData
    }

    /**
     * 查询的省市区实体类
     */
    val selectProvince = SelectProvinceEntity()
    /**
     * 获取所有省份list
     */
    fun getProvinceFromAssets() {

        // The list is read inside the emitter, so asset parsing runs on the io scheduler chosen
        // below. Only a single onNext is emitted.
        val disposable = Observable.create(ObservableOnSubscribe<List<ProvinceEntity>> {
            val list = ProvinceListUtil.getProvinceList(getApplication())
            it.onNext(list)

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe ({
                // Runs on the main thread because of observeOn. provinceList must be assigned
                // first, because the next line reads it back through getProvinceList. It was just
                // set from a non-null emission, so the elvis branch is not taken.
                provinceList = it
                setProvinceUIData(ProvinceListUtil.getProvinceUIList(getProvinceList() ?: throw NullPointerException()))
            },HomeViewModelGetProvinceFromAssetsProvinceClosure3)
        // The subscription is kept in dispose like the network requests, so it shares their
        // lifetime.
        dispose.add(disposable)
    }


    /**
     * Checks run in a fixed order: name, sex, birthday, work unit, phone, phone format, nation,
     * live type, address, ID card, ID format, relatives type. The first failure shows one toast
     * and returns false, so the user sees one message per attempt. A null familyData makes every
     * safe-call read null, and TextUtils.isEmpty treats null as empty, so a null argument fails at
     * the name check.
     */
    fun isFamilyData(familyData:FamilyData?):Boolean {
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_NAME)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_name))
            return false
        }

        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_SEX)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_sex))
            return false
        }

        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_BIRTHDAY)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_birth))
            return false
        }
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_WORK_UNIT)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_job))
            return false
        }

        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_PHONE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_phone))
            return false
        }

        // This is reached only with a non-empty phone, so checkMobile never receives null from
        // this path.
        if (!checkMobile(familyData?.T_BASE_TRUSTEESHIP_PHONE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_sure_phone))
            return false
        }
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_NATION)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_nation))
            return false
        }
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_LIVE_TYPE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_type))
            return false
        }
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_ADDR)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_address))
            return false
        }

        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_IDCARD)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_idcar))
            return false
        }
        // The ID was checked as non-empty above, so toString() gets the actual number rather than
        // null. CheckCardId returns a string: an empty result means the number passed, and any
        // text is shown directly as the toast.
        val iDCardValidate = CheckCardId.iDCardValidate(familyData?.T_BASE_TRUSTEESHIP_IDCARD.toString())
        if (!TextUtils.isEmpty(iDCardValidate)) {
            ToastUtils.showShort(iDCardValidate)
            return false
        }
        if (TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_RELATIVES_TYPE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.family_hint_relatives))
            return false
        }

        return true
    }


    /**
     * Returns true only for exactly 11 characters beginning with "1". For example, "12345678901"
     * passes, while "2345678901" fails on both counts. Characters after the first are not checked
     * for digits.
     */
    private fun checkMobile(mobileNo:String?):Boolean {
        return (mobileNo?.startsWith("1") ?: throw NullPointerException()) && mobileNo.length == 11
    }

    /**
     * Four presence checks run in order: name, phone, province, detail address. Unlike
     * isFamilyData, the phone format is not checked here. A null item fails at the name check,
     * because every safe-call read yields null.
     */
    fun isExpressData(item:ExpressData?):Boolean {
        if(TextUtils.isEmpty(item?.T_BASE_RECEIVING_ADDRESS_NAME)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_addressee))
            return false
        }
        if(TextUtils.isEmpty(item?.T_BASE_RECEIVING_ADDRESS_PHONE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_mobile))
            return false
        }
        if(TextUtils.isEmpty(item?.T_BASE_RECEIVING_ADDRESS_PROVINCE)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_address))
            return false
        }
        if(TextUtils.isEmpty(item?.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_address_dt))
            return false
        }
        return true
    }
}
