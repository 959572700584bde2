/*
 * Draws a filled and/or outlined circle whose radius is in metres. Each frame converts that radius
 * to pixels from the ground resolution at the centre's latitude and the current zoom. The centre
 * goes through PolygonalChain.toCanvas, so it follows the pivot and rotation. Setters and draw
 * share the object lock.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

/** A circle of a radius in metres around a point. */
public class Circle implements OverlayItem {
	private GeoPoint geoPoint;
	private float radius;
	private final Paint paintFill;
	private final Paint paintStroke;

	public Circle(GeoPoint geoPoint, float radius, Paint paintFill, Paint paintStroke) {
		this.geoPoint = geoPoint;
		this.radius = radius;
		this.paintFill = paintFill;
		this.paintStroke = paintStroke;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		// False tells the caller the item was skipped.
		if (this.geoPoint == null || this.radius <= 0 || (this.paintStroke == null && this.paintFill == null)) {
			return false;
		}
		float[] xy = PolygonalChain.toCanvas(this.geoPoint, mapScale, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
		// For example, 100 m at the equator at zoom 15 gives 100 / (40075016.686 / 8388608 ≈
		// 4.777) ≈ 20.9 pixels, before the density factor is applied.
		float r = (float) (this.radius / MercatorProjection.calculateGroundResolution(this.geoPoint.latitude, mapScale))
				* ScreenDensity.density;
		// Fill is drawn before stroke so the outline stays on top.
		if (this.paintFill != null) {
			canvas.drawCircle(xy[0], xy[1], r, this.paintFill);
		}
		if (this.paintStroke != null) {
			canvas.drawCircle(xy[0], xy[1], r, this.paintStroke);
		}
		return true;
	}

	public synchronized void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public synchronized void setRadius(float radius) {
		this.radius = radius;
	}
}
