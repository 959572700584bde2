package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.Point;

/** One drawable item of an overlay; topLeftPoint is the pixel of the canvas' top-left corner. */
public interface OverlayItem {
	boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint, int pivotXMap,
			int pivotYMap, float mapRotation);
}
