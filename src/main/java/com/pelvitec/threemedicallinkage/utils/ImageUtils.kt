/*
 * Wraps Glide so screens can load remote images into an ImageView with one call, choosing the
 * lifecycle owner (Activity, Fragment or Context), the decode type, the crop or shape and the
 * placeholder and error drawables. Every loader builds the same chain: pick the owner, set the
 * type, apply a transformation, load the URL, attach placeholder and error, then target the view.
 * Default drawables live in private fields here and are read when each call's default arguments
 * are evaluated, so setDefaultPlaceholder and setDefaultError affect later calls only. getImageUrl
 * turns server-relative paths into full URLs, and the two getCache methods fetch synchronously.
 */
package com.pelvitec.threemedicallinkage.utils

import android.app.Activity
import com.pelvitec.lib.config.serverUrl
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.utils.ScreenUtil
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.transform.CropCircleWithBorderTransformation
import com.pelvitec.threemedicallinkage.utils.transform.RoundedCornersTransformation
import java.io.File

object ImageUtils {

    /**
     * Fallback drawables used as default arguments; only placeholderResId and errorResId can be
     * changed at runtime, while the avatar and large-image pairs stay fixed.
     */
    private var placeholderResId = R.mipmap.default_no_url // 默认占位图
    private var errorResId = R.mipmap.default_no_url // 加载失败
    private var placeholderAvater = R.mipmap.ic_user_default // 默认头像占位图
    private var errorAvater = R.mipmap.ic_user_default // 加载失败

    private var placeLargeResId = R.mipmap.default_no_url // 默认大图占位图
    private var errorLargeResId = R.mipmap.ic_hospital_bg // 加载失败

    fun loadImage(
        activity: Activity,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // Glide.with(activity) ties the request to the activity's lifecycle, so it is paused and
        // cleared with it; centerCrop fills the view and trims the overflow.
        Glide.with(activity)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadImage(
        fragment: Fragment,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // Bound to the fragment's own lifecycle rather than its host activity's.
        Glide.with(fragment)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadImage(
        context: Context,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // With a plain Context, Glide binds to the activity if the context is one, otherwise to
        // the application lifecycle, so the request is not cancelled when a screen closes.
        Glide.with(context)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadAvatarImage(
        context: Context,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderAvater,
        error: Int = errorAvater
    ) {
        // Same chain as loadImage, but the default user picture serves as both placeholder and
        // error drawable.
        Glide.with(context)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadGif(
        activity: Activity,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // asGif decodes only GIF data, so a URL that does not point to a GIF fails and shows the
        // error drawable.
        Glide.with(activity)
            .asGif()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadGif(
        fragment: Fragment,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        Glide.with(fragment)
            .asGif()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadLargeImage(
        activity: Context,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeLargeResId,
        error: Int = errorLargeResId
    ) {
        // Uses its own placeholder and error pair, so a failed load here shows a different
        // drawable from the generic loaders.
        Glide.with(activity)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadDoctorImage(
        activity: Context,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderAvater,
        error: Int = errorAvater
    ) {
        // No asDrawable or crop is set, so Glide loads a Drawable and, having no transformation of
        // its own, picks one from the ImageView's scaleType.
        Glide.with(activity)
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadCircleImage(
        activity: Activity,
        imageView: ImageView,
        imgUrl: String,
        borderSize: Int = 0,
        @ColorInt borderColor: Int = 0,
        placeholder: Int = placeholderAvater,
        error: Int = errorAvater
    ) {
        // Only the circle-with-border transformation is applied, with no separate crop; borderSize
        // 0 and borderColor 0 are passed through as they are.
        Glide.with(activity)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    /**
     * Unlike the Activity and Context overloads, this one defaults to the generic placeholder and
     * error drawables, not the avatar ones.
     */
    fun loadCircleImage(
        fragment: Fragment,
        imageView: ImageView,
        imgUrl: String,
        borderSize: Int = 0,
        @ColorInt borderColor: Int = 0,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        Glide.with(fragment)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadCircleImage(
        context: Context,
        imageView: ImageView,
        imgUrl: String,
        borderSize: Int = 0,
        @ColorInt borderColor: Int = 0,
        placeholder: Int = placeholderAvater,
        error: Int = errorAvater
    ) {
        Glide.with(context)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    /**
     * The default radius is recomputed on every call that omits it, from ScreenUtil.dip with the
     * application instance and 5.
     */
    fun loadRoundCornerImage(
        activity: Activity,
        imageView: ImageView,
        imgUrl: String,
        radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5),
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // transform() replaces any crop set earlier, so CenterCrop goes inside MultiTransformation
        // and runs first; the corners are then rounded on the cropped bitmap and sit at the view's
        // visible corners.
        Glide.with(activity)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadRoundCornerImage(
        fragment: Fragment,
        imageView: ImageView,
        imgUrl: String,
        radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5),
        placeholder: Int = placeholderResId,
        error: Int = errorResId,
    ) {
        Glide.with(fragment)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadRoundCornerImage(
        context: Context,
        imageView: ImageView,
        imgUrl: String,
        radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5),
        placeholder: Int = placeholderResId,
        error: Int = errorResId,
    ) {
        Glide.with(context)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadImageOrigin(
        context: Context,
        imageView: ImageView,
        imgUrl: String,
        placeholder: Int = placeholderResId,
        error: Int = errorResId
    ) {
        // No crop or transformation is requested, so scaling follows the ImageView's scaleType.
        Glide.with(context)
            .asDrawable()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun getCacheImage(context: Context, imageUrl: String): File {
        // Blocks the calling thread until the file is in Glide's disk cache and returns that file;
        // it must run off the main thread, and a failed download is thrown from get().
        return Glide.with(context)
            .downloadOnly()
            .load(imageUrl)
            .submit()
            .get()
    }

    fun getCacheDrawable(context: Context, imageUrl: String): Drawable {
        // Same blocking pattern, but decodes into a Drawable at the source size with no crop.
        return Glide.with(context)
            .asDrawable()
            .load(imageUrl)
            .submit()
            .get()
    }

    fun setDefaultPlaceholder(@DrawableRes resId: Int) {
        // Only loaders whose default placeholder is placeholderResId pick up the new value, and
        // only for calls made afterwards; the avatar and large-image loaders are unaffected.
        placeholderResId = resId
    }

    fun setDefaultError(@DrawableRes resId: Int) {
        errorResId = resId
    }

    // 相对路径拼接服务器地址，完整地址原样返回
    fun getImageUrl(url: String?): String {
        // TextUtils.isEmpty is true for both null and "", so a missing URL comes back as an empty
        // string.
        if (TextUtils.isEmpty(url) || url?.isEmpty() == true) {
            return ""
        } else if (!TextUtils.isEmpty(url)) {
            if (url?.contains("http://") == true || url?.contains("https://") == true) {
                return url
            } else if (url?.startsWith("/") == false) {
                // A path without a leading slash, e.g. upload/a.png, gets a slash inserted between
                // the base address and the path before serverUrl is applied.
                return serverUrl("http://203.0.113.10:5035/$url")
            } else {
                // A path such as /upload/a.png already has its slash and is appended directly,
                // giving the same URL shape as the branch above.
                return serverUrl("http://203.0.113.10:5035$url")
            }
        }
        return ""
    }
}
