/*
 * Drives the indoor positioning engine through SAILS on the sample building under
 * stubs/indoor/sample. The tests cover loading from a folder and from a zip, drawing a floor in
 * SAILSMapView, a route across two floors, positioning driven by beacon scans, and several inner
 * steps called directly: floor choice, corridor matching, range residuals, path search and hit
 * testing. setUp builds a fresh SAILS and loads the sample folder before each test, and the
 * helpers region and labels read its LocationRegion lists by label. The Bluetooth test builds its
 * own SAILS after changing the environment, because the shared one was made before that change.
 */
package com.fenrovia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The engine's jobs on the sample building of stubs/indoor/sample, run through SAILS as its callers use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    /**
     * The path is relative, so it resolves against the working directory, which must be the
     * project root where stubs/ lives.
     */
    private static final File SAMPLE = new File("stubs/indoor/sample");
    private Context context;
    private SAILS sails;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        sails = new SAILS(context);
        // Every test except the beacon one works on this instance, which holds the sample
        // building's two floors.
        sails.loadMapFromDirectory(SAMPLE);
    }

    /**
     * Returns the first region on the floor whose label matches exactly. An unknown label fails
     * the test with AssertionError rather than returning null.
     */
    private LocationRegion region(String floor, String label) {
        for (LocationRegion r : sails.getLocationRegionList(floor))
            if (label.equals(r.label))
                return r;
        throw new AssertionError("no region " + label + " on " + floor);
    }

    /**
     * Keeps the order of the engine's list, so assertions on the result also check the order in
     * which regions come back.
     */
    private static List<String> labels(List<LocationRegion> regions) {
        List<String> out = new ArrayList<>();
        for (LocationRegion r : regions)
            out.add(r.label);
        return out;
    }

    /**
     * Loads the building twice: first the folder loaded in setUp, then a zip built from the same
     * files, unpacked with unzipToCache and read back from the files directory.
     */
    @Test
    public void loadsTheBuildingFromADirectoryAndFromItsZip() throws Exception {
        assertEquals("Sample Clinic", sails.getBuildingName());
        assertEquals(Arrays.asList("1F", "2F"), sails.getFloorNameList());
        assertEquals("Clinics", sails.getFloorDescription("2F"));
        assertEquals(Arrays.asList("Entrance", "Pharmacy", "Stairs 1F"), labels(sails.getLocationRegionList("1F")));

        // Each entry is named by its path relative to the sample folder, such as 1F/btrss.xml, so
        // the zip keeps the folder layout that the loader reads.
        File zip = new File(context.getCacheDir(), "sample.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : allFiles(SAMPLE)) {
                out.putNextEntry(new ZipEntry(SAMPLE.toPath().relativize(f.toPath()).toString()));
                try (FileInputStream in = new FileInputStream(f)) {
                    in.transferTo(out);
                }
            }
        }
        // unzipToCache is static, and the test then loads filesDir/SAILSMap/sample, so it relies
        // on the call unpacking into that folder for the name sample.
        SAILS.unzipToCache(zip, "sample");
        SAILS cached = new SAILS(context);
        cached.loadMapFromDirectory(new File(context.getFilesDir(), "SAILSMap/sample"));
        assertEquals(Arrays.asList("1F", "2F"), cached.getFloorNameList());
        assertEquals(Arrays.asList("Clinic A", "Clinic B", "Stairs 2F"), labels(cached.getLocationRegionList("2F")));
    }

    /**
     * Walks the tree depth first and returns only files. Folders get no entry of their own, since
     * each file's entry name already carries its folders.
     */
    private static List<File> allFiles(File dir) {
        List<File> out = new ArrayList<>();
        for (File f : dir.listFiles())
            if (f.isDirectory())
                out.addAll(allFiles(f));
            else
                out.add(f);
        return out;
    }

    @Test
    public void drawsAFloorsRegions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SAILSMapView view = new SAILSMapView(activity, null);
        view.setSAILSEngine(sails);
        // The view gets a measured and laid-out size before the floor is loaded and drawn. The 480
        // by 320 size matches the bitmap drawn into below.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 320);
        assertTrue(view.loadFloorMap("1F"));
        // Runs the work the view posted to the main looper while loading, so the draw sees the
        // finished floor.
        ShadowLooper.idleMainLooper();

        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white background means any green-dominant pixel was painted by the view.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The PNG is written under target/ for a person to look at; the assertions use the bitmap
        // in memory.
        File png = new File("target/engine-floor-1F.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the pharmacy's fill (#C8E6C9) shows at its centre
        android.graphics.Point p = view.getProjection().toPixels(
                new com.fenrovia.engine.core.model.GeoPoint(region("1F", "Pharmacy").getCenterLatitude(),
                        region("1F", "Pharmacy").getCenterLongitude()), null);
        // The pixel is sampled 15 pixels below the projected centre. The check only needs green to
        // exceed red and blue, not the exact fill colour.
        int c = bitmap.getPixel(p.x, p.y + 15);
        assertTrue("pharmacy colour " + Integer.toHexString(c), Color.green(c) > Color.red(c) && Color.green(c) > Color.blue(c));
    }

    @Test
    public void routesFromARegionToOneOnTheOtherFloorThroughTheStairs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SAILSMapView view = new SAILSMapView(activity, null);
        view.setSAILSEngine(sails);
        PathRoutingManager routing = view.getRoutingManager();
        // Starts at -1, so the range check below fails if the listener never receives a total.
        final int[] distance = {-1};
        routing.setOnRoutingUpdateListener(new RoutingListener() {
            @Override
            public void onTotalDistanceRefresh(int d) {
                distance[0] = d;
            }
        });
        routing.setStartRegion(region("1F", "Entrance"));
        routing.setTargetRegion(region("2F", "Clinic B"));
        // The cache is cleared before enableHandler so the route is worked out from the two
        // regions set above, not reused from an earlier result.
        sails.clearRouteCache();
        assertTrue(routing.enableHandler());

        // Floor numbers here are 1 for 1F and 2 for 2F, so the path must start on the entrance's
        // floor and end on the clinic's floor.
        List<SAILS.GeoNode> path = routing.getCurrentAllPathNodes();
        assertEquals(1, path.get(0).floornumber);
        assertEquals(2, path.get(path.size() - 1).floornumber);
        boolean viaStairs = false;
        // At least one node must lie in a region whose type is transfer for the path to count as
        // changing floor there.
        for (SAILS.GeoNode n : path)
            viaStairs |= n.BelongsRegion != null && "transfer".equals(n.BelongsRegion.type);
        assertTrue(viaStairs);
        // isInRegion takes longitude first, then latitude, as do the other region checks in this
        // file.
        assertTrue(region("2F", "Clinic B").isInRegion(path.get(path.size() - 1).longitude, path.get(path.size() - 1).latitude));
        // Entrance (x 5 m) to the stairs (x 35 m) and back to Clinic B (x 18.5 m), along the corridor
        assertTrue("distance " + distance[0], distance[0] > 40 && distance[0] < 80);
    }

    @Test
    public void locatesFromBeaconScansAndFollowsThem() throws Exception {
        // The adapter is enabled and BLE support is declared before the engine is rebuilt, so the
        // new SAILS below can start a scan. The instance from setUp was made without them.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        sails = new SAILS(context);
        sails.loadMapFromDirectory(SAMPLE);
        sails.setMode(32);
        sails.startLocatingEngine();

        // the end regions' scans, a floor apart each time: the position follows them (on one floor it moves with the steps)
        scanUntil(adapter, new int[][]{{1, -50}, {2, -75}, {3, -108}}, "1F", region("1F", "Entrance"));
        scanUntil(adapter, new int[][]{{6, -55}, {5, -82}, {4, -104}}, "2F", region("2F", "Stairs 2F"));
        scanUntil(adapter, new int[][]{{3, -54}, {2, -86}, {1, -110}}, "1F", region("1F", "Stairs 1F"));
        scanUntil(adapter, new int[][]{{4, -52}, {5, -76}, {6, -106}}, "2F", region("2F", "Clinic A"));
        // Stops the scan once the last expected region has been reached.
        sails.stopLocatingEngine();
    }

    // feeds the scans (beacon number, rssi) until the engine places the user in the region, or fails after 20 s
    private void scanUntil(BluetoothAdapter adapter, int[][] scans, String floor, LocationRegion expected) throws Exception {
        // The callbacks are copied once, so results go to the callbacks registered when this call
        // starts. An empty list means the engine never began a scan.
        List<ScanCallback> callbacks = new ArrayList<>(Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertFalse(callbacks.isEmpty());
        // The deadline is 20 s of wall-clock time. Each round sleeps at least 200 ms, so there are
        // at most about 100 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (int[] s : scans) {
                // The beacon number becomes the last byte of the MAC in hex; for example, 6 gives
                // C0:00:00:00:00:06.
                String mac = String.format("C0:00:00:00:00:%02X", s[0]);
                // Each result carries the RSSI from the table, such as -50 for beacon 1 in the
                // first call, and timestamp 0.
                ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), record(), s[1], 0);
                for (ScanCallback cb : callbacks)
                    cb.onScanResult(ScanSettingsCallbackType, result);
            }
            // The real sleep plus the 200 ms looper advance give both wall-clock work and
            // main-looper tasks time to act on this round's results.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Success needs all three conditions: the right floor name, a location fix, and a
            // point inside the expected region.
            if (floor.equals(sails.getFloor()) && sails.isLocationFix()
                    && expected.isInRegion(sails.getLongitude(), sails.getLatitude()))
                return;
        }
        throw new AssertionError("not located in " + expected.label + ": floor " + sails.getFloor()
                + " at " + sails.getLongitude() + "," + sails.getLatitude());
    }

    /**
     * Passed as the callbackType argument of every onScanResult call in scanUntil.
     */
    private static final int ScanSettingsCallbackType = 1;

    /**
     * ScanRecord has no public way to be built from bytes, so the hidden static parseFromBytes is
     * made accessible and invoked with a null receiver.
     */
    private static ScanRecord record() throws Exception {
        byte[] bytes = new byte[62];
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, (Object) bytes);
    }

    @Test
    public void decidesTheFloorByBeaconStrength() {
        // Beacons are numbered from 1 in the test, so beacon n is map.beacons index n - 1.
        FloorMap map = sails.locationManager.building;
        List<BeaconTrack> scan = new ArrayList<>();
        // The two strongest beacons, 5 at -55 and 4 at -70, are among beacons 4 to 6, which the
        // scan test pairs with 2F. Beacon 2 at -80 is the weakest.
        for (int[] s : new int[][]{{5, -55}, {4, -70}, {2, -80}}) {
            BeaconTrack t = new BeaconTrack(map.beacons.get(s[0] - 1));
            // The smoothed value is set directly, so locateSimple sees exactly these strengths
            // with no filtering history.
            t.setSmoothedValue(s[1]);
            scan.add(t);
        }
        FloorLocator.LocateResult result = FloorLocator.locateSimple(map, scan);
        assertTrue(result.found);
        assertEquals("2F", result.floor.dirName);
    }

    @Test
    public void matchesAStepToTheCorridorByItsHeading() throws Exception {
        SAILSLocationManager manager = sails.locationManager;
        // The first floor is made active by hand and its fingerprints are parsed from
        // 1F/btrss.xml, so matchRoute works on that floor.
        manager.activeFloor = manager.building.floors.get(0);
        manager.activeFloor.parseFingerprints(new java.io.InputStreamReader(new FileInputStream(new File(SAMPLE, "1F/btrss.xml"))));
        // A point on the 1F corridor; both headings are tried from here.
        manager.positionFilter.lat = 25.000052;
        manager.positionFilter.lon = 121.500030;
        manager.setFilterB(0f);
        // Heading 0 is tried first, then 90, from the same point. onRoute is only asserted after
        // the first call.
        boolean north = manager.traceTracker.matchRoute();
        assertTrue(manager.traceTracker.onRoute);
        manager.setFilterB(90f);
        boolean east = manager.traceTracker.matchRoute();
        // of two headings square to each other, only one runs along the corridor
        assertTrue(north != east);
    }

    @Test
    public void twoBeaconsOfEqualStrengthPlaceTheUserOnTheirBisector() {
        // Beacons sit at (0,0) and (10,0) with equal RSSI -70. The asserted residuals equal the
        // distance to the line x = 5, so (5,3) gives 0 and (2,0) gives 3.
        PositionEstimator.RangeCircle circle = new PositionEstimator(sails.locationManager).new RangeCircle(0, 0, 10, 0, -70, -70);
        assertEquals(0, circle.residual(5, 3), 0.01);
        assertEquals(3, circle.residual(2, 0), 0.01);
    }

    @Test
    public void pathSearchTakesTheShorterOfTwoWays() {
        MapDatabase floor = sails.locationManager.building.floors.get(0);
        PathGraph.MatchedRegion a = node(1, 0, 0, floor), b = node(2, 0, 10, floor), c = node(3, 10, 10, floor),
                d = node(4, 30, 0, floor);
        // a-b-c is 20 units, a-d-c is about 44: the search leads from c back to a through b
        link(a, b); link(b, c); link(a, d); link(d, c);
        // Links run both ways because of the helper. After the search, each node's next points one
        // step back toward a, which the two asserts check.
        PathGraph.link(Arrays.asList(a, b, c, d), a, c, false);
        assertEquals(b, c.next);
        assertEquals(a, b.next);
    }

    /**
     * Each unit shifts longitude (x) or latitude (y) by 1e-5 degree; for example, node(3, 10, 10)
     * sits at 121.5001, 25.0001.
     */
    private static PathGraph.MatchedRegion node(int id, double x, double y, MapDatabase floor) {
        return new PathGraph.MatchedRegion(new FloorData.FloorNode(id, 121.5 + x * 1e-5, 25.0 + y * 1e-5), floor);
    }

    /**
     * Adds each node to the other's links, so the graph is undirected.
     */
    private static void link(PathGraph.MatchedRegion a, PathGraph.MatchedRegion b) {
        a.links.add(b);
        b.links.add(a);
    }

    @Test
    public void hitTestsRegions() {
        // Points are given as longitude, latitude. The first lies inside the pharmacy, the next in
        // the entrance and the last in the corridor.
        LocationRegion pharmacy = region("1F", "Pharmacy");
        assertTrue(pharmacy.isInRegion(121.500175, 25.000050));
        assertFalse(pharmacy.isInRegion(121.500050, 25.000050));   // the entrance
        assertFalse(pharmacy.isInRegion(121.500175, 25.000125));   // the corridor
        // Index 1 is the pharmacy, per the label order asserted in the load test. Its floorRecord
        // lists the regions holding the point, and only the pharmacy does.
        assertEquals(Arrays.asList("Pharmacy"),
                labels(sails.getLocationRegionList("1F").get(1).floorRecord.regionsContaining(121.500175, 25.000050)));
    }

    /**
     * Gives every other callback an empty body, so a test overrides only the one it checks, here
     * onTotalDistanceRefresh.
     */
    private abstract static class RoutingListener implements PathRoutingManager.OnRoutingUpdateListener {
        public void onRouteSuccess() { }
        public void onRouteFail() { }
        public void onPathRearranged() { }
        public void onArrived(LocationRegion arrivalPlace) { }
        public void onReachNearestTransferDistanceRefresh(int distance, int floor) { }
        public void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos, int nextMostSwitchFloor) { }
        public void onPathDrawFinish() { }
    }
}
