/*
 * Draws one straight line between two geographic points. draw projects both ends to Mercator
 * pixels relative to the top-left point and passes each through rotatePixel to scale and rotate it
 * about the map pivot. It then joins the integer results with the stored paint. The accessors
 * share the instance lock with draw, and setStartEnd swaps both ends in one locked step.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

public class SingleLine implements OverlayItem {

	private GeoPoint start;
	private GeoPoint end;
	private Paint paintStroke;

	public SingleLine(GeoPoint start, GeoPoint end, Paint paintStroke) {
		super();
		this.start = start;
		this.end = end;
		this.paintStroke = paintStroke;
	}

	/**
	 * Returns {x, y} as ints. The offset from the pivot is scaled by density, combined with the
	 * cosine and sine terms of mapRotation, and the pivot is added back before truncation. At
	 * rotation 0 only the scaling remains: density 2, pivot (100,100) and pixel (110,100) give
	 * (120,100).
	 */
	protected int[] rotatePixel(float longitudePixel, float latitudePixel, int pivotXMap, int pivotYMap,
			float mapRotation) {

		double latitudeYD = (latitudePixel - pivotYMap) * ScreenDensity.density;
		double longitudeXD = (longitudePixel - pivotXMap) * ScreenDensity.density;

		double xseg = Math.cos(mapRotation / 180.0 * Math.PI) * longitudeXD + Math.sin(-mapRotation / 180.0 * Math.PI)
				* latitudeYD;
		double yseg = latitudeYD * Math.cos(mapRotation / 180.0 * Math.PI) - longitudeXD
				* Math.sin(-mapRotation / 180.0 * Math.PI);
		int[] result = new int[2];
		result[0] = (int) (pivotXMap + xseg);
		result[1] = (int) (pivotYMap + yseg);
		return result;

	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		// A missing end or paint draws nothing and returns false.
		if (start == null || end == null || paintStroke == null) {
			return false;
		}
		double mapLatitude = start.latitude;
		float x1 = (float) (MercatorProjection.longitudeToPixelX(start.longitude, mapScale) - topLeftPoint.x);
		float y1 = (float) (MercatorProjection.latitudeToPixelY(mapLatitude, mapScale) - topLeftPoint.y);

		int[] startWithAngle = rotatePixel(x1, y1, pivotXMap, pivotYMap, mapRotation);
		double mapLatitude1 = end.latitude;
		float x2 = (float) (MercatorProjection.longitudeToPixelX(end.longitude, mapScale) - topLeftPoint.x);
		float y2 = (float) (MercatorProjection.latitudeToPixelY(mapLatitude1, mapScale) - topLeftPoint.y);
		int[] endWithAngle = rotatePixel(x2, y2, pivotXMap, pivotYMap, mapRotation);

		canvas.drawLine(startWithAngle[0], startWithAngle[1], endWithAngle[0], endWithAngle[1], paintStroke);

		return true;
	}

	public synchronized GeoPoint getEnd() {
		return end;
	}

	public synchronized Paint getPaintStroke() {
		return paintStroke;
	}

	public synchronized GeoPoint getStart() {
		return start;
	}

	public synchronized void setPaintStroke(Paint paintStroke) {
		this.paintStroke = paintStroke;
	}

	public synchronized void setStartEnd(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

}
