// A small stand-in for XMarqueeView (com.stx.xmarqueeview), written from its callers: a ViewFlipper showing one adapter item at a time.
package com.stx.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

public class XMarqueeView extends ViewFlipper {
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 1000;
    private XMarqueeViewAdapter<?> adapter;

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The interval and animations are fixed here, and the attribute set is passed on unread,
        // whereas the library reads settings such as the flip interval from XML attributes.
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setAdapter(XMarqueeViewAdapter<?> adapter) {
        this.adapter = adapter;
        refresh();
    }

    void refresh() {
        stopFlipping();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            FrameLayout parent = new FrameLayout(getContext());
            View view = adapter.onCreateView(this);
            parent.addView(view);
            adapter.onBindView(parent, view, position);
            addView(parent);
        }
        if (count > 1) startFlipping();
    }
}
