/*
 * Adds an indoor-location layer to a base map view. It draws a locator marker and an accuracy
 * circle from the SAILS engine, and steers the camera according to a bit-flag mode. It loads each
 * floor's map as either vector files or a JPG image. It turns taps and long presses into lists of
 * regions for listeners. A RefreshHandler polls the engine in a self-rescheduling message loop;
 * each tick moves the marker, smooths the circle radius, re-centres and rotates the map when
 * locked, switches floors, and notifies the routing manager. setSAILSEngine supplies the engine
 * and creates the routing manager; without an engine the refresh loop does no work and
 * loadFloorMap returns false.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.overlay.Circle;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.MapJPGOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.OrientationMarker;
import com.fenrovia.engine.overlay.PolygonalChain;
import com.fenrovia.engine.overlay.Polyline;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SAILSMapView extends MapView implements Serializable {

    /**
     * Mode flags are single bits OR-ed into the mode field, so several can be active at once.
     * GENERAL means no flags are set.
     */
    public static int GENERAL = 0x0;
    public static int LOCATION_CENTER_LOCK = (1 << 0);
    public static int FOLLOW_PHONE_HEADING = (1 << 1);
    public static int AUTO_FLOOR_SWITCH = (1 << 2);
    public static int ALWAYS_LOCK_MAP = (1 << 3);

    /**
     * Both managers receive this view at construction and reach back into it; the routing manager
     * is created later, in setSAILSEngine.
     */
    private MarkerManager markerManager = new MarkerManager(this);
    private PathRoutingManager routingManager = null;
    private PinMarkerManager pinMarkerManager = new PinMarkerManager(this);

    /**
     * Stays null until setSAILSEngine runs. It is package-visible so the refresh handler and the
     * managers can read it.
     */
    SAILS sails = null;

    /**
     * When true, the camera follows the engine's map-view rotation instead of the user heading.
     * The locator marker is still rotated by the user heading. The constructor sets this to true.
     */
    private boolean mapRotationLocked;

    /**
     * One marker instance is reused for the whole life of the view. Each refresh tick swaps its
     * bitmap between locatorBitmap and headingBitmap, or sets it to null when there is no valid
     * fix.
     */
    private OrientationMarker locatorMarker = new OrientationMarker(new GeoPoint(0, 0), null);
    private Bitmap locatorBitmap = null;
    private Bitmap headingBitmap = null;
    /**
     * Stays null until setLocatorMarkerVisible(true) first builds it. A fresh circle is built each
     * time the marker is re-added, and it uses whatever locationPaint holds at that moment.
     */
    private Circle accuracyCircle;
    private Paint locationPaint;
    /**
     * Sits in the dynamic overlays and holds the accuracy circle and the locator marker. The
     * circle is added before the marker.
     */
    private ListOverlay locatorOverlay = new ListOverlay();
    private Marker goalMarker;
    private ListOverlay goalOverlay = new ListOverlay();
    /**
     * Sits in the regular overlays, not the dynamic ones. It holds only feedPathLine once
     * setFeedPathListCallBack has run.
     */
    private ListOverlay pathOverlay = new ListOverlay();
    private List<SAILS.GeoNode> pathNodes = new ArrayList<>();

    interface OnFeedPathListCallBack {
        void onFeed();
    }

    OnFeedPathListCallBack feedPathListCallBack;
    private Polyline feedPathLine;
    private Paint feedPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapJPGOverlay jpgOverlay2 = new MapJPGOverlay(null);

    public interface OnModeChangedListener {
        void onModeChanged(int newMode);
    }
    public interface OnRegionClickListener {
        void onClick(List<LocationRegion> locationRegionList);
    }

    public interface OnRegionLongClickListener {
        void onLongClick(List<LocationRegion> locationRegionList);
    }

    public interface OnClickNothingListener {
        void onClick();
    }

    public interface OnFloorChangedListener {
        void onFloorChangedBefore(String floorName);

        void onFloorChangedAfter(String floorName);
    }

    public interface OnZoomChangedListener {
        void onZoomChanged(float newZoom);
    }

    public interface OnMoveListener {
        void onMove(int offsetX, int offsetY);
    }

    public interface OnMapClickListener {
        boolean onClick(int x, int y);
    }

    OnMoveListener moveListener = null;
    OnModeChangedListener modeChangedListener = null;
    OnZoomChangedListener zoomChangedListener = null;
    OnRegionClickListener regionClickListener = null;
    OnRegionLongClickListener regionLongClickListener = null;
    OnClickNothingListener clickNothingListener = null;
    OnFloorChangedListener floorChangedListener = null;
    OnMapClickListener mapClickListener = null;

    /**
     * Stays empty until the first loadFloorMap call gets past the format check.
     * getCurrentBrowseFloorName reports the empty value as null.
     */
    private String browseFloorName = "";

    /**
     * Every floor whose name differs from this one is loaded with baseMapMaskEnabled set.
     */
    private String baseMapFloorName = "1";

    public void setBaseMapFloorName(String floorName) {
        this.baseMapFloorName = floorName;
    }

    /**
     * Holds a combination of the flag bits declared above. Gesture handlers clear bits in it
     * directly, without going through setMode.
     */
    private int mode;

    /**
     * The fraction of the view height, in dp, by which offsetPointForHeading moves the centre when
     * following the heading. This pushes the user's position toward the bottom of the screen.
     */
    private double yOffsetRatio = 0.28;

    public void setNavigationModeYOffsetHeightRatio(double ratioToScreen) {
        this.yOffsetRatio = ratioToScreen;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public PathRoutingManager getRoutingManager() {
        return routingManager;
    }

    public PinMarkerManager getPinMarkerManager() {
        return pinMarkerManager;
    }

    public boolean isCenterLock() {
        return (mode & LOCATION_CENTER_LOCK) != 0;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Changes only the center-lock bit. The listener fires even when the bit was already in the
     * requested state. Unlike setMode, it does not force a refresh tick.
     */
    public void setCenterLock(boolean locked) {
        if (locked) {
            mode |= LOCATION_CENTER_LOCK;
            if (modeChangedListener == null) return;
            modeChangedListener.onModeChanged(mode);
        } else {
            mode &= ~LOCATION_CENTER_LOCK;
            if (modeChangedListener == null) return;
            modeChangedListener.onModeChanged(mode);
        }
    }

    /**
     * Does nothing when the mode is unchanged. When center lock is on without heading follow, the
     * map animates back to rotation 0. forceRefresh makes the next tick re-centre at once, and the
     * listener is told last.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if ((this.mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK
                    && (this.mode & FOLLOW_PHONE_HEADING) != FOLLOW_PHONE_HEADING) {
                this.setAnimatingToRotationAngle(0);
            }
            refreshHandler.forceRefresh();
            if (modeChangedListener != null) modeChangedListener.onModeChanged(mode);
        }
    }

    private boolean forceJpgFormat = false;

    /**
     * Decodes in two passes. The first reads only the image size, and the second decodes with the
     * power-of-two sample size chosen from that size.
     */
    static Bitmap decodeSampledFile(File f, int width, int height) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), options);

        // Calculate inSampleSize
        options.inSampleSize = SAILSMapView.calculateInSampleSize(options, width,
                height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getPath(), options);
    }

    /**
     * Doubles the sample size while both half-dimensions, divided by it, still exceed the
     * requested ones. Example: a 2000x3000 image with a 384x512 request gives halves of 1000x1500;
     * a size of 2 gives 500x750, still above, so it becomes 4; 250 is below 384, so 4 is returned.
     * An image already within the request gets 1.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Drives the locator refresh loop on the looper of the thread that builds the view. It holds
     * the view through a WeakReference, so pending messages do not keep the view reachable.
     */
    static class RefreshHandler extends android.os.Handler {
        public boolean refreshEnabled = true;
        public int refreshDelayMillis = 20;
        /**
         * Counts ticks since the map was last re-centred; above 150, a re-centre is forced.
         * forceRefresh sets it to 1000 so the next locked tick re-centres. An invalid fix sets it
         * to 100, so a periodic re-centre comes about 50 ticks later.
         */
        int tickCount = 0;
        /**
         * While true, the next follow-heading tick rotates and re-centres the map whatever the
         * heading change.
         */
        boolean headingLocked = true;

        /**
         * An exponential moving average of the accuracy radius in map units, so the circle grows
         * and shrinks smoothly instead of jumping.
         */
        private float smoothedRadius = 0;
        private float lastHeading = 0;
        private int stableHeadingCount = 0;

        private WeakReference<SAILSMapView> viewRef;

        /**
         * Counts the entries in the sysfs CPU directory whose names are "cpu" followed by digits.
         * Any exception, including a null listing, gives 1.
         */
        private int countCpuCores() {
            try {
                class CpuFileFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                        return false;
                    }
                }
                return new File("/sys/devices/system/cpu/").listFiles(
                        new CpuFileFilter()).length;
            } catch (Exception e) {
                return 1;
            }
        }

        RefreshHandler(SAILSMapView view) {
            this.viewRef = new WeakReference<>(view);

            // On a single-core device the loop ticks every 100 ms instead of every 20 ms.
            if (countCpuCores() == 1)
                refreshDelayMillis = 100;
        }

        /**
         * Sets tickCount above the 150 threshold and re-arms headingLocked. The next locked tick
         * then re-centres, and also rotates when the heading is followed.
         */
        void forceRefresh() {
            headingLocked = true;
            tickCount = 1000;
        }

        /**
         * Removing message 0 first keeps at most one tick pending, so repeated resume calls never
         * start parallel loops.
         */
        public void scheduleRefresh(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        public void onRefreshIdle() {
        }

        /**
         * Only stops further rescheduling. A tick that is already queued still runs once.
         */
        public void pauseRefresh() {
            refreshEnabled = false;
        }

        public void resumeRefresh() {
            refreshEnabled = true;
            scheduleRefresh(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the view has been collected, the tick skips all work but still reschedules
            // below.
            SAILSMapView view = viewRef.get();
            if (view != null) {
                if (view.sails != null && view.sails.isLocationEngineStarted()) {
                    double originLongitude = view.sails.getLongitude();
                    double originLatitude = view.sails.getLatitude();

                    double longitude = view.sails.getProcessLongitude();
                    double latitude = view.sails.getProcessLatitude();
                    double accu = view.sails.getAccuracy();
                    // Needs a non-NaN raw position and accuracy. When the engine uses GPS, the raw
                    // point must also fall inside the map; otherwise the else branch hides the
                    // locator.
                    if (!Double.isNaN(originLongitude) && !Double.isNaN(originLatitude) && !Double.isNaN(accu) && (!view.sails.isUseGPS() || view.isInMap(new GeoPoint(Double.isNaN(originLatitude)?0:originLatitude,
                            Double.isNaN(originLongitude)?0:originLongitude)))) {
                        // The locator is shown only while the map displays the floor the engine
                        // reports.
                        if (view.sails.getFloor().equals(view.browseFloorName)) {


                            // Re-adds the overlay in case a floor change or hiding removed it.
                            if (!view.getDynamicOverlays().contains(view.locatorOverlay)) {
                                view.getDynamicOverlays().add(view.locatorOverlay);
                            }
                            // The marker uses the processed coordinates, while the validity checks
                            // above use the raw ones.
                            GeoPoint p = new GeoPoint(latitude, longitude);
                            view.locatorMarker.setGeoPoint(p);
                            if (view.accuracyCircle != null) {
                                view.accuracyCircle.setGeoPoint(p);
                                double instantRadius = view.sails.getAccuracy();
                                // The weights are 98% old and 2% new. Example: a radius of 0 with
                                // accuracy 5 and map scale 2 becomes 0.2 after one tick and moves
                                // toward 10 over later ticks.
                                smoothedRadius = (float) (smoothedRadius * 0.98 + instantRadius * 0.02 * view.sails.getMapScale());
                                view.accuracyCircle.setRadius(smoothedRadius);
                            }

                            float rotationAngle;
                            rotationAngle = (float) view.sails.getUserHeading();

                            // The heading bitmap is used only while the engine reports a heading.
                            view.locatorMarker.setBitmap(view.sails.isHeadingAvailable() ? view.headingBitmap : view.locatorBitmap);
                            view.locatorMarker.setRotation(rotationAngle);

                            // From here on, rotationAngle drives the camera, not the marker, which
                            // was already rotated above.
                            if (view.mapRotationLocked) {
                                rotationAngle = (float) view.sails.getMapViewRotation();
                            }

                            if ((view.mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK) {


                                // The target centre is shifted by offsetPointForHeading, so it
                                // equals p unless heading follow is also on.
                                GeoPoint centerPoint = view.offsetPointForHeading(p, rotationAngle);
                                Point pixelA = view.getProjection().toPixels(centerPoint, null);
                                Point pixelB = view.getProjection().toPixels(view.getMapViewPosition().getCenter(), null);
                                // Re-centres when the target and the current centre are more than
                                // 10 dp apart, or when more than 150 ticks have passed. Example: a
                                // gap of 30 and 40 px at density 3 is 50/3 ≈ 16.7 dp, so the map
                                // moves.
                                boolean needUpdateCenter = Math.pow(Math.pow(pixelA.x - pixelB.x, 2) + Math.pow(pixelA.y - pixelB.y, 2), 0.5) / ScreenDensity.density > 10 || tickCount > 150;
                                boolean needUpdateZoom = false;
                                if (needUpdateCenter) {
                                    tickCount = 0;
                                }
                                // Heading follow also needs the engine to report a heading;
                                // without one, only re-centring happens.
                                if ((view.mode & FOLLOW_PHONE_HEADING) == FOLLOW_PHONE_HEADING && view.sails.isHeadingAvailable()) {
                                    // Comparing cosines handles wrap-around, so 359° against 1°
                                    // counts as a 2° change. A cosine below 0.995 means a change
                                    // of more than about 5.7° since the last applied heading,
                                    // which triggers a rotate and a re-centre.
                                    if (Math.cos(Math.toRadians(lastHeading - rotationAngle)) < 0.995 || headingLocked) {
                                        lastHeading = rotationAngle;
                                        needUpdateZoom = true;
                                        needUpdateCenter = true;
                                        tickCount = 0;
                                        stableHeadingCount = 0;
                                    } else {
                                        // A cosine below 0.999 means drift between about 2.6° and
                                        // 5.7°; it is counted. Anything smaller resets the count.
                                        if (Math.cos(Math.toRadians(lastHeading - rotationAngle)) < 0.999)
                                            stableHeadingCount++;
                                        else
                                            stableHeadingCount = 0;
                                    }
                                    // a long run of small heading drift re-locks the heading for the next tick
                                    if (stableHeadingCount > 20) {
                                        stableHeadingCount = 0;
                                        headingLocked = true;
                                    } else {
                                        // Any other tick clears the lock, so a forced rotation
                                        // happens only once per trigger.
                                        headingLocked = false;
                                    }
                                }
                                if (needUpdateCenter) {
                                    view.setAnimationMoveMapTo(view.offsetPointForHeading(p, rotationAngle));
                                }
                                // This flag gates the rotation animation. The map turns by the
                                // negative of the heading so the heading points up the screen.
                                if (needUpdateZoom) {
                                    view.setAnimatingToRotationAngle(-rotationAngle);
                                }
                            } else {
                                // Outside center lock the lock is kept set, so turning on follow
                                // mode rotates the map on the very first tick.
                                headingLocked = true;
                            }

                        } else {
                            // The engine is on another floor than the one shown, so the locator
                            // overlay is taken off.
                            if (view.getDynamicOverlays().contains(view.locatorOverlay)) {
                                view.getDynamicOverlays().remove(view.locatorOverlay);
                            }
                        }
                    } else {
                        // With no valid fix, the marker loses its bitmap and the circle is set to
                        // radius 0. The smoothed radius is kept, so the circle resumes from it.
                        if (view.locatorMarker != null)
                            view.locatorMarker.setBitmap(null);
                        if (view.accuracyCircle != null)
                            view.accuracyCircle.setRadius(0);
                        tickCount = 100;
                    }
                    // Runs on every tick whatever happened above. It switches floors only under
                    // AUTO_FLOOR_SWITCH, with a non-empty engine floor and a non-NaN raw position.
                    if (!view.sails.getFloor().equals(view.browseFloorName)) {
                        if ((view.mode & AUTO_FLOOR_SWITCH) == AUTO_FLOOR_SWITCH) {
                            if (!view.sails.getFloor().equals("") && !Double.isNaN(originLongitude) && !Double.isNaN(originLatitude)) {
                                view.loadCurrentLocationFloorMap();
                            }
                        }

                    }

                    if (view.routingManager != null) view.routingManager.onLocationRefresh();
                    tickCount++;
                    // The view is invalidated on every tick while the engine runs, not only when
                    // something moved.
                    view.invalidate();
                }
            }

            // Rescheduling happens only while refresh is enabled; pauseRefresh ends the loop after
            // the current tick.
            if (refreshEnabled) {
                scheduleRefresh(refreshDelayMillis);
            }
        }
    }

    /**
     * Built during field initialisation. It sends nothing until resumeRefresh is called.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    public SAILSMapView(Context context) {
        this(context, null);
    }

    private boolean locatingWasStarted = false;
    private boolean routingWasPaused = false;

    /**
     * Records whether the engine was running so onResume and onSaveInstanceState can restore it.
     * Routing that was active is flagged and deactivated.
     */
    public void onPause() {
        if (sails != null) {
            locatingWasStarted = sails.isLocationEngineStarted();
            sails.stopLocatingEngine();
        }
        routingWasPaused = false;
        if (routingManager != null && routingManager.routingActive) {
            routingWasPaused = true;
            routingManager.routingActive = false;
        }
    }

    /**
     * Restarts the engine only if it ran before the pause, and then re-shows the locator, which
     * also resumes the refresh loop.
     */
    public void onResume() {
        if (sails != null && locatingWasStarted) {
            sails.startLocatingEngine();
            setLocatorMarkerVisible(true);
        }
        if (routingWasPaused) {
            routingManager.routingActive = true;
            routingManager.sleep(2000);
        }
    }


    final Context context;

    /**
     * Sets up the overlays: the path overlay goes into the regular overlays, and the locator
     * overlay then the goal overlay go into the dynamic ones. The JPG overlay is installed with a
     * back reference to this view.
     */
    public SAILSMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        getOverlays().add(pathOverlay);

        getDynamicOverlays().add(locatorOverlay);
        getDynamicOverlays().add(goalOverlay);

        this.setJPGOverlay(jpgOverlay2);
        jpgOverlay2.mMapView = this;

        //一些配置
        locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        locationPaint.setStyle(Paint.Style.FILL);
        // The default accuracy fill is translucent light blue at alpha 40. setLocationMarker can
        // replace it.
        locationPaint.setColor(Color.rgb(53, 179, 229));
        locationPaint.setAlpha(40);
        locationPaint.setStrokeWidth(5);
        locationPaint.setStrokeJoin(Paint.Join.ROUND);

        mapRotationLocked = true;


        // After a zoom finishes, a refresh is forced so a locked view re-centres at the new scale.
        zoomFinishCallback = new MapView.ZoomFinishCallback() {
            @Override
            public void onZoomFinish() {
                refreshOnZoom();
            }
        };
    }

    /**
     * Decodes at full size, with a sample size of 1.
     */
    private Bitmap decodeRawResource(Context context, int resourceId) {
        final Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(resourceId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,
                createDecodeOptions(1));
        return bitmap;
    }

    /**
     * Converts dp to pixels with rounding and always returns a square bitmap. Example: 32 dp at
     * density 2 gives (int)(64 + 0.5) = 64 px. A density of 1 is used when resources are
     * unavailable.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int size) {
        final DisplayMetrics metrics;
        if (getResources() != null)
            metrics = getResources().getDisplayMetrics();
        else
            metrics = null;
        float density = 1;
        if (metrics != null)
            density = metrics.density;
        int pixel = (int) (size * density + 0.5f);
        return Bitmap.createScaledBitmap(bitmap, pixel, pixel, true);
    }

    /**
     * A resource id of 0 or a null paint keeps the current value. A new paint reaches the accuracy
     * circle only when a new circle is built, which happens when the marker is not already in the
     * overlay. The call always shows the locator and resumes refreshing.
     */
    public void setLocationMarker(int iconRes, int compassRes, Paint circlePaint, int sizeDP) {
        if (iconRes != 0)
            locatorBitmap = scaleBitmap(decodeRawResource(context, iconRes), sizeDP);
        if (compassRes != 0)
            headingBitmap = scaleBitmap(decodeRawResource(context, compassRes), sizeDP);
        if (circlePaint != null)
            locationPaint = circlePaint;
        setLocatorMarkerVisible(true);
    }

    private BitmapFactory.Options createDecodeOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return options;
    }


    void startLocatorRefresh() {
        refreshHandler.resumeRefresh();
    }

    void stopLocatorRefresh() {
        refreshHandler.pauseRefresh();
    }

    @Override
    protected boolean onClickWithoutConvert(int x, int y) {
        if(mapClickListener!=null)
            return mapClickListener.onClick(x,y);

        if (getPinMarkerManager().clickCallback != null) {
            MarkerManager.LocationRegionMarker regionMarker = getPinMarkerManager().findMarkerAt(x, y);
            if (regionMarker != null) {
                getPinMarkerManager().clickCallback.OnClick(regionMarker);
            }
        }
        return false;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onClick(int x, int y) {
        if(sails==null) return;
        getPinMarkerManager().generateMarkerAt(x, y, sails);

        if(regionClickListener!=null||clickNothingListener!=null) {
            // A null region list for the browsed floor returns without calling either listener.
            List<LocationRegion> regionList = sails.getLocationRegionList(browseFloorName);
            List<LocationRegion> dumpRegion = new ArrayList<>();
            if (regionList == null) return;
            GeoPoint geoPoint = getProjection().fromPixels(x, y);
            for (LocationRegion region : regionList) {
                if (region.isInRegion(geoPoint.longitude, geoPoint.latitude)) {
                    //排除特殊标签
                    if (region.type != null) {
                        if (region.type.equals("boundary") || region.type.equals("freedom") || region.type.equals("plaza") || region.type.equals("lock") || region.type.equals("parking")) {
                            continue;
                        }
                    }
                    dumpRegion.add(region);
                }
            }
            if (dumpRegion.size() > 0) {//如果点击有别的图标
                // Regions that remain are passed in the order set by the area comparator.
                Collections.sort(dumpRegion, new LocationRegion.RegionByAreaComparator());
                if (regionClickListener != null) {
                    regionClickListener.onClick(dumpRegion);
                }
            } else {
                //如果啥也没有
                if (clickNothingListener != null) {
                    clickNothingListener.onClick();
                }
            }
        }

    }

    @Override
    protected void onLongClick(int x, int y) {
        super.onLongClick(x, y);
        if (sails == null || regionLongClickListener == null) return;
        List<LocationRegion> regionList = sails.getLocationRegionList(browseFloorName);
        List<LocationRegion> dumpRegion = new ArrayList<>();
        if (regionList == null) return;
        GeoPoint geoPoint = getProjection().fromPixels(x, y);
        for (LocationRegion region : regionList) {
            if (region.isInRegion(geoPoint.longitude, geoPoint.latitude)) {
                // every region under the point is included, no type filter
                dumpRegion.add(region);
            }
        }
        if (dumpRegion.size() > 0) {//如果有东西进入~ 更新显示信息
            Collections.sort(dumpRegion, new LocationRegion.RegionByLevelComparator());
            regionLongClickListener.onLongClick(dumpRegion);
        }
    }

    @Override
    protected void onMove(int x, int y) {
        super.onMove(x, y);
        if ((mode & ALWAYS_LOCK_MAP) != ALWAYS_LOCK_MAP) {
            mode = mode & ~LOCATION_CENTER_LOCK;
            mode = mode & ~FOLLOW_PHONE_HEADING;
            if (modeChangedListener != null) modeChangedListener.onModeChanged(mode);
        }
        if (moveListener != null) moveListener.onMove(x, y);
    }

    @Override
    protected void onRotate() {
        if ((mode & ALWAYS_LOCK_MAP) != ALWAYS_LOCK_MAP) {
            mode = mode & ~FOLLOW_PHONE_HEADING;
            if (modeChangedListener != null) modeChangedListener.onModeChanged(mode);
        }
    }

    @Override
    public void onZoomLevelChange(float zoomLevel) {
        super.onZoomLevelChange(zoomLevel);

        if (zoomChangedListener != null) {
            zoomChangedListener.onZoomChanged(zoomLevel);
        }
        if ((mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK
                && (mode & FOLLOW_PHONE_HEADING) == FOLLOW_PHONE_HEADING
                && sails != null && sails.isLocationFix()) {

            double longitude = sails.getProcessLongitude();
            double latitude = sails.getProcessLatitude();

            if (!Double.isNaN(latitude) && !Double.isNaN(longitude) && this.isInMap(new GeoPoint(latitude, longitude))) {
                double rotationAngle = sails.getMapViewRotation();
                setAnimationMoveMapTo(offsetPointForHeading(new GeoPoint(latitude, longitude), rotationAngle));
                setAnimatingToRotationAngle((float) (-rotationAngle));
            }
        }
    }

    /**
     * Offset location at mid bottom of screen for navigation mode to follow
     * bearing
     */

    private GeoPoint offsetPointForHeading(GeoPoint pointload, double
            rotationAngle) {
        if ((mode & LOCATION_CENTER_LOCK) == LOCATION_CENTER_LOCK
                && (mode & FOLLOW_PHONE_HEADING) == FOLLOW_PHONE_HEADING) {
            pointload = getProjection().fromPixels(
                    (int) (getProjection().toPixels(pointload, null).x + (-this.getHeight() / ScreenDensity.density)
                            * yOffsetRatio
                            * Math.sin(Math.toRadians(-rotationAngle))),
                    (int) (getProjection().toPixels(pointload, null).y + (-this.getHeight() / ScreenDensity.density)
                            * yOffsetRatio
                            * Math.cos(Math.toRadians(-rotationAngle))));
        }
        return pointload;
    }

    /**
     * Does nothing once the base map is loaded. It needs the engine's map file for floor "-20" and
     * a render.xml beside it, and returns silently if either is missing.
     */
    private void ensureBaseMapLoaded() {
        if (!isBaseMapLoaded) {
            File engineMapFile = sails.getFloorMapFile("-20");
            if (engineMapFile == null) return;
            File engineRenderFile = new File(engineMapFile.getParentFile(), "render.xml");
            if (!engineRenderFile.exists()) return;
            loadMapFiles(engineMapFile, engineRenderFile);
        }
    }

    /**
     * A one-shot flag: the next loadFloorMap treats the floor as JPG, and the JPG branch clears
     * the flag.
     */
    void forceJpgFormatOnNextLoad() {
        forceJpgFormat = true;
    }

    /**
     * Returns true at once when the engine's floor is already on screen; otherwise it reports
     * loadFloorMap's result.
     */
    public boolean loadCurrentLocationFloorMap() {
        if (browseFloorName.equals(sails.getFloor())) {
            return true;
        }
        if (loadFloorMap(sails.getFloor()))
            return true;
        else {
            return false;
        }
    }

    public String getCurrentBrowseFloorName() {
        if (!browseFloorName.equals("")) return browseFloorName;
        else return null;
    }

    public boolean isInLocationFloor(){
        if(sails==null) return false;
        else if(sails.getFloor().equals(browseFloorName)) return true;
        else return false;
    }

    /**
     * @param floorName
     * @return true if floor is available to display on map view
     */
    public boolean loadFloorMap(String floorName) {
        if (sails == null) return false;

        ensureBaseMapLoaded();

        SAILSMapFormat floorMapFormat = forceJpgFormat ? SAILSMapFormat.JPG : sails.getMapFormat(floorName);
        if (floorMapFormat == SAILSMapFormat.VOID) return false;
        else if (!browseFloorName.equals(floorName)) stopAnimation();

        // The "before" callback is skipped on the very first load, while no floor has been shown
        // yet.
        if(floorChangedListener!=null&&!browseFloorName.equals(""))
            floorChangedListener.onFloorChangedBefore(browseFloorName);

        browseFloorName = floorName;
        baseMapMaskEnabled = !floorName.equals(baseMapFloorName);//display mask if not in base floor


        markerManager.refreshMarkers();
        pinMarkerManager.refreshMarker();

        // On the location floor the locator overlay is ensured. On any other floor center lock is
        // dropped, because the user's position is not on this map.
        if (sails.getFloor().equals(browseFloorName)) {
            if (!getDynamicOverlays().contains(locatorOverlay)) {
                getDynamicOverlays().add(locatorOverlay);
            }
        } else {
            this.setCenterLock(false);
        }

        // Both formats start from an empty map with no JPG overlay. The vector branch clears the
        // JPG overlay again after the files are set.
        clearMap();
        this.setJPGOverlay(null);
        redraw();
        if (floorMapFormat == SAILSMapFormat.Vector) {
            File floorMapFile = sails.getFloorMapFile(floorName);
            if (floorMapFile == null) return false;
            File floorRenderFile = new File(floorMapFile.getParentFile(), "render.xml");
            if (!floorRenderFile.exists()) return false;
            setMapAndRenderFile(floorMapFile, floorRenderFile);
            this.setJPGOverlay(null);
            if(floorChangedListener!=null)  floorChangedListener.onFloorChangedAfter(browseFloorName);
            return true;

        } else if (floorMapFormat == SAILSMapFormat.JPG) {
            forceJpgFormat = false;
            File floorImageFile = sails.getFloorImageFile(floorName);
            if (floorImageFile == null) return false;
            if (jpgOverlay2.isLoadMap()) jpgOverlay2.clear();
            // The image is downsampled by a power of two so it stays just above 384x512 rather
            // than loading at full size.
            Bitmap bitmapLoad = decodeSampledFile(floorImageFile, 384, 512);
            jpgOverlay2.loadJPGMap(bitmapLoad);
            this.setJPGOverlay(jpgOverlay2);
            this.getRidOfMapBoundary();
            // JPG floors get a fixed zoom range of 14 to 22, open centred on the bitmap at zoom
            // 15, and are reset to rotation 0.
            this.getMapZoomControls().setZoomLevelMin(14);
            this.getMapZoomControls().setZoomLevelMax(22);
            clearMap();
            this.redrawMapItems();

            this.getMapViewPosition().setMapPosition(
                    new MapPosition(jpgOverlay2.getBMPCenter(), 15f));
            this.setRotationAngle(0);
            if(floorChangedListener!=null)  floorChangedListener.onFloorChangedAfter(browseFloorName);
            return true;

        } else return false;
    }

    public void clear() {
        this.clearMap();
    }


    void refreshOnZoom() {
        refreshHandler.forceRefresh();
    }

    /**
     * Besides storing the callback, this builds a new red, translucent, 5-wide path line with no
     * points and makes it the only item in the path overlay.
     */
    void setFeedPathListCallBack(OnFeedPathListCallBack callBack) {
        this.feedPathListCallBack = callBack;

        feedPathPaint.setStyle(Paint.Style.STROKE);
        feedPathPaint.setColor(Color.RED);
        feedPathPaint.setAlpha(100);
        feedPathPaint.setStrokeWidth(5);
        feedPathPaint.setStrokeJoin(Paint.Join.ROUND);

        feedPathLine = new Polyline(new PolygonalChain(null), feedPathPaint);

        pathOverlay.getOverlayItems().clear();
        pathOverlay.getOverlayItems().add(feedPathLine);
    }

    /**
     * The indexOf checks keep the line from being added twice or removed when absent.
     */
    void setPathVisible(boolean visible) {
        if (!visible) {
            if (pathOverlay.getOverlayItems().indexOf(feedPathLine) >= 0) {
                pathOverlay.getOverlayItems().remove(feedPathLine);
            }
        } else {
            if (pathOverlay.getOverlayItems().indexOf(feedPathLine) < 0) {
                pathOverlay.getOverlayItems().add(feedPathLine);
            }
        }
    }

    /**
     * The goal marker is created on the first call and reused afterwards, with its drawable
     * anchored at the bottom centre. A marker that was hidden is not re-added here.
     */
    void setGoalMarker(int resId, SAILS.GeoNode node) {

        Drawable drawable = context.getResources().getDrawable(resId);
        if (goalMarker == null) {
            goalMarker = new Marker(new GeoPoint(node.latitude, node.longitude), Marker.boundCenterBottom(drawable));
            goalOverlay.getOverlayItems().add(goalMarker);
        } else {
            goalMarker.setDrawable(Marker.boundCenterBottom(drawable));
            goalMarker.setGeoPoint(new GeoPoint(node.latitude, node.longitude));

        }

    }


    /**
     * Showing requires that setGoalMarker has already created the marker.
     */
    void setGoalMarkerVisible(boolean visible) {
        if (!visible) {
            if (goalOverlay.getOverlayItems().indexOf(goalMarker) >= 0) {
                goalOverlay.getOverlayItems().remove(goalMarker);
            }
        } else {
            if (goalMarker != null && goalOverlay.getOverlayItems().indexOf(goalMarker) < 0) {
                goalOverlay.getOverlayItems().add(goalMarker);
            }
        }
    }

    /**
     * Only false has an effect: it clears the engine's location-change listener.
     */
    void setAutoRefreshLocation(boolean engage) {
        if (!engage) {
            sails.setOnLocationChangeEventListener(null);
        }
    }

    /**
     * Hiding pauses the refresh loop and removes both items. Showing adds a fresh zero-radius
     * circle and the marker with no bitmap, and the next tick supplies the bitmap. Showing always
     * resumes the loop.
     */
    public void setLocatorMarkerVisible(boolean visible) {
        if (!visible) {
            refreshHandler.pauseRefresh();
            if (locatorOverlay.getOverlayItems().indexOf(locatorMarker) >= 0) {
                locatorOverlay.getOverlayItems().remove(locatorMarker);
                locatorOverlay.getOverlayItems().remove(accuracyCircle);
            }
        } else {
            if (locatorMarker != null) {
                if (!getDynamicOverlays().contains(locatorOverlay)) {
                    getDynamicOverlays().add(locatorOverlay);
                }
                if (locatorOverlay.getOverlayItems().indexOf(locatorMarker) < 0) {
                    locatorMarker.setBitmap(null);
                    accuracyCircle = new Circle(new GeoPoint(0, 0), 0, locationPaint, null);
                    accuracyCircle.setRadius(0);
                    locatorOverlay.getOverlayItems().add(accuracyCircle);
                    locatorOverlay.getOverlayItems().add(locatorMarker);
                }
            }
            refreshHandler.resumeRefresh();
        }
    }

    public void lockMapRotationOnTraceAngle(boolean locked) {
        this.mapRotationLocked = locked;
    }

    @Override
    public void autoSetMapZoomAndView(List<GeoPoint> geoPoints) {
        super.autoSetMapZoomAndView(geoPoints);
    }

    @Override
    public void autoSetMapZoomAndView(List<GeoPoint> geoPoints, int mode) {
        super.autoSetMapZoomAndView(geoPoints, mode);
    }

    @Override
    public void autoSetMapZoomAndView() {
        super.autoSetMapZoomAndView();
    }

    @Override
    public void setAnimationToZoom(float zoom) {
        super.setAnimationToZoom(zoom);
    }

    @Override
    public void setRotationAngle(float angle) {
        super.setRotationAngle(angle);
    }

    @Override
    public float getRotationAngle() {
        return super.getRotationAngle();
    }

    @Override
    public MapViewPosition getMapViewPosition() {
        return super.getMapViewPosition();
    }

    /**
     * Forces a refresh 300 ms after zooming, on a Handler bound to the calling thread's looper, so
     * a locked view re-centres.
     */
    @Override
    public void zoomIn() {
        super.zoomIn();
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                refreshHandler.forceRefresh();
            }
        };
        h.postDelayed(r, 300);
    }

    @Override
    public void zoomOut() {
        // Mirrors zoomIn: a refresh is forced 300 ms later.
        super.zoomOut();
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                refreshHandler.forceRefresh();
            }
        };
        h.postDelayed(r, 300);
    }

    @Override
    public void setAnimationMoveMapTo(GeoPoint poToMoveCenter) {
        super.setAnimationMoveMapTo(poToMoveCenter);
    }

    @Override
    public void setAnimatingToRotationAngle(float animatingToRotationAngle) {
        super.setAnimatingToRotationAngle(animatingToRotationAngle);
    }

    public void setZoomLevelMin(byte zoomLevel) {
        getMapZoomControls().setZoomLevelMin(zoomLevel);
    }

    public void enableZoomInOut(boolean enabled) {
        // Only toggles pinch zoom; the zoomIn and zoomOut calls still work.
        pinchZoomEnabled = enabled;
    }


    public void enableRotate(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    public void redraw(){
        super.redraw();
    }

    private int minZoomLevel = Integer.MAX_VALUE;

    @Override
    public void loadSavedInstanceState(Bundle savedInstanceState) {
        super.loadSavedInstanceState(savedInstanceState);
        this.loadFloorMap(savedInstanceState.getString("sailsmap_floor"));
        if (savedInstanceState.getBoolean("sailsmap_sailsengine_started", false) && sails != null) {
            sails.startLocatingEngine();

            Runnable runnable = new Runnable() {
                public void run() {
                    setLocatorMarkerVisible(true);
                }
            };
            Handler h = new Handler();
            h.postDelayed(runnable, 100);

        }
        mode = savedInstanceState.getInt("sailsmap_mode", GENERAL);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("sailsmap_floor", browseFloorName);
        savedInstanceState.putInt("sailsmap_mode", mode);
        if (sails != null) {
            savedInstanceState.putBoolean("sailsmap_sailsengine_started", locatingWasStarted);
        }
    }

    /**
     * Uses the raw, not the processed, coordinates. It passes null when there is no engine or both
     * coordinates are NaN.
     */
    public void setAnimationMoveMapToMyLocation() {
        setAnimationMoveMapTo(sails == null || (Double.isNaN(sails.getLatitude()) && Double.isNaN(sails.getLongitude())) ? null : new GeoPoint(sails.getLatitude(), sails.getLongitude()));
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        modeChangedListener = listener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        zoomChangedListener = listener;
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) {
        regionClickListener = listener;
    }

    public void setOnRegionLongClickListener(OnRegionLongClickListener listener) {
        regionLongClickListener = listener;
    }


    public void setOnClickNothingListener(OnClickNothingListener listener) {
        clickNothingListener = listener;
    }

    public void setOnFloorChangedListener(OnFloorChangedListener listener) {
        floorChangedListener = listener;
    }


    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setSAILSEngine(SAILS engine) {
        // Links the engine back to this view only if the engine has none yet, and creates the
        // routing manager only once. It also sets the shared screen density used by the pixel
        // thresholds and heading offsets.
        sails = engine;
        if (sails.mapView == null) sails.mapView = this;

        if (routingManager == null) routingManager = new PathRoutingManager(this);

        ScreenDensity.density = this.getResources().getDisplayMetrics().density;
    }


    /**
     * loadFloorMap returns false at once for VOID. It loads files for Vector and a downsampled
     * image for JPG.
     */
    public enum SAILSMapFormat {
        Vector, JPG, VOID
    }
}
