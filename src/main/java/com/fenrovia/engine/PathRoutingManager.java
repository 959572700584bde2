/*
 * Computes and shows an indoor route. findRoute asks the building's FloorMap for a path from the
 * start region's centre, or from the located position when no start region is set, to the target
 * region. enableHandler runs one routing pass on demand. onLocationRefresh reruns it at most once
 * a second while following the located position, and it detects arrival. Each new path is stored
 * in allPathNodes. Only the part on the floor the map view is browsing is drawn, as an outline
 * polyline under a main polyline, and results go to the optional OnRoutingUpdateListener.
 */
package com.fenrovia.engine;

import android.graphics.Paint;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.PolygonalChain;
import com.fenrovia.engine.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes from the start region (or the located position) to the target region over the building's path graph,
 * draws the route's part on the browsed floor and reports it to its listener.
 */
public class PathRoutingManager {
    /**
     * Implemented by the host. This class calls onRouteSuccess, onRouteFail,
     * onTotalDistanceRefresh, onPathDrawFinish and onArrived.
     */
    public interface OnRoutingUpdateListener {
        void onRouteSuccess();

        void onRouteFail();

        void onPathRearranged();

        void onTotalDistanceRefresh(int distance);

        void onArrived(LocationRegion arrivalPlace);

        void onReachNearestTransferDistanceRefresh(int distance, int floor);

        void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos, int nextMostSwitchFloor);

        void onPathDrawFinish();
    }

    static float defaultPathLockRange = 5f;
    boolean routingActive = false;
    boolean isSetPathLockRange = false;
    float pathLockRange = defaultPathLockRange;

    private final SAILSMapView mapView;
    /**
     * Both paints are stroked lines. Their colour and width are set through the getters.
     */
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ListOverlay pathOverlay = new ListOverlay();
    private OnRoutingUpdateListener listener;
    private LocationRegion startRegion;     // null: from the located position
    private LocationRegion targetRegion;
    private int routeMode;
    private boolean regionCrossable = false;
    private List<SAILS.GeoNode> allPathNodes;
    /**
     * A wall-clock time before which routing passes are skipped. It is set by sleep.
     */
    private long sleepUntil = 0;

    PathRoutingManager(SAILSMapView mapView) {
        this.mapView = mapView;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        // The overlay is added to the view once here, and each redraw only swaps its items.
        mapView.getOverlays().add(pathOverlay);
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public Paint getPathStrokePaint() {
        return pathStrokePaint;
    }

    public void setRouteMode(int mode) {
        this.routeMode = mode;
    }

    public void locationRegionCrossable(boolean crossable) {
        this.regionCrossable = crossable;
    }

    public void setOnRoutingUpdateListener(OnRoutingUpdateListener listener) {
        this.listener = listener;
    }

    public void setStartRegion(LocationRegion region) {
        this.startRegion = region;
    }

    public void setTargetRegion(LocationRegion region) {
        this.targetRegion = region;
    }

    /**
     * Postpones routing by ms milliseconds from now. A later call replaces the earlier deadline.
     */
    void sleep(int ms) {
        sleepUntil = System.currentTimeMillis() + ms;
    }

    /** Finds the route now; true when there is one. */
    public boolean enableHandler() {
        // Set even when the pass is skipped below, so location refreshes start rerouting once the
        // sleep ends.
        routingActive = true;
        // While sleeping nothing is computed and nothing is reported to the listener.
        if (System.currentTimeMillis() < sleepUntil)
            return false;
        SAILS sails = mapView.sails;
        List<SAILS.GeoNode> path = findRoute(sails);
        allPathNodes = path;
        // Drawn before the listener is told, so a null path first clears the previous route from
        // the map.
        drawPath();
        if (listener != null) {
            if (path == null) {
                listener.onRouteFail();
            } else {
                listener.onRouteSuccess();
                // Total length of the whole route over all floors, from FloorMap.pathLength,
                // rounded to the nearest integer.
                listener.onTotalDistanceRefresh((int) Math.round(sails.locationManager.building.pathLength(path)));
                listener.onPathDrawFinish();
            }
        }
        return path != null;
    }

    /** While routing from the located position (at most once a second): the arrival in the target region, else the route and its distance again. */
    void onLocationRefresh() {
        SAILS sails = mapView.sails;
        // Reroutes only when following the located position (no start region) toward a set target,
        // outside a sleep, and with a position fix.
        if (!routingActive || startRegion != null || targetRegion == null || System.currentTimeMillis() < sleepUntil || !sails.isLocationFix())
            return;
        // Throttles rerouting to once per second of wall-clock time.
        sleep(1000);
        // Arrival needs the located floor to be the target's floor and the position inside the
        // region. Routing then stops, and the last drawn path stays until the next drawPath.
        if (targetRegion.floorRecord == sails.locationManager.activeFloor && targetRegion.isInRegion(sails.getLongitude(), sails.getLatitude())) {
            routingActive = false;
            if (listener != null)
                listener.onArrived(targetRegion);
            return;
        }
        List<SAILS.GeoNode> path = findRoute(sails);
        // A failed recomputation keeps the previous route and draws nothing new. The listener
        // hears of it only through the lack of an update.
        if (path != null) {
            allPathNodes = path;
            drawPath();
            if (listener != null)
                listener.onTotalDistanceRefresh((int) Math.round(sails.locationManager.building.pathLength(path)));
        }
    }

    private List<SAILS.GeoNode> findRoute(SAILS sails) {
        if (sails == null || targetRegion == null)
            return null;
        FloorMap map = sails.locationManager.building;
        MapDatabase floor;
        double lon, lat;
        // The start point is the start region's centre when one is set. Otherwise it is the
        // position on the active floor.
        if (startRegion != null) {
            floor = startRegion.floorRecord;
            lon = startRegion.getCenterLongitude();
            lat = startRegion.getCenterLatitude();
        } else {
            floor = sails.locationManager.activeFloor;
            lon = sails.getLongitude();
            lat = sails.getLatitude();
        }
        // Without a start floor or with a NaN coordinate (no fix yet) there is no route.
        if (floor == null || Double.isNaN(lon) || Double.isNaN(lat))
            return null;
        // The regionCrossable setting is passed through, and the last argument is always false
        // here.
        return map.findPathFrom(lon, lat, floor, targetRegion, regionCrossable, false);
    }

    private void drawPath() {
        // Old items are always removed, so a failed route or an empty floor leaves the map without
        // a path.
        pathOverlay.getOverlayItems().clear();
        List<GeoPoint> points = getCurrentFloorRoutingPathNodes();
        // A polyline needs at least two points. A single route node on this floor is therefore not
        // drawn.
        if (points != null && points.size() >= 2) {
            pathOverlay.getOverlayItems().add(new Polyline(new PolygonalChain(points), pathStrokePaint));
            // Added after the outline, so it is drawn on top of it.
            pathOverlay.getOverlayItems().add(new Polyline(new PolygonalChain(points), pathPaint));
        }
        mapView.redraw();
    }

    /** The route's points on the browsed floor. */
    public List<GeoPoint> getCurrentFloorRoutingPathNodes() {
        if (allPathNodes == null)
            return null;
        List<GeoPoint> points = new ArrayList<>();
        // Compared by floor name, so switching the browsed floor and redrawing shows that floor's
        // part of the same route.
        String floor = mapView.getCurrentBrowseFloorName();
        // Route order is kept, and nodes on other floors are skipped.
        for (SAILS.GeoNode node : allPathNodes)
            if (node.floorname != null && node.floorname.equals(floor))
                points.add(new GeoPoint(node.latitude, node.longitude));
        // May be empty when the route never touches the browsed floor. Null means no route has
        // been stored.
        return points;
    }

    public List<SAILS.GeoNode> getCurrentAllPathNodes() {
        return allPathNodes;
    }
}
