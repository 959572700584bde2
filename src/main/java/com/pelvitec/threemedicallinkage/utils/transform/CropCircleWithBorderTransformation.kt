/*
 * Crops a bitmap to a circle and strokes a colored ring along its edge, for use as an image
 * transformation. The disk-cache key, equals and hashCode all depend on borderSize and
 * borderColor, so each border setting is treated as a different transformation.
 */
package com.pelvitec.threemedicallinkage.utils.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

class CropCircleWithBorderTransformation(
    val borderSize: Int = 0,
    val borderColor: Int = 0
) : BitmapTransformation() {

    private val id: String = "com.icarexm.pxjs.utils.transform.CropCircleWithBorderTransformation.1"

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Glide's circleCrop returns a square bitmap whose pixels outside the circle are
        // transparent.
        val transform = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        setCanvasBitmapDensity(toTransform,transform)
        val paint = Paint().apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderSize.toFloat()
            isAntiAlias = true
        }
        val canvas = Canvas(transform)
        // Example: for a 200x200 result with borderSize 10, the radius is 100 and the circle is
        // drawn at 95, so the 10px stroke spans 90 to 100.
        val radius = transform.width.coerceAtMost(transform.height) / 2f
        // Stroke is centered on the circle, so inset by half the border width
        canvas.drawCircle(transform.width / 2f, transform.height / 2f, radius - borderSize / 2f, paint)
        return transform
    }


    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key bytes combine id, size and color, so each border setting gets its own disk-cache
        // entry.
        messageDigest.update("$id$borderSize$borderColor".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        return if (other is CropCircleWithBorderTransformation) other.borderSize == borderSize && other.borderColor == borderColor else false
    }

    override fun hashCode(): Int {
        return Integer.valueOf(id.hashCode() + borderSize * 100 + borderColor + 10)
    }
}
