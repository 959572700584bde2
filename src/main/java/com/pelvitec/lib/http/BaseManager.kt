/*
 * Base for per-feature network managers: it builds two API services of the subclass's interface
 * type and wraps their calls in RxJava chains. subscribe and NoCodesubscribe run a request on the
 * IO scheduler and pass its start, result or error to a listener, with results delivered on the
 * Android main thread. The upload methods first compress images with Luban into the app cache
 * directory and wrap each file as a multipart "files" part before posting it. They delete any
 * compressed copies before notifying the listener, and treat only codes 200 and 10001 as success.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.config.serverUrl
import com.pelvitec.lib.base.QueryShippingResponse
import com.pelvitec.lib.base.UploadResponse
import com.pelvitec.lib.utils.photo.LUbanUtil
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import top.zibin.luban.Luban

/**
 * The subclass passes the Class of its service interface, and it is used only here, once, to build
 * both service instances.
 */
abstract class BaseManager<ApiService : BaseApiService>(apiServiceClass: Class<ApiService>) {

    /**
     * apiService serves single-file uploads and queryShipping; the base address goes through
     * serverUrl before reaching the factory.
     */
    protected val apiService: ApiService = HttpServiceFactory.createService(apiServiceClass, serverUrl("http://203.0.113.10:5015/"))
    /**
     * Uses the same base address through a different factory method; only the multi-file upload
     * methods call apiService2.
     */
    protected val apiService2: ApiService = HttpServiceFactory.createService2(apiServiceClass, serverUrl("http://203.0.113.10:5015/"))

    /**
     * Runs the upstream on the IO pool and moves emissions to the main thread, so listener
     * callbacks that receive results can touch the UI.
     */
    private fun <Response : BaseResponse> observeOnMain(): ObservableTransformer<Response, Response> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Same chain as subscribe but with a NoCodeSubscribeListener; neither method inspects the
     * response code itself and each forwards the whole response to onSuccess.
     */
    protected fun <Response : BaseResponse> NoCodesubscribe(observable: Observable<Response>
                                                       , listener: NoCodeSubscribeListener<Response>): Disposable {
        // doOnSubscribe sits upstream of the subscribeOn added by compose, so onStart runs on an
        // IO thread, not the main thread.
        return observable
                .doOnSubscribe { listener.onStart() }
                .compose(observeOnMain())
                .subscribe({ response -> listener.onSuccess(response) }
                ) { e -> listener.onFailure(e) }
    }


    /**
     * The returned Disposable lets the caller cancel the request; queryShipping routes through
     * here.
     */
    protected fun <Response : BaseResponse> subscribe(observable: Observable<Response>
                                           , listener: ResponseSubscribeListener<Response>): Disposable {
        return observable
                .doOnSubscribe { listener.onStart() }
                .compose(observeOnMain())
                .subscribe({ response -> listener.onSuccess(response) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * 上传单张图片
     */
    fun uploadPicture(bucketName: String, functionName: String, imageFilePath: String, listener: SubscribeListener<UploadResponse>): Disposable {

        // Captured by both subscribe handlers so either can delete the compressed copy; stays null
        // when Luban hands back the original file.
        var cachePath: String? = null

        return Observable
                .just(imageFilePath)
                .map { imageFilePath ->
                    listener.onStart()
                    // get() compresses synchronously inside map, so it runs on the IO thread set
                    // by subscribeOn; with no ignoreBy call, Luban's default threshold decides
                    // whether a copy is written.
                    val list = Luban.with(BaseApplication.INSTANCE)
                            .load(imageFilePath)
                            .setTargetDir(BaseApplication.INSTANCE.cacheDir.path)
                            .get()
                    // One input path yields one output; if the list were empty this index throws
                    // and the error handler reports it.
                    list[0]
                }
                .flatMap { file ->
                    val mediaType = "image/png".toMediaType()
                    val requestBody = file.asRequestBody(mediaType)
                    // The part's filename is the original path even when the bytes come from the
                    // compressed copy.
                    val part = MultipartBody.Part.createFormData("files", imageFilePath, requestBody)
                    //判断是否压缩过，如果压缩过则前面对文件进行删除
                    if (imageFilePath != file.path) {
                        // A differing path means Luban wrote a new file in cacheDir, which must be
                        // removed after the upload.
                        cachePath = file.path
                    }
                    // flatMap swaps in the service's observable, so a network error flows to the
                    // same error handler as a compression error.
                    apiService.uploadPicture(bucketName, functionName, part)
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Deletion happens before the code check, so the cache is cleared whether or
                    // not the server accepted the upload.
                    if (cachePath != null)
                        File(cachePath!!).delete()

                    // Both 200 and 10001 count as success; a null code is reported as 0 in the
                    // exception.
                    if (it.code == 200 || it.code == 10001)
                        listener.onSuccess(it)
                    else
                        listener.onFailure(HttpResponseException(it.code ?: 0, it.desc))
                }
                ) {
                    // If compression itself failed, cachePath is still null and nothing is
                    // deleted. These handlers run on an IO thread because of observeOn(io), not on
                    // main.
                    if (cachePath != null)
                        File(cachePath!!).delete()
                    listener.onFailure(it)
                }

    }

    /**
     * 压缩上传
     * 图片压缩
     */
    fun uploadImages(bucketName: String, functionName: String, imageFilePath: String, listener: SubscribeListener<UploadResponse>): Disposable {
        // Matches the single-file uploadPicture except ignoreBy(2*1024), which is in KB: a 1500 KB
        // image is returned unchanged and cachePath stays null, while a 3000 KB image is
        // compressed into cacheDir and deleted afterwards.
        var cachePath: String? = null

        return Observable
                .just(imageFilePath)
                .map { imageFilePath ->
                    listener.onStart()
                    val list = Luban.with(BaseApplication.INSTANCE)
                            .load(imageFilePath)
                            .ignoreBy(2*1024)
                            .setTargetDir(BaseApplication.INSTANCE.cacheDir.path)
                            .get()
                    list[0]
                }
                .flatMap { file ->
                    val mediaType = "image/png".toMediaType()
                    val requestBody = file.asRequestBody(mediaType)
                    val part = MultipartBody.Part.createFormData("files", imageFilePath, requestBody)
                    //判断是否压缩过，如果压缩过则前面对文件进行删除
                    if (imageFilePath != file.path) {
                        cachePath = file.path
                    }
                    apiService.uploadImages(bucketName, functionName, part)
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (cachePath != null)
                        File(cachePath!!).delete()

                    if (it.code == 200 || it.code == 10001)
                        listener.onSuccess(it)
                    else
                        listener.onFailure(HttpResponseException(it.code ?: 0, it.desc))
                }
                ) {
                    if (cachePath != null)
                        File(cachePath!!).delete()
                    listener.onFailure(it)
                }
    }

    /**
     * 上传多张图片
     */
    fun uploadPicture(bucketName: String, functionName: String, fileList: List<String>, listener: SubscribeListener<UploadResponse>): Disposable {

        // Collects the paths of compressed copies across all files so each handler can delete them
        // all.
        val cacheList = mutableListOf<String>()
        return Observable
                .just(fileList)
                .map { fileList ->
                    listener.onStart()
                    //压缩
                    Luban.with(BaseApplication.INSTANCE)
                            .load(fileList)
                            .setTargetDir(BaseApplication.INSTANCE.cacheDir.path)
                            .get()
                }
                .flatMap { files ->
                    val parts = mutableListOf<MultipartBody.Part>()
                    // Files Luban skipped keep their original path, so only new copies are queued.
                    // Example: fileList [a.jpg, b.jpg], where a is compressed to cache/x.jpg and b
                    // is skipped, gives cacheList [cache/x.jpg].
                    files.forEach { file ->

                        //添加压缩文件的删除
                        if (!fileList.contains(file.path)) {
                            cacheList.add(file.path)
                        }

                        val mediaType = "image/png".toMediaType()
                        val requestBody = file.asRequestBody(mediaType)
                        // Unlike the single-file upload, the filename here is file.name, the
                        // compressed file's own name.
                        val part = MultipartBody.Part.createFormData("files", file.name, requestBody)
                        parts.add(part)
                    }
                    // All parts go in one request through apiService2.
                    apiService2.uploadPicture(bucketName, functionName, parts)
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Cleanup runs first on success too, regardless of the returned code.
                    cacheList.forEach {
                        File(it).delete()
                    }
                    if (it.code == 200 || it.code == 10001)
                        listener.onSuccess(it)
                    else
                        listener.onFailure(HttpResponseException(it.code ?: 0, it.desc))
                }
                ) {
                    cacheList.forEach {
                        File(it).delete()
                    }
                    listener.onFailure(it)
                }
    }

    /**
     * 图片压缩
     */
    fun uploadImages(bucketName: String, functionName: String, fileList: List<String>, listener: SubscribeListener<UploadResponse>): Disposable {
        // Identical to the multi-file uploadPicture apart from the endpoint; unlike the
        // single-file uploadImages it sets no ignoreBy threshold.
        val cacheList = mutableListOf<String>()

        return Observable
                .just(fileList)
                .map { fileList ->
                    listener.onStart()
                    //压缩
                    Luban.with(BaseApplication.INSTANCE)
                            .load(fileList)
                            .setTargetDir(BaseApplication.INSTANCE.cacheDir.path)
                            .get()
                }
                .flatMap { files ->
                    val parts = mutableListOf<MultipartBody.Part>()
                    files.forEach { file ->

                        //添加压缩文件的删除
                        if (!fileList.contains(file.path)) {
                            cacheList.add(file.path)
                        }

                        val mediaType = "image/png".toMediaType()
                        val requestBody = file.asRequestBody(mediaType)
                        val part = MultipartBody.Part.createFormData("files", file.name, requestBody)
                        parts.add(part)
                    }
                    // The same single request carrying every part, sent to the uploadImages
                    // endpoint.
                    apiService2.uploadImages(bucketName, functionName, parts)
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    cacheList.forEach {
                        File(it).delete()
                    }
                    if (it.code == 200 || it.code == 10001)
                        listener.onSuccess(it)
                    else
                        listener.onFailure(HttpResponseException(it.code ?: 0, it.desc))
                }
                ) {
                    cacheList.forEach {
                        File(it).delete()
                    }
                    listener.onFailure(it)
                }
    }

    /**
     * 查询物流相关信息
     */
    fun queryShipping(token: String, shippingNo: String, shippingCode: String, listener: SubscribeListener<QueryShippingResponse>): Disposable {
        // Wraps the plain listener in a ResponseSubscribeListener and goes through subscribe, so
        // results arrive on the main thread.
        return subscribe(apiService.queryShipping(token, shippingNo, shippingCode), ResponseSubscribeListener(listener))
    }

    /**
     * Runs synchronously on the caller's thread outside any Rx chain, and deletes none of the
     * files that LUbanUtil produces.
     */
    fun filesToMultipartBodyParts(imgUrl: List<String>): List<MultipartBody.Part> {
        // Capacity is preset to the input count, but the loop adds one part per file that
        // getFileList returns.
        val parts = ArrayList<MultipartBody.Part>(imgUrl.size)
        val files: List<File> = LUbanUtil.getFileList(imgUrl, BaseApplication.getInstance())
        for (file in files) {
            // Every part is typed multipart/form-data rather than image/png as in the upload
            // methods.
            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("files", file.name, requestBody)
            parts.add(part)
        }
        return parts
    }
}
