/*
 * The engine's public entry point. Construction builds a SAILSLocationManager, attaches a
 * FloorLocator to it and creates a MapDownloader. A building is then loaded from a directory
 * (loadMapFromDirectory) or from the map cloud on a background thread (loadCloudBuilding), and the
 * floor and region queries read that loaded FloorMap. Locating is started and stopped through the
 * location manager, and position, floor and region answers are read back from it. Routing helpers
 * measure paths over the same FloorMap. Most methods assume a building has been loaded, since they
 * read locationManager.building or its floors directly.
 */
package com.fenrovia.engine;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The engine's facade: loads a building (from a directory or the map cloud), answers for its floors and regions,
 * runs the locating engine and measures paths. The work is done by SAILSLocationManager, FloorLocator, FloorMap,
 * MapDatabase, LocationData and MapDownloader.
 */
public class SAILS {
    /**
     * Static and overwritten by every new SAILS, so all instances and static helpers such as
     * unzipToCache use the most recently given context.
     */
    static Context appContext;
    static String sdkVersionString = BuildConfig.VERSION_NAME;
    SAILSLocationManager locationManager;
    SAILSMapView mapView;
    MapDownloader cloudLoader;
    volatile boolean cloudLoading = false;
    String cloudPrefsName = "SAILSCloud";
    /**
     * An empty string means no GPS floor layer is set. isInThisBuilding compares against it.
     */
    String gpsFloorLayerName = "";
    private int mode = 0;
    /**
     * Tracks only the start and stop calls made through this object.
     */
    private boolean engineStarted = false;

    public SAILS(Context context) {
        // The application context is kept when available, so the static field does not hold on to
        // the caller's Activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = new SAILSLocationManager(appContext);
        // FloorLocator receives this facade, so floor decisions can reach the building and
        // settings held here.
        this.locationManager.setFloorFinder(new FloorLocator(this));
        this.cloudLoader = new MapDownloader(appContext);
    }

    // ---- nested types ----

    public static class GeoNode {
        public double longitude;
        public double latitude;
        public int floornumber;
        public String floorname;
        public String floorDesc;
        public LocationRegion BelongsRegion;

        public GeoNode(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    public interface OnFinishCallback {
        void onSuccess(String response);

        void onFailed(String response);
    }

    public interface OnLoadStatusCallback {
        void onNetworkLoadingProgress(boolean ok, int progress);

        void onCacheLoaded();

        void onNetworkLoadingFailed(String message);
    }

    public interface OnLocationChangeEventListener {
        void OnLocationChange();
    }

    public interface OnFloorChangeListener {
        void onFloorChanged(String floorName);
    }

    public interface OnBTLEPushEventListener {
        void OnPush(Beacon beacon);

        void OnNothingPush();
    }

    public interface OnBLEPositionInitializeCallback {
        void onStart();

        void onFixed();

        void onTimeOut();
    }

    public interface NeedMagneticCalibrationCallback {
        void onNeedCalibration(int accuracy);

        void onCalibrationTiltAngleUpdated(float pitch, float roll, List<Integer> coverage, int progress);

        void onFinishCalibration();
    }

    public interface BLEScanFailCallback {
        void onScanFailCallback(int errorCode);
    }

    public interface OnBLEScanCallback {
        void onLeScan(BluetoothDevice device, int rssi);
    }

    public interface OnResetFinishCallback {
        void onFinishReset();
    }

    public interface SignalStatusChangeCallback {
    }

    public enum SignalStatus {
        STRONG_BEACON_SIGNAL, WEAK_BEACON_SIGNAL, STATUS_UNAVAILABLE
    }

    // a device of the floor's map (magic node, boundary vertex, region vertex); offsetX/offsetY are its lon/lat
    static class DeviceConfig {
        int id;
        String type;
        int typeCode;
        double offsetX;
        double offsetY;
        String macAddress;
        double angle;
        double height;

        DeviceConfig(int id, String type, double longitude, double latitude, String macAddress, double angle, double height) {
            this.id = id;
            this.type = type;
            // typeCode is 1 when type equals "das" in any letter case, and 0 for every other type.
            this.typeCode = type.equalsIgnoreCase("das") ? 1 : 0;
            this.offsetX = longitude;
            this.offsetY = latitude;
            this.macAddress = macAddress;
            this.angle = angle;
            this.height = height;
        }
    }

    // a segment (x1,y1)-(x2,y2)
    static class Bounds {
        final double x1, y1, x2, y2;

        Bounds(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    // ---- static helpers ----

    public static double GetBearDegree(double lon1, double lat1, double lon2, double lat2) {
        return SAILSLocationManager.bearingDegrees(lon1, lat1, lon2, lat2);
    }

    // unzips the map zip into filesDir/SAILSMap/<map>/
    static void unzipToCache(File zipFile, String map) {
        // The target directory lies under the app's private files, one subdirectory per map name.
        File dir = new File(appContext.getFilesDir(), "SAILSMap/" + map);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The canonical path of the map directory plus a separator is the prefix that every
            // extracted file must start with.
            String base = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entry names containing "../" or absolute paths resolve outside the map directory
                // and stop the extraction. Files already written stay on disk.
                if (!out.getCanonicalPath().startsWith(base))
                    throw new IOException("zip entry outside the map directory: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries may come without their directory entries, so parent folders are created
                // on demand.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zis.read(buffer)) > 0)
                        os.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Errors are only printed, and the caller cannot tell a failed or partial unzip from a
            // complete one.
            e.printStackTrace();
        }
    }

    static void writeStringToFile(String text, File file) {
        try (FileWriter writer = new FileWriter(file)) {
            // Replaces the whole file and appends a trailing newline. A write error is printed and
            // not reported to the caller.
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // the file's lines, each followed by "\n"; "" when it can't be read
    static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
        } catch (IOException e) {
            // Anything read before the error is discarded, so a partly readable file also yields
            // "".
            return "";
        }
        return sb.toString();
    }

    boolean isNetworkAvailable() {
        return cloudLoader.isNetworkAvailable();
    }

    boolean checkMode(int flag) {
        return locationManager.hasFlag(flag);
    }

    // ---- map loading ----

    public void setServerURL(String url) {
        MapDownloader.baseUrl = url;
    }

    public void loadCloudBuilding(final String token, final String buildingId, final OnFinishCallback callback) {
        final OnLoadStatusCallback status = new OnLoadStatusCallback() {
            @Override
            public void onNetworkLoadingProgress(boolean ok, int progress) {
                // Adapts load events to the two-method callback. ok reports success as "network",
                // a negative progress without ok reports failure as "network", and other progress
                // values are ignored.
                if (ok)
                    callback.onSuccess("network");
                else if (progress < 0)
                    callback.onFailed("network");
            }

            @Override
            public void onCacheLoaded() {
                callback.onSuccess("cache");
            }

            @Override
            public void onNetworkLoadingFailed(String message) {
                callback.onFailed(message);
            }
        };
        // Loading runs on a new thread, so this method returns at once, and results arrive only
        // through callback.
        new Thread(new SAILSClosure9(this, buildingId, status, token)).start();
    }

    public void loadMapFromDirectory(File dir) throws XmlPullParserException, IOException {
        // The floors must be loaded before the beacon lists, since the merge below reads each
        // floor's beacons.
        if (!locationManager.loadBuilding(dir))
            throw new IOException("no building in " + dir);
        locationManager.loadBeaconList(dir);
        // the building's fingerprint beacons: every floor's btaplist, by address (scans are matched against them)
        FloorMap map = locationManager.building;
        for (MapDatabase floor : map.floors)
            map.beacons.addAll(floor.beacons);
        // Sorting by address gives the order that scan matching relies on.
        Collections.sort(map.beacons, new Beacon.BeaconAddressComparator());
        // Runs last, after floors and beacons are in place.
        locationManager.syncCurrentFloor();
    }

    void clearFloorDetermineData() {
        FloorLocator.resetState(this);
    }

    void clearMapView() {
        if (mapView != null)
            mapView.clear();
    }

    public String getBuildingName() {
        return locationManager.building.name;
    }

    public List<String> getFloorNameList() {
        List<String> names = new ArrayList<>();
        for (MapDatabase floor : locationManager.building.floors)
            names.add(floor.dirName);
        return names;
    }

    /**
     * A linear search by directory name that returns the first match. A null or unknown name gives
     * null, which the getters below turn into null or VOID.
     */
    private MapDatabase findFloor(String floorName) {
        if (floorName == null)
            return null;
        for (MapDatabase floor : locationManager.building.floors)
            if (floor.dirName.equals(floorName))
                return floor;
        return null;
    }

    public String getFloorDescription(String floorName) {
        MapDatabase floor = findFloor(floorName);
        return floor == null ? null : floor.description;
    }

    public List<LocationRegion> getLocationRegionList(String floorName) {
        MapDatabase floor = findFloor(floorName);
        return floor == null ? null : floor.regions;
    }

    File getFloorMapFile(String floorName) {
        MapDatabase floor = findFloor(floorName);
        return floor == null ? null : floor.vectorMapFile;
    }

    File getFloorImageFile(String floorName) {
        MapDatabase floor = findFloor(floorName);
        return floor == null ? null : floor.jpgMapFile;
    }

    SAILSMapView.SAILSMapFormat getMapFormat(String floorName) {
        MapDatabase floor = findFloor(floorName);
        if (floor == null)
            return SAILSMapView.SAILSMapFormat.VOID;
        // When a floor has both files, the vector map is chosen over the image.
        if (floor.vectorMapFile != null)
            return SAILSMapView.SAILSMapFormat.Vector;
        if (floor.jpgMapFile != null)
            return SAILSMapView.SAILSMapFormat.JPG;
        return SAILSMapView.SAILSMapFormat.VOID;
    }

    // metres per map unit of the current floor
    double getMapScale() {
        return locationManager.currentFloor.mapScale;
    }

    double getMapViewRotation() {
        // Negated so the view turns the map back by the floor's orientation.
        return -locationManager.currentFloor.mapOrientation;
    }

    // ---- locating ----

    public void setMode(int mode) {
        // The mode is kept here and also passed on as the location manager's flags, which
        // checkMode then reads.
        this.mode = mode;
        locationManager.setFlags(mode);
    }

    public void startLocatingEngine() {
        locationManager.startNavigation();
        // The flag only mirrors the call. It does not confirm that navigation actually started.
        engineStarted = true;
    }

    public void stopLocatingEngine() {
        locationManager.stopNavigation();
        engineStarted = false;
    }

    public boolean isLocationEngineStarted() {
        return engineStarted;
    }

    public boolean isLocationFix() {
        // A fix means both coordinates are numbers. A NaN in either means no position.
        return !Double.isNaN(getLatitude()) && !Double.isNaN(getLongitude());
    }

    public double getLatitude() {
        return locationManager.getLatitude();
    }

    public double getLongitude() {
        return locationManager.getLongitude();
    }

    public double getProcessLatitude() {
        return locationManager.getPositionLatitude();
    }

    public double getProcessLongitude() {
        return locationManager.getPositionLongitude();
    }

    public double getAccuracy() {
        return locationManager.getObserveRadius();
    }

    public String getFloor() {
        MapDatabase floor = locationManager.activeFloor;
        // An empty string stands for no active floor, for example before locating has chosen one.
        return floor == null ? "" : floor.dirName;
    }

    public int getFloorNumber() {
        MapDatabase floor = locationManager.activeFloor;
        return floor == null ? 0 : floor.number;
    }

    public double getUserHeading() {
        return locationManager.headingFilter.heading;
    }

    public boolean isHeadingAvailable() {
        return locationManager.hasMagnetometer;
    }

    public boolean isUseGPS() {
        // Requires flag 2048 in the mode as well as an available GPS location.
        return checkMode(2048) && locationManager.gpsLocation != null && locationManager.gpsLocation.isAvaliable();
    }

    public boolean isInThisBuilding() {
        // Inside means some floor is active and it is not the GPS floor layer. With the default
        // empty layer name, any active floor counts.
        return !getFloor().equals("") && !getFloor().equals(gpsFloorLayerName);
    }

    public List<LocationRegion> getCurrentInRegions() {
        // Builds a snapshot of the current floor and position, and LocationData.getInRegions does
        // the matching.
        LocationData data = new LocationData();
        data.floorName = getFloor();
        data.longitude = getLongitude();
        data.latitude = getLatitude();
        return data.getInRegions(this);
    }

    public void setGPSFloorLayer(String floorName) {
        // A null name is stored as "", so no floor name can match it in isInThisBuilding.
        gpsFloorLayerName = floorName == null ? "" : floorName;
    }

    void setGPSFloorLayerInternal(String floorName) {
        MapDatabase floor = findFloor(floorName);
        // An unknown floor name is ignored and the current selection stays.
        if (floor != null)
            locationManager.selectFloor(floor.number);
    }

    public void setGPSThresholdParameter(int inToOut, int outToIn, int power) {
        FloorLocator.setThresholds(inToOut, outToIn, power);
    }

    public void setEnvironmentIsHighBeaconDensity(boolean high) {
        // Simple mode is used whenever the environment is not flagged as high-density.
        FloorLocator.useSimpleMode = !high;
    }

    public void setOnLocationChangeEventListener(OnLocationChangeEventListener listener) {
        locationManager.locationListener = listener;
    }

    // ---- routing ----

    public void clearRouteCache() {
        // Clears the building's remembered last start and target.
        locationManager.building.lastStart = null;
        locationManager.building.lastTarget = null;
    }

    // the regions sorted by the length of the path from the current position to each, shortest first
    public List<LocationRegion> sortLocationRegionsByPathLength(List<LocationRegion> regions) {
        final FloorMap map = locationManager.building;
        final MapDatabase floor = locationManager.activeFloor;
        // Each path starts from the current position on the active floor, with region crossing
        // off.
        for (LocationRegion region : regions) {
            List<GeoNode> path = floor == null ? null
                    : map.findPathFrom(getLongitude(), getLatitude(), floor, region, false, false);
            // Writes the length into each region as a side effect. With no active floor or no
            // path, the length is Double.MAX_VALUE, which sorts the region last.
            region.updatedLength = path == null ? Double.MAX_VALUE : map.pathLength(path);
        }
        // The sort works on a copy, so the caller's list order is left as it was.
        List<LocationRegion> sorted = new ArrayList<>(regions);
        // Collections.sort is stable, so regions of equal length keep their input order. For
        // example, lengths 30, none and 12 come out as 12, 30, none.
        Collections.sort(sorted, (a, b) -> Double.compare(a.updatedLength, b.updatedLength));
        return sorted;
    }

    public double getMapDistanceByLngLat(double lon1, double lat1, double lon2, double lat2) {
        return locationManager.distanceMeters(lon1, lat1, lon2, lat2);
    }
}
