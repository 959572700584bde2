/*
 * Banner image loader that passes each String path, with the context and view, to
 * ImageUtils.loadImage; null arguments throw.
 */
package com.pelvitec.threemedicallinkage.utils.imageloader

import android.content.Context
import android.widget.ImageView

import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.youth.banner.loader.ImageLoader

class ProductImageLoader :ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        ImageUtils.loadImage(context!!, imageView!!, path as String)
    }


}
