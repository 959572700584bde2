/*
 * Wraps each home-module HomeApi endpoint in a method that builds the request arguments, hands the
 * call and a listener wrapper to the inherited subscribe, and returns the resulting Disposable so
 * the caller can dispose it. Most methods go through apiService with ResponseSubscribeListener.
 * queryOutpatientInfo and saveHelpLocation instead use apiService2 with multipart form parts, and
 * getVersion alone uses NoCodesubscribe with NoCodeSubscribeListener. The trusteeship and
 * receiving-address methods first flatten a nullable entity into a string map, turning every null
 * field into an empty string. The class keeps no state of its own, and apart from AccountManager's
 * idCard and nickname it reads only its arguments, so its methods can be called in any order.
 */
package com.pelvitec.threemedicallinkage.module.home.model

import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.config.serverUrl
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.NoCodeSubscribeListener
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.lib.utils.AccountManager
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

import io.reactivex.disposables.Disposable

import okhttp3.MultipartBody

/**
 * Inherits apiService, apiService2, subscribe and NoCodesubscribe from BaseManager, built for
 * HomeApi. Every public method returns the Disposable from subscribe or NoCodesubscribe, and a
 * caller that goes away before the reply arrives should dispose it so the listener is no longer
 * called.
 */
class HomeManager : BaseManager<HomeApi>(HomeApi::class.java) {

    /**
     * 下载更新检查
     */
    fun getVersion(listener: SubscribeListener<VersionEntity>): Disposable {
        // This is the only call that uses NoCodesubscribe and NoCodeSubscribeListener. The address
        // is a fixed literal passed through serverUrl, so changing where the update check goes
        // means editing this string.
        return NoCodesubscribe(
            apiService.getVersion(serverUrl("http://203.0.113.7:9002/update.json")),
            NoCodeSubscribeListener(listener)
        )
    }

    /**
     * 首页接口
     */
    fun homeData(listener: SubscribeListener<HomeResponse>): Disposable {
        // Takes no arguments. As in every other method except getVersion, the listener is wrapped
        // in ResponseSubscribeListener.
        return subscribe(apiService.homeData(), ResponseSubscribeListener(listener))
    }

    /**
     * 推荐医生查询
     */
    fun queryDoctorRecommend(
        recommend: String,
        listener: SubscribeListener<DoctorResponse>
    ): Disposable {
        // recommend is forwarded unchanged, and no check for empty text is made here.
        return subscribe(apiService.queryDoctorRecommend(recommend), ResponseSubscribeListener(listener))
    }

    /**
     * 推荐医生详情分页查询
     */
    fun doctorRecommendDt(
        type: String,
        pageSize: String,
        pageIndex: String,
        gkey: String,
        listener: SubscribeListener<DocDtResponse>
    ): Disposable {
        // The API receives pageIndex before pageSize, while this method takes pageSize first, so
        // callers must follow this method's order. For example, doctorRecommendDt(type, "10", "1",
        // gkey, l) calls the API with "1" and then "10".
        return subscribe(
            apiService.doctorRecommendDt(type, pageIndex, pageSize, gkey),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 日常保健
     */
    fun queryDailyProtection(
        title: String,
        listener: SubscribeListener<DailyResponse>
    ): Disposable {
        // title is forwarded unchanged.
        return subscribe(apiService.queryDailyProtection(title), ResponseSubscribeListener(listener))
    }


    /**
     * 名医查询
     */
    fun queryFamousDoctor(
        search: String,
        gkey: String,
        index: String,
        pageSize: String,
        listener: SubscribeListener<FamousResponse>
    ): Disposable {
        // Arguments reach the API in the order they are declared here: search, gkey, index,
        // pageSize. All are strings, so the caller formats the paging numbers.
        return subscribe(
            apiService.queryFamousDoctor(search, gkey, index, pageSize),
            ResponseSubscribeListener(listener)
        )
    }
    /**
     * 检查处方接口
     */
    fun queryInspectionPrescription(title: String,listener: SubscribeListener<PrescriptionResponse>):Disposable{
        // This title query and the gkey query in queryInspectionDt both deliver a
        // PrescriptionResponse, so one listener type serves both.
        return  subscribe(apiService.queryInspectionPrescription(title),
            ResponseSubscribeListener(listener))
    }
    /**
     * 检查Dt接口
     */
    fun queryInspectionDt(gkey: String,listener: SubscribeListener<PrescriptionResponse>):Disposable{
        return  subscribe(apiService.queryInspectionDt(gkey),
            ResponseSubscribeListener(listener))
    }

    /**
     * 查询医联体医院
     */
    fun selectOrganization(key: String, listener: SubscribeListener<SubscribeListResponse>): Disposable {
        return subscribe(apiService.selectOrganization(key), ResponseSubscribeListener(listener))
    }

    /**
     * 加密
     */
    fun dataEncryption(mobileNo: String, listener: SubscribeListener<SubscribeResponse>): Disposable {
        // The first argument is the fixed literal "2", and only mobileNo comes from the caller.
        return subscribe(
            apiService.dataEncryption("2", mobileNo),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 区域人民加密
     */
    fun dataEncryptionPeoplesHospital(mobileNo: String, listener: SubscribeListener<SubscribeResponse>): Disposable {
        // Same shape as dataEncryption, but it passes the literal "3" instead of "2" and adds
        // AccountManager.idCard and AccountManager.nickname. Both are read when this method runs.
        return subscribe(
            apiService.dataEncryptionPeoplesHospital("3", mobileNo,AccountManager.idCard,AccountManager.nickname),
            ResponseSubscribeListener(listener)
        )
    }


    fun queryDeptInfo(key: String, listener: SubscribeListener<DepInfoResponse>): Disposable {
        // key is forwarded unchanged, and the result is typed as DepInfoResponse.
        return subscribe(apiService.queryDeptInfo(key), ResponseSubscribeListener(listener))
    }

    fun queryDoctorInfo(
        key: String,
        code: String,
        listener: SubscribeListener<DepDotResponse>
    ): Disposable {
        // key and code reach the API in that order.
        return subscribe(
            apiService.queryDoctorInfo(key, code),
            ResponseSubscribeListener(listener)
        )
    }
    /**
     * A null item is accepted. Every part that reads from the item then carries an empty string
     * instead.
     */
    fun queryOutpatientInfo(
        item: DepDoctorData?,
        listener: SubscribeListener<SubResultResponse>
    ): Disposable {
        // Sent through apiService2 as form parts. Several part names differ from the fields they
        // read: deptCode comes from deptCodes, doctCode from DOCTOR_CODE, seedDate from
        // CHANGEDTime, resitel from mobile, idcardNo from idCard and patientName from userName.
        // sexCode, paykindCode, readcardNo and resihome are fixed literals and every other part is
        // empty, so with a null item only those four fixed values are non-empty.
        return subscribe(
            apiService2.queryOutpatientInfo(
                MultipartBody.Part.createFormData("orgCode", item?.orgCode ?: ""),
                MultipartBody.Part.createFormData("deptCode", item?.deptCodes ?: ""),
                MultipartBody.Part.createFormData("patientName", item?.userName ?: ""),
                MultipartBody.Part.createFormData("idcardNo", item?.idCard ?: ""),
                MultipartBody.Part.createFormData("resitel", item?.mobile ?: ""),
                MultipartBody.Part.createFormData("birthday", item?.birth ?: ""),
                MultipartBody.Part.createFormData("doctCode", item?.DOCTOR_CODE ?: ""),
                MultipartBody.Part.createFormData("sexCode", "9"),
                MultipartBody.Part.createFormData("reglevlCode", ""),
                MultipartBody.Part.createFormData("seedDate", item?.CHANGEDTime ?: ""),
                MultipartBody.Part.createFormData("paykindCode", "1001"),
                MultipartBody.Part.createFormData("cardtypeCode", ""),
                MultipartBody.Part.createFormData("netpayType", ""),
                MultipartBody.Part.createFormData("netpayno", ""),
                MultipartBody.Part.createFormData("netpaycost", ""),
                MultipartBody.Part.createFormData("readcardNo", "江苏徐州"),
                MultipartBody.Part.createFormData("resihome", "示例单位"),
                MultipartBody.Part.createFormData("workunit", ""),
                MultipartBody.Part.createFormData("biscode", ""),
                MultipartBody.Part.createFormData("centerserial", ""),
                MultipartBody.Part.createFormData("siregID", ""),
                MultipartBody.Part.createFormData("sicardinfo", ""),
                MultipartBody.Part.createFormData("diagname", ""),
                MultipartBody.Part.createFormData("medtypecode", ""),
                MultipartBody.Part.createFormData("sireginfo", ""),
                MultipartBody.Part.createFormData("diagcode", "")
            ), ResponseSubscribeListener(listener)
        )
    }


    fun selectDepartmentByOrgGkey(
        key: String,
        listener: SubscribeListener<DepartmentResponse>
    ): Disposable {
        // key is forwarded unchanged, and the result is typed as DepartmentResponse.
        return subscribe(
            apiService.selectDepartmentByOrgGkey(key),
            ResponseSubscribeListener(listener)
        )
    }

    fun queryFamily(gkey: String, listener: SubscribeListener<FamilyResponse>): Disposable {
        // gkey is forwarded unchanged, and the result is typed as FamilyResponse.
        return subscribe(apiService.queryFamily(gkey), ResponseSubscribeListener(listener))
    }

    /**
     * A null familyData is not rejected. The request then goes out with gkey and an empty map.
     */
    fun insertTrusteeship(
        gkey: String,
        familyData: FamilyData?,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Keys are sent exactly as written, so each must match the server's field name. HashMap
        // keeps no key order.
        val data = HashMap<String, String>()
        familyData?.let {
            // A null field becomes "" rather than being left out, so a non-null familyData always
            // sends all ten keys. For example, a FamilyData with only the name set sends that name
            // plus nine empty values.
            data["T_BASE_TRUSTEESHIP_NAME"] = it.T_BASE_TRUSTEESHIP_NAME ?: ""
            data["T_BASE_TRUSTEESHIP_SEX"] = it.T_BASE_TRUSTEESHIP_SEX ?: ""
            data["T_BASE_TRUSTEESHIP_BIRTHDAY"] = it.T_BASE_TRUSTEESHIP_BIRTHDAY ?: ""
            data["T_BASE_TRUSTEESHIP_WORK_UNIT"] = it.T_BASE_TRUSTEESHIP_WORK_UNIT ?: ""
            data["T_BASE_TRUSTEESHIP_PHONE"] = it.T_BASE_TRUSTEESHIP_PHONE ?: ""
            data["T_BASE_TRUSTEESHIP_NATION"] = it.T_BASE_TRUSTEESHIP_NATION ?: ""
            data["T_BASE_TRUSTEESHIP_LIVE_TYPE"] = it.T_BASE_TRUSTEESHIP_LIVE_TYPE ?: ""
            data["T_BASE_TRUSTEESHIP_ADDR"] = it.T_BASE_TRUSTEESHIP_ADDR ?: ""
            data["T_BASE_TRUSTEESHIP_IDCARD"] = it.T_BASE_TRUSTEESHIP_IDCARD ?: ""
            data["T_BASE_TRUSTEESHIP_RELATIVES_TYPE"] = it.T_BASE_TRUSTEESHIP_RELATIVES_TYPE ?: ""
        }
        // gkey travels as its own argument, apart from the map.
        return subscribe(
            apiService.insertTrusteeship(gkey, data),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * Builds the same map as insertTrusteeship plus T_BASE_TRUSTEESHIP_GKEY, which gives eleven
     * keys when familyData is non-null and an empty map when it is null.
     */
    fun updateTrusteeship(
        gkey: String,
        familyData: FamilyData?,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val data = HashMap<String, String>()
        familyData?.let {
            // The record's own key comes from familyData, not from the gkey parameter. A null
            // value is sent as "".
            data["T_BASE_TRUSTEESHIP_GKEY"] = it.T_BASE_TRUSTEESHIP_GKEY ?: ""
            data["T_BASE_TRUSTEESHIP_NAME"] = it.T_BASE_TRUSTEESHIP_NAME ?: ""
            data["T_BASE_TRUSTEESHIP_SEX"] = it.T_BASE_TRUSTEESHIP_SEX ?: ""
            data["T_BASE_TRUSTEESHIP_BIRTHDAY"] = it.T_BASE_TRUSTEESHIP_BIRTHDAY ?: ""
            data["T_BASE_TRUSTEESHIP_WORK_UNIT"] = it.T_BASE_TRUSTEESHIP_WORK_UNIT ?: ""
            data["T_BASE_TRUSTEESHIP_PHONE"] = it.T_BASE_TRUSTEESHIP_PHONE ?: ""
            data["T_BASE_TRUSTEESHIP_NATION"] = it.T_BASE_TRUSTEESHIP_NATION ?: ""
            data["T_BASE_TRUSTEESHIP_LIVE_TYPE"] = it.T_BASE_TRUSTEESHIP_LIVE_TYPE ?: ""
            data["T_BASE_TRUSTEESHIP_ADDR"] = it.T_BASE_TRUSTEESHIP_ADDR ?: ""
            data["T_BASE_TRUSTEESHIP_IDCARD"] = it.T_BASE_TRUSTEESHIP_IDCARD ?: ""
            data["T_BASE_TRUSTEESHIP_RELATIVES_TYPE"] = it.T_BASE_TRUSTEESHIP_RELATIVES_TYPE ?: ""
        }
        return subscribe(
            apiService.updateTrusteeship(gkey, data),
            ResponseSubscribeListener(listener)
        )
    }

    fun deleteTrusteeship(
        gkey: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Only gkey is sent, and no map is built.
        return subscribe(
            apiService.deleteTrusteeship(gkey),
            ResponseSubscribeListener(listener)
        )
    }

    fun queryReceivingAddress(
        gkey: String, listener: SubscribeListener<ExpressResponse>
    ): Disposable {
        // gkey is forwarded unchanged, and the result is typed as ExpressResponse.
        return subscribe(
            apiService.queryReceivingAddress(gkey), ResponseSubscribeListener(listener)
        )
    }

    /**
     * A null item sends an empty map alongside gkey.
     */
    fun insertReceivingAddress(
        gkey: String, item: ExpressData?, listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val data = HashMap<String, String>()
        item?.let {
            // Eight keys are always present for a non-null item, with each null field sent as "".
            // This includes T_BASE_RECEIVING_ADDRESS_IS_DEFAULT, which is passed as the string
            // held in ExpressData.
            data["T_BASE_RECEIVING_ADDRESS_NAME"] = it.T_BASE_RECEIVING_ADDRESS_NAME ?: ""
            data["T_BASE_RECEIVING_ADDRESS_SEX"] = it.T_BASE_RECEIVING_ADDRESS_SEX ?: ""
            data["T_BASE_RECEIVING_ADDRESS_PHONE"] = it.T_BASE_RECEIVING_ADDRESS_PHONE ?: ""
            data["T_BASE_RECEIVING_ADDRESS_PROVINCE"] = it.T_BASE_RECEIVING_ADDRESS_PROVINCE ?: ""
            data["T_BASE_RECEIVING_ADDRESS_CITY"] = it.T_BASE_RECEIVING_ADDRESS_CITY ?: ""
            data["T_BASE_RECEIVING_ADDRESS_DISTRICT"] = it.T_BASE_RECEIVING_ADDRESS_DISTRICT ?: ""
            data["T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR"] = it.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR ?: ""
            data["T_BASE_RECEIVING_ADDRESS_IS_DEFAULT"] = it.T_BASE_RECEIVING_ADDRESS_IS_DEFAULT ?: ""
        }
        return subscribe(
            apiService.insertReceivingAddress(gkey, data), ResponseSubscribeListener(listener)
        )
    }

    /**
     * Builds the eight insert keys plus T_BASE_RECEIVING_ADDRESS_GKEY, nine in all for a non-null
     * item.
     */
    fun updateReceivingAddress(
        gkey: String, item: ExpressData?, listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val data = HashMap<String, String>()
        item?.let {
            // The record key is taken from item, not from the gkey parameter, and a null value is
            // sent as "".
            data["T_BASE_RECEIVING_ADDRESS_GKEY"] = it.T_BASE_RECEIVING_ADDRESS_GKEY ?: ""
            data["T_BASE_RECEIVING_ADDRESS_NAME"] = it.T_BASE_RECEIVING_ADDRESS_NAME ?: ""
            data["T_BASE_RECEIVING_ADDRESS_SEX"] = it.T_BASE_RECEIVING_ADDRESS_SEX ?: ""
            data["T_BASE_RECEIVING_ADDRESS_PHONE"] = it.T_BASE_RECEIVING_ADDRESS_PHONE ?: ""
            data["T_BASE_RECEIVING_ADDRESS_PROVINCE"] = it.T_BASE_RECEIVING_ADDRESS_PROVINCE ?: ""
            data["T_BASE_RECEIVING_ADDRESS_CITY"] = it.T_BASE_RECEIVING_ADDRESS_CITY ?: ""
            data["T_BASE_RECEIVING_ADDRESS_DISTRICT"] = it.T_BASE_RECEIVING_ADDRESS_DISTRICT ?: ""
            data["T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR"] = it.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR ?: ""
            data["T_BASE_RECEIVING_ADDRESS_IS_DEFAULT"] = it.T_BASE_RECEIVING_ADDRESS_IS_DEFAULT ?: ""
        }
        return subscribe(
            apiService.updateReceivingAddress(gkey, data), ResponseSubscribeListener(listener)
        )
    }

    fun deleteReceivingAddress(
        gkey: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Only gkey is sent.
        return subscribe(
            apiService.deleteReceivingAddress(gkey),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 查询用户信息
     */
    fun getUserDetailByGkey(gkey: String,listener: SubscribeListener<HealthInfoResponse>): Disposable {
        // gkey is forwarded unchanged, and the result is typed as HealthInfoResponse.
        return subscribe(apiService.getUserDetailByGkey(gkey), ResponseSubscribeListener(listener))
    }
    fun queryResidentPaymentDetail(
        year: String,
        gkey: String,
        listener: SubscribeListener<HealthInfo2Response>
    ): Disposable {
        // The API receives year before gkey, matching this method's order. year is a string, so
        // its format is set by the caller.
        return subscribe(apiService.queryResidentPaymentDetail(year, gkey), ResponseSubscribeListener(listener))
    }

    /**
     * 健康信息 list
     */
    fun queryPatientRegisterInfo(gkey: String,listener: SubscribeListener<BaseDoubleResultResponse<HealthTreatEntity>>):Disposable{
        // This and the following health queries each forward one key unchanged. Most type their
        // listener with BaseDoubleResultResponse over a specific record entity.
        return subscribe(apiService.queryPatientRegisterInfo(gkey),ResponseSubscribeListener(listener))
    }
    /**
     * Unlike the other list queries, this one also takes emeType, which is forwarded after gkey.
     */
    fun queryPhysicalExamination(gkey: String,emeType: String,listener: SubscribeListener<BaseDoubleResultResponse<HealthExaminationEntity>>):Disposable{
        return subscribe(apiService.queryPhysicalExamination(gkey,emeType),ResponseSubscribeListener(listener))
    }
    /**
     * gkey is forwarded, and the result is typed as UserHealthyResponse rather than a result list.
     */
    fun queryUserHealthy(gkey: String,listener: SubscribeListener<UserHealthyResponse>):Disposable{
        return subscribe(apiService.queryUserHealthy(gkey),ResponseSubscribeListener(listener))
    }
    /**
     * Keyed by docNo rather than gkey, as are queryOperation, queryCheckoutReport,
     * queryPrescriptionDetailsVo and queryInspectionReport.
     */
    fun queryInpatientRecord(docNo: String,listener: SubscribeListener<BaseDoubleResultResponse<HealthHospitalizeEntity>>):Disposable{
        return subscribe(apiService.queryInpatientRecord(docNo),ResponseSubscribeListener(listener))
    }
    fun queryOperation(docNo: String,listener: SubscribeListener<BaseDoubleResultResponse<HealthOperationEntity>>):Disposable{
        return subscribe(apiService.queryOperation(docNo),ResponseSubscribeListener(listener))
    }
    /**
     * Typed as plain BaseResponse rather than BaseDoubleResultResponse, unlike its docNo-keyed
     * siblings.
     */
    fun queryCheckoutReport(docNo: String,listener: SubscribeListener<BaseResponse>):Disposable{
        return subscribe(apiService.queryCheckoutReport(docNo),ResponseSubscribeListener(listener))
    }
    /**
     * Keyed by gkey and typed over HealthClinicEntity.
     */
    fun queryCureInfo(gkey: String,listener: SubscribeListener<BaseDoubleResultResponse<HealthClinicEntity>>):Disposable{
        return subscribe(apiService.queryCureInfo(gkey),ResponseSubscribeListener(listener))
    }

    /**
     * 体检类型
     */
    fun queryPhyExType(gkey: String, listener: SubscribeListener<BaseResultStringResponse>):Disposable{
        // gkey is forwarded unchanged, and the result is typed as BaseResultStringResponse.
        return subscribe(apiService.queryPhyExType(gkey),ResponseSubscribeListener(listener))
    }

    /**
     * 智能穿戴
     *
     */
    fun querySmartWearable(gkey: String, listener: SubscribeListener<WearResponse>):Disposable{
        // gkey is forwarded unchanged, and the result is typed as WearResponse.
        return subscribe(apiService.querySmartWearable(gkey),ResponseSubscribeListener(listener))
    }

    /**
     * 查询处方(门诊/急诊)
     */
    fun queryPrescriptionDetailsVo(docNo: String, listener: SubscribeListener<BaseDoubleResultResponse<HealthRecipeEntity>>):Disposable{
        // docNo is forwarded unchanged, and the result is typed over HealthRecipeEntity.
        return subscribe(apiService.queryPrescriptionDetailsVo(docNo),ResponseSubscribeListener(listener))
    }

    /**
     * 检查检验
     */
    fun queryInspectionReport(docNo: String, listener: SubscribeListener<BaseDoubleResultResponse<HealthCheckEntity>>):Disposable{
        // docNo is forwarded unchanged, and the result is typed over HealthCheckEntity.
        return subscribe(apiService.queryInspectionReport(docNo),ResponseSubscribeListener(listener))
    }
    /**
     * 隐私设置
     */
    //设置体检隐私
    fun privacyPhysicalExamination(gkey: String,privacy: String,listener: SubscribeListener<BaseResponse>):Disposable{
        // privacy is forwarded as given, with no check on its value here. The three privacy
        // setters differ only in the endpoint they call.
        return subscribe(apiService.privacyPhysicalExamination(gkey,privacy),ResponseSubscribeListener(listener))
    }
    //设置门特急诊隐私
    fun privacyOutpatientEmergency(gkey: String,privacy: String,listener: SubscribeListener<BaseResponse>):Disposable{
        // Same arguments and order as the physical-examination setter: gkey, then privacy.
        return subscribe(apiService.privacyOutpatientEmergency(gkey,privacy),ResponseSubscribeListener(listener))
    }
    //设置住院隐私
    fun privacyInpatientRecord(gkey: String,privacy: String,listener: SubscribeListener<BaseResponse>):Disposable{
        // Same arguments and order as the other two privacy setters.
        return subscribe(apiService.privacyInpatientRecord(gkey,privacy),ResponseSubscribeListener(listener))
    }

    /**
     * 保存经纬度
     */
    fun saveHelpLocation(
        phone: String, longitude: Double,
        latitude: Double, listener: SubscribeListener<BaseResponse>
    ):Disposable{
        // Uses apiService2 with form parts, like queryOutpatientInfo. Double.toString turns the
        // coordinates into text, so 117.25 becomes "117.25", but magnitudes below 0.001 come out
        // in exponent form, so 0.0005 becomes "5.0E-4".
        return subscribe(apiService2.saveHelpLocation(
            MultipartBody.Part.createFormData("T_BASE_HELP_LOCATION_PHONE",phone),
            MultipartBody.Part.createFormData("T_BASE_HELP_LOCATION_LONGITUDE",longitude.toString()),
            MultipartBody.Part.createFormData("T_BASE_HELP_LOCATION_LATITUDE",latitude.toString())
        ),ResponseSubscribeListener(listener))
    }

}
