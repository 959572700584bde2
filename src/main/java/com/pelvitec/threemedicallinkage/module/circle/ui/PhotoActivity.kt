/*
 * Shows a pager of images that opens at a given index, with the title bar reading "current/total".
 * start puts the image list under "common_info" and the index under "common_sum", then launches
 * the activity through the singleTop helper. initUI reads both values, installs PhotoPagerAdapter
 * and jumps to the index. initData adds a listener that rewrites the title whenever a page is
 * selected. Pager positions count from 0, while the title counts from 1.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.PhotoPagerAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

class PhotoActivity : ViewModelActivity<BaseViewModel>() {

    /**
     * The 0-based index of the image shown first.
     */
    private var position = 0
    private var imgList: ArrayList<String>? = arrayListOf()

    companion object {
        fun start(context: Context, imgList: ArrayList<String>, position: Int) {
            val bundle = Bundle()
            bundle.putStringArrayList("common_info", imgList)

            val intent = Intent(context, PhotoActivity::class.java).putExtra("common_sum", position).putExtras(bundle)
            context.startActivity(intent.singleTop())
        }
    }

    override fun setViewModel(): BaseViewModel {
        val viewModelProvider = ViewModelProvider.AndroidViewModelFactory(this.application)
        return ViewModelProvider(this, viewModelProvider).get(BaseViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.activity_photo

    /**
     * The cast of the serialized extra back to ArrayList<String> is unchecked, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initUI() {
        imgList = intent.getSerializableExtra("common_info") as ArrayList<String>?
        position = intent.getIntExtra("common_sum", 0)
        // For example, position 2 with 5 images shows "3/5".
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent("${position+1}/${imgList?.size}")

        findViewById<ViewPager>(R.id.info_photo_vp).adapter = PhotoPagerAdapter(this, imgList)
        // false jumps straight to the page without a scroll animation.
        findViewById<ViewPager>(R.id.info_photo_vp).setCurrentItem(position, false)

    }


    override fun initData() {
        /**
         * 监听ViewPager滑动,滑动后的Item改变标题栏
         */
        findViewById<ViewPager>(R.id.info_photo_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The callback's position parameter shadows the field, which keeps holding the
                // starting index.
                findViewById<TitleBar>(R.id.titleBar).setTitleTextContent("${position+1}/${imgList?.size}")
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

}
