/*
 * Sends the business-module requests to the server: face records, face-image verification, saving
 * comparison and proxy-diagnosis results, statistics, resident records and app users. Each method
 * builds its request from its arguments and the logged-in account, either as a flat string map, as
 * multipart parts, or as plain values. It then passes the resulting call, with the caller's
 * listener wrapped in a ResponseSubscribeListener, to the inherited subscribe, and returns the
 * Disposable. No state is kept between calls, because every method builds a fresh map. Missing
 * values are mostly sent as empty strings, so the server still receives each key.
 */
package com.pelvitec.threemedicallinkage.module.business.model

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.utils.photo.LUbanUtil
import com.pelvitec.threemedicallinkage.module.business.entity.FaceAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceListResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceResult
import com.pelvitec.threemedicallinkage.module.business.entity.FaceWrongResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsAllResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserSearchResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageData
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageResponse

import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * BaseManager is given BusinessApi's class and supplies apiService and apiService2 along with
 * subscribe. Only faceVerifyExternal2 uses apiService2; every other method here goes through
 * apiService.
 */
class BusinessManager : BaseManager<BusinessApi>(BusinessApi::class.java) {

    /**
     * 人脸信息查询
     * @param listener
     * @return
     */
    fun faceQuery(listener: SubscribeListener<FaceListResponse>): Disposable {
        // The call takes no arguments. The result reaches the caller's listener only through the
        // ResponseSubscribeListener wrapper, and disposing the returned Disposable cancels the
        // subscription.
        return subscribe(apiService.faceQuery(), ResponseSubscribeListener<FaceListResponse>(listener))
    }

    /**
     * 人脸识别 图片上传
     * @param listener
     * @return
     */
    fun faceVerifyExternal2(name:String, idcard:String, imgUrl:String, listener: SubscribeListener<FaceAddResponse>): Disposable {
        // The application instance is used as the context, so this method does not need an
        // Activity.
        val baseApp = BaseApplication.getInstance()
        // LUbanUtil resolves imgUrl into the File that is uploaded. The file's name is reused as
        // the multipart filename below.
        val cover = LUbanUtil.getFile(imgUrl, baseApp)
        // The media type is always image/png, whatever the format of the file actually is.
        val mediaType = "image/png".toMediaTypeOrNull()
        val requestBody = cover.asRequestBody(mediaType)
        // The file goes in a form part named "image", with the local file name as its filename.
        val userUrl = MultipartBody.Part.createFormData("image",cover.name,requestBody)
        // The ID card number and the name go as plain text form fields alongside the image.
        val photoUserIdCard = MultipartBody.Part.createFormData("photoUserIdCard",idcard)
        val photoUserName = MultipartBody.Part.createFormData("photoUserName",name)
       // The parts are passed as ID card, then name, then image. That differs from this method's
       // own parameter order of name then idcard, so keep them matched if either signature
       // changes.
       return subscribe(apiService2.faceVerifyExternal2(photoUserIdCard, photoUserName, userUrl), ResponseSubscribeListener<FaceAddResponse>(listener))
    }

    /**
     * 保存人脸比对结果
     * @param listener
     * @return
     */
    fun addCompareFace(item: FaceResult?, listener: SubscribeListener<FaceWrongResponse>): Disposable {
        // If item is null this map stays empty, but the request is still sent, with no fields.
        var paramsMap = HashMap<String,String>()
        if (item != null) {
            // Changer and creator are both the current account ID. When getID returns null, an
            // empty string is sent for each.
            paramsMap["T_BASE_COMPARE_FACE_CHANGER"] = AccountManager.getID() ?: ""
            paramsMap["T_BASE_COMPARE_FACE_CREATOR"] = AccountManager.getID() ?: ""
            // The face image URL and the history image URL both come from item.faceCorrection. A
            // null in either field becomes an empty string.
            paramsMap["T_BASE_COMPARE_FACE_FACE_IMAGE_PATH_URL"] = item.faceCorrection.FACE_IMAGE_PATH_URL ?: ""
            paramsMap["T_BASE_COMPARE_FACE_HISTORY_FACE_IMAGE_URL"] = item.faceCorrection.HISTORY_FACE_IMAGE_URL ?: ""
            // The score is sent as its toString text, so whatever numeric form it has arrives as a
            // string.
            paramsMap["T_BASE_COMPARE_FACE_COMPARE_RESULT"] = item.score.toString() ?: ""
            // The department and device keys are always sent empty, so the server gets the keys
            // with no values.
            paramsMap["T_BASE_COMPARE_FACE_DEPT_NAME"] = ""
            paramsMap["T_BASE_COMPARE_FACE_DEVICE_GKEY"] = ""
            // The time of the check is taken from faceCorrection.VERIFY_TIME rather than from the
            // device clock.
            paramsMap["T_BASE_COMPARE_FACE_DISTINGUISH_TIME"] = item.faceCorrection.VERIFY_TIME ?: ""
            // The doctor fields describe the logged-in account: its gkey and its nickname, each
            // falling back to an empty string.
            paramsMap["T_BASE_COMPARE_FACE_DOCTOR_ID_GKEY"] = AccountManager.getGkey() ?: ""
            paramsMap["T_BASE_COMPARE_FACE_DOCTOR_NAME"] = AccountManager.nickname ?: ""
            // The face token, organisation code and sex fields are sent as empty strings as well.
            paramsMap["T_BASE_COMPARE_FACE_FACE_TOKEN"] = ""
            paramsMap["T_BASE_COMPARE_FACE_IDCARD"] = item.faceCorrection.PHOTO_USER_ID_CARD ?: ""
            // The trust flag is MATCH converted with toString, so a boolean arrives as "true" or
            // "false".
            paramsMap["T_BASE_COMPARE_FACE_IS_TRUST"] = item.faceCorrection.MATCH.toString() ?: ""
            paramsMap["T_BASE_COMPARE_FACE_ORG_CODE_GKEY"] = ""
            paramsMap["T_BASE_COMPARE_FACE_RESIDENT_NAME"] = item.faceCorrection.PHOTO_USER_NAME ?: ""
            paramsMap["T_BASE_COMPARE_FACE_SEX"] = ""
        }
        return subscribe(apiService.addCompareFace(paramsMap), ResponseSubscribeListener<FaceWrongResponse>(listener))
    }

    /**
     * 保存代诊信息
     * @param listener
     * @return
     */
    fun insertReplaceDiagnosisInfo(type:String, result:String, listener: SubscribeListener<BaseResponse>): Disposable {
        // Both the creator and changer are set to the current account ID.
        var paramsMap = HashMap<String,String>()
        paramsMap["T_BASE_REPLACE_DIAGNOSIS_INFO_CHANGER"] = AccountManager.getID() ?: ""
        paramsMap["T_BASE_REPLACE_DIAGNOSIS_INFO_CREATOR"] = AccountManager.getID() ?: ""
        // The result argument is stored under the compare-face key field. That links this
        // proxy-diagnosis record to a face comparison by its key, so callers must pass that key
        // and not free text.
        paramsMap["T_BASE_REPLACE_DIAGNOSIS_INFO_COMPARE_FACE_GKEY"] = result
        paramsMap["T_BASE_REPLACE_DIAGNOSIS_INFO_TYPE"] = type
        // The medical sex field is always sent empty.
        paramsMap["T_BASE_REPLACE_DIAGNOSIS_INFO_MEDICAL_SEX"] = ""
        return subscribe(apiService.insertReplaceDiagnosisInfo(paramsMap), ResponseSubscribeListener<BaseResponse>(listener))
    }

    /**
     * 统计查询
     * @param listener
     * @return
     */
    fun queryPatientcCountToDay(orgCode:String, listener: SubscribeListener<StatisticsResponse>): Disposable {
        // orgCode is passed through unchanged. The daily count query has no other filter here.
        return subscribe(apiService.queryPatientcCountToDay(orgCode), ResponseSubscribeListener<StatisticsResponse>(listener))
    }
    /**
     * 统计查询
     * @param listener
     * @return
     */
    fun queryColleFaceGbOrg(orgCode:String, listener: SubscribeListener<StatisticsAllResponse>): Disposable {
        // This uses the same orgCode pass-through as the daily count, but calls the other
        // statistics endpoint and parses into StatisticsAllResponse.
        return subscribe(apiService.queryColleFaceGbOrg(orgCode), ResponseSubscribeListener<StatisticsAllResponse>(listener))
    }

    /**
     * 居民信息查询
     * @param listener
     * @return
     */
    fun queryServicesResidentsVo(pageSize:String, pageIndex:String,  listener: SubscribeListener<ManageResponse>): Disposable {
        // The service-time range and ID card filters are always sent blank, so only paging changes
        // between calls.
        val paramsMap = HashMap<String,String>()
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_TIME_START"] = ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_TIME_END"] = ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_IDCARD"] = ""
        // Paging values are strings handed on as given. For example, pageSize "10" with pageIndex
        // "2" asks the server for the second page of ten.
        paramsMap["PAGE_SIZE"] =  pageSize
        paramsMap["PAGE_INDEX"] =  pageIndex
        return subscribe(apiService.queryServicesResidentsVo(paramsMap), ResponseSubscribeListener<ManageResponse>(listener))
    }
    /**
     * 居民信息新增
     * @param listener
     * @return
     */
    fun insertServicesResidents(manageData: ManageData?, listener: SubscribeListener<BaseResponse>): Disposable {
        // A null manageData still produces a full map in which every field is an empty string, and
        // the insert request is still sent.
        val paramsMap = HashMap<String,String>()
        // No record key is sent on insert; only the resident's own key is included.
        // servicesResidentsUpdate adds T_BASE_SERVICES_RESIDENTS_GKEY to name the record to
        // change.
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_GKEY"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_GKEY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_IDCARD"] =  manageData?.T_BASE_SERVICES_RESIDENTS_IDCARD ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_BIRTH"] =  manageData?.T_BASE_SERVICES_RESIDENTS_BIRTH ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENDER"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENDER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_TELPHONE"] = manageData?.T_BASE_SERVICES_RESIDENTS_TELPHONE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_NATIONALITY"] = manageData?.T_BASE_SERVICES_RESIDENTS_NATIONALITY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE"] = manageData?.T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL"] = manageData?.T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_OCCUPATION"] = manageData?.T_BASE_SERVICES_RESIDENTS_OCCUPATION ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE"] = manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY"] = manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER ?: ""
        // These three keys were already written above. A HashMap keeps one entry per key, so the
        // later write replaces the earlier one with the same value and the map size does not grow.
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE ?: ""
        // PAST_DISEASE_OTHER is written again here with the same value, which again leaves a
        // single entry.
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DISABILITY"] = manageData?.T_BASE_SERVICES_RESIDENTS_DISABILITY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_TIME"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_TIME ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION ?: ""
        // The service photo is sent as whatever string ManageData holds. No file is read or
        // uploaded here, unlike faceVerifyExternal2.
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO ?: ""

        return subscribe(apiService.insertServicesResidents(paramsMap), ResponseSubscribeListener<BaseResponse>(listener))
    }

    /**
     * 居民信息更新
     * @param listener
     * @return
     */
    fun servicesResidentsUpdate(manageData: ManageData?, listener: SubscribeListener<BaseResponse>): Disposable {
        // This builds the same field set as insertServicesResidents, plus the record key. Any
        // field left null in manageData is sent as an empty string rather than being omitted.
        val paramsMap = HashMap<String,String>()
        // The record key identifies which resident entry to update. With a null manageData it is
        // sent as an empty string.
        paramsMap["T_BASE_SERVICES_RESIDENTS_GKEY"] = manageData?.T_BASE_SERVICES_RESIDENTS_GKEY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_GKEY"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_GKEY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_IDCARD"] =  manageData?.T_BASE_SERVICES_RESIDENTS_IDCARD ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_BIRTH"] =  manageData?.T_BASE_SERVICES_RESIDENTS_BIRTH ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENDER"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENDER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_TELPHONE"] = manageData?.T_BASE_SERVICES_RESIDENTS_TELPHONE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE"] = manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_TYPE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_NATIONALITY"] = manageData?.T_BASE_SERVICES_RESIDENTS_NATIONALITY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE"] = manageData?.T_BASE_SERVICES_RESIDENTS_BLOOD_TYPE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL"] = manageData?.T_BASE_SERVICES_RESIDENTS_EDUCATION_LEVEL ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_OCCUPATION"] = manageData?.T_BASE_SERVICES_RESIDENTS_OCCUPATION ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE"] = manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_MEDICAL_EXPENSE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY"] = manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_DRUG_ALLERGY_OTHER ?: ""
        // Unlike the insert map, each of these past-disease keys is written only once here.
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_EXZL ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_ZYB ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME1 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME2 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME3 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4"] = manageData?.T_BASE_SERVICES_RESIDENTS_DIAGNOSIS_TIME4 ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_FATHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_MOTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_BOR_SIS ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN"] = manageData?.T_BASE_SERVICES_RESIDENTS_FAMILY_DISEASE_CHILDREN ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_PAST_DISEASE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_DISABILITY"] = manageData?.T_BASE_SERVICES_RESIDENTS_DISABILITY ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER"] = manageData?.T_BASE_SERVICES_RESIDENTS_GENETIC_DISEASE_OTHER ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_TIME"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_TIME ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION ?: ""
        paramsMap["T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO"] = manageData?.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO ?: ""

        // The response is parsed as a plain BaseResponse with no payload type, the same as for the
        // insert and delete calls.
        return subscribe(apiService.servicesResidentsUpdate(paramsMap), ResponseSubscribeListener<BaseResponse>(listener))
    }

    /**
     * 居民删除
     * @param listener
     * @return
     */
    fun servicesResidentsDelete(gKey:String, listener: SubscribeListener<BaseResponse>): Disposable {
        val paramsMap = HashMap<String,String>()
        // Deletion sends only the record key. No account ID or other field goes with it.
        paramsMap["T_BASE_SERVICES_RESIDENTS_GKEY"] = gKey

        return subscribe(apiService.servicesResidentsDelete(paramsMap), ResponseSubscribeListener<BaseResponse>(listener))
    }

    /**
     * APP-USER用户新增
     * @param listener
     * @return
     */
    fun userInsertByService(userInfo:UserResponse?, listener: SubscribeListener<UserAddResponse>): Disposable {
        val paramsMap = HashMap<String,String>()
        // A null userInfo still sends every key, each with an empty string.
        paramsMap["T_AUTH_USER_USER_NAME"] = userInfo?.T_AUTH_USER_USER_NAME ?: ""
        paramsMap["T_AUTH_USER_ID_CARD"] = userInfo?.T_AUTH_USER_ID_CARD ?: ""
        paramsMap["T_AUTH_USER_TELPHONE"] =  userInfo?.T_AUTH_USER_TELPHONE ?: ""
        // Gender is the one field here that does not default to empty. A missing gender is sent as
        // the fixed text "未知性别".
        paramsMap["T_AUTH_USER_GENDER"] =  userInfo?.T_AUTH_USER_GENDER ?: "未知性别"
        paramsMap["T_AUTH_USER_EMERGENCY_CONTACT"] = userInfo?.T_AUTH_USER_EMERGENCY_CONTACT ?: ""
        paramsMap["T_AUTH_USER_EMERGENCY_CONTACT_NUMBER"] = userInfo?.T_AUTH_USER_EMERGENCY_CONTACT_NUMBER ?: ""

        // The response is parsed as UserAddResponse, not the plain BaseResponse used by the
        // resident calls.
        return subscribe(apiService.userInsertByService(paramsMap), ResponseSubscribeListener<UserAddResponse>(listener))
    }

    /**
     * APP-USER用户查询
     * @param listener
     * @return
     */
    fun selectAllUser(search:String, listener: SubscribeListener<UserSearchResponse>): Disposable {
        val paramsMap = HashMap<String,String>()
        // The search text is sent as-is under ID_CARD, so the lookup runs against the ID card
        // field; an empty string is passed unchanged.
        paramsMap["ID_CARD"] = search
        // Results are parsed as UserSearchResponse and delivered through the wrapped listener like
        // every other call in this class.
        return subscribe(apiService.selectAllUser(paramsMap), ResponseSubscribeListener<UserSearchResponse>(listener))
    }
}
