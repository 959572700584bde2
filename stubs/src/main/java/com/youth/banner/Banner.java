// A small stand-in for Banner 1.x (com.youth.banner), written from its callers: one ImageView per image in a ViewFlipper.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int DELAY_TIME = 2000;
    private final ViewFlipper flipper;
    private ImageLoader imageLoader;
    private final List<Object> imageUrls = new ArrayList<>();

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipper = new ViewFlipper(context);
        flipper.setFlipInterval(DELAY_TIME);
        addView(flipper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) this.imageUrls.addAll(imageUrls);
        return this;
    }

    /**
     * Unlike Banner 1.x, whose ViewPager shows indicator dots and takes swipes, this stub only
     * flips the views every 2000 ms, and only when there are two or more images.
     */
    public Banner start() {
        flipper.stopFlipping();
        flipper.removeAllViews();
        for (Object url : imageUrls) {
            ImageView imageView = imageLoader.createImageView(getContext());
            flipper.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), url, imageView);
        }
        if (imageUrls.size() > 1) flipper.startFlipping();
        return this;
    }
}
