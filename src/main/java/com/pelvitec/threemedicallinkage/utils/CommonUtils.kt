/*
 * Stateless helpers for intents (link viewing, dialling), package version lookup, phone masking,
 * soft keyboard control, QR bitmap generation, image and base64 conversion, EXIF rotation, URL
 * building, JSON and click debouncing. The only shared state is lastClickTime, which
 * isClickAllowed reads and rewrites on every call. isshowKeyboard delegates to hideSoftInputView,
 * and homeUrl relies on the private toURLEncoded. The angle readPictureDegree returns fits the
 * angle parameter of rotateBitmap.
 */
package com.pelvitec.threemedicallinkage.utils

import android.app.Activity
import com.pelvitec.lib.config.serverUrl
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.utils.photo.LUbanUtil
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Date
import java.util.EnumMap

object CommonUtils {
    /**
     * 版本更新
     */
    fun updateVersion(context: Context, url: String) {
        // Hands url to whichever app handles ACTION_VIEW. If no app matches, startActivity throws
        // ActivityNotFoundException.
        var intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val content_url = Uri.parse(url)
        intent.data = content_url
        context.startActivity(intent)
    }

    /**
     * 调用拨号功能
     */
    fun setDocRingUp(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        // ACTION_DIAL only fills the dialler with the number and the user still presses call, so
        // no call permission is required.
        val data = Uri.parse("tel:120")
        intent.data = data
        context.startActivity(intent)
    }

    /**
     * 调用拨号功能
     */
    fun setRingUp(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        // Same as setDocRingUp but with a different fixed number.
        val data = Uri.parse("tel:88888888")
        intent.data = data
        context.startActivity(intent)
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    fun getVersionCode(context: Context): Int {
        // Stays 0 if the package lookup fails.
        var versionCode = 0
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e("getVersionCode", "" + e.toString())
        }
        return versionCode
    }

    /**
     * 获取版本名字
     *
     * @return 当前应用的版本名
     */
    fun getVersionName(context: Context): String {
        // Falls back to "1.0" when the lookup fails, and the exception is swallowed without
        // logging.
        var versionNam = "1.0"
        try {
            //获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionNam = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionNam
    }

    /**
     * 加密手机号
     * @param mobile 手机原始号码
     * @return 星号加密手机号
     */
    fun getMaskNumber(mobile: String): String {
        var encryptionMobile = mobile
        // Example: "13812345678" gives "138" plus "****" plus substring(7) "5678", so the result
        // is "138****5678". Inputs shorter than 11 characters come back unchanged, and longer ones
        // keep everything from index 7 on.
        if (mobile.length >= 11) {
            try {
                val startNumber = mobile.substring(0, 3)
                val endNumber = mobile.substring(7, mobile.length)
                encryptionMobile = "$startNumber****$endNumber"
            } catch (e: Exception) {
            }
        }
        return encryptionMobile
    }

    /**
     * 隐藏键盘
     */
    fun hideSoftInputView(mContext: Context) {
        val manager = mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // mContext must be an Activity, or the cast throws ClassCastException. Hiding is skipped
        // when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view has focus,
        // because the window token comes from the focused view.
        if ((mContext as Activity).window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mContext.currentFocus != null)
                manager.hideSoftInputFromWindow(mContext.currentFocus!!
                        .windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 显示键盘
     */
    fun showSoftInputView(mContext: Context) {
        val manager = mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing happens unless the input method manager reports itself active.
        if (manager.isActive) {
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 输入法处于活动状态时隐藏键盘并返回true
     */
    fun isshowKeyboard(mContext: Context): Boolean {
        val manager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // true reflects isActive before hiding, so it is returned even when hideSoftInputView
        // decides not to hide anything.
        if (manager.isActive) {
            hideSoftInputView(mContext)
            return true
        } else {
            return false
        }
    }

    /**
     * 生成二维码
     */
    fun createQRCodeBitmap(codeUrl: String): Bitmap? {
        try {
            /** 1.设置二维码相关配置  */
            val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            // 字符转码格式设置
            hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            /** 2.将配置参数传入到MultiFormatWriter的encode方法生成BitMatrix(位矩阵)对象  */
            val bitMatrix: BitMatrix = MultiFormatWriter().encode(codeUrl, BarcodeFormat.QR_CODE, 450, 450, hintMap)
            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val width: Int = bitMatrix.width
            // The size is taken from the matrix rather than assumed to be the requested 450.
            val height: Int = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y))
                        // Pixels are stored row by row, so with width 450 the cell x=3, y=2 lands
                        // at 2*450+3=903. This matches the stride passed to setPixels below.
                        pixels[y * width + x] = -0x1000000//黑色色块像素设置
                    else pixels[y * width + x] = -0x1//白色色块像素设置
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象  */
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        // null is returned only for WriterException, and other exceptions propagate to the caller.
        return null
    }


    /**
     * 图片转成base64字符串
     *
     * @param path 图片本地路径
     */
    @Throws(IOException::class)
    fun imageToBase64(path: String?): String? {
        // A null or empty path returns null before any file is touched.
        if (TextUtils.isEmpty(path)) {
            return null
        }

        var file = LUbanUtil.getFile(path, BaseApplication.getInstance())
        // Reads whatever file LUbanUtil.getFile returns for path, sizing the buffer from its
        // length. Open and read failures propagate as declared by @Throws. Base64.DEFAULT output
        // contains line breaks.
        val `is` = FileInputStream(file)
        //创建一个字符流大小的数组。
        val data = ByteArray(file.length().toInt())
        //写入数组
        `is`.read(data)
        `is`.close()
        //用默认的编码格式进行编码
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    // 把一个base处理过的字符串转换成bitmap
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 首页跳转
     */
    fun homeUrl(): String {
        // The fixed keyword is percent-encoded so its non-ASCII characters fit in the URL path.
        // The keyword and today's date from DateFormatUtils.nowDate each gain a leading '/' and
        // are spliced in as path segments before serverUrl processes the whole string.
        val keyword = "/" + toURLEncoded("三医联动")
        val date = "/" + DateFormatUtils.nowDate
        return serverUrl("http://203.0.113.10:11501/#/diagnosis/000000190001010000/null/sanyiliandong${keyword}/null/null/null/null/null${date}/ylfw")
    }

    /**
     * 时间比较,是否早于当前时间
     * @param date 需要比较的时间
     */
    fun isBeforeNow(date: Date): Boolean {
        var now = Date()
        // Strict comparison: a date equal to now, to the millisecond, or any future date gives
        // false.
        return (now.time - date.time) > 0
    }

    /**
     * 旋转图片
     * @param angle 旋转角度
     * @param bitmap 需要旋转的图片
     * @return 旋转后的图片
     */
    fun rotateBitmap(angle: Int, bitmap: Bitmap): Bitmap {
        //旋转图片 动作
        var matrix = Matrix()
        // Rotation is about the origin, and createBitmap refits the bounds, so a 90 degree turn of
        // a 400x300 image yields 300x400. The filter flag smooths the resampling.
        matrix.postRotate(angle.toFloat())
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 获取图片旋转角度
     */
    fun readPictureDegree(path: String): Int {
        // Stays 0 for normal, undefined or mirrored orientations, and when the file cannot be
        // read.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 转为UTF-8编码
     */
    fun toUtf8(str: String): String? {
        var result: String? = null
        try {
            // String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
            result = String(str.toByteArray(Charset.forName("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * utf-8 转码
     */
    private fun toURLEncoded(text: String?): String {
        // Null or empty text gives "", as does any encoding failure below. URLEncoder turns spaces
        // into '+', so "a b" becomes "a+b".
        if (text == null || text == "") {

            return ""
        }

        try {

            return URLEncoder.encode(String(text.toByteArray()), "UTF-8")
        } catch (e: Exception) {
        }

        return ""
    }

    /**
     * map 转换成json
     */
    fun toJsonString(map: Map<String, Any>): String {
        // A new Gson instance is built on every call, and each value is serialized according to
        // its runtime type.
        val gson = Gson()
        return gson.toJson(map)
    }

    /**
     * Because CommonUtils is a single object, one timestamp debounces every caller across the app.
     * Its start value of 0 lets the first click through.
     */
    private var lastClickTime: Long = 0L
    private val MIN_CLICK_DELAY_TIME = 1000
    /**
     * 距上次点击的间隔是否不小于MIN_CLICK_DELAY_TIME
     */
    fun isClickAllowed(): Boolean {
        var allowed = false
        var currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            allowed = true
        }
        // The timestamp is updated even for rejected clicks, so rapid taps keep extending the
        // block. Taps at 0, 600 and 1200 ms pass only the first, since each gap is 600 ms, under
        // the 1000 ms limit.
        lastClickTime = currentClickTime
        return allowed
    }

}
