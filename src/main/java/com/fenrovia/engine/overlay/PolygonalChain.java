/*
 * Holds a synchronized copy of the given points and turns them into an Android path in canvas
 * pixels. The static toCanvas is the placement step every overlay item here uses. It projects to
 * map pixels, subtracts the canvas corner and the pivot, applies the density factor, rotates
 * around the pivot, then adds the pivot back.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Path;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A list of points, drawn as a line or the outline of a polygon. */
public class PolygonalChain {
	private final List<GeoPoint> geoPoints;

	/**
	 * Copying means later changes to the caller's collection do not reach the chain; null gives an
	 * empty list.
	 */
	public PolygonalChain(Collection<GeoPoint> geoPoints) {
		this.geoPoints = geoPoints == null ? Collections.synchronizedList(new ArrayList<GeoPoint>())
				: Collections.synchronizedList(new ArrayList<GeoPoint>(geoPoints));
	}

	/**
	 * Returns the live list: edits change the next path, and iterating it requires holding its
	 * lock.
	 */
	public List<GeoPoint> getGeoPoints() {
		return this.geoPoints;
	}

	/** The path in canvas pixels, rotated by mapRotation degrees around the pivot; null for fewer than 2 points. */
	public Path createPath(float mapScale, Point topLeftPoint, boolean closeAutomatically, int pivotXMap, int pivotYMap,
			float mapRotation) {
		// Holding the list lock keeps size and get consistent while other threads edit the list.
		synchronized (this.geoPoints) {
			if (this.geoPoints.size() < 2) {
				return null;
			}
			Path path = new Path();
			for (int i = 0; i < this.geoPoints.size(); i++) {
				float[] xy = toCanvas(this.geoPoints.get(i), mapScale, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
				if (i == 0) {
					path.moveTo(xy[0], xy[1]);
				} else {
					path.lineTo(xy[0], xy[1]);
				}
			}
			if (closeAutomatically) {
				path.close();
			}
			return path;
		}
	}

	static float[] toCanvas(GeoPoint geoPoint, float mapScale, Point topLeftPoint, int pivotXMap, int pivotYMap,
			float mapRotation) {
		// Subtracting the pivot turns x and y into offsets from the pivot, so the rotation below
		// turns around it.
		double x = (MercatorProjection.longitudeToPixelX(geoPoint.longitude, mapScale) - topLeftPoint.x - pivotXMap)
				* ScreenDensity.density;
		double y = (MercatorProjection.latitudeToPixelY(geoPoint.latitude, mapScale) - topLeftPoint.y - pivotYMap)
				* ScreenDensity.density;
		// The negated angle makes a positive mapRotation turn points clockwise on screen. At 90
		// degrees, offset (10, 0) becomes (pivotX, pivotY + 10), so a point right of the pivot
		// moves below it.
		double a = -mapRotation / 180.0 * Math.PI;
		return new float[] { (float) (pivotXMap + Math.cos(a) * x + Math.sin(a) * y),
				(float) (pivotYMap + Math.cos(a) * y - Math.sin(a) * x) };
	}
}
