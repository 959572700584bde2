/*
 * Runs resident identity verification from a name, an ID number and a camera photo. The camera
 * result stores the photo's file path in `imgUrl`. The submit button stores the typed name and ID,
 * checks all three through `MineViewModel.isResidentAuth`, and opens a confirmation popup.
 * Confirming calls `faceVerifyV2` with the stored values. The `authPutData` observer then either
 * saves the verified identity to `AccountManager` and moves to the authenticated screen, or shows
 * a failure toast.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.StorageManager
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.tbruyelle.rxpermissions2.RxPermissions
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.io.IOException

class AuthActivity: ViewModelActivity<MineViewModel>() {


    private val commonPopupWindow: CommonPopupWindow by lazy {
        CommonPopupWindow(this,getString(R.string.hint_auth_put)){
            // Reads the fields when the user confirms, not when the popup is built, so it always
            // sends the most recent submit and photo values.
            viewModel.faceVerifyV2(name.toString(),idcard.toString(),imgUrl.toString())
        }
    }

    /**
     * Set by the submit click and read by the confirm callback and the success branch. `imgUrl` is
     * set only after a photo is captured.
     */
    var name: String? = null
    var idcard: String? = null
    var imgUrl: String? = null

    /**
     * Assigned just before the camera is launched. It can still be unset when the result arrives,
     * which is why `onActivityResult` checks it.
     */
    private lateinit var mPhotoFile: File
    private val saveDir = StorageManager.getPicPath()
    /**
     * Request code that `onActivityResult` uses to recognise the camera result.
     */
    private val PIC_FROM_CAMERA = 0x43

    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory(application)).get(MineViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.authPutData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip,it.response?.desc.toString())

            if (it.status == HttpResponseStatus.Status.SUCCESS){
                // A missing `result` or `match` counts as a failed match, so only an explicit
                // `true` saves the identity.
                if (it.response?.result?.match == true){
                    AccountManager.saveAuthenticated(true)
                    AccountManager.saveNickname(name.toString())
                    AccountManager.saveIdCard(idcard.toString())
                    // The identity is saved before the next screen opens, and this screen finishes
                    // so back navigation does not return to the form.
                    AuthenticatedActivity.start(this)
                    finish()
                }
                else{
                    runOnUiThread{
                        toast(getString(R.string.auth_is_fail))
                    }
                }
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_auth

    override fun initUI() {
        findViewById<TextView>(R.id.tv_Auth_put).setOnClickListener {
            name = findViewById<EditText>(R.id.et_auth_name).text.toString()
            idcard = findViewById<EditText>(R.id.et_auth_idcar).text.toString()
            // `name` and `idcard` were just set from the inputs. `imgUrl` is still null if no
            // photo was taken, so an empty string is passed instead.
            if (viewModel.isResidentAuth(name ?: "",idcard ?: "",imgUrl ?: "")){
                commonPopupWindow.showPopupWindow()
            }
        }

        findViewById<ImageView>(R.id.img_auth_photo).setOnClickListener {
            // RxPermissions emits `true` only when all three permissions are granted. On any
            // denial nothing happens.
            RxPermissions(this).request(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            ).subscribe {
                if(it){
                    if ( Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()){
                        // The file name is fixed, so each capture overwrites the previous photo.
                        mPhotoFile = File(saveDir,"tmp.jpg")
                        if (!mPhotoFile.exists()){
                            try {
                                // The file is created up front so the camera app has a target to
                                // write to. If creation fails, a toast is shown and the camera is
                                // not opened.
                                mPhotoFile.createNewFile()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                toast(getString(R.string.tv_photo_fail))
                                return@subscribe
                            }
                        }
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The FileProvider URI lets the camera app write the full-size image into
                        // `mPhotoFile`. The authority string has to match a provider declared for
                        // the app.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.pelvitec.threemedicallinkage.fileprovider",mPhotoFile))
                        startActivityForResult(intent, PIC_FROM_CAMERA)
                    }
                    else{
                        toast(getString(R.string.tv_sdcard))
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed capture returns here and leaves the preview and `imgUrl`
        // unchanged.
        if(RESULT_OK != resultCode) return
        // If the activity was recreated while the camera was open, the `lateinit` field is unset.
        // It is rebuilt from the same directory and name, because reading it unset would throw.
        if (!::mPhotoFile.isInitialized) mPhotoFile = File(saveDir,"tmp.jpg")
        if (PIC_FROM_CAMERA == requestCode){
            if (mPhotoFile.exists()){
                // This path is what `faceVerifyV2` later receives, so verification uses the
                // full-size file, not the reduced preview.
                imgUrl = mPhotoFile.getAbsoluteFile().getPath()
                // Downsample the captured photo and correct its rotation for the preview
                val options = BitmapFactory.Options()
                // Each dimension is divided by 8. A 4000×3000 photo decodes to 500×375, which is
                // 1/64 of the pixels.
                options.inSampleSize = 8
                // The rotation angle is read from the saved file before decoding, and the decoded
                // bitmap is turned by that angle so the preview shows upright.
                val degree: Int = CommonUtils.readPictureDegree(mPhotoFile.absolutePath)
                val photo: Bitmap = BitmapFactory.decodeFile(mPhotoFile.path, options)
                val rotated = CommonUtils.rotateBitmap(degree, photo)
                findViewById<ImageView>(R.id.img_auth_photo).setImageBitmap(rotated)

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initData() {
    }

    companion object{
        /**
         * Opens the verification screen in single-top mode. It is also launched from the appeal
         * screen's auth popup.
         */
        fun start(context: Context){
            context.startActivity(Intent(context, AuthActivity::class.java).singleTop())
        }
    }

}
