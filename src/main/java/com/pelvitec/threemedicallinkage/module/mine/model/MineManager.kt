/*
 * Wraps the Retrofit-style calls of MineApi for the "mine" module: address lookups by region code,
 * personal and health records, avatar and identity uploads, appeals, feedback, real-name checks,
 * logout and medical and appointment history queries. Each method builds the request from its
 * arguments, takes the call from apiService or apiService2 (both come from BaseManager), and hands
 * it to subscribe with the caller's listener wrapped in a ResponseSubscribeListener. The
 * Disposable that subscribe returns goes back to the caller, so each request can be disposed on
 * its own. Methods share no state of their own, so they can be called in any order.
 */
package com.pelvitec.threemedicallinkage.module.mine.model

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.lib.utils.photo.LUbanUtil
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyData
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AboutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AppealResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthPutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthenticatedResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalListEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalResultEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalUseResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse

import io.reactivex.disposables.Disposable

import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Passing MineApi::class.java lets BaseManager supply the typed apiService and apiService2 used by
 * every method below.
 */
class MineManager : BaseManager<MineApi>(MineApi::class.java) {

    /**
     * 获取省份（省份code）
     *
     * @param key   父级code
     */
    fun getProvincesByCountry(
        key: String,
        listener: SubscribeListener<ProvincesResponse>
    ): Disposable {
        // Like every lookup here, the parent code goes straight to the API; the caller gets
        // results through listener and can dispose the returned handle.
        return subscribe(
            apiService.getProvincesByCountry(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 获取城市（城市code）
     *
     * @param key   获取城市市级列表或县级列表
     */
    fun getCitiesByProvince(
        key: String,
        listener: SubscribeListener<ProvincesResponse>
    ): Disposable {
        // Same pattern as the province lookup, one level down: the key selects which city or
        // county list comes back.
        return subscribe(
            apiService.getCitiesByProvince(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 获取县（县code）
     *
     * @param key   获取县级列表
     */
    fun getCountiesByCity(
        key: String,
        listener: SubscribeListener<ProvincesResponse>
    ): Disposable {
        // All five region lookups share ProvincesResponse, so one listener type can serve a
        // cascading province, city, county, town and committee picker.
        return subscribe(
            apiService.getCountiesByCity(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 根据县列表获取乡镇列表
     * @param key   县code
     */
    fun getTownsByCounty(
        key: String,
        listener: SubscribeListener<ProvincesResponse>
    ): Disposable {
        // Town list for one county code; an empty or unknown code goes to the server unchanged.
        return subscribe(
            apiService.getTownsByCounty(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 根据乡镇列表获取村委会列表
     * @param key   乡镇code
     */
    fun getCommitteesByTown(
        key: String,
        listener: SubscribeListener<ProvincesResponse>
    ): Disposable {
        // Deepest level of the region cascade, keyed by a town code.
        return subscribe(
            apiService.getCommitteesByTown(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 获取个人信息
     */
    fun getPersonalInfomation(
        listener: SubscribeListener<MineResponse>
    ): Disposable {
        // No arguments are sent; the user this call applies to is not set here.
        return subscribe(
            apiService.getPersonalInfomation(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 获取家族病史
     */
    fun getUserFamilyHistory(
        gkey: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The gkey is forwarded unchanged, and the reply is read only as a plain BaseResponse.
        return subscribe(
            apiService.getUserFamilyHistory(gkey),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 修改个人信息
     */
    fun updatePersonalInfomation(
        gkey: String,
        mineInfo: MineResult?,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Form map sent as the update body; it stays empty when mineInfo is null, and the request
        // still goes out.
        val data = HashMap<String, String>()
        // Fields are copied only when mineInfo is present, so a null object sends an empty map
        // rather than a map of blanks.
        mineInfo?.let {
            // Nullable string fields fall back to "", so a missing USER_NAME is sent as an empty
            // value instead of being left out.
            data["USER_NAME"] = it.USER_NAME ?: ""
            // GENDER is turned to text with toString instead of the ?: "" default used for the
            // other fields.
            data["GENDER"] = it.GENDER.toString()
            data["BLOOD_TYPE"] = it.BLOOD_TYPE ?: ""
            data["BIRTH"] = it.BIRTH ?: ""
            data["MARITAL_STATUS"] = it.MARITAL_STATUS ?: ""
            data["NATIVE_PLACE"] = it.NATIVE_PLACE ?: ""
            data["TELPHONE"] = it.TELPHONE ?: ""
            data["MEDICARE_CARD"] = it.MEDICARE_CARD ?: ""
            data["DRUG_ALLERGY"] = it.DRUG_ALLERGY ?: ""
            data["FAMILY_HISTORY"] = it.FAMILY_HISTORY ?: ""
            data["EMERGENCY_CONTACT"] = it.EMERGENCY_CONTACT ?: ""
            data["EMERGENCY_CONTACT_NUMBER"] = it.EMERGENCY_CONTACT_NUMBER ?: ""
            data["ADDRESS"] = it.ADDRESS ?: ""
            // CODE is the last of the fourteen keys; adding a profile field means adding a line
            // here with the server's key.
            data["CODE"] = it.CODE ?: ""
        }

        // The gkey and the map go to the API as separate arguments.
        return subscribe(
            apiService.updatePersonalInfomation(
                gkey,
                data
            ),
            ResponseSubscribeListener(
                listener
            )
        )
    }

    /**
     * 文件上传
     */
    fun updateAvater(
        gkey: String, imgUrl: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Turns the local image path into a File through LUbanUtil, using the application instance
        // as context.
        val file = LUbanUtil.getFile(imgUrl, BaseApplication.getInstance())
        // The body is always labelled image/png, whatever the image format really is.
        val pictureBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        // The part name "avatar" is the field name the endpoint reads; the file's own name is sent
        // as the filename.
        val picture = MultipartBody.Part.createFormData("avatar", file.name, pictureBody)
        return subscribe(
            apiService.updateAvater(
                gkey, picture
            ), ResponseSubscribeListener(listener)
        )
    }

    /**
     * 文件上传
     */
    fun updateAvater2(
        bucketName: String,
        imgUrl: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Same file preparation as updateAvater, but the upload goes through apiService2.
        val file = LUbanUtil.getFile(imgUrl, BaseApplication.getInstance())
        val pictureBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        // Here the image part is named "files" instead of "avatar".
        val picture = MultipartBody.Part.createFormData("files", file.name, pictureBody)

        // The bucket name travels as a plain form field beside the file.
        val us = MultipartBody.Part.createFormData(
            "bucketName", bucketName
        )
        // functionName is filled with the file's name, so a file named a.png sends "a.png" both
        // here and as the image part's filename.
        val to = MultipartBody.Part.createFormData(
            "functionName",
            file.name
        )
        // Parts go in the order bucket, function name, picture, which must match the parameter
        // order of updateAvater2 in the API.
        return subscribe(
            apiService2.updateAvater2(
                us,to,picture
            ), ResponseSubscribeListener(listener)
        )
    }

    /**
     * 申诉消息
     *
     * @param gkey 用户gkey
     */
    fun queryAppealInfo(
        gkey: String,
        listener: SubscribeListener<AppealResponse>
    ): Disposable {
        // The gkey alone selects which user's appeal records are returned.
        return subscribe(
            apiService.queryAppealInfo(gkey),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 提交申诉
     *
     * @param gkey 用户gkey
     * @param title 申诉主题
     * @param type 申诉类型
     * @param content 申诉详情
     */
    fun insertAppealInfo(
        gkey: String, title: String,
        type: String, content: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The four appeal fields go to the API in this order, unchanged and without checks for
        // blank values.
        return subscribe(
            apiService.insertAppealInfo(
                gkey,
                title,
                type,
                content
            ), ResponseSubscribeListener(listener)
        )
    }

    /**
     * 意见反馈
     *
     * @param gkey 用户gkey
     * @param content 反馈内容
     * @param imgUrl 图片地址
     * @param phone 联系电话
     */
    fun insertFeedbackInfo(
        gkey: String,
        content: String,
        imgUrl: String,
        phone: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // imgUrl is sent as a string and no file is uploaded here, unlike the avatar methods.
        return subscribe(
            apiService.insertFeedbackInfo(
                gkey,
                content, imgUrl, phone
            ), ResponseSubscribeListener(listener)
        )
    }

    /**
     * 居民身份绑定
     *
     * @param gkey 用户gkey
     * @param name 持卡人姓名
     * @param idcard 身份证
     * @param mi_no 省平台id
     * @param imgUrl 图片地址
     */
    fun insertResidentAuth(
        gkey: String,
        name: String, idcard: String,
        mi_no: String, imgUrl: List<String>,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The image paths pass through filesToMultipartBodyParts, and toMutableList gives the API
        // a new mutable list of parts.
        return subscribe(
            apiService.insertResidentAuth(
                gkey,
                name, idcard, mi_no, filesToMultipartBodyParts(imgUrl).toMutableList()
            ), ResponseSubscribeListener(listener)
        )
    }

    /**
     * 是否实名认证豁免
     *
     * @param gkey 用户gkey
     */
    fun queryResidentAuth(
        gkey: String,
        listener: SubscribeListener<AuthenticatedResponse>
    ): Disposable {
        // Besides gkey, two fixed "1" strings are always sent; callers cannot change them.
        return subscribe(
            apiService.queryResidentAuth(
                gkey, "1", "1"
            ),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 实名认证
     */
    fun faceVerifyV2(
        name: String,
        idcard: String,
        imgUrl: String, listener: SubscribeListener<AuthPutResponse>
    ): Disposable {
        // Same File and image/png handling as the avatar uploads.
        val file = LUbanUtil.getFile(imgUrl, BaseApplication.getInstance())
        val pictureBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        // The photo part is named "image".
        val picture = MultipartBody.Part.createFormData("image", file.name, pictureBody)

        // Name and ID number go as text form parts next to the image.
        val id_card_number = MultipartBody.Part.createFormData(
            "id_card_number", idcard
        )
        val userName = MultipartBody.Part.createFormData("name", name)
        // Sent through apiService2 in the order ID number, name, image; the reply is parsed as
        // AuthPutResponse.
        return subscribe(
            apiService2.faceVerifyV2(
                id_card_number, userName, picture
            ), ResponseSubscribeListener(listener)
        )
    }


    /**
     * 是否实名认证
     */
    fun isRealNameAuthorized(
        listener: SubscribeListener<AuthResponse>
    ): Disposable {
        // No arguments are sent; the reply type AuthResponse carries the result.
        return subscribe(
            apiService.isRealNameAuthorized(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 查询关于我们信息
     */
    fun queryAboutUsInfo(
        listener: SubscribeListener<AboutResponse>
    ): Disposable {
        // Takes no arguments and only reads the about-us content.
        return subscribe(
            apiService.queryAboutUsInfo(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 退出登录
     */
    fun logout(
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Only sends the request; no local state is cleared in this method.
        return subscribe(
            apiService.logout(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 查询个人健康档案
     * @param key 个人key
     */
    fun queryUserHealthy(
        key: String,
        listener: SubscribeListener<UserHealthyResponse>
    ): Disposable {
        // The key is forwarded unchanged to fetch the health record.
        return subscribe(
            apiService.queryUserHealthy(key),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 修改个人健康档案
     * @param item 新健康档案
     */
    fun insertUserHealthy(
        changer: String,
        creator: String,
        dearGkey: String,
        dearName: String,
        item: UserHealthyData?,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Form map for the health record; it stays empty when item is null.
        val obj = HashMap<String, String>()

        // When item is null, even changer, creator, dearGkey and dearName are left out, and an
        // empty map is sent.
        item?.let {
            // The four caller arguments go in unchanged; only the fields read from item get the ""
            // fallback.
            obj["T_BASE_USER_HEALTHY_CHANGER"] = changer
            obj["T_BASE_USER_HEALTHY_CREATOR"] = creator
            obj["T_BASE_USER_HEALTHY_TRUSTEESHIP_GKEY"] = dearGkey
            obj["T_BASE_USER_HEALTHY_RESIDENT_NAME"] = dearName
            // A null height, for example, is sent as "" under its key rather than dropped.
            obj["T_BASE_USER_HEALTHY_HEIGHT"] = it.T_BASE_USER_HEALTHY_HEIGHT ?: ""
            obj["T_BASE_USER_HEALTHY_WEIGHT"] = it.T_BASE_USER_HEALTHY_WEIGHT ?: ""
            obj["T_BASE_USER_HEALTHY_HEART"] = it.T_BASE_USER_HEALTHY_HEART ?: ""
            obj["T_BASE_USER_HEALTHY_PULSE"] = it.T_BASE_USER_HEALTHY_PULSE ?: ""
            obj["T_BASE_USER_HEALTHY_BLOOD_PRESSURE"] =
                it.T_BASE_USER_HEALTHY_BLOOD_PRESSURE ?: ""
            obj["T_BASE_USER_HEALTHY_STEPS"] = it.T_BASE_USER_HEALTHY_STEPS ?: ""
            obj["T_BASE_USER_HEALTHY_IS_DRINK"] = it.T_BASE_USER_HEALTHY_IS_DRINK ?: ""
            obj["T_BASE_USER_HEALTHY_IS_SMOKING"] = it.T_BASE_USER_HEALTHY_IS_SMOKING ?: ""
            obj["T_BASE_USER_HEALTHY_DIETARY_STRUCTURE"] =
                it.T_BASE_USER_HEALTHY_DIETARY_STRUCTURE ?: ""
            obj["T_BASE_USER_HEALTHY_OTHER_INFO"] = it.T_BASE_USER_HEALTHY_OTHER_INFO ?: ""

        }


        // Only the map is sent, with no separate gkey argument as updatePersonalInfomation uses.
        return subscribe(
            apiService.insertUserHealthy(obj),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 历史查询
     */
    fun queryMedicalList(
        personalNumb: String?, star:String?,end:String?,
        listener: SubscribeListener<BaseDoubleResultResponse<MedicalListEntity>>
    ): Disposable {
        // Calls queryInsurance on the API; null number, start or end each become "", so a call
        // with all three null sends three empty strings.
        return subscribe(
            apiService.queryInsurance(
                personalNumb ?: "", star ?: "", end ?: ""
            ),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 个人参保历史查询
     */
    fun queryMedicalInsurance(
        personalId: String?, star:String?,end:String?,
        listener: SubscribeListener<MedicalUseResponse>
    ): Disposable {
        // Null ID and dates are sent as "" rather than failing before the request.
        return subscribe(
            apiService.queryMedicalInsurance(
                personalId ?: "", star ?: "", end ?: ""
            ),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 个人参保历史查询
     */
    fun queryMedicalInsuranceSetEmpty(
        security_number: String?, star:String?,end:String?,
        listener: SubscribeListener<MedicalResultEntity>
    ): Disposable {
        // After the three defaulted values, the constant strings "1" and "20" are always appended,
        // so callers cannot pick other values.
        return subscribe(
            apiService.queryMedicalInsuranceSetEmpty(
                security_number ?: "", star ?: "", end ?: "","1","20"
            ),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 预约挂号记录查询
     */
    fun queryOrderRegistrInfoVo(
        id: String?,idCard: String, page:String?,size:String?,
        listener: SubscribeListener<MySubscribeResponse>
    ): Disposable {
        // idCard is non-null and goes as is, while a null id, page or size is sent as "".
        return subscribe(
            apiService.queryOrderRegistrInfoVo(
                id ?: "",idCard,page ?: "",size ?: ""
            ),
            ResponseSubscribeListener(listener)
        )
    }
}
