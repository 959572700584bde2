/*
 * Draws a drawable at a point, using the drawable's own bounds as an offset from the point's
 * canvas position; boundCenter or boundCenterBottom prepare those bounds. Each draw records the
 * placed rectangle relative to the pivot, so isInMarker can hit-test taps against the last drawn
 * spot. Afterwards, draw restores the drawable's original bounds.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;

/** A drawable at a point; its bounds say where it sits relative to the point. */
public class Marker implements OverlayItem {
	private GeoPoint geoPoint;
	private Drawable drawable;
	private int transparency = 0xff;
	private final Rect drawn = new Rect();	// last drawn bounds, relative to the pivot

	public Marker(GeoPoint geoPoint, Drawable drawable) {
		this.geoPoint = geoPoint;
		this.drawable = drawable;
	}

	/**
	 * A 32x20 drawable gets bounds (-16, -10, 16, 10), which centres it on the point.
	 */
	public static Drawable boundCenter(Drawable drawable) {
		int w = drawable.getIntrinsicWidth() / 2;
		int h = drawable.getIntrinsicHeight() / 2;
		drawable.setBounds(-w, -h, w, h);
		return drawable;
	}

	/**
	 * Putting the bottom edge at 0 places the point at the drawable's bottom centre.
	 */
	public static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth() / 2;
		drawable.setBounds(-w, -drawable.getIntrinsicHeight(), w, 0);
		return drawable;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (this.geoPoint == null || this.drawable == null) {
			return false;
		}
		float[] xy = PolygonalChain.toCanvas(this.geoPoint, mapScale, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
		// Saved so the offset bounds can be restored after setBounds below overwrites them;
		// without this, the next draw would add the position twice.
		Rect bounds = this.drawable.copyBounds();
		// The cast truncates toward zero, so positions are whole pixels.
		int left = (int) xy[0] + bounds.left;
		int top = (int) xy[1] + bounds.top;
		int right = (int) xy[0] + bounds.right;
		int bottom = (int) xy[1] + bounds.bottom;
		// Recorded before the visibility test, so an off-screen marker still updates its hit area.
		this.drawn.set(left - pivotXMap, top - pivotYMap, right - pivotXMap, bottom - pivotYMap);
		// Skips drawing only when the drawable is wholly outside the canvas; partial overlap still
		// draws.
		if (right < 0 || left > canvas.getWidth() || bottom < 0 || top > canvas.getHeight()) {
			return false;
		}
		this.drawable.setBounds(left, top, right, bottom);
		this.drawable.setAlpha(this.transparency);
		this.drawable.draw(canvas);
		this.drawable.setBounds(bounds);
		return true;
	}

	/** Whether the point (relative to the view centre) lies on the marker as last drawn. */
	public synchronized boolean isInMarker(int x, int y) {
		return this.drawn.contains(x, y);
	}

	public synchronized void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public synchronized void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	/**
	 * Passed to setAlpha, so 0 is invisible and 0xff is opaque.
	 */
	public synchronized void setTransparency(int transparency) {
		this.transparency = transparency;
	}
}
