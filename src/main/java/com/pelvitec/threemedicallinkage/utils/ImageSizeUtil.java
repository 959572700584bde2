/*
 * Works out a width and height for an ImageView by trying, in order, its measured size, the size
 * in its layout parameters, its max size, and finally the screen size in pixels, and returns them
 * in an ImageSize holder.
 */
package com.pelvitec.threemedicallinkage.utils;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSizeUtil {

    public static ImageSize getImageViewSize(ImageView imageView) {

        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        //获取imageview的布局参数
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        //获取imageview的实际宽度
        int width = imageView.getWidth();
        // Width is 0 before layout; lp.width can also be negative for MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2), and the next check treats that as unset.
        if (width <= 0 && lp != null) {
            //获取imageview在layout中声明的宽度
            width = lp.width;
        }
        if (width <= 0) {
            //检查最大值
            width = imageView.getMaxWidth();
        }
        if (width <= 0) {
            //设置为屏幕的宽度
            width = displayMetrics.widthPixels;
        }
        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * 用来存储图片的宽度和高度的值
     */
    public static class ImageSize {
        public int width;
        public int height;
    }

}
