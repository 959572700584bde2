/*
 * Draws an optional bitmap centred on the point from getBMPCenter, which returns (0, 0) degrees.
 * The bitmap is scaled so one bitmap pixel covers one map pixel at zoom 15, and it turns with the
 * map. loadJPGMap swaps the image and, if the public mMapView field is set, asks that view to
 * redraw; clear drops the image without asking.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fenrovia.engine.MapView;
import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

/** A floor image (JPG map) laid on the map: one image pixel per map pixel at BASE_ZOOM, centred on getBMPCenter(). */
public class MapJPGOverlay implements OverlayItem {
	private static final float BASE_ZOOM = 15;
	public MapView mMapView;
	private Bitmap bitmap;

	public MapJPGOverlay(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public synchronized boolean isLoadMap() {
		return this.bitmap != null;
	}

	/**
	 * No redraw is requested here, so the old image stays on screen until the view next draws.
	 */
	public synchronized void clear() {
		this.bitmap = null;
	}

	public synchronized void loadJPGMap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// If no view is set, the new image appears only when something else triggers a draw.
		if (this.mMapView != null) {
			this.mMapView.redraw();
		}
	}

	public GeoPoint getBMPCenter() {
		return new GeoPoint(0, 0);
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (this.bitmap == null) {
			return false;
		}
		float[] xy = PolygonalChain.toCanvas(getBMPCenter(), mapScale, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
		// The ratio of map sizes is 2^(zoom - 15), so zoom 16 doubles the image and zoom 14 halves
		// it; the density factor then multiplies the result.
		float scale = (float) (MercatorProjection.getMapSize(mapScale) / (double) MercatorProjection.getMapSize(BASE_ZOOM))
				* ScreenDensity.density;
		Matrix matrix = new Matrix();
		// Order matters: move the image centre to the origin, scale and rotate around it, then
		// move it to the canvas point. Any other order would scale or rotate around the image
		// corner.
		matrix.setTranslate(-this.bitmap.getWidth() / 2f, -this.bitmap.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postRotate(mapRotation);
		matrix.postTranslate(xy[0], xy[1]);
		canvas.drawBitmap(this.bitmap, matrix, null);
		return true;
	}
}
