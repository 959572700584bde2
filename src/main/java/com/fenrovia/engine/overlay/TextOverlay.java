/*
 * Draws a multi-line text label anchored at a geographic point, and hides it when it would overlap
 * a label already placed. The text is split on " - " into lines and measured once, until setText
 * asks for a new measurement. Each draw projects the point, places the measured box around it and
 * skips it if off-canvas. It then checks for overlap against textOverlayList and draws every line
 * with the stroke paint and then the fill paint. TextListOverlay sets textOverlayList and reads
 * isDrawed after each draw.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.List;

public class TextOverlay implements OverlayItem {

	private String[] lines;
	private Rect bounds;
	private Rect textBounds;
	private Paint paintFill;
	private Paint paintStroke;
	private float radius;
	private GeoPoint geoPoint;
	private String text;
	/**
	 * Labels already drawn this frame, shared by TextListOverlay; when it is null, no overlap test
	 * runs.
	 */
	public List<TextOverlay> textOverlayList=null;
	/**
	 * draw sets this true once the box is on canvas and back to false if the box overlaps an
	 * earlier label.
	 */
	private boolean drawed = false;
	private boolean needsMeasure = true;
	private double padding = 5;
	public TextOverlay(GeoPoint geoPoint, String text, Paint paintFill, Paint paintStroke) {
		super();

		this.textBounds = new Rect();
		this.bounds = new Rect();
		this.geoPoint = geoPoint;
		this.text = text;
		this.paintFill = paintFill;
		this.paintStroke = paintStroke;
	}

	private static double metersToPixels(double latitude, float meters, float mapScale) {
		return meters / MercatorProjection.calculateGroundResolution(latitude, mapScale);
	}

	private static void checkRadius(float radius) {
		if (radius < 0) {
			throw new IllegalArgumentException("radius must not be negative: " + radius);
		}
	}

	private static boolean isOnCanvas(Canvas canvas, float left, float top, float right, float bottom) {
		return right >= 0 && left <= canvas.getWidth() && bottom >= 0 && top <= canvas.getHeight();
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		// A label needs a position and at least one paint.
		if (this.geoPoint == null || (this.paintStroke == null && this.paintFill == null)) {
			return false;
		}

		double mapLatitude = this.geoPoint.latitude;
		float longitudeX = (float) (MercatorProjection.longitudeToPixelX(this.geoPoint.longitude, mapScale) - topLeftPoint.x);
		float latitudeY = (float) (MercatorProjection.latitudeToPixelY(mapLatitude, mapScale) - topLeftPoint.y);
		double latitudeYD = (latitudeY - pivotYMap) * ScreenDensity.density;
		double longitudeXD = (longitudeX - pivotXMap) * ScreenDensity.density;

		// The same pivot rotation by -mapRotation as the arrow overlay; the results are truncated
		// to whole pixels.
		double xseg = Math.cos(-mapRotation / 180.0 * Math.PI) * longitudeXD + Math.sin(-mapRotation / 180.0 * Math.PI)
				* latitudeYD;
		double yseg = latitudeYD * Math.cos(-mapRotation / 180.0 * Math.PI) - longitudeXD
				* Math.sin(-mapRotation / 180.0 * Math.PI);

		longitudeX = (int) (pivotXMap + xseg);
		latitudeY = (int) (pivotYMap + yseg);

		if (this.needsMeasure) {
			// Measured once per text. The longest line by character count sets the box size,
			// measured with the stroke paint if present and otherwise with the fill paint.
			this.lines=this.text.split(" - ");
			String maxString="";
			for(int i=0;i<this.lines.length;i++){
				if(lines[i].length()>maxString.length()){
					maxString=lines[i];
				}
			}
            if (this.paintStroke != null) {
				this.paintStroke.getTextBounds(maxString, 0, maxString.length(), this.textBounds);
            } else if (this.paintFill != null) {
				this.paintFill.getTextBounds(maxString, 0, maxString.length(), this.textBounds);
            }
			// getTextBounds overwrites textBounds, so this growth does not pile up across
			// remeasures. For example, height 20, padding 5 and 3 lines grow each side by
			// (20+2.5)×3/2 = 33.75, truncated by the int compound assignment; the right side gains
			// 20.
			int mHeight=this.textBounds.height();
			this.textBounds.bottom+=((mHeight+padding/2)*this.lines.length/2);
			this.textBounds.top-= ((mHeight+padding/2)*this.lines.length/2);
			this.textBounds.right += 20;



			this.needsMeasure = false;
		}

		// A fresh copy on each draw keeps textBounds at its measured origin. The copy is centred
		// horizontally on the point and shifted down by half its height.
		this.bounds = new Rect(this.textBounds);
		this.bounds.offset((int) longitudeX - this.textBounds.width() / 2, (int) latitudeY + this.textBounds.height() / 2);

		if (!isOnCanvas(canvas, this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom)) {
			return false;
		}
		
		drawed = true;
		// skip the label if it overlaps one already drawn
		if(this.textOverlayList!=null){
			for(TextOverlay overlay : this.textOverlayList){
				// Rect.intersect overwrites the rect it is called on, so it runs on a copy to keep
				// this.bounds intact for later labels.
				Rect boundsInside =new Rect(this.bounds);
				if(boundsInside.intersect(overlay.bounds)){
					drawed=false;
					break;
				}
			}
		}
		
		if (drawed ) {
			if (this.paintStroke != null) {
				// Each line step is descent minus ascent plus padding, with ascent negative. For
				// example, ascent -16, descent 4, padding 5 and 3 lines give a step of 25 and
				// heightGlobal of 25, so the baselines fall at y - 6.5, y + 18.5 and y + 43.5.
				double heightGlobal=(this.lines.length-1)*(this.paintStroke.descent()-this.paintStroke.ascent()+padding)/2 ;
				double totalHeight = latitudeY - (this.paintStroke.descent() + this.paintStroke.ascent()) / 2 -heightGlobal/2;
				
				for(int i=0;i<this.lines.length;i++){
					double currentHeight=i*(this.paintStroke.descent()-this.paintStroke.ascent()+padding);
					double height = totalHeight+currentHeight;
					canvas.drawText(this.lines[i], longitudeX, (float) height, this.paintStroke);
				}
			}
			// Fill is drawn after stroke so it sits over the outline.
			if (this.paintFill != null) {
				double heightGlobal=(this.lines.length-1)*(this.paintFill.descent()-this.paintFill.ascent()+padding)/2 ;
	            double totalHeight = latitudeY - (this.paintFill.descent() + this.paintFill.ascent()) / 2 -heightGlobal/2;
				for(int i=0;i<this.lines.length;i++){
					double currentHeight=i*(this.paintFill.descent()-this.paintFill.ascent()+padding);
					double height = totalHeight+currentHeight;
				     canvas.drawText(this.lines[i], longitudeX, (float) height, this.paintFill);
				}

	        }
		}

		// A label hidden by overlap still returns true; only missing input and an off-canvas box
		// return false.
		return true;
	}

	public synchronized GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public synchronized Paint getPaintFill() {
		return paintFill;
	}

	public synchronized Paint getPaintStroke() {
		return paintStroke;
	}

	public synchronized float getRadius() {
		return radius;
	}

	public boolean isDrawed() {
		return drawed;
	}

	public synchronized void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public synchronized void setPaintFill(Paint paintFill) {
		this.paintFill = paintFill;
	}

	public synchronized void setPaintStroke(Paint paintStroke) {
		this.paintStroke = paintStroke;
	}

	/**
	 * Marks the text for re-splitting and remeasuring on the next draw.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		this.needsMeasure = true;
	}

}
