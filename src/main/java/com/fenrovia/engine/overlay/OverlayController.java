package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import com.fenrovia.engine.MapView;
import com.fenrovia.engine.core.model.BoundingBox;

import java.util.List;

/**
 * Draws the map's static layers (the JPG floor image, the map overlays and the overlays) for the view's current position,
 * zoom level and rotation. It draws on the view's canvas at each draw, so scaling, moving and turning only ask for a redraw.
 */
public class OverlayController {
	private final MapView mapView;
	private float rotation;
	private boolean detached;

	public OverlayController(MapView mapView) {
		this.mapView = mapView;
	}

	public void draw(Canvas canvas) {
		if (this.detached || this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
			return;
		}
		BoundingBox boundingBox = this.mapView.getMapViewPosition().getBoundingBox();
		float zoomLevel = this.mapView.getMapViewPosition().getZoomLevel();
		int pivotX = this.mapView.getWidth() / 2;
		int pivotY = this.mapView.getHeight() / 2;
		Overlay jpg = this.mapView.getJPGOverlay();
		if (jpg != null) {
			jpg.draw(boundingBox, zoomLevel, canvas, 1.0f, pivotX, pivotY, this.rotation);
		}
		drawAll(this.mapView.getMapOverlays(), boundingBox, zoomLevel, canvas, pivotX, pivotY);
		drawAll(this.mapView.getOverlays(), boundingBox, zoomLevel, canvas, pivotX, pivotY);
	}

	private void drawAll(List<Overlay> overlays, BoundingBox boundingBox, float zoomLevel, Canvas canvas, int pivotX,
			int pivotY) {
		synchronized (overlays) {
			for (Overlay overlay : overlays) {
				overlay.draw(boundingBox, zoomLevel, canvas, 1.0f, pivotX, pivotY, this.rotation);
			}
		}
	}

	public void onSizeChanged() {
		redrawOverlays();
	}

	public void postRotate(float degrees) {
		this.rotation = degrees;
		redrawOverlays();
	}

	public void postScale(float scaleX, float scaleY, float pivotX, float pivotY) {
		redrawOverlays();
	}

	public void postTranslate(float dx, float dy) {
		redrawOverlays();
	}

	public void redrawOverlays() {
		this.mapView.postInvalidate();
	}

	public void start() {
		this.detached = false;
	}

	public void detach() {
		this.detached = true;
	}
}
