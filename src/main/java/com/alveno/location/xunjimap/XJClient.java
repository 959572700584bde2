/*
 * Wraps the SAILS indoor positioning engine and its map view to locate the user in one building
 * and to route them to a target region. On first use start() looks the building up with a Parse
 * query, loads it into the engine, then starts locating. A MessageHandler runs the steps one at a
 * time: MSG_START_ENGINE starts the engine, MSG_LOCATION_WAIT reports a null location if no fix
 * comes within TIME_OUT, and MSG_SEND_LOCATION builds an XJLocation, uploads it as JSON and passes
 * it to the XJLocationListener. startNavigation() sets up the routing manager, aims it at the
 * target chosen through registerUserToTargetLocationListener, and reports route, distance and
 * arrival events to that listener.
 */
package com.alveno.location.xunjimap;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alveno.location.R;
import com.alveno.location.uploadlocation.UserAllBackgroundDataListener;
import com.alveno.location.uploadlocation.LocationDataUploader;
import com.alveno.location.xunjimap.navigation.NavigationBuilder;
import com.alveno.location.xunjimap.model.bean.InitNavErrorException;
import com.alveno.location.xunjimap.model.parse.App;
import com.alveno.location.xunjimap.model.parse.Project;
import com.alveno.location.xunjimap.model.parse.Punch;
import com.alveno.location.xunjimap.utils.CallBackUtil;
import com.alveno.location.xunjimap.utils.Constants;
import com.alveno.location.xunjimap.utils.DensityUtils;
import com.alveno.location.xunjimap.utils.IpsUtils;
import com.alveno.location.xunjimap.utils.L;
import com.alveno.location.xunjimap.utils.OkhttpUtil;
import com.alveno.location.xunjimap.utils.T;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelvitec.lib.config.ConfigKt;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.MarkerManager;
import com.fenrovia.engine.PathRoutingManager;
import com.fenrovia.engine.SAILS;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.SwitchFloorInfo;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.OverlayItem;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class XJClient {
    private SAILSMapView sailsMapView;
    private String mapId;
    /**
     * Guards handleProjectQuery so that only the first successful project list is used, since the
     * cache-then-network policy can deliver results more than once.
     */
    private boolean isFirstQueryMap = true;
    /**
     * Cleared on the first fix so that the fix's floor map is loaded only once per client.
     */
    private boolean isFirstLocationFix = true;
    /**
     * True between startLocation and stopLocation; handleLocationChange ignores events while it is
     * false.
     */
    private boolean isLocationing = false;
    private String targetId = null;
    /**
     * Time in milliseconds of the last upload accepted by updateLocation, which drops calls made
     * within 1000 ms of it.
     */
    private long lastLocationFixTime = 0;
    private Context context;
    private SAILS sails;
    private Project project;
    private MessageHandler handler;
    private static final int MSG_START_ENGINE = 0;
    private static final int MSG_LOCATION_WAIT = 1;
    private static final int MSG_SEND_LOCATION = 2;
    private XJLocationListener xjLocationListener;
    /**
     * Static and in milliseconds, so setCallBackTimeOut changes the wait for every client.
     */
    private static int TIME_OUT = 10 * 1000;
    private App app;
    private String userId;
    /**
     * Set to 4 by startNavigation, 6 on arrival and 0 when a route is too long; NavTimerTask stops
     * at 6 or 0, and distance text is only reported at 4.
     */
    private int navStatus;
    private boolean isRouteSuccess;
    private ListOverlay listOverlay;
    private List<OverlayItem> overlayItems;
    private MarkerManager markerManager;
    private PathRoutingManager pathRoutingManager;
    private NavigationBuilder navigationBuilder;

    private UserToTargetLocationListener userToTargetLocationListener;
    private List<SAILS.GeoNode> navGeoNodes;
    /**
     * 0 until startNavigation sets it to 1; onPathRearranged acts only when it is non-zero.
     */
    private int navMode;
    private int currentDistance;
    /**
     * Static, so the last listener registered through any client replaces the one used by all
     * clients.
     */
    public static UserAllBackgroundDataListener userAllBackgroundDataListener;

    private long countTime;
    private Timer timerNav;

    /**
     * Without a userId, updateLocation falls back to XJLocationSDK.getUserId().
     */
    public XJClient(Context context, String mapId) {
        this.mapId = mapId;
        this.context = context;
        // The no-argument Handler constructor binds to the current thread's looper, so the client
        // must be built on a thread that has one, such as the main thread.
        handler = new MessageHandler();
        sails = new SAILS(context);
        sails.setServerURL(ConfigKt.serverUrl("https://c.indoor.example"));
        sailsMapView = new SAILSMapView(context);
        sailsMapView.setSAILSEngine(sails);
    }

    public XJClient(Context context, String mapId, String userId) {
        this.userId = userId;
        this.mapId = mapId;
        this.context = context;
        handler = new MessageHandler();
        sails = new SAILS(context);
        sails.setServerURL(ConfigKt.serverUrl("https://c.indoor.example"));
        sailsMapView = new SAILSMapView(context);
        sailsMapView.setSAILSEngine(sails);
    }

    public SAILSMapView getSailsMapView() {
        return sailsMapView;
    }

    /**
     * Affects only waits scheduled after this call.
     */
    public void setCallBackTimeOut(int time_out) {
        TIME_OUT = time_out;
    }

    public void start() {

        // A pending wait or send means locating is already under way, so a repeated start() does
        // nothing.
        if (handler.hasMessages(MSG_LOCATION_WAIT) || handler.hasMessages(MSG_SEND_LOCATION))
            return;

        // On first use the building must be fetched first; locating then starts from the load
        // callback through MSG_START_ENGINE, not from here.
        if (sails == null || project == null) {
            loadCloudBuilding();
        } else {
            // startLocation schedules a second wait; the removeMessages call in
            // handleLocationChange clears both on a fix.
            handler.sendEmptyMessageDelayed(MSG_LOCATION_WAIT, TIME_OUT);
            handler.sendEmptyMessage(MSG_START_ENGINE);
        }
    }


    private void loadCloudBuilding() {
        //开始查询工程，下载地图数据
        isFirstQueryMap = true;
        // XJLocationSDK.app must be set beforehand; otherwise only a failure toast is shown.
        if (XJLocationSDK.app != null) {
            app = XJLocationSDK.app;
            ParseQuery<Project> query = app.getProjects().getQuery();
            query.whereEqualTo("visible", true);
            // Debug projects are hidden unless the SDK runs in debug mode.
            if (!XJLocationSDK.debug) {
                query.whereEqualTo("isDebug", false);
            }
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            // With CACHE_THEN_NETWORK this callback can run twice, once for the cache and once for
            // the network.
            query.findInBackground(this::handleProjectQuery);
        } else {
            T.showShort(R.string.ips_location_init_ipsmap_fail);
        }
    }

    private void handleProjectQuery(List<Project> objects, ParseException e) {
        //结束查询工程，下载地图数据
        if (e != null) {
            // An error ends this callback, but a later network result can still arrive and be
            // processed.
            e.printStackTrace();
            //120 为缓存未命中
            if (e.getCode() != 120) {
                if (isFirstQueryMap) {
                    T.showShort(R.string.ips_location_no_permission_read_this_map);
                }
            }
            return;
        }
        // Later successful lists, such as the network result after a cache hit, are ignored.
        if (!isFirstQueryMap) return;
        isFirstQueryMap = false;

        for (int i = 0; i < objects.size(); i++) {
            Project project = objects.get(i);
            // mapId may hold either the project's object id or its hospital id; on a match it is
            // replaced by the object id, so a hospital id "H7" becomes that project's object id,
            // which updateLocation then sends as projectId.
            if (project.getObjectId().equals(mapId) || project.getHospitalId().equals(mapId)) {
                mapId = project.getObjectId();
                this.project = project;
                break;
            }
        }

        if (this.project == null) {
            T.showShort(R.string.ips_location_no_permission_read_this_map);
            return;
        }

        // A project can only be loaded when it has both a building id and a token.
        if (!this.project.getBuildingId().isEmpty() && !this.project.getToken().isEmpty()) {
            // Registered before loading so that fixes reach handleLocationChange once the engine
            // starts.
            sails.setOnLocationChangeEventListener(this::handleLocationChange);
            sails.loadCloudBuilding(project.getToken(), project.getBuildingId(), new SAILS.OnFinishCallback() {
                @Override
                public void onSuccess(String status) {
                    // Routed through the handler so that startLocation runs on the handler's
                    // thread.
                    handler.sendEmptyMessage(MSG_START_ENGINE);
                }

                @Override
                public void onFailed(String error) {
                    // The toast is posted to the handler so it is shown on that thread rather than
                    // in the engine's callback.
                    handler.post(() -> T.showShort(R.string.ips_location_init_ipsmap_fail));
                }

            });
        } else {
            T.showShort(R.string.ips_lcoation_info_lack);
        }

    }

    private void handleLocationChange() {
        // Both a fix and an active locating session are required.
        if (sails.isLocationFix() && isLocationing) {
            // Each fix schedules a send 500 ms later, so several fixes inside that window queue
            // several sends.
            handler.sendEmptyMessageDelayed(MSG_SEND_LOCATION, 500);
            if (handler.hasMessages(MSG_LOCATION_WAIT)) {
                // Clears every pending timeout, so no null location is reported for this start.
                handler.removeMessages(MSG_LOCATION_WAIT);
            }
            if (isFirstLocationFix) {
                isFirstLocationFix = false;
                // Only the first fix switches the displayed floor; later fixes do not reload it
                // here.
                sailsMapView.loadFloorMap(sails.getFloor());
            }
        }
    }

    private void startLocation() {
        if (sails != null) {
            // If no floor is shown yet, the building's first floor is displayed until the first
            // fix picks the real one.
            if (sailsMapView.getCurrentBrowseFloorName() == null) sailsMapView.loadFloorMap(sails.getFloorNameList().get(0));
            // These parameters come from the loaded project, so project must be non-null here; the
            // floor layer is passed as text.
            sails.setGPSFloorLayer(project.getGpsFloorlayer() + "");
            sails.setGPSThresholdParameter(project.getInToOut(), project.getOutToIn(), project.getPowerThreshold());
            sails.setEnvironmentIsHighBeaconDensity(true);
            sails.setMode(2080);
            sails.startLocatingEngine();
            isLocationing = true;
            // Arms the no-fix timeout: when it fires with still no fix, MSG_LOCATION_WAIT sends
            // null to the listener.
            handler.sendEmptyMessageDelayed(MSG_LOCATION_WAIT, TIME_OUT);
        }

    }

    /**
     * Dropping every pending message means no late timeout or send reaches the listener, and a
     * later start() is no longer blocked by its pending-message check.
     */
    public void stop() {
        stopLocation();
        handler.removeMessages(MSG_START_ENGINE);
        handler.removeMessages(MSG_LOCATION_WAIT);
        handler.removeMessages(MSG_SEND_LOCATION);
    }

    private void stopLocation() {
        // Only a started engine is stopped; otherwise isLocationing is left as it is.
        if (sails != null && sails.isLocationEngineStarted()) {
            isLocationing = false;
            sails.stopLocatingEngine();//停止定位
        }
    }

    /**
     * Reads the engine's current position, which can differ from the fix that scheduled this call.
     */
    private void sendLocation() {
        double latitude = sails.getLatitude();
        double longitude = sails.getLongitude();
        int temp_latitude = (int) latitude;
        int temp_longitude = (int) longitude;

        // Casting to int truncates toward zero, so any point whose two coordinates both lie
        // strictly between -1 and 1 counts as no position; for example 0.6 and -0.4 both give 0
        // and nothing is sent.
        if (temp_latitude == 0 && temp_longitude == 0)
            return;

        XJLocation location = new XJLocation();
        location.setFloor(sails.getFloor());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setFloorDescription(sails.getFloorDescription(sails.getFloor()));
        // updateLocation uploads only when this is true.
        location.setInThisMap(sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude())));
        location.setBuildingName(sails.getBuildingName());
        List<LocationRegion> currentInRegions = sails.getCurrentInRegions();
        List<String> inRegions = new ArrayList<>();
        // The list stays empty when the engine reports no regions, and updateLocation then leaves
        // the regions key out.
        if (currentInRegions != null && currentInRegions.size() > 0) {
            for (LocationRegion r :
                    currentInRegions) {
                inRegions.add(r.label);
            }
        }
        location.setCurrentRegions(inRegions);

        // updateLocation throttles and filters the upload, but the listener below still gets every
        // location that passed the zero check.
        updateLocation(location);

        if (xjLocationListener != null) {
            xjLocationListener.onReceiveLocation(location);
        }
    }

    /**
     * targetId must be set through registerUserToTargetLocationListener first, because
     * showPathRoute uses it to pick the target region and all route events go to that listener.
     */
    public void startNavigation() {
        if (project == null) loadCloudBuilding();
        initRoutingManger();
        showPathRoute();
        navMode = 1;
        navStatus = 4;
        updateNavMode();
        initNavigation();
        startNavTimerTask();

    }

    /**
     * Counts elapsed seconds in countTime on the Timer's own thread, starting after one second,
     * until NavTimerTask cancels it.
     */
    private void startNavTimerTask() {
        countTime = 0;
        TimerTask taskReportSend;
        timerNav = new Timer();
        taskReportSend = new NavTimerTask();
        timerNav.schedule(taskReportSend, 1000, 1000);
    }

    private void initNavigation() {
        sails.startLocatingEngine();
    }

    /**
     * Follow mode with the map locked on the user and turned to the phone's heading is used only
     * when the engine places the user in this building; otherwise the map stays in general mode.
     */
    private void updateNavMode() {
        navMode = 1;
        if (sails != null && sailsMapView != null) {
            sails.setMode(2080);
            sailsMapView.setLocatorMarkerVisible(true);
            if (sails.isInThisBuilding()) {
                sailsMapView.setMode(SAILSMapView.LOCATION_CENTER_LOCK | SAILSMapView.FOLLOW_PHONE_HEADING);
            } else {
                sailsMapView.setMode(SAILSMapView.GENERAL);
            }
        }
    }

    /**
     * Draws the route as an 8 dp line over a 13 dp outline, both scaled by ScreenDensity.density,
     * and registers the listener that drives every navigation callback.
     */
    private void initRoutingManger() {
        pathRoutingManager = sailsMapView.getRoutingManager();

        pathRoutingManager.getPathPaint().setColor(0xff4990E2);
        pathRoutingManager.getPathPaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathPaint().setAlpha(255);
        pathRoutingManager.getPathPaint().setStrokeWidth(8 * ScreenDensity.density);
        pathRoutingManager.getPathPaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathPaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathPaint().setFilterBitmap(true);
        pathRoutingManager.getPathPaint().setAntiAlias(true);
        // This color has no alpha bits, so the setAlpha(200) on the next line is what makes the
        // outline visible.
        pathRoutingManager.getPathStrokePaint().setColor(0xffffff);
        pathRoutingManager.getPathStrokePaint().setStyle(Paint.Style.STROKE);
        pathRoutingManager.getPathStrokePaint().setAlpha(200);
        pathRoutingManager.getPathStrokePaint().setStrokeWidth(13 * ScreenDensity.density);
        pathRoutingManager.getPathStrokePaint().setStrokeJoin(Paint.Join.ROUND);
        pathRoutingManager.getPathStrokePaint().setStrokeCap(Paint.Cap.ROUND);
        pathRoutingManager.getPathStrokePaint().setFilterBitmap(true);
        pathRoutingManager.getPathStrokePaint().setAntiAlias(true);
        pathRoutingManager.setRouteMode(6);
        pathRoutingManager.locationRegionCrossable(true);
        markerManager = sailsMapView.getMarkerManager();
        listOverlay = new ListOverlay();
        overlayItems = listOverlay.getOverlayItems();

        pathRoutingManager.setOnRoutingUpdateListener(new PathRoutingManager.OnRoutingUpdateListener() {

            @Override
            public void onRouteSuccess() {
                // The route is laid out 100 ms later through a new Handler bound to the looper of
                // the thread that runs this callback.
                isRouteSuccess = true;
                Handler handler = new Handler();
                handler.postDelayed(() -> onRouteReady(), 100);
            }

            @Override
            public void onRouteFail() {
                isRouteSuccess = false;
                if (userToTargetLocationListener != null) userToTargetLocationListener.onError(new InitNavErrorException());
            }

            @Override
            public void onPathRearranged() {
                // Re-enables the handler so that routing keeps following the user after a reroute.
                if (navMode != 0) {
                    pathRoutingManager.enableHandler();
                    T.showShort("路径重新规划");
                }
            }

            @Override
            public void onTotalDistanceRefresh(int distance) {
                // The distance is stored at status 4 or 5 and values above 10000 are dropped; only
                // status 4 builds text. For 120 the text is ipsmap_left, then "120", then
                // ipsmap_left2, then IpsUtils.getDistanceTime(120).
                if (navStatus == 4 || navStatus == 5) {
                    currentDistance = distance;
                    if (distance > 10000) {
                        return;
                    }
                    if (navStatus == 4) {
                        String stance = context.getString(R.string.ipsmap_left) + distance + context.getString(R.string.ipsmap_left2) + IpsUtils.getDistanceTime(distance);
                        L.e("ddddd", "stance" + stance);
                        if (userToTargetLocationListener != null) userToTargetLocationListener.onDistanceRefresh(stance);
                    }

                }
            }

            @Override
            public void onArrived(LocationRegion arrivalPlace) {
                // NavTimerTask cancels the timer on its next tick once this is 6.
                navStatus = 6;
                if (userToTargetLocationListener != null) userToTargetLocationListener.onArrived(arrivalPlace.label);
            }

            @Override
            public void onReachNearestTransferDistanceRefresh(int distance, int floor) {
            }

            @Override
            public void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos, int nextMostSwitchFloor) {
            }

            @Override
            public void onPathDrawFinish() {

            }

            // Fits the current floor's route into the view, rotates the map to the project's
            // angle, then rebuilds the step list from the path nodes on all floors.
            private void onRouteReady() {

                sailsMapView.setMode(SAILSMapView.GENERAL);
                // The fitting width is the screen width minus the pixel size of 160 dp.
                int width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 160);
                sailsMapView.autoSetMapZoomAndView(pathRoutingManager.getCurrentFloorRoutingPathNodes(), width);
                sailsMapView.setAnimatingToRotationAngle((float) project.getAngle());
                if (navigationBuilder != null) {
                    // The previous builder is cleared before a new route replaces it.
                    navigationBuilder.clear();
                }
                List<SAILS.GeoNode> currentAllPathNodes = pathRoutingManager.getCurrentAllPathNodes();

                if (currentAllPathNodes == null) {
                    return;
                }
                // Routes with 10000 nodes or more get no step list; a toast is shown, and
                // navStatus 0 makes the timer stop.
                if (currentAllPathNodes.size() < 10000) {
                    navigationBuilder = new NavigationBuilder(sails, currentAllPathNodes);
                    if (userToTargetLocationListener != null) userToTargetLocationListener.onRouteReady(navigationBuilder.getNavigations());
                } else {
                    T.showShort(context.getString(R.string.ipsmap_loction_error2));
                    navStatus = 0;
                }
            }

        });
    }


    /**
     * Clears overlays and the engine's route cache, then targets the region whose label equals
     * targetId; if several share it the last one wins, and with no match no target is set.
     */
    private void showPathRoute() {
        overlayItems.clear();
        sails.clearRouteCache();
        for (LocationRegion r : getAllRegionList()) if (r.label != null && r.label.equals(targetId)) pathRoutingManager.setTargetRegion(r);
        pathRoutingManager.enableHandler();
    }

    /**
     * Returns the label of the region with the shortest path from the user, or an empty string
     * when the user is outside the building or no region can be sorted.
     */
    private String getNearestLocationRegionFromAll() {
        ArrayList<LocationRegion> allRegions = getAllRegionList();
        if (sails.isInThisBuilding() && allRegions != null) {
            List<LocationRegion> locationRegions = sails.sortLocationRegionsByPathLength(allRegions);
            if (locationRegions != null && locationRegions.size() > 0) {
                return locationRegions.get(0).label;
            }
        }
        return "";

    }

    /**
     * Uses the first region the user is in, unless there is none or its type is freedom, boundary
     * or lock; then it falls back to the nearest region by path length, and that list leaves out
     * the same types.
     */
    public String getNearestLocationRegion() {
        List<LocationRegion> currentInRegions = sails.getCurrentInRegions();
        String nearRegion = "";
        //获取附近所在区域信息
        if (currentInRegions != null && currentInRegions.size() > 0) {
            String type = currentInRegions.get(0).type;
            if (type != null && (type.equals("freedom") || type.equals("boundary") || type.equals("lock"))) {
                nearRegion = getNearestLocationRegionFromAll();
            } else {
                nearRegion = currentInRegions.get(0).label;
            }

        } else {
            nearRegion = getNearestLocationRegionFromAll();
        }
        return nearRegion;
    }

    private void updateLocation(XJLocation location) {

        // At most one upload per second: calls at 0, 600 and 1100 ms upload at 0 and 1100. The
        // time is stored before the checks below, so a call they reject still starts a new 1000 ms
        // window.
        if (System.currentTimeMillis() - lastLocationFixTime < 1000) {
            return;
        }
        lastLocationFixTime = System.currentTimeMillis();
        String projectId;
        String userId;
        projectId = mapId;
        // The userId given to the constructor takes precedence over the SDK-wide one.
        userId = this.userId != null ? this.userId : XJLocationSDK.getUserId();
        if (TextUtils.isEmpty(projectId)) {
            L.e("XJClient", "未设置mapId");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            L.e("XJClient", "未设置userId");
            return;
        }
        if (!location.isInThisMap()) {
            L.e("XJClient", "不在地图内");
            return;
        }
        // Nothing is uploaded while XJLocationSDK.showMap is set.
        if (XJLocationSDK.showMap) {
            L.e("XJClient", "正在显示地图，不需要上传");
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        int temp_latitude = (int) latitude;
        int temp_longitude = (int) longitude;

        // The same zero-coordinate check as in sendLocation.
        if (temp_latitude == 0 && temp_longitude == 0)
            return;

        // LinkedHashMap keeps the JSON keys in insertion order; regions and near are added only
        // when present.
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("projectId", projectId);
        map.put("userId", userId);
        map.put("floor", location.getFloor());
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        if (location.getCurrentRegions() != null && location.getCurrentRegions().size() > 0) {
            map.put("regions", location.getCurrentRegions());
        }

        if (location.getNearLocationRegion() != null) {
            map.put("near", location.getNearLocationRegion());
        }

        Gson gson = new Gson();
        String postJson = gson.toJson(map);
        // Posted asynchronously; a failure is only logged and the response body is not parsed.
        OkhttpUtil.okHttpPostJson(ConfigKt.serverUrl("https://ma.indoor.example/user/UserLocation"), postJson, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                L.e("onFailure", e.getMessage());
            }

            @Override
            public Object onParseResponse(Call call, Response response) {
                return null;
            }

            @Override
            public void onResponse(Object response) {
                L.e("onResponse", "upload success");
            }
        });
    }

    /**
     * True only when the engine has a fix and that position lies inside the map's area.
     */
    public boolean isLocationFix() {
        return sails != null && sails.isLocationFix() && sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude()));
    }

    /**
     * One listener per client; registering again replaces the previous one.
     */
    public void registerLocationListener(XJLocationListener xjLocationListener) {
        this.xjLocationListener = xjLocationListener;
    }

    public void registerUserAllLocationDataListener(UserAllBackgroundDataListener userAllBackgroundDataListener) {
        XJClient.userAllBackgroundDataListener = userAllBackgroundDataListener;
    }

    private void onPunchSaved(ParseException e) {
        if (e != null) {
            L.e(context.getString(R.string.ipsmap_update_car_fail), e.getCause() + "  " + e.getMessage());
        } else {
            L.e("eeee", context.getString(R.string.ipsmap_update_car_sucess));
        }
    }

    private void uploadPunch(String nearestLocationRegion, boolean isInThieMap) {
        if (isInThieMap) {
            if (project != null && app != null) {
                ParseObject parseObject = new Punch();
                parseObject.put("floor", sails.getFloor());
                if (!TextUtils.isEmpty(nearestLocationRegion)) {
                    parseObject.put("locationRegion", nearestLocationRegion);
                }
                parseObject.put("lonlat", new ParseGeoPoint(sails.getLatitude(), sails.getLongitude()));
                if (userId != null) {
                    parseObject.put("userId", userId);
                }
                parseObject.put("project", project);
                parseObject.put("app", app);
                parseObject.put("appName", Constants.getAppName(XJLocationSDK.context));
                parseObject.saveInBackground(this::onPunchSaved);
            }
        }
    }

    public void registerUserToTargetLocationListener(String targetId, UserToTargetLocationListener userToTargetLocationListener) {
        this.targetId = targetId;
        this.userToTargetLocationListener = userToTargetLocationListener;
    }

    /**
     * An empty or null userId is replaced by a built-in fallback id; the upload type and the
     * device id go to a new LocationDataUploader.
     */
    public void getUserAllLocationData(String projectId, int type,String userId) {
        String userId64 = TextUtils.isEmpty(userId) ? "05rQwjfdSO" : userId;
        LocationDataUploader locationDataUploader = new LocationDataUploader();
        locationDataUploader.setUploadType(type);
        locationDataUploader.upload(userId64,IpsUtils.getDeviceID());
    }

    /**
     * Runs every step on the looper it was created on, so engine start, timeouts and sends never
     * run at the same time.
     */
    private class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_ENGINE: {
                    startLocation();
                    break;
                }
                case MSG_LOCATION_WAIT: {
                    // Sends null only if there is still no fix when the timeout fires.
                    if (xjLocationListener != null && sails.isLocationFix() == false) {
                        xjLocationListener.onReceiveLocation(null);
                    }
                    break;
                }
                case MSG_SEND_LOCATION: {
                    sendLocation();
                    break;
                }
            }
        }
    }

    /**
     * Collects regions from every floor, skipping the freedom, boundary and lock types, and
     * returns an empty list, never null, when the engine has no floors.
     */
    public ArrayList<LocationRegion> getAllRegionList() {
        ArrayList<LocationRegion> allRegions = new ArrayList<>();

        List<String> floorNameList = sails.getFloorNameList();
        if (floorNameList != null) {
            for (String name : floorNameList) {
                List<LocationRegion> locationRegionList = sails.getLocationRegionList(name);
                if (locationRegionList != null) {
                    for (LocationRegion r : locationRegionList) {
                        String type = r.type;
                        if (type != null && (type.equals("freedom") || type.equals("boundary") || type.equals("lock"))) {
                            continue;
                        }
                        allRegions.add(r);
                    }
                }

            }
        }

        return allRegions;
    }

    private class NavTimerTask extends TimerTask {
        @Override
        public void run() {
            // countTime goes up by one on each one-second tick, and cancel() here stops any
            // further ticks.
            countTime++;
            if (navStatus == 6 || navStatus == 0) {
                timerNav.cancel();
            }
        }

    }
}
