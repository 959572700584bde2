/*
 * Lets the banner widget load each image by casting the path to String and handing it to
 * ImageUtils.loadImage.
 */
package com.pelvitec.threemedicallinkage.utils.imageloader

import android.content.Context
import android.widget.ImageView

import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.youth.banner.loader.ImageLoader

class HomeBannerImageLoader : ImageLoader(){
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // A null or non-String path throws here.
        val url = path as String
        ImageUtils.loadImage(context!!, imageView!!, url)
    }
}
