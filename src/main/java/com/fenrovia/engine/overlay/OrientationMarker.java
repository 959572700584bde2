/*
 * Draws a bitmap centred on a point and rotated by its own heading plus the map rotation, so the
 * heading stays relative to the map as the map turns. Position comes from PolygonalChain.toCanvas,
 * but the bitmap is not scaled with zoom.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;

/** A bitmap centred on a point, turned by a heading in degrees (relative to the map). */
public class OrientationMarker implements OverlayItem {
	private GeoPoint geoPoint;
	private Bitmap bitmap;
	private float rotation;

	public OrientationMarker(GeoPoint geoPoint, Bitmap bitmap) {
		this.geoPoint = geoPoint;
		this.bitmap = bitmap;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (this.geoPoint == null || this.bitmap == null) {
			return false;
		}
		float[] xy = PolygonalChain.toCanvas(this.geoPoint, mapScale, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
		// Moves the centre to the origin, rotates around it, then moves it to the point. For
		// example, heading 90 with map rotation 30 turns the bitmap 120 degrees clockwise on
		// screen.
		Matrix matrix = new Matrix();
		matrix.setTranslate(-this.bitmap.getWidth() / 2f, -this.bitmap.getHeight() / 2f);
		matrix.postRotate(this.rotation + mapRotation);
		matrix.postTranslate(xy[0], xy[1]);
		canvas.drawBitmap(this.bitmap, matrix, null);
		return true;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public synchronized void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	/**
	 * Degrees, used as given, so 370 acts as 10.
	 */
	public synchronized void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
