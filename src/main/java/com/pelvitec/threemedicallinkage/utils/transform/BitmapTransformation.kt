/*
 * Base for the Glide bitmap transformations in this package. The Glide-facing transform checks the
 * requested sizes, turns SIZE_ORIGINAL into the source's own size, and fetches Glide's bitmap
 * pool. It then calls the subclass's transform with the application context. When the subclass
 * returns the same bitmap, the incoming resource is reused; a new bitmap is wrapped in a pooled
 * BitmapResource.
 */
package com.pelvitec.threemedicallinkage.utils.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.request.target.Target

/**
 * Glide 位图变换基类（transform 带 Context，供本包的变换使用）
 */
abstract class BitmapTransformation : Transformation<Bitmap> {

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        // Each size must be positive or SIZE_ORIGINAL; anything else throws
        // IllegalArgumentException.
        require(outWidth > 0 || outWidth == Target.SIZE_ORIGINAL) { "Cannot apply transformation on width: $outWidth" }
        require(outHeight > 0 || outHeight == Target.SIZE_ORIGINAL) { "Cannot apply transformation on height: $outHeight" }
        val bitmapPool = Glide.get(context).bitmapPool
        val toTransform = resource.get()
        // SIZE_ORIGINAL stands for the source size: a 640-pixel-wide source with a SIZE_ORIGINAL
        // width gives a targetWidth of 640.
        val targetWidth = if (outWidth == Target.SIZE_ORIGINAL) toTransform.width else outWidth
        val targetHeight = if (outHeight == Target.SIZE_ORIGINAL) toTransform.height else outHeight
        val transformed = transform(context.applicationContext, bitmapPool, toTransform, targetWidth, targetHeight)
        return if (toTransform == transformed) resource else BitmapResource.obtain(transformed, bitmapPool)!!
    }

    /**
     * Subclasses call this so that a pooled output bitmap carries the source's density.
     */
    fun setCanvasBitmapDensity(toTransform: Bitmap, canvasBitmap: Bitmap) {
        canvasBitmap.density = toTransform.density
    }

    protected abstract fun transform(
        context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int
    ): Bitmap
}
