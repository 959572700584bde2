/*
 * Draws an open line on a map canvas. draw asks the stored PolygonalChain for a Path at the
 * current scale, top-left point, pivot and rotation, then strokes that path with the stored Paint.
 * It returns false and draws nothing when the chain or the paint is null, or when no path comes
 * back.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.Point;

/** An open line. */
public class Polyline implements OverlayItem {
	private final PolygonalChain polygonalChain;
	private final Paint paintStroke;

	public Polyline(PolygonalChain polygonalChain, Paint paintStroke) {
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (this.polygonalChain == null || this.paintStroke == null) {
			return false;
		}
		Path path = this.polygonalChain.createPath(mapScale, topLeftPoint, false, pivotXMap, pivotYMap, mapRotation);
		if (path == null) {
			return false;
		}
		canvas.drawPath(path, this.paintStroke);
		return true;
	}
}
