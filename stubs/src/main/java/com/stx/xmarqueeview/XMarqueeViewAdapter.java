// A small stand-in for XMarqueeView (com.stx.xmarqueeview), written from its callers: creates and binds the marquee items.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.List;

public abstract class XMarqueeViewAdapter<T> {
    protected List<T> mDatas;
    private XMarqueeView marqueeView;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    public void setData(List<T> datas) {
        this.mDatas = datas;
        notifyDataChanged();
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View parent, View view, int position);

    public void notifyDataChanged() {
        if (marqueeView != null) marqueeView.refresh();
    }

    void attach(XMarqueeView marqueeView) {
        this.marqueeView = marqueeView;
    }
}
