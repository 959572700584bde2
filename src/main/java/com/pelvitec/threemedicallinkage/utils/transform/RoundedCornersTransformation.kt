/*
 * Draws the source bitmap through a shader into a pooled ARGB_8888 bitmap of the same size,
 * filling only a rounded rectangle inset by margin. The id, radius and margin make up the disk
 * cache key, and equals and hashCode compare the same radius and margin. So Glide treats two
 * instances with equal values as one transformation.
 */
package com.pelvitec.threemedicallinkage.utils.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * 圆角变换：radius 圆角半径，margin 四周留白（像素）
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val margin: Int
) : BitmapTransformation() {

    private val id: String = "com.pelvitec.threemedicallinkage.utils.transform.RoundedCornersTransformation.1"

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Alpha is switched on so the corners cut away by the rounded rectangle can show as
        // transparent.
        bitmap.setHasAlpha(true)
        setCanvasBitmapDensity(toTransform, bitmap)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // Inset by margin on every side: a 200×100 source with margin 10 gives the rectangle (10,
        // 10, 190, 90).
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and margin are part of the key, so images cached with other values are not
        // reused.
        messageDigest.update("$id$radius$margin".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundedCornersTransformation && other.radius == radius && other.margin == margin
    }

    override fun hashCode(): Int {
        // Equal radius and margin give equal hashes, matching equals: radius 8 with margin 2 adds
        // 80200 to the id's hash.
        return id.hashCode() + radius * 10000 + margin * 100
    }
}
