/*
 * Renders vector map data in a custom Android ViewGroup: it parses OSM-style XML (node and way
 * elements) or GeoJSON LineString features into Overlay2 regions, gives each region a style from
 * renderList, and rebuilds shape, label and marker overlay items for the current integer zoom in
 * redrawMapItems. A render theme has to be loaded before the map it styles, because parseWay and
 * parseFeature resolve style names against renderList at parse time and create default styles for
 * any name not found. Touch input in onTouchEvent pans, pinch-zooms, rotates and detects taps,
 * double taps and long presses. Three Handler subclasses ease rotation, zoom and center toward a
 * target on every frame and call redraw, which asks OverlayController to redraw and then
 * invalidates the view. Shared state includes rotationDegrees, the growing boundary box that
 * clamps panning, and the lists nodeList, regionList, renderList and iconCache, which are kept
 * sorted by inserting at the binarySearch position.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.Overlay;
import com.fenrovia.engine.overlay.OverlayController;
import com.fenrovia.engine.overlay.OverlayItem;
import com.fenrovia.engine.overlay.Polygon;
import com.fenrovia.engine.overlay.PolygonalChain;
import com.fenrovia.engine.overlay.Polyline;
import com.fenrovia.engine.overlay.ScreenDensity;
import com.fenrovia.engine.overlay.TextListOverlay;
import com.fenrovia.engine.overlay.TextOverlay;
import com.fenrovia.engine.patterns.IconPatterns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Measuring and layout are handed to ZoomControls. Map content is drawn in onDraw through
 * OverlayController and then dynamicOverlays.
 */
public class MapView extends ViewGroup {
	/**
	 * Called whenever rotationDegrees changes: on each rotation animation frame, during a
	 * two-finger rotation, from setRotationAngle, and after a map load while the map is rotated.
	 */
	public static interface ViewChangedCallback {
		public void OnRotationAngleChanged();
	}

	/**
	 * A parsed map node. Ordering uses only id, so findNodeById can binary-search nodeList with a
	 * probe that has dummy coordinates. Two nodes with the same id compare equal, and parseOsm
	 * keeps the first one it reads.
	 */
	public static class Node implements Comparable<Node> {
		Node(int id, double lon, double lat) {
			super();
			this.id = id;
			this.longitude = lon;
			this.latitude = lat;
		}

		public final int id;
		public final double longitude, latitude;

		@Override
		public int compareTo(Node another) {
			// An explicit three-way comparison avoids the int overflow that subtracting ids of
			// opposite sign could produce.
			if (this.id > another.id)
				return 1;
			else if (this.id == another.id)
				return 0;
			else
				return -1;
		}

	}

	/**
	 * Eases view.rotationDegrees toward targetRotation by 10% of the remaining gap per frame.
	 * Pending messages do not keep the view alive because it is held through a WeakReference.
	 */
	static class RotationHandler extends Handler {

		RotationHandler(MapView view) {
			super();
			// This runs during MapView's field initialisation, before the MapView constructor
			// body, so it only sets a flag on the half-built view.
			view.rotationAnimating = true;
			this.viewRef = new WeakReference<MapView>(view);
			// This first frame does nothing, because animating is still false until
			// setTargetRotation is called.
			scheduleFrame(0);
		}

		public int frameDelay = 10;
		public boolean animating = false;
		private float targetRotation = 0;
		private WeakReference<MapView> viewRef;

		/**
		 * Callers go through setAnimatingToRotationAngle, which first shifts the current angle by
		 * 360 so that the easing takes the shorter way round.
		 */
		public void setTargetRotation(float rot) {
			this.targetRotation = rot;
			this.animating = true;
			scheduleFrame(0);

		}

		public void scheduleFrame(long delay) {
			// Removing the pending message first keeps at most one frame queued. Repeated calls
			// restart the delay instead of stacking frames.
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delay);

		}

		@Override
		public void handleMessage(Message msg) {

			if (!animating)
				return;

			if (viewRef.get() != null) {

				MapView view = viewRef.get();

				// The remaining gap shrinks by a factor of 0.9 each frame. From 0 toward 90
				// degrees the angle goes 9, 17.1, 24.39 and so on, and the gap drops below 0.2
				// after 58 frames, roughly 0.6 s at 10 ms per frame.
				view.rotationDegrees = view.rotationDegrees * 0.9f + targetRotation * 0.1f;
				view.getOverlayController().postRotate(view.rotationDegrees);
				if (view.viewChangedCallback != null) {
					view.viewChangedCallback.OnRotationAngleChanged();
				}
				// Once within 0.2 degrees the angle snaps to the exact target and no further frame
				// is scheduled, so the animation ends.
				if (Math.abs(view.rotationDegrees - (targetRotation)) < 0.2) {
					view.rotationDegrees = targetRotation;
					view.getOverlayController().postRotate(view.rotationDegrees);
					this.animating = false;
					return;
				}
				scheduleFrame(frameDelay);
				view.redraw();
			}
		}

	}

	/**
	 * Animates the zoom level toward targetZoom with steps that are bounded in size. zoomAnimating
	 * on the view gates every frame, and zoomFinishCallback is told when the target is reached.
	 */
	static class ZoomHandler extends Handler {

		ZoomHandler(MapView view) {
			super();
			this.viewRef = new WeakReference<MapView>(view);
		}

		public int frameDelay = 10;
		private WeakReference<MapView> viewRef;
		private float targetZoom;

		float getTargetZoom() {
			return this.targetZoom;
		}

		/**
		 * Clamps the request to the ZoomControls range. If the clamped value already equals the
		 * current zoom, it reports completion at once and starts no animation.
		 */
		void setTargetZoom(float zoom) {

			if (this.viewRef.get() != null) {
				final float maxZoom = viewRef.get().getMapZoomControls().getZoomLevelMax();
				final float minZoom = viewRef.get().getMapZoomControls().getZoomLevelMin();
				if (zoom > maxZoom) {
					zoom = maxZoom;
				}
				if (zoom < minZoom) {
					zoom = minZoom;
				}

				// This is an exact float comparison. Any other value arms zoomAnimating, which
				// handleMessage checks before moving.
				if (zoom == viewRef.get().getMapViewPosition().getZoomLevel()) {
					this.targetZoom = zoom;
					if (viewRef.get().zoomFinishCallback != null) {
						viewRef.get().zoomFinishCallback.onZoomFinish();
					}
					return;
				}

				viewRef.get().zoomAnimating = true;
				this.targetZoom = zoom;
			}
			// When the view has been collected this frame is still scheduled, but handleMessage
			// ignores it.
			scheduleFrame(0);

		}

		public void scheduleFrame(long delay) {
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delay);
		}

		@Override
		public void handleMessage(Message msg) {

			if (viewRef.get() != null) {
				MapView view = viewRef.get();

				if (!view.zoomAnimating)
					return;

				// The step is 7% of the remaining difference, clamped to ±0.05 and then converted
				// with log2(1 + delta). Going from 10 toward 12, 0.14 is clamped to 0.05, and
				// log2(1.05) ≈ 0.070 is added per frame. Zooming out with -0.05 gives log2(0.95) ≈
				// -0.074.
				float delta = (targetZoom - view.getMapViewPosition().getZoomLevel()) * 0.07f;

				if (delta > 0.05f)
					delta = 0.05f;
				if (delta < -0.05f)
					delta = -0.05f;

				// Use log2 conversion
				float logDelta = (float) (Math.log(1.0f + delta) / Math.log(2.0));

				// The test uses the linear delta, so the zoom snaps to the target once less than
				// about 0.002 / 0.07 ≈ 0.029 levels remain. Example: 0.02 remaining gives delta
				// 0.0014, which stops the animation.
				if (Math.abs(delta) < 0.002f) {
					view.zoomAnimating = false;
					view.getMapViewPosition().setZoomLevel(targetZoom);
					view.redraw();
					if (view.zoomFinishCallback != null) {
						view.zoomFinishCallback.onZoomFinish();
					}
					return;
				}

				view.getMapViewPosition().setZoomLevel(view.getMapViewPosition().getZoomLevel() + logDelta);

				view.redraw();

				scheduleFrame(frameDelay);
			}
		}
	}

	/**
	 * Animates the map center toward target by blending coordinates each frame. distanceSquared,
	 * the squared degree distance at the start, is the denominator of the stop test.
	 */
	private static class MoveHandler extends Handler {

		MoveHandler(MapView view) {
			super();
			this.viewRef = new WeakReference<MapView>(view);
		}

		public boolean moving = false;

		private WeakReference<MapView> viewRef;

		private GeoPoint target;

		/**
		 * Each mode sets smoothing, the share of the current position kept per frame. A higher
		 * value moves more slowly: NORMAL keeps 0.95, FAST keeps 0.90 and SLOWEST keeps 0.99.
		 */
		static final int MODE_NORMAL = 0;
		static final int MODE_FAST = 1;
		static final int MODE_SLOWEST = 2;

		int step = 0;
		private int frame = 0;
		private double smoothing = 0.9;

		private void setSmoothingMode(int mode) {
			switch (mode) {
			case MODE_NORMAL:
				smoothing = 0.95;
				break;
			case MODE_FAST:
				smoothing = 0.90;
				break;
			case MODE_SLOWEST:
				smoothing = 0.99;
				break;
			// An unknown mode leaves the previous smoothing in place.
			default:
				break;
			}
		}

		public void startMoving() {
			moving = true;
			scheduleFrame(0);
		}

		public void scheduleFrame(long delay) {
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delay);
		}

		private double distanceSquared = 0;

		/**
		 * Records the starting squared distance and returns without animating when the point is
		 * already the center. If the view has been collected, distanceSquared keeps its previous
		 * value.
		 */
		public void moveTo(GeoPoint point) {

			if (this.viewRef.get() != null) {
				MapView view = viewRef.get();
				GeoPoint currentCenter = view.getMapViewPosition().getCenter();
				distanceSquared = Math.pow(currentCenter.latitude - point.latitude, 2)
						+ Math.pow(currentCenter.longitude - point.longitude, 2);
			}
			if (distanceSquared == 0) {
				return;
			}
			target = new GeoPoint(point.latitude, point.longitude);
			step = 0;
			setSmoothingMode(MODE_FAST);
			startMoving();
		}

		/**
		 * Unlike the single-argument form, this overload starts moving even toward the current
		 * center, takes its smoothing mode from the caller, and leaves distanceSquared as it was.
		 */
		public void moveTo(GeoPoint point, int mode) {
			target = new GeoPoint(point.latitude, point.longitude);
			step = 0;
			setSmoothingMode(mode);
			startMoving();
		}

		public void stopMoving() {
			moving = false;
		}

		@Override
		public void handleMessage(Message msg) {

			if (!moving)
				return;

			MapView view = viewRef.get();

			if (view != null) {
				GeoPoint currentCenter = view.getMapViewPosition().getCenter();

				// Each frame covers (1 - smoothing) of the remaining way in both latitude and
				// longitude, so the path is a straight line in degree space.
				double nextLatitude = currentCenter.latitude * this.smoothing
						+ (1 - smoothing) * target.latitude;
				double nextLongtitude = currentCenter.longitude * this.smoothing
						+ (1 - smoothing) * target.longitude;

				GeoPoint nextPoint = new GeoPoint(nextLatitude, nextLongtitude);

				view.getMapViewPosition().setCenter(nextPoint);

				moving = true;
				double currentDistance = Math.pow(nextPoint.latitude - target.latitude, 2)
						+ Math.pow(nextPoint.longitude - target.longitude, 2);

				// The ratio compares squared distances. A limit of 1e-6 means the remaining linear
				// distance is under 0.1% of the start, which takes 66 frames in FAST mode since
				// 0.9^66 ≈ 0.00095.
				double percentage = currentDistance / distanceSquared;

				// The center snaps to the exact target so rounding in the blend cannot leave a
				// small offset.
				if (percentage < 0.000001) {
					moving = false;
					view.getMapViewPosition().setCenter(this.target);
					return;
				}
				scheduleFrame(10);
			}

		}
	}

	private static final float defaultScale = 1.0F;
	/**
	 * Icon drawables that have already been scaled, kept sorted by lower-cased name for
	 * binarySearch. Both the XML and the GeoJSON parser use this cache.
	 */
	private List<IconEntry> iconCache = new ArrayList<IconEntry>();
	/**
	 * A fallback directory searched for PNG icons. setOutsourcingPath sets it, and only when the
	 * path is a directory.
	 */
	private File outsourcingDir = null;
	private String prefix = "";
	/**
	 * The constructor overwrites this with half the label text size in pixels.
	 */
	private int padding = 10;
	private OverlayController overlayController = null;
	/**
	 * listOverlay holds region shapes and textOverlay holds labels and markers. addMapOverlay
	 * registers both in mapOverlayList.
	 */
	ListOverlay listOverlay = new ListOverlay();
	TextListOverlay textOverlay = new TextListOverlay();
	/**
	 * This is the same list object as listOverlay's items, so clearing it in redrawMapItems
	 * empties listOverlay.
	 */
	List<OverlayItem> overlayItems = listOverlay.getOverlayItems();
	private ListOverlay jpgOverlay = null;
	/**
	 * Set by loadMapFiles. While it is true, loadMap keeps and extends the existing boundary and
	 * skips auto-fitting, and redrawMapItems also draws baseRegionList.
	 */
	protected boolean isBaseMapLoaded = false;
	boolean rotationEnabled = true;
	boolean pinchZoomEnabled = true;
	private boolean zoomAnimating = false;
	private boolean rotationAnimating = false;
	private float currentScale = 0;
	private float rotationBase = 0;
	private int[] downPoint = new int[2];

	ZoomFinishCallback zoomFinishCallback;

	/**
	 * Maps a screen point into the unrotated frame around the view center. The offset is divided
	 * by ScreenDensity.density before the rotation and is not multiplied back. With density 2 and
	 * no rotation, a touch 100 px right of center gives a point 50 units right of center. At 90
	 * degrees, an offset of (10, 0) becomes (0, -10).
	 */
	protected int[] getRotateXY(final float x, final float y) {
		int[] ret = new int[2];
		int anchorx = getWidth() / 2;
		int anchory = getHeight() / 2;

		double scaledx = (x - anchorx) / ScreenDensity.density;
		double scaledy = (y - anchory) / ScreenDensity.density;

		double newX = Math.cos(rotationDegrees / 180.0 * Math.PI) * scaledx
				+ Math.sin(rotationDegrees / 180.0 * Math.PI) * scaledy;
		double newY = Math.cos(rotationDegrees / 180.0 * Math.PI) * scaledy
				- Math.sin(rotationDegrees / 180.0 * Math.PI) * scaledx;

		ret[0] = (int) (anchorx + newX);
		ret[1] = (int) (anchory + newY);
		return ret;
	}

	/**
	 * Scales each RGB channel by (1 - coefficient) and keeps alpha. With coefficient 0.2, a
	 * channel of 200 becomes 160. The int cast truncates, and darkenChannel keeps results from
	 * going below 0.
	 */
	static int darkenColor(int color, double coefficient) {
		int R = Color.red(color);
		int G = Color.green(color);
		int B = Color.blue(color);

		R = darkenChannel(R, coefficient);
		G = darkenChannel(G, coefficient);
		B = darkenChannel(B, coefficient);

		return Color.argb(Color.alpha(color), R, G, B);
	}

	private static int darkenChannel(int color, double coefficient) {
		return (int) Math.max(color - coefficient * color, 0d);
	}

	private long downTime;
	private int downX, downY;
	private long lastTapTime;
	private int tapCount;
	private int[] lastTapPoint = new int[2];
	private boolean pointerReleased = false;
	private double pinchStartDistance;
	private float pinchStartZoom;
	private double startAngle;
	private float rotationDegrees = 0;
	private boolean rotating;
	private boolean multiTouch;
	private int offsetX;
	private int offsetY;
	public List<Overlay2> regionList = new ArrayList<Overlay2>();
	private BoundingBox boundary;
	public List<Overlay2> baseRegionList = new ArrayList<Overlay2>();
	public List<Overlay2.OverlayStyle> renderList = new ArrayList<Overlay2.OverlayStyle>();
	private ViewChangedCallback viewChangedCallback = null;

	protected List<Node> nodeList;
	private Paint textPaint;
	private Overlay2.OverlayStyle defaultRender;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// 12 dp is rounded to whole pixels, so density 2.0 gives 24 px and padding 12 px.
		int textSize = (int) (12 * getContext().getResources().getDisplayMetrics().density + 0.5F);

		padding = textSize / 2;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.rgb(128, 128, 128));
		textPaint.setAlpha(0xff);
		textPaint.setStrokeWidth(1);

		// Builds the prefix from the differences of the two character tables
		for (int i = 0; i < MREMapView.emptyCharsB.length; i++) {
			prefix += Character.toString((char) (MREMapView.emptyCharsB[i] - MREMapView.emptyCharsA[i]));
		}

		// ViewGroup skips onDraw by default, so setWillNotDraw(false) is needed for onDraw to run
		// at all.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWillNotDraw(false);

		// The moveHandler, zoomHandler and rotationHandler field initialisers have already run by
		// this point. Position, zoom controls, overlay lists and projection must exist before
		// OverlayController is built with this view.
		this.mapViewPosition = new MapViewPosition(this);

		this.zoomControls = new ZoomControls(context, this);

		this.overlays = Collections.synchronizedList(new ArrayList<Overlay>());
		this.mapOverlayList = Collections.synchronizedList(new ArrayList<Overlay>());
		this.dynamicOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
		this.projection = new MapProjection(this);

		overlayController = new OverlayController(this);
		// Adds the built-in "default" style, which parseWay and parseFeature fall back to. Loaders
		// that clear renderList drop it, and it is then recreated on demand with the same
		// defaults.
		initDefaultRender();
		addMapOverlay();

	}

	/**
	 * Scales to a 24 dp square. The drawable must be a BitmapDrawable, because any other type
	 * fails the cast with ClassCastException.
	 */
	private Drawable scaleIconToDefault(Drawable d) {
		int dpi = (int) (getContext().getResources().getDisplayMetrics().density * 24.0F + 0.5F);
		d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(),
				dpi, dpi, true));
		return d;
	}

	/**
	 * size is in dp, so 40 at density 1.5 becomes a 60 px square.
	 */
	private Drawable scaleIcon(Drawable d, int size) {
		int dpi = (int) (size * getContext().getResources().getDisplayMetrics().density + 0.5F);
		d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(),
				dpi, dpi, true));
		return d;
	}

	/**
	 * Centers the view on the boundary, then lowers the zoom from 21 in steps of 0.1 until the
	 * view box strictly contains the boundary. The minimum zoom is set 0.25 below that level and
	 * the current zoom to the level itself. If nothing fits, the loop leaves newZoom just under 0,
	 * the minimum clamps to 0 and the zoom becomes 0.25. It does nothing before the view has a
	 * size.
	 */
	protected void autoSetMapZoomAndView() {
		if (boundary != null && getWidth() != 0 && getHeight() != 0) {

			// The center has to be set first, because getBoundingBox(newZoom) measures around the
			// current center.
			getMapViewPosition().setCenter(boundary.getCenterPoint());

			float newZoom = 21;

			for (; newZoom >= 0; newZoom -= 0.1) {
				BoundingBox viewBoundary = getMapViewPosition().getBoundingBox(newZoom);

				if (boundary.minLatitude > viewBoundary.minLatitude && boundary.maxLatitude < viewBoundary.maxLatitude
						&& boundary.minLongitude > viewBoundary.minLongitude
						&& boundary.maxLongitude < viewBoundary.maxLongitude)
					break;
			}
			newZoom -= 0.25f;

			if (newZoom < 0)
				newZoom = 0;

			getMapZoomControls().setZoomLevelMin(newZoom);
			getMapViewPosition().setZoomLevel(newZoom + 0.25f);

		}

	}

	/**
	 * Fits a list of points: it starts an animated move to the center of their bounding box and
	 * then an animated zoom to the highest level, from 22 down, whose box strictly contains them.
	 * An empty list, or a view without size, does nothing. A single point has a zero-size box and
	 * so asks for the maximum zoom, which setAnimationToZoom clamps.
	 */
	protected void autoSetMapZoomAndView(List<GeoPoint> points) {
		if (getWidth() == 0 || getHeight() == 0 || points.size() == 0)
			return;

		double minlat, maxlat, minlon, maxlon;
		minlat = maxlat = points.get(0).latitude;
		minlon = maxlon = points.get(0).longitude;

		for (GeoPoint g : points) {
			if (g.latitude > maxlat)
				maxlat = g.latitude;
			if (g.latitude < minlat)
				minlat = g.latitude;
			if (g.longitude > maxlon)
				maxlon = g.longitude;
			if (g.longitude < minlon)
				minlon = g.longitude;
		}

		BoundingBox locationBound = new BoundingBox(minlat, minlon, maxlat, maxlon);

		setAnimationMoveMapTo(locationBound.getCenterPoint());

		float newZoom = 22;

		for (; newZoom >= 0; newZoom -= 0.1) {
			// The box is measured around the target center rather than the current one, because
			// the animated move has not changed the center yet.
			BoundingBox viewBoundary = getMapViewPosition().getBoundingBox(locationBound.getCenterPoint().latitude,
					locationBound.getCenterPoint().longitude, newZoom);

			if (locationBound.minLatitude > viewBoundary.minLatitude
					&& locationBound.maxLatitude < viewBoundary.maxLatitude
					&& locationBound.minLongitude > viewBoundary.minLongitude
					&& locationBound.maxLongitude < viewBoundary.maxLongitude)
				break;
		}

		if (newZoom < 0)
			newZoom = 0;

		setAnimationToZoom(newZoom);

	}

	/**
	 * Works like the two-step fit above but passes labelSize through to
	 * MapViewPosition.getBoundingBox, so the box tested at each zoom also depends on it.
	 */
	protected void autoSetMapZoomAndView(List<GeoPoint> points, int labelSize) {
		if (getWidth() == 0 || getHeight() == 0 || points.size() == 0)
			return;

		double minlat, maxlat, minlon, maxlon;
		minlat = maxlat = points.get(0).latitude;
		minlon = maxlon = points.get(0).longitude;

		for (GeoPoint g : points) {
			if (g.latitude > maxlat)
				maxlat = g.latitude;
			if (g.latitude < minlat)
				minlat = g.latitude;
			if (g.longitude > maxlon)
				maxlon = g.longitude;
			if (g.longitude < minlon)
				minlon = g.longitude;
		}

		BoundingBox locationBound = new BoundingBox(minlat, minlon, maxlat, maxlon);

		setAnimationMoveMapTo(locationBound.getCenterPoint());

		float newZoom = 22;

		for (; newZoom >= 0; newZoom -= 0.1) {
			BoundingBox viewBoundary = getMapViewPosition().getBoundingBox(locationBound.getCenterPoint().latitude,
					locationBound.getCenterPoint().longitude, labelSize, newZoom);

			if (locationBound.minLatitude > viewBoundary.minLatitude
					&& locationBound.maxLatitude < viewBoundary.maxLatitude
					&& locationBound.minLongitude > viewBoundary.minLongitude
					&& locationBound.maxLongitude < viewBoundary.maxLongitude)
				break;
		}

		if (newZoom < 0)
			newZoom = 0;

		setAnimationToZoom(newZoom);

	}

	/**
	 * Does nothing until the view has a size. Invalidation goes through invalidateOnUiThread, so
	 * the animation handlers and other threads can call this.
	 */
	public void redraw() {
		if (getWidth() > 0 && getHeight() > 0) {
			this.overlayController.redrawOverlays();
			invalidateOnUiThread();
		}
	}

	/**
	 * Rebuilds all overlay items, but only when the integer part of the zoom has changed. At zoom
	 * 15.7 with lastZoomLevel 15 it returns at once, and at 16.0 it rebuilds. Loaders reset
	 * lastZoomLevel to force a rebuild. Items go in this order: base shapes and region shapes into
	 * listOverlay, then region labels, region markers, base labels and base markers into
	 * textOverlay.
	 */
	protected void redrawMapItems() {

		int currentzoom = (int) (getMapViewPosition().getZoomLevel());

		if (currentzoom - this.lastZoomLevel == 0) {
			return;
		}

		this.lastZoomLevel = currentzoom;

		overlayItems.clear();
		if (isBaseMapLoaded) {
			for (Overlay2 item : baseRegionList) {
				// A shape is shown only when minLevel ≤ zoom ≤ maxLevel and showRegion is set. The
				// bounds are checked against the fractional zoom, but only when a rebuild happens.
				if (item.getStyle().minLevel > getMapViewPosition().getZoomLevel())
					continue;
				if (item.getStyle().maxLevel < getMapViewPosition().getZoomLevel())
					continue;
				if (!item.showRegion)
					continue;

				PolygonalChain polygon = new PolygonalChain(item.getGeoPoints());
				List<PolygonalChain> polygonList = new ArrayList<PolygonalChain>();

				polygonList.add(polygon);

				if (item.isPolygon()) {

					// The paints are copied so that dimming does not change the style paints that
					// other regions share.
					Paint fill = new Paint(item.getStyle().fillPaint);
					Paint stroke = new Paint(item.getStyle().strokePaint);

					if (baseMapMaskEnabled) {
						// Masking darkens colours by 20% and cuts alpha to a third, so 255 becomes
						// 85.
						fill.setColor(MapView.darkenColor(fill.getColor(), 0.2));
						stroke.setColor(MapView.darkenColor(stroke.getColor(), 0.2));
						fill.setAlpha(fill.getAlpha() / 3);
						stroke.setAlpha(stroke.getAlpha() / 3);
					}

					Polygon p = new Polygon(polygonList, fill, stroke);
					overlayItems.add(p);
				} else {

					Paint stroke = new Paint(item.getStyle().strokePaint);

					if (baseMapMaskEnabled) {
						stroke.setColor(MapView.darkenColor(stroke.getColor(), 0.2));
						stroke.setAlpha(stroke.getAlpha() / 3);
					}
					Polyline p = new Polyline(polygon, stroke);
					overlayItems.add(p);
				}

			}
		}

		for (Overlay2 item : regionList) {
			if (item.getStyle().minLevel > getMapViewPosition().getZoomLevel())
				continue;
			if (item.getStyle().maxLevel < getMapViewPosition().getZoomLevel())
				continue;
			if (!item.showRegion)
				continue;

			PolygonalChain polygon = new PolygonalChain(item.getGeoPoints());
			List<PolygonalChain> polygonList = new ArrayList<PolygonalChain>();

			polygonList.add(polygon);

			if (item.isPolygon()) {
				// Overlay regions use the style's paints directly, with no copy or masking.
				Polygon p = new Polygon(polygonList, item.getStyle().fillPaint, item.getStyle().strokePaint);
				overlayItems.add(p);
			} else {
				Polyline p = new Polyline(polygon, item.getStyle().strokePaint);
				overlayItems.add(p);
			}

		}

		textOverlay.getOverlayItems().clear();

		for (Overlay2 item : regionList) {
			if (item.getStyle().textMinLevel > getMapViewPosition().getZoomLevel())
				continue;

			if (item.getStyle().textMaxLevel < getMapViewPosition().getZoomLevel())
				continue;

			if (!item.showLabel)
				continue;

			// Regions with a null or empty label get no TextOverlay, even when showLabel is true.
			if (item.label == null || item.label.length() == 0)
				continue;

			TextOverlay p = new TextOverlay(new GeoPoint(item.getLatitude(), item.getLongitude()), item.label,
					item.getStyle().textFillPaint, item.getStyle().textStrokePaint);
			textOverlay.getOverlayItems().add(p);
		}

		// Markers check only the icon and the shape level range. showRegion and showLabel do not
		// affect them. iconCenter chooses between Marker.boundCenter and boundCenterBottom.
		for (Overlay2 item : regionList) {
			if (item.icon == null)
				continue;
			if (item.getStyle().minLevel > getMapViewPosition().getZoomLevel())
				continue;
			if (item.getStyle().maxLevel < getMapViewPosition().getZoomLevel())
				continue;
			Marker p;
			if (!item.iconCenter) {
				p = new Marker(new GeoPoint(item.getLatitude(), item.getLongitude()), Marker.boundCenterBottom(item.icon));
			} else {
				p = new Marker(new GeoPoint(item.getLatitude(), item.getLongitude()), Marker.boundCenter(item.icon));
			}
			textOverlay.getOverlayItems().add(p);
		}

		if (isBaseMapLoaded) {
			for (Overlay2 item : baseRegionList) {
				if (item.getStyle().textMinLevel > getMapViewPosition().getZoomLevel())
					continue;
				if (item.getStyle().textMaxLevel < getMapViewPosition().getZoomLevel())
					continue;
				if (!item.showLabel)
					continue;
				if (item.label == null || item.label.length() == 0)
					continue;

				// Base-map label paints are copied but not dimmed, even when masking is on.
				Paint p0 = new Paint(item.getStyle().textFillPaint);
				Paint p1 = new Paint(item.getStyle().textStrokePaint);

				TextOverlay p = new TextOverlay(new GeoPoint(item.getLatitude(), item.getLongitude()), item.label, p0, p1);
				textOverlay.getOverlayItems().add(p);
			}

			for (Overlay2 item : baseRegionList) {
				if (item.icon == null)
					continue;
				if (item.getStyle().minLevel > getMapViewPosition().getZoomLevel())
					continue;
				if (item.getStyle().maxLevel < getMapViewPosition().getZoomLevel())
					continue;
				Marker p;
				if (!item.iconCenter) {
					p = new Marker(new GeoPoint(item.getLatitude(), item.getLongitude()),
							Marker.boundCenterBottom(item.icon));
					// Base-map markers are drawn half transparent while the mask is enabled.
					if (baseMapMaskEnabled)
						p.setTransparency(0x80);

				} else {
					p = new Marker(new GeoPoint(item.getLatitude(), item.getLongitude()), Marker.boundCenter(item.icon));
					if (baseMapMaskEnabled)
						p.setTransparency(0x80);
				}
				textOverlay.getOverlayItems().add(p);
			}
		}

		redraw();

	}

	/**
	 * The coarse form of the boundary fit: it steps the zoom down from 21 by whole levels and only
	 * sets the minimum zoom, one level below the first fit. A fit at 17 gives a minimum of 16. The
	 * center and current zoom are left as they are.
	 */
	private void fitZoomToBoundary() {
		if (boundary != null && getWidth() != 0 && getHeight() != 0) {

			float newZoom = 21;

			for (; newZoom >= 0; newZoom -= 1) {
				BoundingBox viewBoundary = getMapViewPosition().getBoundingBox(newZoom);

				if (boundary.minLatitude > viewBoundary.minLatitude && boundary.maxLatitude < viewBoundary.maxLatitude
						&& boundary.minLongitude > viewBoundary.minLongitude
						&& boundary.maxLongitude < viewBoundary.maxLongitude)
					break;
			}
			newZoom -= 1;
			if (newZoom < 0)
				newZoom = 0;

			getMapZoomControls().setZoomLevelMin(newZoom);

		}
	}

	private void initDefaultRender() {
		defaultRender = createRenderStyle("default");
		renderList.add(defaultRender);
	}

	/**
	 * Builds the fallback style: a blue fill and a stroke, both at alpha 20 and width 5, with 14
	 * dp dark gray labels outlined in 5 px white and centered. Level limits keep OverlayStyle's
	 * own defaults.
	 */
	private Overlay2.OverlayStyle createRenderStyle(String name) {
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.BLUE);
		fill.setAlpha(20);
		fill.setStrokeWidth(5);
		fill.setStrokeJoin(Paint.Join.ROUND);

		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.green(255));
		stroke.setAlpha(20);
		stroke.setStrokeWidth(5);
		stroke.setStrokeJoin(Paint.Join.ROUND);

		int textSize = (int) (14 * getContext().getResources().getDisplayMetrics().density + 0.5F);
		Paint textPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintFill.setColor(Color.DKGRAY);
		textPaintFill.setStyle(Paint.Style.FILL);
		textPaintFill.setTextSize(textSize);
		textPaintFill.setTextAlign(Paint.Align.CENTER);
		textPaintFill.setAlpha(0xff);
		textPaintFill.setStrokeWidth(1);

		Paint textPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintStroke.setColor(Color.WHITE);
		textPaintStroke.setTextSize(textSize);
		textPaintStroke.setTextAlign(Paint.Align.CENTER);
		textPaintStroke.setStyle(Paint.Style.STROKE);
		textPaintStroke.setAlpha(0xff);
		textPaintStroke.setStrokeWidth(5);

		textPaintFill.setStrokeJoin(Paint.Join.ROUND);
		Overlay2.OverlayStyle style = new Overlay2.OverlayStyle();
		style.strokePaint = stroke;
		style.fillPaint = fill;
		style.textFillPaint = textPaintFill;
		style.textStrokePaint = textPaintStroke;
		style.name = name;

		return style;
	}

	/**
	 * Reads the attributes of a render element into an OverlayStyle, skips its children and builds
	 * the four paints. Colours default to 0 and alphas to 1. Because setAlpha runs after setColor,
	 * an omitted fill gives opaque black unless fill-alpha is 0, and any alpha in a colour string
	 * is replaced.
	 */
	private Overlay2.OverlayStyle parseRenderElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int strokeColor = 0;
		double strokeAlpha = 1;
		int textColor = 0;
		double textAlpha = 1;
		int textStrokeColor = 0;

		int fillColor = 0;
		double fillAlpha = 1;

		double strokeWidth = 0;
		double textSize = 14;
		double textStrokeWidth = 0;

		Overlay2.OverlayStyle renderElement = new Overlay2.OverlayStyle();

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("name"))
				renderElement.name = parser.getAttributeValue(i);
			else if (parser.getAttributeName(i).equals("level"))
				renderElement.minLevel = Float.parseFloat(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("max-level"))
				renderElement.maxLevel = Float.parseFloat(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("text-level"))
				renderElement.textMinLevel = Float.parseFloat(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("text-max-level"))
				renderElement.textMaxLevel = Float.parseFloat(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("text-size"))
				textSize = Float.parseFloat(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("text-stroke-width"))
				textStrokeWidth = Float.parseFloat(parser.getAttributeValue(i)) * ScreenDensity.density;
			else if (parser.getAttributeName(i).equals("fill"))
				fillColor = Color.parseColor(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("fill-alpha")) {
				// Alpha attributes are fractions from 0 to 1 that are multiplied by 255 later, so
				// 0.5 gives 127.
				fillAlpha = Double.parseDouble(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("stroke")) {
				strokeColor = Color.parseColor(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("text-fill")) {
				textColor = Color.parseColor(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("text-stroke")) {
				textStrokeColor = Color.parseColor(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("stroke-alpha")) {
				strokeAlpha = Double.parseDouble(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("text-alpha")) {
				textAlpha = Double.parseDouble(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("stroke-width")) {
				// Stroke widths are given in dp and scaled by ScreenDensity.density here.
				// text-size is scaled further down.
				strokeWidth = Double.parseDouble(parser.getAttributeValue(i)) * ScreenDensity.density;
			}
		}

		// Moves through the element's children up to its END_TAG, leaving the parser there for the
		// caller's loop. Child tag elements must be empty, because nextTag throws if they contain
		// text. Any other child is skipped whole.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("tag")) {
				parser.nextTag();

			} else {
				skip(parser);
			}
		}

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(fillColor);
		fill.setAlpha((int) (fillAlpha * 255));
		fill.setStrokeWidth(5);
		fill.setStrokeJoin(Paint.Join.MITER);

		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(strokeColor);
		stroke.setAlpha((int) (strokeAlpha * 255));
		stroke.setStrokeWidth((float) strokeWidth);
		stroke.setStrokeCap(Paint.Cap.SQUARE);
		stroke.setStrokeJoin(Paint.Join.MITER);

		// text-size is truncated before scaling, so 14.7 at density 2 becomes 14 × 2 = 28 px.
		textSize = (int) ((int) textSize * getContext().getResources().getDisplayMetrics().density + 0.5F);

		Paint textPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintStroke.setStyle(Paint.Style.STROKE);
		textPaintStroke.setTextSize((float) textSize);
		textPaintStroke.setColor(textStrokeColor);
		textPaintStroke.setAlpha((int) (textAlpha * 255));
		textPaintStroke.setStrokeWidth((float) textStrokeWidth);
		textPaintStroke.setTextAlign(Paint.Align.CENTER);

		Paint textPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintFill.setStyle(Paint.Style.FILL);
		textPaintFill.setTextSize((float) textSize);
		textPaintFill.setColor(textColor);
		textPaintFill.setAlpha((int) (textAlpha * 255));
		textPaintFill.setStrokeWidth(1);
		textPaintFill.setTextAlign(Paint.Align.CENTER);

		renderElement.fillPaint = fill;
		renderElement.strokePaint = stroke;
		renderElement.textStrokePaint = textPaintStroke;
		renderElement.textFillPaint = textPaintFill;

		return renderElement;
	}

	/**
	 * Requires a rendertheme root and inserts each parsed style at its sorted position in
	 * renderList. A style that compares equal to one already present is dropped. It also resets
	 * nodeList.
	 */
	private void parseRenderTheme(XmlPullParser parser) throws IOException, XmlPullParserException {
		nodeList = new ArrayList<Node>();

		parser.require(XmlPullParser.START_TAG, "", "rendertheme");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("render")) {

				Overlay2.OverlayStyle e = parseRenderElement(parser);
				int pos = Collections.binarySearch(renderList, e);
				if (pos < 0) {
					renderList.add(-pos - 1, e);
				}

			} else {
				skip(parser);

			}

		}

	}

	/**
	 * Parses an OSM-style document into regionList. lastZoomLevel is reset so that the next
	 * redrawMapItems rebuilds. The boundary is cleared only when no base map is loaded, so with a
	 * base map the new points extend the base map's bounds. On a parse error, the regions added
	 * before it stay in the list and no auto-fit runs.
	 */
	private void loadMap(InputStream mapData) {
		lastZoomLevel = 0;
		if (!isBaseMapLoaded)
			boundary = null;
		InputStreamReader inputStreamReader = new InputStreamReader(mapData);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStreamReader);
			parser.nextTag();

			parseOsm(parser);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (!isBaseMapLoaded)
			autoSetMapZoomAndView();
	}

	private void loadRenderTheme(InputStream renderTheme) {
		InputStreamReader inputStreamReader = new InputStreamReader(renderTheme);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStreamReader);
			parser.nextTag();

			parseRenderTheme(parser);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.d("XML", "XML file read error!");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Requires an osm root. Nodes have to come before the ways that reference them, because nd
	 * refs are looked up in the nodeList built so far and unknown ids are dropped.
	 */
	private List<Node> parseOsm(XmlPullParser parser) throws IOException, XmlPullParserException {
		nodeList = new ArrayList<Node>();

		parser.require(XmlPullParser.START_TAG, "", "osm");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("node")) {
				Node node = readNode(parser);
				if (node != null) {
					int pos = Collections.binarySearch(nodeList, node);
					if (pos < 0) {
						nodeList.add(-pos - 1, node);
					}
				}
			} else if (name.equals("way")) {
				Overlay2 feature = parseWay(parser);
				addRegion(feature);
			} else {
				skip(parser);
			}

		}

		return nodeList;

	}

	/**
	 * Sorted insert using Overlay2's ordering. A region that compares equal to an existing one is
	 * discarded.
	 */
	private void addRegion(Overlay2 region) {
		int pos = Collections.binarySearch(regionList, region);
		if (pos < 0) {
			regionList.add(-pos - 1, region);
		}
	}

	/**
	 * Builds one region from a way element. Its id is the first attribute, whatever that
	 * attribute's name. Values for order, stack, level, self and icon_size must be integers, and a
	 * NumberFormatException from them is not caught here.
	 */
	private Overlay2 parseWay(XmlPullParser parser) throws IOException, XmlPullParserException {
		Overlay2 region = new Overlay2();
		List<GeoPoint> gp = new ArrayList<GeoPoint>();

		region.label = "";
		region.id = parser.getAttributeValue(0);
		String icon = null;
		String renderstyle = "default";
		int icon_size = 40;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("tag")) {

				// Each tag is read by position: attribute 0 is the key, matched without regard to
				// case, and attribute 1 is the value.
				if (parser.getAttributeValue(0).equalsIgnoreCase("label")) {
					region.label = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("url")) {
					region.url = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("uuid")) {
					region.uuid = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("chinese_t")) {
					region.chineseTraditional = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("chinese_s")) {
					region.chineseSimplified = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("english")) {
					region.english = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("japanese")) {
					region.japanese = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("order")) {
					region.order = Integer.parseInt(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("type")) {
					region.type = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("subtype")) {
					region.subtype = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("title")) {
					region.title = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("stack")) {
					region.stack = Integer.parseInt(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("level")) {
					region.level = Integer.parseInt(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("show_label")) {
					region.showLabel = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("show_region")) {
					region.showRegion = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("3d_height")) {
					region.height3d = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("panorama")) {
					region.panorama = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("angle")) {
					region.angle = Double.parseDouble(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("reverse_enable")) {
					region.reverseEnabled = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("navi")) {
					region.navi = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("errordistance")) {
					region.errorDistance = Double.parseDouble(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("trilateration")) {
					region.trilateration = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("render")) {
					renderstyle = parser.getAttributeValue(1);
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("icon_sails")) {
					icon = parser.getAttributeValue(1);
					region.iconName = icon;
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("icon_center")) {
					region.iconCenter = Boolean.parseBoolean(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("icon_size")) {
					icon_size = Integer.parseInt(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("self")) {
					region.selfId = Integer.parseInt(parser.getAttributeValue(1));
				} else if (parser.getAttributeValue(0).equalsIgnoreCase("goto")) {
					// All whitespace is removed, the value is split on commas, and entries that
					// are not integers are logged and skipped. "3, 5,x" gives [3, 5].
					String gotoValue = parser.getAttributeValue(1);
					gotoValue = gotoValue.replaceAll("\\s", "");
					String[] gotoRegion = gotoValue.split(",");
					for (String item : gotoRegion) {
						try {
							region.gotoRegions.add(Integer.parseInt(item));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							continue;
						}

					}
				}

			} else if (name.equals("nd")) {
				// Each resolved node widens the boundary to include it and adds a point in
				// document order, so the shape follows the order of the nd elements.
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if (parser.getAttributeName(i).equals("ref")) {

						int refid = Integer.parseInt(parser.getAttributeValue(i));
						Node gpt = findNodeById(refid);
						BoundingBox oldBoundary = boundary;

						if (gpt != null) {
							if (oldBoundary != null) {
								boundary = new BoundingBox(
										gpt.latitude < oldBoundary.minLatitude ? gpt.latitude : oldBoundary.minLatitude,
										gpt.longitude < oldBoundary.minLongitude ? gpt.longitude : oldBoundary.minLongitude,
										gpt.latitude > oldBoundary.maxLatitude ? gpt.latitude : oldBoundary.maxLatitude,
										gpt.longitude > oldBoundary.maxLongitude ? gpt.longitude : oldBoundary.maxLongitude);
							} else {
								boundary = new BoundingBox(gpt.latitude, gpt.longitude, gpt.latitude, gpt.longitude);
							}
							gp.add(new GeoPoint(gpt.latitude, gpt.longitude));
						}
					}
				}
			} else {
				// skip has already consumed the end tag, so this continues past the nextTag below.
				skip(parser);
				continue;
			}
			// Moves onto the end tag of the tag or nd element just handled, which means those
			// elements must be empty.
			parser.nextTag();
		}

		// Icons are resolved in this order: the cache, a PNG beside IconPatterns (24 dp, or 30 dp
		// for "ips_" names, with iconCenter forced false), an app drawable scaled to icon_size dp,
		// then a PNG in outsourcingDir. The cache key is lower case, so a later way with a
		// different icon_size reuses the first size. If nothing is found, the region gets no icon
		// and nothing is cached.
		if (icon != null) {

			IconEntry sic = new IconEntry(icon.toLowerCase(), null);
			int pos = Collections.binarySearch(iconCache, sic);
			if (pos >= 0) {
				sic = iconCache.get(pos);
				Drawable d = sic.getDrawable();
				region.icon = d;
			} else {
				InputStream png = IconPatterns.class.getResourceAsStream(icon.toLowerCase() + ".png");

				if (png != null) {
					Drawable d = Drawable.createFromStream(png, null);
					IconEntry ie = new IconEntry(icon.toLowerCase(), d);
					iconCache.add(-pos - 1, ie);
					d = ie.getDrawable();
					region.icon = d;
					region.iconCenter = false;
				} else {
					// The resource lookup uses the name as written, while the cache key is lower
					// case.
					int resid = getContext().getResources().getIdentifier("drawable/" + icon, "drawable",
							getContext().getPackageName());

					if (resid > 0) {
						Drawable d = getContext().getResources().getDrawable(resid);
						IconEntry ie = new IconEntry(icon.toLowerCase(), d, icon_size);
						iconCache.add(-pos - 1, ie);
						d = ie.getDrawable();
						region.icon = d;

					} else {
						if (outsourcingDir != null) {

							File file1 = new File(outsourcingDir, icon.toLowerCase() + ".png");
							if (file1.exists()) {
								Bitmap myBitmap = BitmapFactory.decodeFile(file1.toString());
								BitmapDrawable bd = new BitmapDrawable(getResources(), myBitmap);
								IconEntry ie = new IconEntry(icon.toLowerCase(), bd, icon_size);
								iconCache.add(-pos - 1, ie);
								Drawable d = ie.getDrawable();
								region.icon = d;
							}
						}
					}
				}

			}
		}

		// A probe holding only the name finds the style. A missing name gets a default style
		// inserted into renderList, so later regions with that name share it.
		Overlay2.OverlayStyle find = new Overlay2.OverlayStyle();
		find.name = renderstyle;
		int pos = Collections.binarySearch(renderList, find);
		if (pos < 0) {
			find = createRenderStyle(renderstyle);
			renderList.add(-pos - 1, find);
		} else {
			find = renderList.get(pos);
		}

		region.setStyle(find);
		region.setPoints(gp);
		return region;

	}

	/**
	 * Missing id, lon or lat attributes default to 0. Children are consumed so the parser ends on
	 * this node's END_TAG.
	 */
	protected Node readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
		int nid = 0;
		double lo = 0, la = 0;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("id"))
				nid = Integer.parseInt(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("lon")) {
				lo = Double.parseDouble(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("lat")) {
				la = Double.parseDouble(parser.getAttributeValue(i));
			}
		}

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("tag")) {
				parser.nextTag();

			} else {
				skip(parser);

			}

		}
		return new Node(nid, lo, la);
	}

	private Node findNodeById(int id) {
		if (nodeList == null)
			return null;
		// The coordinates of the probe do not matter, because Node compares by id only.
		int pos = Collections.binarySearch(nodeList, new Node(id, 0, 0));
		if (pos >= 0) {
			return nodeList.get(pos);
		} else
			return null;
	}

	/**
	 * An overload, not the View callback, so the host has to call it and loadSavedInstanceState
	 * itself. Rotation is saved in the normalised form returned by getRotationAngle.
	 */
	public void onSaveInstanceState(Bundle out) {

		out.putDouble("sailsmap_lon", getMapViewPosition().getCenter().longitude);
		out.putDouble("sailsmap_lat", getMapViewPosition().getCenter().latitude);
		out.putDouble("sailsmap_rot", getRotationAngle());
		out.putFloat("sailsmap_level", getMapViewPosition().getZoomLevel());
	}

	/**
	 * Missing keys fall back to the current values. setRotationAngle also stops any rotation
	 * animation, redraws and notifies the callback.
	 */
	public void loadSavedInstanceState(Bundle inState) {

		double lon = inState.getDouble("sailsmap_lon", getMapViewPosition().getCenter().longitude);
		double lat = inState.getDouble("sailsmap_lat", getMapViewPosition().getCenter().latitude);
		float level = inState.getFloat("sailsmap_level", getMapViewPosition().getZoomLevel());

		setRotationAngle((float) inState.getDouble("sailsmap_rot", getRotationAngle()));

		getMapViewPosition().setCenter(new GeoPoint(lat, lon));
		getMapViewPosition().setZoomLevel(level);

	}

	/**
	 * Consumes a whole element by counting depth from its START_TAG and leaves the parser on the
	 * matching END_TAG. For <a><b/></a> the depth goes 1, 2, 1, 0.
	 */
	protected void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * The integer zoom used by the last rebuild in redrawMapItems.
	 */
	int lastZoomLevel = 0;

	/**
	 * Loads the base map. The theme is loaded first if given, and renderList is cleared either
	 * way. The map regions are then moved into baseRegionList and regionList becomes a new empty
	 * list. If the map file cannot be opened, the base map state stays as it was. No redraw is
	 * started here.
	 */
	void loadMapFiles(File mapFile, File renderTheme) {
		try {
			this.renderList.clear();
			if (renderTheme != null)
				loadRenderTheme(new FileInputStream(renderTheme));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			this.regionList.clear();

			InputStream mapData = new FileInputStream(mapFile);

			if (mapFile.getName().contains(".json")) {
				loadGeoJson(mapData);
			} else {
				loadMap(mapData);
			}
			/*** Save the base map set **/
			this.baseRegionList = this.regionList;
			this.regionList = new ArrayList<Overlay2>();
			this.isBaseMapLoaded = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return The overlays that exist on the map (may be empty, but never null).
	 */
	public List<Overlay> getDynamicOverlays() {
		return this.dynamicOverlays;
	}

	public Overlay getJPGOverlay() {
		return jpgOverlay;
	}

	/**
	 * @return The map view overlay list.
	 */
	public List<Overlay> getMapOverlays() {
		return this.mapOverlayList;
	}

	/**
	 * @return the MapViewPosition of this MapView.
	 */
	public MapViewPosition getMapViewPosition() {
		return this.mapViewPosition;
	}

	/**
	 * @return The ZoomControls that control the zoom level.
	 */
	public ZoomControls getMapZoomControls() {
		return this.zoomControls;
	}

	public OverlayController getOverlayController() {
		return overlayController;
	}

	/**
	 * @return the overlays that are attached to this MapView.
	 */
	public List<Overlay> getOverlays() {
		return this.overlays;
	}

	/**
	 * @return The Projection instance attached to this MapView.
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * Removes panning limits. isInMap then returns true for any point and withInMapBoundary
	 * returns points unchanged, until a later parse builds a new boundary.
	 */
	public void getRidOfMapBoundary() {
		this.boundary = null;
	}

	/**
	 * Detaches the current OverlayController. onAttachedToWindow builds a new one after a detach.
	 */
	public void destroy() {
		overlayController.detach();
	}

	private final MapViewPosition mapViewPosition;
	private final ZoomControls zoomControls;
	private final List<Overlay> overlays;
	private final List<Overlay> mapOverlayList;
	private final List<Overlay> dynamicOverlays;
	private final Projection projection;

	/**
	 * The list is cleared first, so repeated calls do not add duplicates. Regions come before
	 * labels and markers.
	 */
	public void addMapOverlay() {
		getMapOverlays().clear();
		getMapOverlays().add(listOverlay);
		getMapOverlays().add(textOverlay);
	}

	/**
	 * Normalises through atan2 to the range (-180, 180], so 370 gives 10 and 190 gives -170.
	 */
	public float getRotationAngle() {
		return (float) Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(rotationDegrees)),
				Math.cos(Math.toRadians(rotationDegrees))));
	}

	float getZoomLevelMax() {
		return zoomControls.getZoomLevelMax();
	}

	public void invalidateOnUiThread() {
		if (AndroidUtils.currentThreadIsUiThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	boolean detached = false;

	public boolean isDetached() {
		return detached;
	}

	/**
	 * The bounds are strict, so a point exactly on an edge counts as outside. withInMapBoundary
	 * clamps inclusively instead.
	 */
	public boolean isInMap(GeoPoint mGeoPoint) {
		if (boundary == null)
			return true;
		if (mGeoPoint.latitude > boundary.minLatitude && mGeoPoint.latitude < boundary.maxLatitude) {
			if (mGeoPoint.longitude > boundary.minLongitude && mGeoPoint.longitude < boundary.maxLongitude) {
				return true;
			}

		}

		return false;
	}

	protected boolean isInMoveAnimimation() {
		return moveHandler.moving;
	}

	/**
	 * After a detach the old controller has been detached, so a new one is created and sized
	 * before start. start runs on every attach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (detached) {
			overlayController = new OverlayController(this);
			overlayController.onSizeChanged();

		}
		overlayController.start();
		detached = false;
	}

	/**
	 * A hook for subclasses, given unrotated coordinates from getRotateXY. It runs only when
	 * onClickWithoutConvert, which gets raw pixels, returns false.
	 */
	protected void onClick(int x, int y) {

	}

	protected boolean onClickWithoutConvert(int x, int y) {
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		destroy();
	}

	/**
	 * OverlayController draws first. Each dynamic overlay is then drawn with the current box and
	 * zoom, scale 1, the view center as anchor and the current rotation.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		MapPosition mapPosition = getMapViewPosition().getMapPosition();
		BoundingBox bb = getMapViewPosition().getBoundingBox();
		overlayController.draw(canvas);

		float angle = rotationDegrees;

		float zoom_level = mapPosition.zoomLevel;

		if (dynamicOverlays != null) {
			int anchorx = getWidth() / 2;
			int anchory = getHeight() / 2;
			for (Overlay o : dynamicOverlays) {
				o.draw(bb, zoom_level, canvas, 1.0f, anchorx, anchory, angle);
			}
		}

		canvas.restore();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.zoomControls.layoutControls(changed, l, t, r, b);
	}

	protected void onLongClick(int x, int y) {

	}

	/**
	 * The mode in each spec is ignored: the view takes the full offered size, or the controls'
	 * size if that is larger.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.zoomControls.measureControls(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

		setMeasuredDimension(Math.max(MeasureSpec.getSize(widthMeasureSpec), this.zoomControls.getControlsWidth()),
				Math.max(MeasureSpec.getSize(heightMeasureSpec), this.zoomControls.getControlsHeight()));
	}

	protected void onMove(int x, int y) {

	}

	protected void onRotate() {

	}

	/**
	 * Only positive sizes are handled. The offsets anchor a point padding pixels in from the
	 * bottom-left corner.
	 */
	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w > 0 && h > 0) {
			this.offsetX = padding;
			this.offsetY = h - padding;
			overlayController.onSizeChanged();

			redraw();
		}
	}

	public void onZoomLevelChange(float f) {

	}

	/**
	 * Builds all gestures from one stream of events. Tap, long press and pan use unrotated
	 * coordinates, while pinch and rotation use raw pixels. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int[] rotatedXY = getRotateXY(event.getX(), event.getY());

		int originalX = (int) event.getX();
		int originalY = (int) event.getY();

		int[] downPoint2 = new int[2];

		// The down position is the start point for tap, long-press and pan detection.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			downTime = event.getEventTime();
			downX = rotatedXY[0];
			downY = rotatedXY[1];
			downPoint[0] = rotatedXY[0];
			downPoint[1] = rotatedXY[1];
		}

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& event.getPointerCount() > 1) {
			downPoint2 = getRotateXY(event.getX(1), event.getY(1));
		}

		// A tap needs under 200 ms and under 20 units of movement while no zoom animation is
		// running. A gap of over 350 ms since the last tap restarts the count. A second tap within
		// 20 units of the first zooms in.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			long timeSpan = event.getEventTime() - downTime;
			if (timeSpan < 200 && Math.abs(rotatedXY[0] - downPoint[0]) < 20
					&& Math.abs(rotatedXY[1] - downPoint[1]) < 20 && !zoomAnimating) {
				if (event.getEventTime() - lastTapTime > 350) {
					tapCount = 0;
				}
				tapCount++;
				lastTapTime = event.getEventTime();
				if (tapCount >= 2 && Math.abs(rotatedXY[0] - lastTapPoint[0]) < 20
						&& Math.abs(rotatedXY[1] - lastTapPoint[1]) < 20) {
					zoomIn();
					tapCount = 0;
				}
				lastTapPoint[0] = rotatedXY[0];
				lastTapPoint[1] = rotatedXY[1];
				final int finalx = rotatedXY[0];
				final int finaly = rotatedXY[1];
				final int finalOriginalX = originalX;
				final int finalOriginalY = originalY;
				// The single-tap click is delayed by 195 ms and fires only if tapCount is still 1.
				// Example: taps released at 0 ms and 150 ms zoom in and reset the count, so the
				// first tap's runnable finds 0 and does nothing.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (tapCount == 1) {
							tapCount = 0;
							if (!onClickWithoutConvert(finalOriginalX, finalOriginalY)) {
								onClick(finalx, finaly);
							}
						}
					}
				}, 195);

			}

			// A long press is reported on release, after more than 500 ms with under 20 units of
			// movement. Its time range does not overlap the tap range.
			if (timeSpan > 500 && Math.abs(rotatedXY[0] - downPoint[0]) < 20
					&& Math.abs(rotatedXY[1] - downPoint[1]) < 20) {
				onLongClick(rotatedXY[0], rotatedXY[1]);
			}
			if (multiTouch) {
				multiTouch = false;
			}
			rotating = false;
		}
		// Forces the next two-finger move to re-base the pinch distance, zoom and angle, so
		// lifting and replacing a finger does not make the map jump.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			pointerReleased = true;
		}

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() == 1) {
				// After a pinch, a remaining single finger does not pan until ACTION_UP clears
				// multiTouch.
				if (!multiTouch) {
					int diffx = rotatedXY[0] - downX;
					int diffy = rotatedXY[1] - downY;
					int offsetx = diffx;
					int offsety = diffy;
					// Panning is incremental. The new center is the geo point under the view
					// center minus the finger's movement since the last event, clamped to the
					// boundary, and any move animation is stopped.
					int targetx = getWidth() / 2 - offsetx;
					int targety = getHeight() / 2 - offsety;
					moveHandler.stopMoving();
					getMapViewPosition().setCenter(withInMapBoundary(getProjection().fromPixels(targetx, targety)));
					downX = rotatedXY[0];
					downY = rotatedXY[1];
					onMove(rotatedXY[0], rotatedXY[1]);
				}
			} else {
				multiTouch = true;
				downPoint2[0] = (int) event.getX(1);
				downPoint2[1] = (int) event.getY(1);
				double spaceBetweenPoint = Math.pow((originalX - downPoint2[0]) * (originalX - downPoint2[0])
						+ (originalY - downPoint2[1]) * (originalY - downPoint2[1]), 0.5);
				double spaceAngle = Math.atan2(originalY - downPoint2[1], originalX - downPoint2[0]);

				// pinchStartDistance is 0 only before the first pinch. After that, re-basing
				// depends on pointerReleased.
				if ((pointerReleased || pinchStartDistance == 0)) {
					pinchStartDistance = spaceBetweenPoint;
					pinchStartZoom = getMapViewPosition().getZoomLevel();
					// The current rotation is subtracted, in radians, so the map keeps its angle
					// when the fingers first land and then turns with them.
					startAngle = spaceAngle - (rotationDegrees / 180.0f * Math.PI);
					pointerReleased = false;
					rotating = true;
				}
				float addScale = 1;
				float mapRotation = 0;

				if (rotating) {
					if (rotationEnabled) {
						// Stops the rotation animation so it does not work against the finger.
						rotationHandler.animating = false;
						mapRotation = (float) Math.toDegrees(spaceAngle - startAngle);
						rotationDegrees = mapRotation;
						getOverlayController().postRotate(rotationDegrees);
						if (viewChangedCallback != null) {
							viewChangedCallback.OnRotationAngleChanged();
							onRotate();
						}

					}
				}

				// The zoom is the start zoom plus log2 of the change in finger distance, so
				// spreading from 200 to 400 px adds one level. If the zoom lies outside the
				// min/max range, or pinch zoom is disabled, addScale stays 1 and the zoom returns
				// to pinchStartZoom.
				if (getMapViewPosition().getZoomLevel() <= getZoomLevelMax()
						&& getMapViewPosition().getZoomLevel() >= getMapZoomControls().getZoomLevelMin()) {
					if (pinchZoomEnabled) {
						addScale = (float) (spaceBetweenPoint / pinchStartDistance);
					}

					zoomAnimating = false;
				}

				float newZoomLevel = pinchStartZoom + (float) (Math.log(addScale) / Math.log(2));

				getMapViewPosition().setZoomLevel(newZoomLevel);
				redraw();
			}

		}
		return true;
	}

	/**
	 * Shifts the current angle by 360 so the animation takes the short way. From 170 toward -170
	 * the difference is 340, so the current angle becomes -190 and the map turns 20 degrees.
	 */
	protected void setAnimatingToRotationAngle(float rot) {

		float diff = rotationDegrees - rot;

		if (diff > 180) {
			rotationDegrees = rotationDegrees - 360;
		} else if (diff < -180) {
			rotationDegrees = rotationDegrees + 360;
		}

		rotationHandler.setTargetRotation(rot);
	}

	/**
	 * Uses FAST smoothing and does nothing when the point is already the center.
	 */
	protected void setAnimationMoveMapTo(GeoPoint geoPoint) {
		moveHandler.moveTo(geoPoint);
	}

	/**
	 * Clamps to the ZoomControls range before the handler, which clamps again.
	 */
	protected void setAnimationToZoom(float zoom) {
		if (zoom > getZoomLevelMax()) {
			zoom = getZoomLevelMax();
		} else if (zoom < getMapZoomControls().getZoomLevelMin()) {
			zoom = getMapZoomControls().getZoomLevelMin();
		}
		zoomHandler.setTargetZoom(zoom);
	}

	public void setBuiltInZoomControls(boolean show) {
		this.zoomControls.setShowZoomControls(show);
	}

	/**
	 * Keeps at most one item in a lazily created ListOverlay. null drops the overlay completely.
	 */
	public void setJPGOverlay(OverlayItem d) {
		if (d != null) {
			if (jpgOverlay == null) {
				jpgOverlay = new ListOverlay();
			}
			jpgOverlay.getOverlayItems().clear();
			jpgOverlay.getOverlayItems().add(d);
		} else {
			jpgOverlay = null;
		}

	}

	/**
	 * Loads a theme and a map on top of any base map and rebuilds the items. renderList is cleared
	 * even when renderTheme is null. The callback is notified when the map is rotated, so
	 * listeners can re-sync with the new content.
	 */
	public void setMapAndRenderFile(File mapFile, File renderTheme) {

		try {
			this.renderList.clear();
			if (renderTheme != null)
				loadRenderTheme(new FileInputStream(renderTheme));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			this.regionList.clear();

			InputStream mapData = new FileInputStream(mapFile);

			if (mapFile.getName().contains(".json")) {
				loadGeoJson(mapData);
			} else {
				loadMap(mapData);
			}
			redrawMapItems();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (rotationDegrees != 0) {
			if (viewChangedCallback != null)
				viewChangedCallback.OnRotationAngleChanged();
		}
	}

	/**
	 * Raw resource ids. clearMap empties the styles and regions first, and the theme is then
	 * loaded before the map so styles resolve.
	 */
	public void setMapAndRenderFile(int mapFile, int renderTheme) {

		clearMap();

		loadRenderTheme(getContext().getResources().openRawResource(renderTheme));
		loadMap(getContext().getResources().openRawResource(mapFile));

		redrawMapItems();
		if (rotationDegrees != 0) {
			if (viewChangedCallback != null)
				viewChangedCallback.OnRotationAngleChanged();
		}
	}

	/**
	 * Replaces only the regions. The current styles in renderList are kept.
	 */
	public void setMapFile(File mapFile) {
		try {
			InputStream mapData;
			this.regionList.clear();

			mapData = new FileInputStream(mapFile);

			if (mapFile.getName().contains(".json")) {
				loadGeoJson(mapData);
			} else {
				loadMap(mapData);
			}
			redrawMapItems();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setOutsourcingPath(String path) {
		outsourcingDir = new File(path);
		if (!outsourcingDir.isDirectory())
			outsourcingDir = null;

	}

	/**
	 * Normalises to (-180, 180], so 450 gives 90. It then cancels any rotation animation before
	 * applying the angle, redrawing and notifying.
	 */
	public void setRotationAngle(float rot) {
		rotationDegrees = (float) Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(rot)), Math.cos(Math.toRadians(rot))));
		rotationHandler.animating = false;
		getOverlayController().postRotate(rotationDegrees);
		redraw();
		if (viewChangedCallback != null)
			viewChangedCallback.OnRotationAngleChanged();
	}

	public void setViewChangedCallback(ViewChangedCallback callback) {
		this.viewChangedCallback = callback;
	}

	public void stopAnimation() {
		moveHandler.stopMoving();
	}

	/**
	 * Clamps latitude and longitude separately to the boundary box, edges included. With no
	 * boundary the point is returned unchanged.
	 */
	public GeoPoint withInMapBoundary(GeoPoint fromPixels) {
		if (boundary == null)
			return fromPixels;

		double lon = fromPixels.longitude, lat = fromPixels.latitude;

		lat = lat < boundary.minLatitude ? boundary.minLatitude : lat;
		lat = lat > boundary.maxLatitude ? boundary.maxLatitude : lat;
		lon = lon < boundary.minLongitude ? boundary.minLongitude : lon;
		lon = lon > boundary.maxLongitude ? boundary.maxLongitude : lon;

		return new GeoPoint(lat, lon);
	}

	/**
	 * Adds 0.7 to the pending target while an animation is running, so quick repeated double taps
	 * add up. Nothing happens when pinch zoom is disabled.
	 */
	protected void zoomIn() {
		if (!pinchZoomEnabled)
			return;
		float zoom;
		if (zoomAnimating) {
			zoom = zoomHandler.getTargetZoom();
		} else {
			zoom = getMapViewPosition().getZoomLevel();
		}
		zoomHandler.setTargetZoom(zoom + 0.7F);
	}

	protected void zoomOut() {
		if (!pinchZoomEnabled)
			return;
		float zoom;
		if (zoomAnimating) {
			zoom = zoomHandler.getTargetZoom();
		} else {
			zoom = getMapViewPosition().getZoomLevel();
		}
		zoomHandler.setTargetZoom(zoom - 0.7F);
	}

	/**
	 * These initialisers run before the constructor body. The no-argument Handler constructor
	 * binds each handler to the constructing thread's Looper, so the view must be created on a
	 * Looper thread such as the UI thread.
	 */
	private MoveHandler moveHandler = new MoveHandler(this);
	ZoomHandler zoomHandler = new ZoomHandler(this);
	RotationHandler rotationHandler = new RotationHandler(this);

	/**
	 * An inner class, because scaling uses this view's resources. Entries are ordered by key only,
	 * so a probe with a null drawable can search iconCache.
	 */
	class IconEntry implements Comparable<IconEntry> {
		final String key;
		private Drawable drawable = null;

		public IconEntry(String key, Drawable d) {
			super();
			this.key = key;

			// Names containing "ips_" are scaled to 30 dp and others to 24 dp. A null drawable
			// leaves drawable null, which is how search probes are built.
			if (d != null && key.contains("ips_")) {
				Drawable value = scaleIcon(d, 30);
				this.drawable = value;
			} else if (d != null) {
				Drawable value = scaleIconToDefault(d);
				this.drawable = value;
			} else {
				return;
			}
		}

		/**
		 * Scales to icon_size dp. A null drawable leaves the entry without an image.
		 */
		public IconEntry(String key, Drawable d, int icon_size) {
			super();
			this.key = key;
			if (d != null) {
				Drawable value = scaleIcon(d, icon_size);
				this.drawable = value;
			}
		}

		public int compareKey(IconEntry another) {
			return this.key.compareTo(another.key);
		}

		Drawable getDrawable() {
			return this.drawable;
		}

		@Override
		public int compareTo(IconEntry another) {
			return compareKey(another);
		}

	}

	/**
	 * When true, redrawMapItems dims base-map shapes and makes base-map markers half transparent.
	 */
	protected boolean baseMapMaskEnabled = true;

	/**
	 * Reads as many bytes as available() reports in a single read and decodes them as UTF-8.
	 * Unlike loadMap, it neither clears the boundary nor auto-fits. A JSONException stops the
	 * loop, and the features added before it stay in regionList.
	 */
	private void loadGeoJson(InputStream mapData) {
		lastZoomLevel = 0;

		String json = null;
		try {
			int size = mapData.available();
			byte[] buffer = new byte[size];
			mapData.read(buffer);
			mapData.close();
			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}

		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject(json);
			JSONArray ja = jsonObj.getJSONArray("features");
			if (ja == null)
				return;

			for (int i = 0; i < ja.length(); i++) {
				Overlay2 oa = parseFeature(ja.getJSONObject(i));
				addRegion(oa);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps feature properties with the same keys as parseWay's tags. The properties and geometry
	 * objects must be present, because org.json's getJSONObject throws when a key is missing.
	 */
	private Overlay2 parseFeature(JSONObject o) throws JSONException {
		Overlay2 oaf = new Overlay2();

		List<GeoPoint> oaPoints = new ArrayList<GeoPoint>();

		oaf.label = "";
		JSONObject properties = o.getJSONObject("properties");

		String renderstyle = "default";
		String icon = null;

		if (properties != null) {
			if (!properties.isNull("id")) {
				String id = properties.getString("id");
				oaf.id = id;
			}

			if (!properties.isNull("label")) {
				oaf.label = properties.getString("label");
			}

			if (!properties.isNull("chinese_t")) {
				oaf.chineseTraditional = properties.getString("chinese_t");
			}

			if (!properties.isNull("chinese_s")) {
				oaf.chineseSimplified = properties.getString("chinese_s");
			}

			if (!properties.isNull("english")) {
				oaf.english = properties.getString("english");
			}

			if (!properties.isNull("japanese")) {
				oaf.japanese = properties.getString("japanese");
			}

			if (!properties.isNull("order")) {
				oaf.order = properties.getInt("order");
			}

			if (!properties.isNull("type")) {
				oaf.type = properties.getString("type");
			}

			if (!properties.isNull("subtype")) {
				oaf.subtype = properties.getString("subtype");
			}

			if (!properties.isNull("icon_sails")) {
				icon = properties.getString("icon_sails");

			}

			if (!properties.isNull("title")) {
				oaf.title = properties.getString("title");

			}

			if (!properties.isNull("3d_height")) {
				oaf.height3d = properties.getString("3d_height");
			}

			if (!properties.isNull("panorama")) {
				oaf.panorama = properties.getString("panorama");
			}

			if (!properties.isNull("angle")) {

				oaf.angle = properties.getDouble("angle");
			}

			if (!properties.isNull("stack")) {
				oaf.stack = Integer.parseInt(properties.getString("stack"));
			}

			if (!properties.isNull("level")) {
				oaf.level = Integer.parseInt(properties.getString("level"));
			}

			if (!properties.isNull("show_label")) {
				oaf.showLabel = Boolean.parseBoolean(properties.getString("show_label"));
			}

			if (!properties.isNull("show_region")) {
				oaf.showRegion = Boolean.parseBoolean(properties.getString("show_region"));
			}

			if (!properties.isNull("navi")) {
				oaf.navi = Boolean.parseBoolean(properties.getString("navi"));
			}

			if (!properties.isNull("errordistance")) {
				oaf.errorDistance = Double.parseDouble(properties.getString("errordistance"));
			}

			if (!properties.isNull("trilateration")) {
				oaf.trilateration = Boolean.parseBoolean(properties.getString("trilateration"));
			}

			if (!properties.isNull("render")) {
				renderstyle = properties.getString("render");
			}

			if (!properties.isNull("panorama")) {
				oaf.panorama = properties.getString("panorama");
			}

			if (!properties.isNull("angle")) {
				oaf.angle = Double.parseDouble(properties.getString("angle"));
			}

			// Each entry must be an integer once spaces are removed. Unlike the XML path, there is
			// no per-entry catch.
			if (!properties.isNull("goto")) {

				String item = properties.getString("goto");
				item.replaceAll("\\s", "");
				String[] gotoRegion = item.split(",");
				for (String ie : gotoRegion) {
					ie = ie.replace(" ", "");
					oaf.gotoRegions.add(Integer.parseInt(ie));
				}
			}

		}
		JSONObject geometry = o.getJSONObject("geometry");

		// Only LineString geometry with exactly two-element [lon, lat] pairs adds points. Other
		// geometry types give a region with no points, and pairs that include an altitude are
		// skipped.
		if (geometry != null) {
			if (geometry.get("type") != null) {
				if (geometry.getString("type").equals("LineString")) {
					JSONArray coordinate = geometry.getJSONArray("coordinates");
					if (coordinate != null) {
						for (int i = 0; i < coordinate.length(); i++) {
							JSONArray pair = coordinate.getJSONArray(i);
							if (pair != null && pair.length() == 2) {

								double lon = pair.getDouble(0);
								double lat = pair.getDouble(1);

								// Each point widens the boundary in the same way nd refs do in
								// parseWay.
								BoundingBox oldBoundary = boundary;

								if (oldBoundary != null) {
									boundary = new BoundingBox(lat < oldBoundary.minLatitude ? lat : oldBoundary.minLatitude,
											lon < oldBoundary.minLongitude ? lon : oldBoundary.minLongitude,
											lat > oldBoundary.maxLatitude ? lat : oldBoundary.maxLatitude,
											lon > oldBoundary.maxLongitude ? lon : oldBoundary.maxLongitude);
								} else {
									boundary = new BoundingBox(lat, lon, lat, lon);
								}
								oaPoints.add(new GeoPoint(lat, lon));

							}
						}
					}

				}
			}
		}

		// Only the cache and the PNGs beside IconPatterns are tried here. Unlike parseWay, there
		// is no app drawable or directory fallback, and iconCenter is not forced false.
		if (icon != null) {

			IconEntry sic = new IconEntry(icon.toLowerCase(), null);
			int pos = Collections.binarySearch(iconCache, sic);
			if (pos >= 0) {
				sic = iconCache.get(pos);
				Drawable d = sic.getDrawable();
				oaf.icon = d;
			} else {
				InputStream png = IconPatterns.class.getResourceAsStream(icon.toLowerCase() + ".png");

				if (png != null) {
					Drawable d = Drawable.createFromStream(png, null);
					IconEntry ie = new IconEntry(icon.toLowerCase(), d);
					iconCache.add(-pos - 1, ie);
					d = ie.getDrawable();
					oaf.icon = d;
				}
			}
		}

		Overlay2.OverlayStyle find = new Overlay2.OverlayStyle();
		find.name = renderstyle;
		int pos = Collections.binarySearch(renderList, find);
		if (pos < 0) {
			find = createRenderStyle(renderstyle);
			renderList.add(-pos - 1, find);
		} else {
			find = renderList.get(pos);
		}

		oaf.setStyle(find);

		oaf.setPoints(oaPoints);

		return oaf;
	}

	/**
	 * Clears the list that was moved in by loadMapFiles and turns the base map off. The boundary
	 * is left as it was.
	 */
	public void clearBaseMap() {
		baseRegionList.clear();
		isBaseMapLoaded = false;
	}

	/**
	 * Setting lastZoomLevel to -1 makes the following redrawMapItems rebuild, which removes all
	 * overlay regions while a loaded base map is still drawn.
	 */
	public void clearMap() {
		renderList.clear();
		regionList.clear();

		this.lastZoomLevel = -1;
		redrawMapItems();

	}

	/**
	 * ZoomHandler calls this when an animation reaches its target, or at once when the requested
	 * zoom already equals the current one.
	 */
	interface ZoomFinishCallback {
		public void onZoomFinish();
	}
}
