/*
 * Takes a face photo for the name and ID number passed in as extras, and runs a verification flow
 * through BusinessViewModel. Tapping the image asks for camera and storage permissions and sends
 * the camera to write into tmp.jpg under the picture path. onActivityResult then shows a
 * downsampled, rotated preview and keeps the photo's path in imgUrl. Tapping the start button
 * sends the name, ID number and imgUrl to faceVerifyExternal2. When faceAddData reports a match,
 * the screen returns RESULT_OK; otherwise a popup lets the user judge the mismatch, typeString
 * records that choice, and a successful addCompareFace leads to insertReplaceDiagnosisInfo.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.FaceResult
import com.pelvitec.threemedicallinkage.module.business.popup.FaceWrongPopup
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.StorageManager
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.IOException

class FaceActivity : ViewModelActivity<BusinessViewModel>() {

    /**
     * lateinit: assigned only when the image is tapped with permissions granted, or at the start
     * of onActivityResult, so read it only after one of those.
     */
    private lateinit var mPhotoFile: File
    /**
     * Last non-matching result from faceAddData; both popup paths send this same object back to
     * addCompareFace.
     */
    private var faceResult: FaceResult? = null
    private var faceWrongPopup: FaceWrongPopup? = null
    /**
     * Built on first use; its block sets typeString to "2" before calling addCompareFace, so the
     * addCompareFace observer forwards "2".
     */
    private val faceCorrect: CommonPopupWindow by lazy {
        CommonPopupWindow(
            this,
            getString(R.string.face_correct_content)
        ) {
            typeString = "2"
            viewModel.addCompareFace(faceResult)
        }
    }
    private val saveDir: String = StorageManager.getPicPath()
    /**
     * Absolute path of the last captured photo; it stays empty until a capture returns RESULT_OK,
     * and its toString is what faceVerifyExternal2 receives.
     */
    private var imgUrl: String? = ""
    /**
     * Read by the addCompareFace observer. It is "1" by default and after onWrong, and "2" after
     * the faceCorrect block, so it must be set before addCompareFace is called.
     */
    private var typeString = "1"
    private var faceName: String? = ""
    private var faceIdcard: String? = ""

    override fun setViewModel(): BusinessViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            BusinessViewModel::class.java
        )

    override fun initViewModel() {
        viewModel.faceAddData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // A result with match true ends the flow: RESULT_OK goes back to the starter,
                // which FaceAddActivity passes on, and this screen closes.
                if (it.response?.result?.match!!) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    runOnUiThread {
                        faceResult = it.response?.result
                        faceWrongPopup = FaceWrongPopup(this, faceResult?.score, object :
                            FaceWrongPopup.OnClickListener {
                            override fun onWrong() {
                                typeString = "1"
                                viewModel.addCompareFace(faceResult)
                            }

                            override fun onCorrect() {
                                faceCorrect.showPopupWindow()
                            }

                        })
                        faceWrongPopup?.showPopupWindow()
                    }
                }
            }
        })

        viewModel.addCompareFace.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Sends the typeString chosen by the user, together with the result field of the
                // first compare entry.
                viewModel.insertReplaceDiagnosisInfo(typeString, it.response?.result?.get(0)?.result.toString())
            }
        }

        viewModel.baseData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
        }
    }

    override val layoutResId: Int = R.layout.activity_face

    override fun initUI() {
        // These keys match the ones put by start; a missing extra leaves the field null, and it is
        // then sent as the text "null".
        faceName = intent.getStringExtra("common_info")
        faceIdcard = intent.getStringExtra("common_sum")
        findViewById<TextView>(R.id.tv_face_star).setOnClickListener {
            viewModel.faceVerifyExternal2(faceName.toString(), faceIdcard.toString(), imgUrl.toString())
        }
        findViewById<ImageView>(R.id.imgFace).setOnClickListener {
            RxPermissions(this).request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe {
                if (it) {
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        // Every capture reuses the same tmp.jpg, so a new photo replaces the
                        // previous one; an existing file is kept and is written over by the
                        // camera.
                        mPhotoFile = File(saveDir, "tmp.jpg")
                        if (!mPhotoFile.exists()) {
                            try {
                                mPhotoFile.createNewFile()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                ToastUtils.showShort(getString(R.string.tv_photo_fail))
                                return@subscribe
                            }
                        }
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The camera app writes the full-size image to this content URI; the
                        // authority string has to match a FileProvider declared with that
                        // authority.
                        cameraIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                this,
                                "com.pelvitec.threemedicallinkage.fileprovider",
                                mPhotoFile
                            )
                        )
                        startActivityForResult(cameraIntent, COMMON_INTENT)
                    } else {
                        ToastUtils.showShort(getString(R.string.tv_sdcard))
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // mPhotoFile may still be unset here, for instance after the activity was recreated while
        // the camera ran. Rebuilding the same path lets the exists check run without an
        // uninitialized-property exception.
        if (!::mPhotoFile.isInitialized) mPhotoFile = File(saveDir, "tmp.jpg")
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                // Photo taken by the camera: show it rotated to its EXIF orientation
                COMMON_INTENT -> if (mPhotoFile.exists()) {
                    imgUrl = mPhotoFile.absoluteFile.path
                    val options = BitmapFactory.Options()
                    // Decodes at 1/8 of each side: a 4000x3000 photo becomes a 500x375 bitmap for
                    // the preview, while imgUrl still points at the full file.
                    options.inSampleSize = 8
                    // The angle is read from the file's metadata before decoding, and the decoded
                    // bitmap is rotated by it so the preview stands upright.
                    val degree = CommonUtils.readPictureDegree(mPhotoFile.absolutePath)
                    val bitmap = BitmapFactory.decodeFile(
                        mPhotoFile.path,
                        options
                    )
                    val rotated = CommonUtils.rotateBitmap(degree, bitmap)
                    findViewById<ImageView>(R.id.imgFace).setImageBitmap(rotated)
                }
                else -> {}
            }
            else -> return
        }

        // Reached only for RESULT_OK; any other result code returns earlier without calling super.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Starts this screen for a result with COMMON_INTENT and passes the name and ID number
         * under the keys that initUI reads.
         */
        fun start(context: Activity, name: String, idcard: String) {
            context.startActivityForResult(
                singleTop(
                    Intent(
                        context,
                        FaceActivity::class.java
                    ).putExtra("common_info", name)
                    .putExtra("common_sum", idcard)
                    ), COMMON_INTENT
            )
        }
    }

}
