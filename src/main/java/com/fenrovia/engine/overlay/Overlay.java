package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.BoundingBox;

/** A layer of the map that draws itself for the visible box, zoom level and rotation. */
public interface Overlay {
	void draw(BoundingBox boundingBox, float zoomLevel, Canvas canvas, float scaleFactor, int pivotXMap, int pivotYMap,
			float mapRotation);
}
