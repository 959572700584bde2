/*
 * Wraps an Android zoom-control widget that the constructor adds to the map view, hidden until
 * setShowZoomControls(true). Its buttons ask the map position to zoom in or out. onZoomLevelChange
 * enables each button only while the level lies strictly inside the stored bounds. The bounds only
 * gate the buttons; nothing here clamps the zoom level itself. The view must call measureControls
 * before layoutControls, which uses the measured size to place the widget in the bottom-right
 * corner.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The zoom level bounds of a MapView and its +/- buttons (bottom right, hidden unless shown). */
public class ZoomControls {
	private static final float DEFAULT_ZOOM_LEVEL_MAX = 22;
	private static final int MARGIN = 5;

	private final android.widget.ZoomControls zoomControls;
	private final MapView mapView;
	private float zoomLevelMin = 0;
	private float zoomLevelMax = DEFAULT_ZOOM_LEVEL_MAX;

	ZoomControls(Context context, final MapView mapView) {
		this.mapView = mapView;
		this.zoomControls = new android.widget.ZoomControls(context);
		this.zoomControls.setVisibility(View.GONE);
		this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.getMapViewPosition().zoomIn();
			}
		});
		this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.getMapViewPosition().zoomOut();
			}
		});
		mapView.addView(this.zoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public float getZoomLevelMax() {
		return this.zoomLevelMax;
	}

	public float getZoomLevelMin() {
		return this.zoomLevelMin;
	}

	public void setZoomLevelMax(float zoomLevelMax) {
		this.zoomLevelMax = zoomLevelMax;
	}

	public void setZoomLevelMin(float zoomLevelMin) {
		this.zoomLevelMin = zoomLevelMin;
	}

	public void setShowZoomControls(boolean show) {
		this.zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reaching a bound exactly disables that button: with max 22, level 21.5 keeps zoom in enabled
	 * and 22 disables it. Changing a bound has no effect on the buttons until the next call here.
	 */
	void onZoomLevelChange(float zoomLevel) {
		this.zoomControls.setIsZoomInEnabled(zoomLevel < this.zoomLevelMax);
		this.zoomControls.setIsZoomOutEnabled(zoomLevel > this.zoomLevelMin);
	}

	int getControlsWidth() {
		return this.zoomControls.getMeasuredWidth();
	}

	int getControlsHeight() {
		return this.zoomControls.getMeasuredHeight();
	}

	/**
	 * Must run before layoutControls or getControlsWidth/Height, because those read the measured
	 * size.
	 */
	void measureControls(int widthMeasureSpec, int heightMeasureSpec) {
		this.zoomControls.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Coordinates are relative to this view, so right - left is its width. For example, a 400x300
	 * view and a 100x40 widget put the widget's top-left at (295, 255) with MARGIN 5. The changed
	 * flag is not used.
	 */
	void layoutControls(boolean changed, int left, int top, int right, int bottom) {
		int width = this.zoomControls.getMeasuredWidth();
		int height = this.zoomControls.getMeasuredHeight();
		int x = right - left - width - MARGIN;
		int y = bottom - top - height - MARGIN;
		this.zoomControls.layout(x, y, x + width, y + height);
	}
}
