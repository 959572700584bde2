/*
 * Draws a polyline overlay with small chevron arrows spaced along it. draw strokes the chain's
 * path with rounded corners on a copied paint, then calls drawArrows. drawArrows reprojects every
 * vertex into screen pixels itself, walks each segment to pick arrow positions at a fixed pixel
 * spacing, and strokes a chevron at each one. The spacing reads ScreenDensity.density once, in
 * init, while the arrow length reads it on every draw. draw and the accessors are synchronized on
 * the instance, so a chain or paint swap cannot land in the middle of a frame.
 */
package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.Point;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

public class PolylineWithSmallArrow implements OverlayItem {

	/**
	 * Pixel distance walked along the line between two arrows. Both constructors replace the
	 * default of 5 in init with 1.5 × arrowSize × density; for example, arrowSize 10 at density 2
	 * gives 30.
	 */
	public double distanceTolerance = 5;
	public static double DegreeTolerance;
	private Paint paintStroke;
	private PolygonalChain polygonalChain;
	/**
	 * Arrow stroke colour as an ARGB int. The three-argument constructor leaves it at -1, which is
	 * opaque white.
	 */
	int color = -1;
	private int arrowSize;

	public PolylineWithSmallArrow(PolygonalChain polygonalChain, Paint paintStroke, int arrowSize) {
		init(polygonalChain, paintStroke, arrowSize);

	}

	public PolylineWithSmallArrow(PolygonalChain polygonalChain, Paint paintStroke, int arrowSize, int color) {
		this.color = color;
		init(polygonalChain, paintStroke, arrowSize);

	}

	/**
	 * Vertices are projected here rather than taken from the chain's path. Each point goes to
	 * Mercator pixels relative to p, its offset from the pivot is scaled by density and rotated by
	 * -mapRotation, and then the pivot is added back. Fewer than two points draws nothing.
	 */
	private void drawArrows(float mapScale, Canvas canvas, Point p, int pivotXMap, int pivotYMap, float mapRotation) {

		final int geoPointListSize = polygonalChain.getGeoPoints().size();
		if (geoPointListSize < 2) {
			return;
		}
		List<PixelNode> listDrawed = new ArrayList<PixelNode>();
		PixelNode previous = null;
		GeoPoint geoPoint = null;
		double distanceEnPixel = 0;
		double dx = 0;
		double dy = 0;
		double angle = 0;
		double angleAvant = 0;
		for (int i = 0; i < geoPointListSize; i++) {
			geoPoint = polygonalChain.getGeoPoints().get(i);
			double mapLatitude = geoPoint.latitude;
			float latitudeY = (float) (MercatorProjection.latitudeToPixelY(mapLatitude, mapScale) - p.y);
			float longitudeX = (float) (MercatorProjection.longitudeToPixelX(geoPoint.longitude, mapScale) - p.x);

			double latitudeYD = (latitudeY - pivotYMap) * ScreenDensity.density;
			double longitudeXD = (longitudeX - pivotXMap) * ScreenDensity.density;

			double xseg = Math.cos(-mapRotation / 180.0 * Math.PI) * longitudeXD + Math.sin(-mapRotation / 180.0 * Math.PI)
					* latitudeYD;
			double yseg = latitudeYD * Math.cos(-mapRotation / 180.0 * Math.PI) - longitudeXD
					* Math.sin(-mapRotation / 180.0 * Math.PI);
			PixelNode current = new PixelNode(pivotXMap + xseg, pivotYMap + yseg, 0);
			if (i != 0) {

				angleAvant = Math.atan2(current.y - previous.y, current.x - previous.x);
				previous.angle = angleAvant;
				// walk the segment in 500 steps and drop an arrow each time the tolerance is exceeded
				for (int t = 0; t < 500; t++) {
					// distanceEnPixel is not reset per segment, so the spacing carries across
					// vertices. The test runs before each step is added: on a first segment 500 px
					// long each step is 1 px, so with tolerance 15 the first arrow sits at step 16
					// and the next at step 32.
					if (distanceEnPixel > distanceTolerance) {

						dx = current.x - previous.x;
						dy = current.y - previous.y;

						angle = Math.atan2(dy, dx);
						PixelNode nodeW = new PixelNode(previous.x + dx * t / 500, previous.y + dy * t / 500, angle);
						listDrawed.add(nodeW);
						distanceEnPixel = 0;
					}

					distanceEnPixel += Math.pow(Math.pow((current.y - previous.y) / 500, 2)
							+ Math.pow((current.x - previous.x) / 500, 2), 0.5);

				}

			}
			previous = current;

		}
		// Arrow arm length, proportional to arrowSize and multiplied by the density current at
		// draw time.
		double longueurFleche = arrowSize * 0.23566666666666666;
		longueurFleche *= ScreenDensity.density;
		// A copy, so the width-3 stroke and arrow colour leave the caller's paint unchanged.
		Paint paint1 = new Paint(paintStroke);

		paint1.setColor(color);
		paint1.setStrokeWidth(3);
		paint1.setStyle(Paint.Style.STROKE);
		if (listDrawed.size() > 0) {
			for (PixelNode pixelNode : listDrawed) {

				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				// Each chevron runs from an arm end 60° to one side of the segment direction, to a
				// tip 1.5 arm lengths ahead, to the arm end 60° to the other side. It is stroked,
				// not filled.
				path.moveTo((float) (pixelNode.x + longueurFleche * Math.cos(pixelNode.angle + 60 * Math.PI / 180)),
						(float) (pixelNode.y + longueurFleche * Math.sin(pixelNode.angle + 60 * Math.PI / 180)));
				path.lineTo((float) (pixelNode.x + longueurFleche * 1.5 * Math.cos(pixelNode.angle)),
						(float) ((pixelNode.y + 1.5 * longueurFleche * Math.sin(pixelNode.angle))));

				path.lineTo((float) (pixelNode.x + longueurFleche * Math.cos(pixelNode.angle - 60 * Math.PI / 180)),
						(float) ((pixelNode.y + longueurFleche * Math.sin(pixelNode.angle - 60 * Math.PI / 180))));

				canvas.drawPath(path, paint1);

			}

		}

	}

	private void init(PolygonalChain polygonalChain, Paint paintStroke, int arrowSize) {
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
		this.arrowSize = arrowSize;
		distanceTolerance = 1.5 * arrowSize;
		distanceTolerance *= ScreenDensity.density;
	}

	/**
	 * Returns false without drawing when the chain or paint is missing or the chain yields no
	 * path. The line is drawn before the arrows so the arrows land on top of it, and
	 * CornerPathEffect(15) rounds the joints only on the copied paint.
	 */
	@Override
	public synchronized boolean draw(BoundingBox boundingBox, float mapScale, Canvas canvas, Point topLeftPoint,
			int pivotXMap, int pivotYMap, float mapRotation) {
		if (polygonalChain == null || paintStroke == null) {
			return false;
		}

		Path path = polygonalChain.createPath(mapScale, topLeftPoint, false, pivotXMap, pivotYMap, mapRotation);
		if (path == null) {
			return false;
		}
		Paint paint1 = new Paint(paintStroke);
		PathEffect pe = new CornerPathEffect(15);
		paint1.setPathEffect(pe);
		paint1.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint1);
		drawArrows(mapScale, canvas, topLeftPoint, pivotXMap, pivotYMap, mapRotation);
		return true;
	}

	public synchronized Paint getPaintStroke() {
		return paintStroke;
	}

	public synchronized PolygonalChain getPolygonalChain() {
		return polygonalChain;
	}

	public synchronized void setPaintStroke(Paint paintStroke) {
		this.paintStroke = paintStroke;
	}

	public synchronized void setPolygonalChain(PolygonalChain polygonalChain) {
		this.polygonalChain = polygonalChain;
	}

	/**
	 * Screen position of an arrow plus the direction of its segment in radians, as returned by
	 * atan2.
	 */
	static class PixelNode {
		public PixelNode(double x, double y, double angle) {
			super();
			this.x = x;
			this.y = y;
			this.angle = angle;
		}

		double x;
		double y;
		double angle;

	}
}
