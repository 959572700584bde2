/*
 * Implements the Projection interface for a MapView with Web Mercator pixel maths at the view's
 * current centre and zoom level. Screen pixels relate to world pixels through the world pixel of
 * the view's top-left corner. That corner is the centre's world pixel minus half the view's width
 * and height. Each method reads the position afresh, so results follow the latest pan and zoom.
 */
package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;

/** Converts between view pixels and degrees for the view's centre and zoom level (rotation not applied). */
class MapProjection implements Projection {
	/**
	 * The projection has no state of its own beyond this view.
	 */
	private final MapView mapView;

	MapProjection(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		// Before layout the view has no size, so no position can be derived and null is returned.
		if (this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
			return null;
		}
		GeoPoint center = this.mapView.getMapViewPosition().getCenter();
		float zoomLevel = this.mapView.getMapViewPosition().getZoomLevel();
		// Top-left world pixel plus the screen offset. For example, in a 1080-wide view, x = 540
		// lands on the centre's longitude.
		double pixelX = MercatorProjection.longitudeToPixelX(center.longitude, zoomLevel) - this.mapView.getWidth() / 2 + x;
		double pixelY = MercatorProjection.latitudeToPixelY(center.latitude, zoomLevel) - this.mapView.getHeight() / 2 + y;
		return new GeoPoint(MercatorProjection.pixelYToLatitude(pixelY, zoomLevel),
				MercatorProjection.pixelXToLongitude(pixelX, zoomLevel));
	}

	@Override
	public float metersToPixels(float meters, float latitude) {
		// Ground resolution is metres per pixel at this latitude and zoom, so dividing gives
		// pixels. The same distance spans more pixels farther from the equator.
		return (float) (meters / MercatorProjection.calculateGroundResolution(latitude,
				this.mapView.getMapViewPosition().getZoomLevel()));
	}

	@Override
	public Point toPixels(GeoPoint geoPoint, Point reuse) {
		// The zoom level is read twice (here and below). Both reads happen on the same call, so
		// they normally match.
		Point point = toPoint(geoPoint, reuse, this.mapView.getMapViewPosition().getZoomLevel());
		GeoPoint center = this.mapView.getMapViewPosition().getCenter();
		float zoomLevel = this.mapView.getMapViewPosition().getZoomLevel();
		// Subtracting the top-left world pixel turns world pixels into view pixels. Each term is
		// truncated to int separately, so results can differ by a pixel from fromPixels.
		point.x -= (int) MercatorProjection.longitudeToPixelX(center.longitude, zoomLevel) - this.mapView.getWidth() / 2;
		point.y -= (int) MercatorProjection.latitudeToPixelY(center.latitude, zoomLevel) - this.mapView.getHeight() / 2;
		return point;
	}

	@Override
	public Point toPoint(GeoPoint geoPoint, Point reuse, float zoomLevel) {
		// Passing a Point avoids an allocation. Its contents are overwritten and the same object
		// is returned.
		Point point = reuse == null ? new Point() : reuse;
		point.x = (int) MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel);
		point.y = (int) MercatorProjection.latitudeToPixelY(geoPoint.latitude, zoomLevel);
		return point;
	}

	@Override
	public double getLatitudeSpan() {
		// The spans are taken from the view position's bounding box, so they reflect what is
		// currently visible.
		com.fenrovia.engine.core.model.BoundingBox box = this.mapView.getMapViewPosition().getBoundingBox();
		return box.maxLatitude - box.minLatitude;
	}

	@Override
	public double getLongitudeSpan() {
		com.fenrovia.engine.core.model.BoundingBox box = this.mapView.getMapViewPosition().getBoundingBox();
		return box.maxLongitude - box.minLongitude;
	}
}
