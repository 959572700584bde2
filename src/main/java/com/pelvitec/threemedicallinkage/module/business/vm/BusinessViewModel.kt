/*
 * Exposes the requests behind the business screens: face lookup and comparison, statistics,
 * resident household records, user add and search, plus home and personal data. Each request calls
 * one of three manager objects and adds the returned Disposable to the inherited dispose
 * container. Each request is tied to one MutableLiveData field through a
 * ViewModelSubscribeListener, so screens observe that field rather than getting a return value.
 * Local validators run before several requests, show a short toast when input is rejected, and
 * then send nothing. Resident insert and update work in two stages: first photos not yet on the
 * server are uploaded, with the upload's start and failure posted on upLoadPic; only after a
 * successful upload is the record sent, carrying the joined server paths.
 */
package com.pelvitec.threemedicallinkage.module.business.vm

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.UploadEntity
import com.pelvitec.lib.base.UploadResponse
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.FaceAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceListResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceResult
import com.pelvitec.threemedicallinkage.module.business.entity.FaceWrongResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsAllResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserSearchResponse
import com.pelvitec.threemedicallinkage.module.business.model.BusinessManager
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HomeResponse
import com.pelvitec.threemedicallinkage.module.home.model.HomeManager
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageData
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.model.MineManager
import com.pelvitec.threemedicallinkage.utils.CheckCardId

import io.reactivex.disposables.Disposable

class BusinessViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Every network request in this class goes through one of these three managers, which are
     * created once per ViewModel instance.
     */
    private val businessManager = BusinessManager()
    private val homeManager = HomeManager()
    private val mineManager = MineManager()

    val uploadListLiveData = MutableLiveData<MutableList<UploadUIEntity>>()
    val homeDataLiveData = MutableLiveData<HttpResponse<HomeResponse>>()
    val mineData = MutableLiveData<HttpResponse<MineResponse>>()
    val faceQueryData = MutableLiveData<HttpResponse<FaceListResponse>>()//查询人脸库人员信息
    val faceAddData = MutableLiveData<HttpResponse<FaceAddResponse>>()//人脸识别
    val addCompareFace = MutableLiveData<HttpResponse<FaceWrongResponse>>()//人脸比对结果上传
    val statisticsData = MutableLiveData<HttpResponse<StatisticsResponse>>()//基层查询今日接诊数、发热就诊数、咳嗽就诊数
    val statisticsAllData = MutableLiveData<HttpResponse<StatisticsAllResponse>>()//基层查询累计录入人数、疑似感染人数、疑似发热人数
    val manageListData = MutableLiveData<HttpResponse<ManageResponse>>()//查询服务居民户信息
    /**
     * Insert, update and delete of residents all report on this one field, so an observer cannot
     * tell from the field alone which operation finished.
     */
    val manageAddData = MutableLiveData<HttpResponse<BaseResponse>>()//增、删、改居民信息
    val userAddData = MutableLiveData<HttpResponse<UserAddResponse>>()//用户添加
    val selectAllUserData = MutableLiveData<HttpResponse<UserSearchResponse>>()//用户查询
    /**
     * Only the START and FAILURE states of the photo-upload stage are posted here; after a
     * successful upload, the result shows up instead as the save request reported on
     * manageAddData.
     */
    val upLoadPic = MutableLiveData<HttpResponse<UploadResponse>>()

    /**
     * 获取个人信息
     */
    fun getPersonalInfomation() {
        // The listener wraps mineData, and the Disposable is kept so the inherited dispose
        // container holds the request.
        dispose.add(mineManager.getPersonalInfomation(
                ViewModelSubscribeListener(mineData)
        ))
    }

    /**
     * 首页数据
     */
    fun getHomeData() {
        val disposable: Disposable =
                homeManager.homeData(object : ViewModelSubscribeListener<HomeResponse>(homeDataLiveData) {})
        dispose.add(disposable)
    }


    /**
     * 查询人脸库人员信息
     */
    fun faceQuery() {
        // Takes no parameters; the result is delivered only through faceQueryData.
        dispose.add(businessManager.faceQuery(
                ViewModelSubscribeListener(faceQueryData)
        ))
    }

    /**
     * 人脸识别
     */
    fun faceVerifyExternal2(name: String, idcard: String, imgUrl: String) {
        // Only the image path is checked here. Name and idcard are sent without validation unless
        // the caller has already passed them through isFaceInfo.
        if (isFaceUrl(imgUrl)) {
            dispose.add(businessManager.faceVerifyExternal2(name, idcard, imgUrl, ViewModelSubscribeListener(faceAddData)))
        }
    }

    /**
     * 人脸比对结果上传
     */
    fun addCompareFace(item: FaceResult?) {
        // The item is forwarded as is, even when null; results go to addCompareFace, the field of
        // the same name.
        dispose.add(businessManager.addCompareFace(item,ViewModelSubscribeListener(addCompareFace)))
    }

    fun insertReplaceDiagnosisInfo(type: String, result: String) {
        // Results land in baseData, which is inherited rather than declared in this class.
        dispose.add(
            businessManager
                .insertReplaceDiagnosisInfo(type, result, ViewModelSubscribeListener(baseData))
        )
    }

    /*
        查询服务人数及审核数*/
    fun queryPatientcCountToDay(orgCode: String) {
        dispose.add(businessManager.queryPatientcCountToDay(orgCode, ViewModelSubscribeListener(statisticsData)))
    }

    /*
        基层查询累计录入人数、疑似感染人数、疑似发热人数*/
    fun queryColleFaceGbOrg(orgCode: String) {
        dispose.add(businessManager.queryColleFaceGbOrg(orgCode, ViewModelSubscribeListener(statisticsAllData)))
    }

    /*
        居民户查询*/
    fun queryServicesResidentsVo(pageSize: String, pageIndex: String) {
        // The paging values are passed through as strings, unchanged and unchecked.
        dispose.add(businessManager.queryServicesResidentsVo(pageSize, pageIndex, ViewModelSubscribeListener(manageListData)))
    }

    /**
     * 新增居民户信息
     * [imageUrl]是照片路径，可以不上传
     */
    fun insertServicesResidents(manageData: ManageData?) {
        // manageInsert returns false for a null manageData, so the force-unwraps below only run on
        // non-null data. The imageUrl list must still be non-null.
        if (manageInsert(manageData)) {
            // The closures below capture and extend this variable, so both upload branches build
            // the photo string in the same place.
            var resultImg = ""
            if (manageData!!.imageUrl!!.size > 0) {
                // The account flag chooses between uploadImages and uploadPicture. Both get the
                // same "medical" and "service" arguments and the same callback flow.
                if (AccountManager.getIsBusiness()) {
                    businessManager
                        .uploadImages("medical", "service", manageData.imageUrl!!, object : SubscribeListener<UploadResponse> {
                            override fun onStart() {
                                upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                            }

                            override fun onSuccess(resp: UploadResponse) {

                                // Each uploaded file becomes bucketName/fileName followed by a
                                // comma. For results (b1, a.jpg) and (b1, c.jpg), resultImg
                                // becomes "b1/a.jpg,b1/c.jpg,", and the next line drops the final
                                // comma.
                                for (upload: UploadEntity in resp.result) {
                                    resultImg += upload.bucketName + "/" + upload.fileName + ","
                                }
                                resultImg = resultImg.substring(0, resultImg.length - 1)
                                // The joined server paths are written onto the same ManageData
                                // before the insert is sent, so the saved record carries server
                                // paths rather than local file paths.
                                manageData.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO = resultImg
                                dispose.add(
                                    businessManager.insertServicesResidents(
                                        manageData,
                                        ViewModelSubscribeListener(manageAddData)
                                    )
                                )
                            }

                            // A failed upload ends the chain and no insert request is sent. The
                            // error converted by handleThrowable is posted on upLoadPic.
                            override fun onFailure(throwable: Throwable) {
                                throwable.printStackTrace()
                                upLoadPic.postValue(
                                    HttpResponse<UploadResponse>().apply {
                                        status = HttpResponseStatus.Status.FAILURE
                                        exception = ResponseSubscribeListener.handleThrowable(throwable)
                                    }
                                )//传递失败内容
                            }
                        })
                } else {
                    // Same stages as the branch above, through uploadPicture instead of
                    // uploadImages.
                    businessManager.uploadPicture("medical", "service", manageData.imageUrl!!, object : SubscribeListener<UploadResponse> {
                        override fun onStart() {
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                        }

                        override fun onSuccess(resp: UploadResponse) {
                            for (upload: UploadEntity in resp.result) {
                                resultImg += upload.bucketName + "/" + upload.fileName + ","
                            }
                            resultImg = resultImg.substring(0, resultImg.length - 1)
                            manageData.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO = resultImg
                            dispose.add(businessManager.insertServicesResidents(manageData, ViewModelSubscribeListener(manageAddData)))
                        }

                        override fun onFailure(throwable: Throwable) {
                            throwable.printStackTrace()
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.FAILURE; exception = ResponseSubscribeListener.handleThrowable(throwable) })//传递失败内容
                        }
                    })
                }
            } else {
                // With an empty photo list, the record is saved straight away and its photo field
                // is not touched.
                dispose.add(businessManager.insertServicesResidents(manageData, ViewModelSubscribeListener(manageAddData)))
            }


        }
    }

    fun servicesResidentsUpdate(manageData: ManageData?) {
        if (manageInsert(manageData)) {
            var resultImg = ""
            //区分是否有新增的路径
            val imageUrl = ArrayList<String>()
            for (path: String in manageData!!.imageUrl!!) {
                // A path starting with "http" counts as already on the server and is kept
                // verbatim, followed by a comma. For ["httpX", "/local/a.jpg"], resultImg becomes
                // "httpX," and only "/local/a.jpg" is uploaded.
                if (!path.startsWith("http")) {//有新增的路径要加入需要上传集合中
                    imageUrl.add(path)
                } else {

                    resultImg += "$path,"
                }
            }
            // The upload happens only when at least one path is new; otherwise the else branch
            // below saves the kept paths directly.
            if (imageUrl.size > 0) {
                if(AccountManager.getIsBusiness()){
                    businessManager.uploadImages("medical", "service", imageUrl, object : SubscribeListener<UploadResponse> {
                        override fun onStart() {
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                        }

                        override fun onSuccess(resp: UploadResponse) {
                            //上传成功

                            for (upload: UploadEntity in resp.result) {
                                // New server paths are appended after the kept ones. Continuing
                                // the example, an upload result (b1, a.jpg) makes
                                // "httpX,b1/a.jpg," and then "httpX,b1/a.jpg" after trimming.
                                resultImg += upload.bucketName + "/" + upload.fileName + ","
                            }
                            resultImg = resultImg.substring(0, resultImg.length - 1)
                            manageData.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO = resultImg
                            dispose.add(businessManager.servicesResidentsUpdate(manageData, ViewModelSubscribeListener(manageAddData)))
                        }

                        // As with insert, a failed upload means no update is sent, and the failure
                        // is visible only on upLoadPic.
                        override fun onFailure(throwable: Throwable) {
                            throwable.printStackTrace()
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.FAILURE; exception = ResponseSubscribeListener.handleThrowable(throwable) })//传递失败内容
                        }
                    })
                }else{
                    // Same flow as the uploadImages branch, chosen when the account flag is false.
                    businessManager.uploadPicture("medical","service",imageUrl, object : SubscribeListener<UploadResponse> {
                        override fun onStart() {
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                        }

                        override fun onSuccess(resp: UploadResponse) {
                            //上传成功

                            for (upload: UploadEntity in resp.result) {
                                resultImg += upload.bucketName + "/" + upload.fileName + ","
                            }
                            resultImg = resultImg.substring(0, resultImg.length - 1)
                            manageData.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO = resultImg
                            dispose.add(businessManager.servicesResidentsUpdate(manageData, ViewModelSubscribeListener(manageAddData)))
                        }

                        override fun onFailure(throwable: Throwable) {
                            throwable.printStackTrace()
                            upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.FAILURE; exception = ResponseSubscribeListener.handleThrowable(throwable) })//传递失败内容
                        }
                    })
                }
            } else {
                // removeSuffix leaves an empty string unchanged, so when the list holds no photos
                // at all, the field is set to "" rather than being trimmed further.
                manageData.T_BASE_SERVICES_RESIDENTS_SERVICE_PHOTO = resultImg.removeSuffix(",")
                dispose.add(businessManager.servicesResidentsUpdate(manageData, ViewModelSubscribeListener(manageAddData)))
            }


        }
    }

    /**
     * 删除居民户信息
     */
    fun servicesResidentsDelete(gKey: String) {
        // The deletion result shares manageAddData with insert and update.
        dispose.add(businessManager.servicesResidentsDelete(gKey, ViewModelSubscribeListener(manageAddData)))
    }

    /**
     * 用户添加
     */
    fun userInsertByService(userInfo: UserResponse?) {
        if (userInsert(userInfo)) {
            // The request runs only when userInsert accepts every field; otherwise a toast has
            // already been shown.
            dispose.add(businessManager.userInsertByService(userInfo, ViewModelSubscribeListener(userAddData)))
        }
    }

    /**
     * 用户查询
     */
    fun selectAllUser(search:String) {
        // The search text must pass the same ID card check as user creation, so any other kind of
        // search text is rejected with a toast.
        if (isIDCard(search)) {
            dispose.add(businessManager.selectAllUser(search,ViewModelSubscribeListener(selectAllUserData)))
        }
    }


    /**
     * 居民户添加验证
     */
    private fun manageInsert(manageData: ManageData?): Boolean {
        // The resident name is the only required field. A null manageData also yields false,
        // because isEmpty treats null as empty.
        var istrue = true
        if (TextUtils.isEmpty(manageData?.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_manage_add))
            istrue = false
        }

        return istrue
    }

    /**
     * 用户添加验证
     */
    private fun userInsert(userInfo: UserResponse?): Boolean {
        var istrue = true

        // Checks run in a fixed order (name, ID card present, ID card format, then the optional
        // phone), and the first failure shows one toast and returns false.
        if (TextUtils.isEmpty(userInfo?.T_AUTH_USER_USER_NAME)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.user_name_hint))
            return false
        }
        if (TextUtils.isEmpty(userInfo?.T_AUTH_USER_ID_CARD)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_user_search))
            return false
        }

        // iDCardValidate returns a message: an empty result means the number is accepted, and
        // anything else is shown to the user as the reason for rejection.
        var check = CheckCardId.iDCardValidate(userInfo?.T_AUTH_USER_ID_CARD)
        if (!TextUtils.isEmpty(check)) {
            ToastUtils.showShort(check)
            return false
        }
        // The phone number is optional and is checked only when non-empty. This also means
        // checkMobile never receives null from this path.
        if (!TextUtils.isEmpty(userInfo?.T_AUTH_USER_TELPHONE)) {
            if (!checkMobile(userInfo?.T_AUTH_USER_TELPHONE)) {
                ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_right_phone))
                return false
            }
        }


        return istrue
    }

    /**
     * 检查输入的手机号码是否合格（以1开头且为11位）
     */
    fun checkMobile(mobileNo: String?): Boolean {
        // Only the leading digit and the length are checked: "1" followed by ten more characters
        // passes, while a 10- or 12-character value, or one starting with any other character,
        // fails.
        return (mobileNo!!.startsWith("1") && mobileNo!!.length == 11)

    }

    /**
     * 输入框输入有效性
     */
    fun isFaceInfo(name: String, idcard: String): Boolean {
        // Uses the same name, presence and format sequence as userInsert, but with the
        // face-specific hint strings.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.face_name_hint))
            return false
        }
        if (TextUtils.isEmpty(idcard)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.face_id_hint))
            return false
        }
        var check = CheckCardId.iDCardValidate(idcard)
        if (!TextUtils.isEmpty(check)) {
            ToastUtils.showShort(check)
            return false
        }
        return true
    }

    /**
     * 输入框输入有效性
     */
    fun isFaceUrl(imgUrl: String): Boolean {
        // Only emptiness is checked; the path's format and whether the file exists are not
        // examined.
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_auth_photo))
            return false
        }
        return true
    }

    fun isIDCard(idcard: String): Boolean {
        if (TextUtils.isEmpty(idcard)) {
            // The empty-input hint is the same string userInsert shows for a missing ID card.
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_user_search))
            return false
        }
        // A non-empty message from the validator means rejection, and that message becomes the
        // toast text.
        var check = CheckCardId.iDCardValidate(idcard)

        if (!TextUtils.isEmpty(check)) {
            ToastUtils.showShort(check)
            return false
        }

        return true
    }


}
