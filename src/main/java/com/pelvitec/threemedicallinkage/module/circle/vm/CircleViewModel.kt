/*
 * Holds the LiveData streams for the circle (posting and commenting) and medical-insurance
 * screens, and starts their network requests through HomeManager and CircleManager. Each public
 * method hands a manager a listener that wraps one of these LiveData fields. It then registers the
 * returned subscription in the inherited dispose container, so screens observe the fields rather
 * than rely on return values. Posting a circle entry with images is a two-step chain: upload
 * first, then insert using the joined bucket/file paths. Upload progress goes to upLoadPic and the
 * insert result to the inherited baseData. Input checks run before any request and show a toast
 * instead of sending.
 */
package com.pelvitec.threemedicallinkage.module.circle.vm

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.UploadResponse
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.CirCommentResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.DictionaryResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity
import com.pelvitec.threemedicallinkage.module.circle.model.CircleManager
import com.pelvitec.threemedicallinkage.module.home.entity.HomeResponse
import com.pelvitec.threemedicallinkage.module.home.model.HomeManager

class CircleViewModel(application: Application) : BaseViewModel(application) {

    private val homeManager = HomeManager()
    private val circleManager = CircleManager()

    val homeDataLiveData = MutableLiveData<HttpResponse<HomeResponse>>()

    val circleData = MutableLiveData<HttpResponse<CircleResponse>>()
    /**
     * Kept apart from circleData so a detail lookup does not overwrite the list result another
     * observer may be showing.
     */
    val circleDtData = MutableLiveData<HttpResponse<CircleResponse>>()
    val circleComment = MutableLiveData<HttpResponse<CirCommentResponse>>()
    val uploadListLiveData = MutableLiveData<MutableList<UploadUIEntity>>()
    /**
     * Only the upload step writes here, with START and FAILURE states; a successful upload is not
     * posted here, because the insert that follows reports on baseData.
     */
    val upLoadPic = MutableLiveData<HttpResponse<UploadResponse>>()

    val medicalHeadData = MutableLiveData<HttpResponse<DictionaryResponse>>()
    val medicalData = MutableLiveData<HttpResponse<MedicalResponse>>()

    /**
     * The result lands in homeDataLiveData; the subscription goes into dispose so it is tracked
     * with this view model's other requests.
     */
    fun getHomeData() {
        homeManager.homeData(ViewModelSubscribeListener(homeDataLiveData)).apply {
            dispose.add(this)
        }
    }

    fun queryCircleInfo(title: String) {
        circleManager.queryCircleInfo(title, ViewModelSubscribeListener(circleData)).apply {
            dispose.add(this)
        }
    }
    /**
     * Returns the shared circleDtData field, the same instance on every call, so a caller may
     * observe either the return value or the field.
     */
    fun queryCircleDt(gkey: String): MutableLiveData<HttpResponse<CircleResponse>> {
        circleManager.queryCircleDt(gkey, object : ViewModelSubscribeListener<CircleResponse>(circleDtData) {
        }).apply {
            dispose.add(this)
        }
        return circleDtData
    }

    fun queryCircleComment(gkey: String): MutableLiveData<HttpResponse<CirCommentResponse>> {
        circleManager.queryCircleComment(gkey, object : ViewModelSubscribeListener<CirCommentResponse>(circleComment) {
        }).apply {
            dispose.add(this)
        }
        return circleComment
    }

    /**
     * When content is empty a toast is shown and no request is sent, but baseData is still
     * returned; baseData is shared with insertCircleInfo, so its observers see the results of
     * both.
     */
    fun insertCircleComment(circlekey: String, content: String): MutableLiveData<HttpResponse<BaseResponse>> {
        if (isAddComment(content))
            circleManager.insertCircleComment(AccountManager.getGkey(), circlekey, content, object : ViewModelSubscribeListener<BaseResponse>(baseData) {}).apply {
                dispose.add(this)
            }
        return baseData
    }

    /**
     * Returns nothing; callers watch upLoadPic for the upload phase and baseData for the final
     * insert.
     */
    fun insertCircleInfo(title: String, content: String, imgUrl: MutableList<String>?) {
        if (isAddCircleInfo(title, content)) {
            var imgUrlStr = ""
            // With at least one local image, the upload runs first and the insert happens only
            // inside its success callback; with none, the insert runs directly with an empty image
            // string.
            if (imgUrl!!.size > 0)
                (if (AccountManager.getIsBusiness()) circleManager.uploadImages("medical", "circle", imgUrl, object : SubscribeListener<UploadResponse> {
                    override fun onStart() {
                        upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                    }

                    override fun onSuccess(resp: UploadResponse) {
                        // Builds a comma-joined path list: results (b, 1.jpg) and (b, 2.jpg) give
                        // "b/1.jpg,b/2.jpg,", and the next step cuts the trailing comma.
                        resp.result.forEach {
                            imgUrlStr += it.bucketName + "/" + it.fileName + ","
                        }
                        imgUrlStr = imgUrlStr.substring(0, imgUrlStr.length - 1)
                        circleManager.insertCircleInfo(AccountManager.getGkey(), title, content, imgUrlStr, ViewModelSubscribeListener(baseData)).apply {
                            dispose.add(this)
                        }
                    }

                    // On upload failure the post is never inserted; the error is converted by
                    // ResponseSubscribeListener.handleThrowable and posted to upLoadPic.
                    override fun onFailure(throwable: Throwable) {
                        throwable.printStackTrace()
                        upLoadPic.postValue(HttpResponse<UploadResponse>().apply {
                            status = HttpResponseStatus.Status.FAILURE
                            exception = ResponseSubscribeListener.handleThrowable(throwable)
                        })

                    }
                }) else circleManager.uploadPicture("medical", "circle", imgUrl, object : SubscribeListener<UploadResponse> {
                    override fun onStart() {
                        upLoadPic.postValue(HttpResponse<UploadResponse>().apply { status = HttpResponseStatus.Status.START })
                    }

                    override fun onSuccess(resp: UploadResponse) {
                        resp.result.forEach {
                            imgUrlStr += it.bucketName + "/" + it.fileName + ","
                        }
                        imgUrlStr = imgUrlStr.substring(0, imgUrlStr.length - 1)
                        circleManager.insertCircleInfo(AccountManager.getGkey(), title, content, imgUrlStr, ViewModelSubscribeListener(baseData)).apply {
                            dispose.add(this)
                        }
                    }

                    override fun onFailure(throwable: Throwable) {
                        throwable.printStackTrace()
                        upLoadPic.postValue(HttpResponse<UploadResponse>().apply {
                            status = HttpResponseStatus.Status.FAILURE
                            exception = ResponseSubscribeListener.handleThrowable(throwable)
                        })

                    }
                })).apply {
                }
            else
                circleManager.insertCircleInfo(AccountManager.getGkey(), title, content, imgUrlStr, ViewModelSubscribeListener(baseData)).apply {
                    dispose.add(this)
                }

        }
    }

    fun selectCodeDictionaryList() {
        circleManager.selectCodeDictionaryList(ViewModelSubscribeListener(medicalHeadData)).apply {
            dispose.add(this)
        }
    }
    /**
     * Results go to medicalData; pageIndex, subject and titles pass through as given, with a fixed
     * "15" as the second argument.
     */
    fun queryMedicalInsuranceColumn(pageIndex: String,subject: String,titles: String) {
        circleManager.queryMedicalInsuranceColumn(pageIndex, "15", subject, titles, ViewModelSubscribeListener(medicalData)).apply {
            dispose.add(this)
        }
    }

    /**
     * Title is checked before content, so at most one toast appears, for the first empty field;
     * TextUtils.isEmpty rejects an empty string but accepts a blank one such as " ".
     */
    private fun isAddCircleInfo(title: String, content: String): Boolean {
        return when {
            TextUtils.isEmpty(title) -> {
                ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_appeal_title))
                false
            }
            TextUtils.isEmpty(content) -> {
                ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.circle_detail_hint))
                false
            }
            else -> true
        }
    }

    private fun isAddComment(content: String): Boolean {
        return when {
            TextUtils.isEmpty(content) -> {
                ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_circle_comment))
                false
            }

            else -> true
        }
    }
}
