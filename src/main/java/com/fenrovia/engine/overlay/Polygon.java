/*
 * Draws one or more closed chains as a single path, so outlines and holes share one fill and one
 * stroke. The even-odd rule makes an inner chain cut a hole: a ring inside a square is crossed
 * twice and left unfilled.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.Point;

import java.util.List;

/** Closed areas, filled and outlined. */
public class Polygon implements OverlayItem {
	private final List<PolygonalChain> polygonalChains;
	private final Paint paintFill;
	private final Paint paintStroke;

	public Polygon(List<PolygonalChain> polygonalChains, Paint paintFill, Paint paintStroke) {
		this.polygonalChains = polygonalChains;
		this.paintFill = paintFill;
		this.paintStroke = paintStroke;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (this.polygonalChains == null || (this.paintStroke == null && this.paintFill == null)) {
			return false;
		}
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		for (PolygonalChain chain : this.polygonalChains) {
			// Every chain is closed; chains with fewer than two points return null and are
			// skipped.
			Path p = chain.createPath(mapScale, topLeftPoint, true, pivotXMap, pivotYMap, mapRotation);
			if (p != null) {
				path.addPath(p);
			}
		}
		// If every chain was skipped the path is empty, and false reports that nothing was drawn.
		if (path.isEmpty()) {
			return false;
		}
		// Fill is drawn before stroke so the outline stays on top.
		if (this.paintFill != null) {
			canvas.drawPath(path, this.paintFill);
		}
		if (this.paintStroke != null) {
			canvas.drawPath(path, this.paintStroke);
		}
		return true;
	}
}
