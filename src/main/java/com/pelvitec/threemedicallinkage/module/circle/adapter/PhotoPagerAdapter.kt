/*
 * Shows a list of image paths in a ViewPager, one zoomable PhotoView per page. instantiateItem
 * builds each page, adds it to the container and returns the view itself as its key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view again.
 */
package com.pelvitec.threemedicallinkage.module.circle.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class PhotoPagerAdapter(
    private val context: Context,
    private val data: MutableList<String>? = mutableListOf()
) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list makes this throw NullPointerException rather than report zero pages.
        return data?.size ?: throw NullPointerException()
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val photoView = PhotoView(context)
        ImageUtils.loadLargeImage(context, photoView, data?.get(position) ?: throw NullPointerException())
        container.addView(photoView)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
