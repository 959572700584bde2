/*
 * Draws a list of overlay items in order and keeps text labels from overlapping. Each frame it
 * computes one shared top-left pixel origin and clears the list of labels drawn so far. It hands
 * that list to every TextOverlay before drawing it, so each label can test itself against earlier
 * ones, and appends the labels that report they were drawn. Earlier items in the list therefore
 * win overlaps.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextListOverlay implements Overlay
{
	private final List<OverlayItem> items;
    private List<TextOverlay> drawnOverlays;

	public TextListOverlay()
	{
		drawnOverlays = Collections.synchronizedList(new ArrayList<TextOverlay>());
		this.items = Collections.synchronizedList(new ArrayList<OverlayItem>());
	}

	
	@Override
	public synchronized void draw(BoundingBox boundingBox, float mapScale, Canvas canvas, float scaleFactor, int pivotXMap, int pivotYMap, float mapRotation)
	{
		double canvasPixelLeft = MercatorProjection.longitudeToPixelX(boundingBox.minLongitude, mapScale);
		double canvasPixelTop = MercatorProjection.latitudeToPixelY(boundingBox.maxLatitude, mapScale);
		// Widens the origin for a scaled canvas. With scaleFactor 2 and width 1000, the left edge
		// moves 250 pixels further left; scaleFactor 1 leaves it unchanged.
		double canvasPixelsLeft = canvasPixelLeft - (((scaleFactor - 1) * 0.5 * canvas.getWidth()) / scaleFactor);
		double canvasPixelsTop = canvasPixelTop - (((scaleFactor - 1) * 0.5 * canvas.getHeight()) / scaleFactor);
		Point topLeftPoint = new Point(canvasPixelsLeft , canvasPixelsTop );
		drawnOverlays.clear();
		// A synchronized list locks on itself, so holding it during iteration keeps other threads
		// from changing the items.
		synchronized(this.items) {
		int size = this.items.size();
		for (int i = 0; i < size; ++i) {
			
			 
			OverlayItem overlay = this.items.get(i);
			  if(overlay instanceof TextOverlay){
				  TextOverlay textOverlay=(TextOverlay)overlay;
				  textOverlay.textOverlayList=drawnOverlays;
				  overlay.draw(boundingBox, mapScale, canvas, topLeftPoint,pivotXMap,pivotYMap,mapRotation);
				  if(textOverlay.isDrawed()){
					  drawnOverlays.add(textOverlay);
				  }
			  }else{
				  overlay.draw(boundingBox, mapScale, canvas, topLeftPoint,pivotXMap,pivotYMap,mapRotation);
			  }
			  
		}
		}
	}


	/**
	 * Returns the live list. The lock covers only the return, so callers that iterate the list
	 * should hold its lock themselves.
	 */
	public List<OverlayItem> getOverlayItems(){
		synchronized (this.items) {
			return this.items;
		}
	}
	
}
