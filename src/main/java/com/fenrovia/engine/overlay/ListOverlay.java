/*
 * An overlay holding a synchronized list of items. Each draw computes the map pixel of the canvas'
 * top-left corner from the visible box and passes it to every item in list order, so later items
 * paint over earlier ones. The items' return values are ignored. getOverlayItems hands out the
 * live list for callers to edit.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOverlay implements Overlay {
	private final List<OverlayItem> items = Collections.synchronizedList(new ArrayList<OverlayItem>());

	@Override
	public void draw(BoundingBox boundingBox, float mapScale, Canvas canvas, float scaleFactor, int pivotXMap,
			int pivotYMap, float mapRotation) {
		double canvasPixelLeft = MercatorProjection.longitudeToPixelX(boundingBox.minLongitude, mapScale);
		double canvasPixelTop = MercatorProjection.latitudeToPixelY(boundingBox.maxLatitude, mapScale);
		// With scaleFactor 1 the corner is the box's own top-left pixel. With scaleFactor 2 on an
		// 800-wide canvas, x shifts left by (1 * 0.5 * 800) / 2 = 200.
		Point topLeftPoint = new Point(canvasPixelLeft - (((scaleFactor - 1) * 0.5 * canvas.getWidth()) / scaleFactor),
				canvasPixelTop - (((scaleFactor - 1) * 0.5 * canvas.getHeight()) / scaleFactor));
		// synchronizedList requires holding its lock while iterating, so that edits from other
		// threads cannot interleave with the loop.
		synchronized (this.items) {
			for (OverlayItem item : this.items) {
				item.draw(boundingBox, mapScale, canvas, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
			}
		}
	}

	public List<OverlayItem> getOverlayItems() {
		return this.items;
	}
}
