/*
 * Turns Bluetooth LE advertisements into beacon signal tracks for positioning. Scan results come
 * from the legacy adapter callback on API 18–20 or from a ScanCallback on API 21+, and each goes
 * to processDevice on a new thread. processDevice parses the record into a Beacon and, according
 * to the location manager's flags, feeds the sorted fingerprint list, the sorted proximity list,
 * the seen list and the push list. Separate Handler loops smooth and age out fingerprint and
 * proximity tracks, group the proximity ones by floor and notify OnSourceUpdateCallback at
 * throttled intervals, while other loops toggle or flush the scanner. startScan clears the lists,
 * starts the loops and stamps the start times that gate the first update, and stopScan stops them.
 */
package com.fenrovia.engine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the scan lifecycle and the shared beacon lists; the nested handlers hold it only through
 * weak references and skip their work once it has been collected.
 */
class BLESourceController {
    /**
     * Proximity loop: every pollPeriodMs (20 ms) it smooths each track, drops those not updated
     * within maxTriAgeMs, regroups the survivors by floor and, at most once per
     * triNotifyIntervalMs, reports the groups.
     */
    static class TriUpdateHandler extends Handler {
        private WeakReference<BLESourceController> controllerRef = null;
        /**
         * Static, so shared by every instance; a track older than this many milliseconds has its
         * raw value reset and leaves the list.
         */
        static int maxTriAgeMs = 5208;
        static int triNotifyIntervalMs = 700;
        int pollPeriodMs = 20;
        private boolean running = false;
        private int idleCounter = 0;
        /**
         * Time of the last OnTRIScanUpdated; a new report needs more than 700 ms since it, so a
         * tick 650 ms later stays silent.
         */
        long lastNotifyTime = 0;

        TriUpdateHandler(BLESourceController controller) {
            this.controllerRef = new WeakReference<BLESourceController>(controller);
        }

        public void stop() {
            running = false;
        }

        /**
         * waitTime is the delay in ms before the first tick.
         */
        public void start(int waitTime) {
            running = true;
            scheduleNext(waitTime);
        }

        /**
         * Removes any pending message of what 0 before posting, so at most one tick is queued and
         * calling start twice does not double the rate.
         */
        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        /**
         * Once stop clears running, the next message returns without rescheduling, which ends the
         * loop.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            BLESourceController controller = this.controllerRef.get();
            if (controller != null) {
                // Survivors go into a new list that replaces triEntries; expired tracks are
                // smoothed, reset and dropped, so a beacon heard again later gets a fresh track
                // from updateTriEntry.
                List<BeaconTrack> newEntries = Collections.synchronizedList(new ArrayList<BeaconTrack>());
                synchronized (controller.triEntries) {
                    for (BeaconTrack be : controller.triEntries) {
                        be.smooth();
                        // With the 5208 ms limit, a track stamped 5300 ms ago is reset and
                        // dropped, while one stamped 5000 ms ago stays.
                        if (System.currentTimeMillis() - be.getTimestamp() > maxTriAgeMs) {
                            be.resetRawValue();
                        } else {
                            newEntries.add(be);
                        }
                    }
                    controller.triEntries = newEntries;
                }

                // Groups are rebuilt from scratch each tick over a snapshot of triEntries, so
                // updateTriEntry can insert concurrently without disturbing this iteration.
                controller.triGroups = new ArrayList<List<BeaconTrack>>();

                // Each track joins the first group whose first member shares its floor, at the
                // binary-search position for SmoothedValueComparator so the group stays in that
                // comparator's order; with no matching group a new one-member group is appended.
                // Tracks on floors 1, 2, 1 thus give two groups, the floor-1 group holding two
                // tracks.
                mainloop:
                for (BeaconTrack be : new ArrayList<BeaconTrack>(controller.triEntries)) {
                    for (List<BeaconTrack> beg : controller.triGroups) {
                        if (beg.size() > 0 && be.beacon.floor == beg.get(0).beacon.floor) {
                            int pos = Collections.binarySearch(beg, be, new BeaconTrack.SmoothedValueComparator());
                            // A negative search result encodes the insertion point as -(point)-1,
                            // which this expression turns back into the index.
                            beg.add(pos < 0 ? -pos - 1 : pos, be);
                            continue mainloop;
                        }
                    }

                    List<BeaconTrack> beg = new ArrayList<BeaconTrack>();
                    beg.add(be);
                    controller.triGroups.add(beg);
                }

                // Reports also wait for triUpdateStarted, which updateTriEntry sets, besides the
                // throttle interval.
                if (controller.updateCallback != null && controller.triUpdateStarted &&
                        System.currentTimeMillis() - lastNotifyTime > triNotifyIntervalMs) {
                    controller.updateCallback.OnTRIScanUpdated(controller.triGroups);
                    lastNotifyTime = System.currentTimeMillis();
                }
            }

            // Rescheduled even when the controller has been collected, so only stop ends the loop.
            scheduleNext(pollPeriodMs);
        }
    }
    /**
     * Fingerprint loop every pollPeriodMs (100 ms): it may restart a silent scanner, smooths and
     * ages out fpEntries after maxFpAgeMs, refreshes the debug view and, at most once per
     * fpNotifyIntervalMs, passes sorted copies on.
     */
    static class FpUpdateHandler extends Handler {
        private WeakReference<BLESourceController> controllerRef = null;
        static int maxFpAgeMs = 5000;
        static int fpNotifyIntervalMs = 1000;
        int pollPeriodMs = 100;
        private boolean running = false;
        long lastNotifyTime = 0;

        FpUpdateHandler(BLESourceController controller) {
            this.controllerRef = new WeakReference<BLESourceController>(controller);
        }

        public void stop() {
            running = false;
        }

        public void start(int waitTime) {
            running = true;
            scheduleNext(waitTime);
        }

        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            BLESourceController controller = this.controllerRef.get();
            if (controller != null) {
                // On API 23 and below, if no known fingerprint beacon has been recorded for over
                // 3000 ms the scanner is stopped and restarted; lastScanResultTime is reset first
                // so this happens at most once per 3 s of silence.
                if (System.currentTimeMillis() - controller.lastScanResultTime > 3000 && Build.VERSION.SDK_INT <= 23) {
                    Log.d("SAILS", "restart BLE scan procedure since there is no beacon scanned!");
                    controller.lastScanResultTime = System.currentTimeMillis();
                    controller.restartScanner();
                }

                // Same expiry pass as the proximity loop with a 5000 ms limit; a track last set
                // 5100 ms ago is reset and removed.
                List<BeaconTrack> newEntries = Collections.synchronizedList(new ArrayList<BeaconTrack>());
                synchronized (controller.fpEntries) {
                    for (BeaconTrack be : controller.fpEntries) {
                        be.smooth();
                        if (System.currentTimeMillis() - be.getTimestamp() > maxFpAgeMs) {
                            be.resetRawValue();
                        } else {
                            newEntries.add(be);
                        }
                    }

                    controller.fpEntries = newEntries;
                }

                // The debug dump needs both a callback and a debugTextView that is not INVISIBLE,
                // and is built on the UI thread from a snapshot, since the view may only be
                // touched there.
                if (controller.updateCallback != null &&
                        controller.debugTextView != null && controller.debugTextView.getVisibility() != View.INVISIBLE)
                {
                    final List<BeaconTrack> bes = Collections.synchronizedList(new ArrayList<BeaconTrack>(controller.fpEntries));
                    // Time of the previous notification, written as the last line of the dump.
                    final long time = lastNotifyTime;

                    ((Activity)controller.locationManager.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            String text = "\r\n";

                            for (BeaconTrack be : bes) {
                                // One line per track: numeric MAC value, MAC text, smoothed value
                                // truncated to int, and the beacon interval.
                                text += Long.toString(be.beacon.macValue) + " , " + be.beacon.mac + " , "+Integer.toString((int) be.getSmoothedValue()) + " , " + Long.toString(be.beacon.interval)+"\r\n";
                            }
                            text += Long.toString(time);
                            controller.debugTextView.setText(text);
                        }});
                }

                if (controller.updateCallback != null &&
                    System.currentTimeMillis() - lastNotifyTime > fpNotifyIntervalMs) {
                    // Set before the copying and callback so a slow receiver does not cause a
                    // burst of reports.
                    lastNotifyTime = System.currentTimeMillis();

                    // Copies made with copy() under the list lock, so the receiver does not see
                    // later smoothing or raw updates.
                    List<BeaconTrack> cloneEntries = Collections.synchronizedList(new ArrayList<BeaconTrack>());
                    synchronized (controller.fpEntries) {
                        for (BeaconTrack e : controller.fpEntries) cloneEntries.add(e.copy());
                    }

                    synchronized (cloneEntries) {
                        // Sorts by smoothed value, highest first: with values -60 and -75 the -60
                        // track comes first; equal values compare as 0.
                        Collections.sort(cloneEntries, new Comparator() {
                            public int compareByValue(BeaconTrack v1, BeaconTrack v2) {
                                if (v1.getSmoothedValue() == v2.getSmoothedValue()) return 0;
                                return v1.getSmoothedValue() > v2.getSmoothedValue() ? -1 : 1;
                            }

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByValue((BeaconTrack)o1, (BeaconTrack)o2);
                            }
                        });
                    }

                    // During the first 3000 ms after startScan ensureUpdateStarted returns false
                    // and the copies go only to FloorLocator.locateSimple; afterwards the callback
                    // gets them unless the location manager is paused.
                    if (controller.ensureUpdateStarted()) {
                        if (!controller.locationManager.paused) controller.updateCallback.OnFPScanUpdated(cloneEntries);
                    } else {
                        FloorLocator.locateSimple(controller.locationManager.building, cloneEntries);
                    }
                }
            }

            scheduleNext(pollPeriodMs);
        }
    }
    /**
     * Collects scan results keyed by device address, keeping only the newest result per device
     * between flushes, and every scanPollDelay (50 ms) drains them on a worker thread.
     */
    class BatchFlushHandler extends Handler {
        boolean running = false;
        boolean active = false;
        final Map<String, ScanResult> pendingResults = new HashMap<>();
        private final WeakReference<BLESourceController> controllerRef;

        BatchFlushHandler(BLESourceController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
        /**
         * Results with the same address overwrite each other; three results from one device within
         * a flush window yield one processed result.
         */
        public void addResult(ScanResult result) {
            synchronized (pendingResults) {
                pendingResults.put(result.getDevice().getAddress(), result);
            }
        }
        public boolean isActive() {
            return active;
        }
        public void start() {
            active = true;
            running = true;
            scheduleNext(100);
        }

        public void stop() {
            active = false;
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;
            BLESourceController controller = this.controllerRef.get();
            if (controller != null) {
                List<ScanResult> results;
                // The map is copied and cleared under its lock so results added during processing
                // go into the next batch; the scanner is also asked to deliver its queued batch
                // results.
                synchronized (pendingResults) {
                    results = new ArrayList<>(pendingResults.values());
                    pendingResults.clear();
                    controller.leScanner.flushPendingScanResults(scanCallback);
                }

                // Processing runs off the handler thread; results more than 500 ms (500,000,000
                // ns) behind elapsedRealtimeNanos are skipped as stale.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (ScanResult result : results) {
                            if (SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos() > 500000000L) continue;

                            controller.processDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                            if (controller.bleScanCallback != null) controller.bleScanCallback.onLeScan(result.getDevice(), result.getRssi());
                        }
                    }
                }).start();
            }

            // The next flush follows in scanPollDelay ms, also when the controller is gone; only
            // stop ends the loop.
            scheduleNext(scanPollDelay);
        }
    }
    /**
     * Starts and stops the API 21+ scan and, while scanning, asks the scanner to flush queued
     * results into scanCallback.
     */
    class PendingFlushHandler extends Handler {
        boolean scanning = false;
        WeakReference<BLESourceController> controllerRef;

        PendingFlushHandler(BLESourceController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        /**
         * The scan only starts when scanner, callback and an enabled adapter all exist, but
         * scanning is set to true in every case.
         */
        void startScanning() {
            if (BLESourceController.this.leScanner != null && BLESourceController.this.scanCallback != null && bluetoothAdapter.isEnabled()) {
                BLESourceController.this.leScanner.startScan(null, scanSettings, scanCallback);
            }
            scanning = true;
        }

        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        void stopScanning() {
            if (BLESourceController.this.leScanner != null && BLESourceController.this.scanCallback != null && bluetoothAdapter.isEnabled()) {
                BLESourceController.this.leScanner.stopScan(scanCallback);
            }
            scanning = false;
        }

        /**
         * Ticks end once scanning is false; otherwise each flush is followed by another after
         * scanPollDelay (50 ms).
         */
        @Override
        public void handleMessage(Message msg) {
            if (!scanning) return;
            BLESourceController controller = this.controllerRef.get();
            if (controller != null && controller.leScanner != null && scanCallback != null) {
                controller.leScanner.flushPendingScanResults(scanCallback);
            }

            scheduleNext(scanPollDelay);
        }
    }

    /**
     * Continuous legacy scanning for API 18–20, chosen by startScan when the device model matches
     * knownModels; both calls do nothing without an adapter, a callback or an enabled adapter.
     */
    class LegacyScanControl {
        void startLegacyScan() {
            if (bluetoothAdapter != null && legacyScanCallback != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
        }

        void stopLegacyScan() {
            if (bluetoothAdapter != null && legacyScanCallback != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(legacyScanCallback);
            }
        }
    }

    /**
     * Duty-cycles the API 21+ scan: the first tick, 100 ms after start, turns scanning on for
     * onDurationMs (5000 ms), the next turns it off for offDurationMs (600 ms), and so on, a 5.6 s
     * cycle.
     */
    class LeScanToggleHandler extends Handler {
        boolean running = false;
        boolean scanOn = false;
        int onDurationMs = 5000;
        int offDurationMs = 600;
        WeakReference<BLESourceController> controllerRef;

        LeScanToggleHandler(BLESourceController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        void start() {
            running = true;
            scheduleNext(100);
        }

        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        /**
         * Stops the scan whatever phase it is in but leaves scanOn as it was, so if stopped while
         * on, a restart begins with the off step.
         */
        void stop() {
            running = false;
            if (leScanner != null && scanCallback != null && bluetoothAdapter.isEnabled()) {
                leScanner.stopScan(scanCallback);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            BLESourceController controller = controllerRef.get();
            if (controller != null) {
                int nextDelay;
                if (!scanOn) {
                    if (controller.leScanner != null && scanCallback != null && controller.bluetoothAdapter.isEnabled()) {
                        controller.leScanner.startScan(null, scanSettings, scanCallback);
                    }
                    scanOn = true;
                    nextDelay = onDurationMs;
                } else {
                    if (controller.leScanner != null && scanCallback != null && controller.bluetoothAdapter.isEnabled()) {
                        controller.leScanner.stopScan(scanCallback);
                    }
                    scanOn = false;
                    nextDelay = offDurationMs;
                }

                scheduleNext(nextDelay);
            }
        }
    }
    /**
     * Same duty cycle for the API 18–20 legacy scan, with 638 ms on and 100 ms off per 738 ms
     * cycle; startScan uses it when the model matches none of knownModels.
     */
    class LegacyScanToggleHandler extends Handler {
        boolean running = false;
        boolean scanOn = false;
        int onDurationMs = 638;
        int offDurationMs = 100;
        WeakReference<BLESourceController> controllerRef;

        LegacyScanToggleHandler(BLESourceController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        void start() {
            running = true;
            scheduleNext(100);
        }

        public void scheduleNext(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        /**
         * Unlike the tick steps, this stop does not check isEnabled before stopping.
         */
        void stop() {
            running = false;
            if (bluetoothAdapter != null && legacyScanCallback != null) {
                bluetoothAdapter.stopLeScan(legacyScanCallback);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            BLESourceController controller = controllerRef.get();
            if (controller != null) {
                int nextDelay;
                if (!scanOn) {
                    if (controller.bluetoothAdapter != null && legacyScanCallback != null && bluetoothAdapter.isEnabled()) {
                        controller.bluetoothAdapter.startLeScan(legacyScanCallback);
                    }
                    scanOn = true;
                    nextDelay = onDurationMs;
                } else {
                    if (controller.bluetoothAdapter != null && legacyScanCallback != null && bluetoothAdapter.isEnabled()) {
                        controller.bluetoothAdapter.stopLeScan(legacyScanCallback);
                    }
                    scanOn = false;
                    nextDelay = offDurationMs;
                }
                scheduleNext(nextDelay);
            }
        }
    }
    // debug
    public TextView debugTextView = null;

    /**
     * Static counters shared by all instances: each SequentialScanTask takes its ticket from
     * enqueuedCount and waits until processedCount reaches it.
     */
    private static long processedCount = 0;
    private static long enqueuedCount = 0;

    /**
     * When the last new proximity track was added; updateTriEntry starts proximity updates once a
     * report arrives more than 2000 ms after it.
     */
    private long lastBeaconTime;

    /**
     * Substrings matched against Build.MODEL; a match selects continuous legacy scanning instead
     * of the toggle loop.
     */
    private String[] knownModels = new String[] {
            "GT-I950", "HTC One", "SM-G900", "X920", "901e", "F1f"
    };

    private static final String TAG = "BLESourceController";

    private BluetoothAdapter bluetoothAdapter = null;
    private boolean hasBleFeature = false;

    /**
     * Guards startScan and stopScan against repeated calls; restartScanner and its delayed restart
     * also check it.
     */
    private boolean scanning = false;
    private boolean pushEnabled = false;
    private boolean updateStarted = false;
    private boolean triUpdateStarted = false;
    private long scanStartTime;

    /**
     * The update loops replace fpEntries and triEntries with new synchronized lists, after which
     * these backing lists are no longer the ones in use.
     */
    private List<BeaconTrack> fpBackingList = new ArrayList<>();
    /**
     * Kept sorted by BeaconTrack.AddressComparator so binary search finds a beacon's track; every
     * insertion uses the search's insertion point.
     */
    private List<BeaconTrack> fpEntries = Collections.synchronizedList(fpBackingList);
    private List<BeaconTrack> triBackingList = new ArrayList<>();
    private List<BeaconTrack> triEntries = Collections.synchronizedList(triBackingList);
    private List<Beacon> pushBeacons = Collections.synchronizedList(new ArrayList<Beacon>());
    /**
     * Every accepted beacon, kept sorted by address; only the first report for an address is
     * stored and later ones are not merged in.
     */
    List<Beacon> seenBeacons = Collections.synchronizedList(new ArrayList<Beacon>());

    /**
     * Rebuilt each proximity tick; each inner list holds the tracks of one floor.
     */
    private List<List<BeaconTrack>> triGroups = new ArrayList<List<BeaconTrack>>();

    /**
     * These handlers are created with the controller, so each binds to the looper of the thread
     * that constructs it.
     */
    private LegacyScanToggleHandler legacyToggleHandler = new LegacyScanToggleHandler(this);
    private LegacyScanControl legacyScanControl = new LegacyScanControl();
    private LeScanToggleHandler leToggleHandler = new LeScanToggleHandler(this);
    private PendingFlushHandler pendingFlushHandler = new PendingFlushHandler(this);
    private BatchFlushHandler batchFlushHandler = new BatchFlushHandler(this);
    private FpUpdateHandler fpUpdateHandler = new FpUpdateHandler(this);
    private TriUpdateHandler triUpdateHandler = new TriUpdateHandler(this);
    private BluetoothAdapter.LeScanCallback legacyScanCallback = null;
    private ScanCallback scanCallback = null;
    private BluetoothLeScanner leScanner = null;
    private ScanSettings scanSettings = null;

    private SAILSLocationManager locationManager;

    private static final boolean defaultEnabled = true;

    /**
     * Weight of the new RSSI in the push-list blend; the stored value always gets 0.5.
     */
    private static final float smoothingFactor = 0.5F;

    private OnSourceUpdateCallback updateCallback = null;

    boolean autoEnable = defaultEnabled;
    private SAILS.OnBLEScanCallback bleScanCallback = null;

    /**
     * Period in ms of both flush loops.
     */
    private static long scanPollDelay = 50;

    /**
     * Set whenever a known building beacon is recorded in fpEntries; drives the silent-scanner
     * restart in the fingerprint loop.
     */
    private long lastScanResultTime = System.currentTimeMillis();
    /**
     * Set by onScanFailed and cleared by any result, so a failure followed by a result within 3 s
     * is never reported.
     */
    private boolean scanFailed = false;
    private Handler scanFailHandler = null;
    /**
     * Second step of resetAdapter: polls every 500 ms until the disable has taken effect, then
     * enables the adapter and hands over to adapterReadyTask.
     */
    Runnable enableWaitTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter == null) return;
            if (bluetoothAdapter.isEnabled()) {
                new Handler().postDelayed(enableWaitTask, 500);
            } else {
                bluetoothAdapter.enable();

                new Handler().postDelayed(adapterReadyTask, 500);
            }
        }
    };

    // once enabled, the Bluetooth adapter is fetched again and the reset callback is called
    Runnable adapterReadyTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter == null) return;
            // Until the adapter reports enabled it reposts itself every 500 ms, with no limit on
            // tries.
            if (bluetoothAdapter.isEnabled()) {
                final BluetoothManager bluetoothManager = (BluetoothManager) locationManager.context.getSystemService(Context.BLUETOOTH_SERVICE);
                BLESourceController.this.bluetoothAdapter = bluetoothManager.getAdapter();
                if (Build.VERSION.SDK_INT >= 21) BLESourceController.this.leScanner = bluetoothAdapter.getBluetoothLeScanner();

                if (resetFinishCallback != null) resetFinishCallback.onFinishReset();
            } else {
                new Handler().postDelayed(adapterReadyTask, 500);
            }
        }
    };
    SAILS.OnResetFinishCallback resetFinishCallback = null;

    /**
     * stopRequested lets stopScan cancel a pending auto-enable retry from startScan;
     * enableRequested keeps the delayed enable call from firing again.
     */
    boolean stopRequested = false;
    boolean enableRequested = false;

    /**
     * Without the LE system feature the constructor returns early, leaving adapter and callbacks
     * null, and startScan and stopScan then return at once; below API 18 no callback is created.
     */
    BLESourceController(SAILSLocationManager locationManager) {
        this.locationManager = locationManager;
        if (locationManager.context.getPackageManager() != null)
            this.hasBleFeature = locationManager.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (!this.hasBleFeature) {
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) locationManager.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

        if(Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 18) {
            // Each legacy result is processed on its own new thread so the Bluetooth callback
            // returns at once.
            this.legacyScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BLESourceController.this.processDevice(device, rssi, scanRecord);
                            if (bleScanCallback != null) {
                                bleScanCallback.onLeScan(device, rssi);
                            }
                        }
                    }).start();
                }
            };
        } else if (Build.VERSION.SDK_INT >= 21) {
            this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
            // Low-latency mode; startScan passes no filters, so every advertisement reaches the
            // callback and processDevice does the filtering.
            this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            this.scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    scanFailed = false;
                }
                // Failures are debounced: the first arms one 3000 ms timer, later ones only set
                // scanFailed, and the timer reports to bleScanFailCallback and logs only if no
                // result has cleared the flag in between.
                @Override
                public void onScanFailed(int errorCode) {
                    scanFailed = true;
                    // Status update delayed to avoid false alarms
                    if (scanFailHandler != null) return;

                    scanFailHandler = new Handler();
                    scanFailHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanFailHandler = null;
                            if (!scanFailed) return;

                            if (locationManager.bleScanFailCallback != null) locationManager.bleScanFailCallback.onScanFailCallback(errorCode);

                            String error = null;
                            // Codes outside this switch still reach bleScanFailCallback but are
                            // not logged.
                            switch (errorCode) {
                                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                                    error = "SCAN_FAILED_ALREADY_STARTED";
                                    break;
                                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                                    error = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                                    break;
                                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                                    error = "SCAN_FAILED_FEATURE_UNSUPPORTED";
                                    break;
                                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                                    error = "SCAN_FAILED_INTERNAL_ERROR";
                                    break;
                            }
                            if (error != null) Log.e("ScanFailed", error);
                        }
                    }, 3000);
                }

                // Each result clears the failure flag and is processed on its own new thread, so
                // results may be handled out of arrival order.
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    scanFailed = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BLESourceController.this.processDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                            if (bleScanCallback != null) {
                                bleScanCallback.onLeScan(result.getDevice(), result.getRssi());
                            }
                        }
                    }).start();
                }
            };
        }
    }

    /**
     * Parses one advertisement into a Beacon, then routes it. With useUuidFilter only records of
     * at least 60 bytes whose bytes 3–8 match the header and whose UUID (bytes 9–24) maps to true
     * in uuidFilter are kept; otherwise every device is kept under its own address, with a frame
     * only when bytes 4–8 match.
     */
    private void processDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Beacon beacon = new Beacon();
        if (locationManager.useUuidFilter) {
            if (scanRecord.length < 60) return;

            String bc_prefix, bc_uuid, bc_major, bc_minor, bc_header;
            bc_header = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 3, 9));

            if (bc_header.equals("1AFF4C000215") ) {
                bc_prefix = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0, 9));
                bc_uuid = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9, 25));
                Boolean isValid = locationManager.uuidFilter.get(bc_uuid); //check uuid
                if (isValid == null || isValid == false) return;

                bc_major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
                bc_minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29));

                // Byte 29 as two hex digits, made negative: 0xC5 is 197 and gives 197 - 256 = -59.
                int txPower = - 256 + Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), HexCodec.HEX_BASE);

                // The MAC is built from the first two UUID bytes, major and minor rather than the
                // device address: UUID ABCD…, major 0102, minor 0304 give AB:CD:01:02:03:04.
                String mac = bc_uuid.substring(0, 2) + ":" + bc_uuid.substring(2, 4) + ":" + bc_major.substring(0, 2) + ":"
                        + bc_major.substring(2, 4) + ":" + bc_minor.substring(0, 2) + ":" + bc_minor.substring(2, 4);

                beacon.macValue = MacKey.parseMac(mac);
                beacon.rssi = rssi;
                beacon.name = device.getName();
                beacon.mac = mac;
                beacon.lastSeen = System.currentTimeMillis();
                beacon.frame = new Beacon.BeaconFrame(bc_prefix, bc_uuid, bc_major, bc_minor, txPower);
                beacon.frame.address = device.getAddress();

            } else {
                return;
            }
        } else {
            // Without the filter the Beacon keeps the device's real address as both address and
            // mac.
            beacon.lastSeen = System.currentTimeMillis();
            beacon.address = Beacon.parseAddress(device.getAddress());
            beacon.rssi = rssi;
            beacon.name = device.getName();
            beacon.mac = device.getAddress();

            String bc_prefix, bc_uuid, bc_major, bc_minor, bc_header;
            bc_header = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 4, 9));
            if (bc_header.equals( "FF4C000215") ) {
                bc_prefix = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0, 9));

                bc_uuid = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9, 25));

                bc_major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
                bc_minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29));

                // A parse failure is logged and leaves txPower at 0.
                int txPower = 0;
                String txPowerHex = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30));
                try {
                    txPower = -256 + Integer.parseInt(txPowerHex, HexCodec.HEX_BASE);
                } catch (NumberFormatException e) {
                    Log.e("SAILS", e.toString());
                }

                // The extra argument is the low three bits of txPower; for -59 that is 5.
                beacon.frame = new Beacon.BeaconFrame(bc_prefix, bc_uuid, bc_major, bc_minor, txPower, (byte)(txPower & 0x07));
                beacon.frame.address = device.getAddress();
            }

            // Trick for demo mode. If the mac address starts
            // with B4:AB:2C:F. A virtual ibeacon will be created
            if (beacon.mac.substring(0, 10).equalsIgnoreCase("B4:AB:2C:F")) {
                beacon.frame = new Beacon.BeaconFrame("1234FF4C000215", "00000000", "000", "000", 10);
                beacon.frame.level = 100;
                beacon.frame.address = device.getAddress();
            }
        }

        // Routing follows the manager's flags: one pair feeds fingerprint tracks, another pair
        // proximity tracks and a further flag the push list, while seenBeacons always gets the
        // beacon.
        if (locationManager.hasFlag(32) || locationManager.hasFlag(16)) {
            updateFpEntry(beacon);
        }

        // Proximity
        if (locationManager.hasFlag(128) || locationManager.hasFlag(64)) {
            updateTriEntry(beacon);
        }

        int id;
        synchronized (seenBeacons) {
            // Binary search by address; a negative result means the address is new and -id-1 is
            // where it goes to keep the order.
            id = Collections.binarySearch(seenBeacons, beacon, new Beacon.BeaconAddressComparator());
            if (id < 0) {
                seenBeacons.add(-id - 1, beacon);
            }
        }

        if (locationManager.hasFlag(256)) {
            synchronized (pushBeacons) {
                id = Collections.binarySearch(pushBeacons, beacon, new Beacon.BeaconAddressComparator());
                if (id < 0) {
                    pushBeacons.add(-id - 1, beacon);
                } else {
                    // For a known address the entry records the gap since its last sighting and
                    // blends RSSI half and half: stored -70 and new -60 give -65.
                    pushBeacons.get(id).interval = System.currentTimeMillis() - pushBeacons.get(id).lastSeen;
                    pushBeacons.get(id).lastSeen = System.currentTimeMillis();
                    double smoothedRssi = pushBeacons.get(id).rssi * 0.5 + rssi * smoothingFactor;
                    pushBeacons.get(id).rssi = smoothedRssi;
                }
            }

            // Every push-flagged beacon triggers a report of clones of the whole list, not just
            // the changed entry.
            if (updateCallback != null && pushEnabled) {
                List<Beacon> cloneBeacons = Collections.synchronizedList(new ArrayList<Beacon>());
                synchronized (pushBeacons) {
                    for (Beacon b : pushBeacons) cloneBeacons.add(b.clone());
                }

                updateCallback.OnPUSHScanUpdated(cloneBeacons);
            }
        }
    }

    /**
     * Only beacons found in building.beacons (searched by address, so that list must be sorted by
     * the same comparator) get a fingerprint track, while existing tracks just take the new raw
     * RSSI. Calling ensureUpdateStarted here fires OnUpdateBegin on the first beacon after the
     * warm-up, even if no notification is due yet.
     */
    private void updateFpEntry(Beacon beacon) {
        ensureUpdateStarted();

        BeaconTrack beaconToFind = new BeaconTrack(beacon);

        synchronized(fpEntries) {
            int id = Collections.binarySearch(fpEntries, beaconToFind, new BeaconTrack.AddressComparator());
            if (id >= 0) {
                double rssi = beacon.rssi;
                fpEntries.get(id).setRawValue(rssi);
                lastScanResultTime = System.currentTimeMillis();
            } else {
                int newTagId = Collections.binarySearch(locationManager.building.beacons, beacon, new Beacon.BeaconAddressComparator());

                if (newTagId >= 0) {
                    lastScanResultTime = System.currentTimeMillis();
                    double newRssi = beacon.rssi;
                    BeaconTrack newBeaconEntry = new BeaconTrack(locationManager.building.beacons.get(newTagId));
                    newBeaconEntry.setRawValue(newRssi);
                    synchronized (fpEntries) {
                        // -id-1 is the insertion point from the first search, still valid because
                        // the outer lock on fpEntries is held.
                        fpEntries.add(-id - 1, newBeaconEntry);
                    }
                }
            }
        }
    }

    /**
     * Returns false until more than 3000 ms have passed since scanStartTime; the first later call
     * sets updateStarted and fires OnUpdateBegin, and every call after that returns true.
     * resetState moves scanStartTime 2000 ms ahead, so the wait becomes 5000 ms.
     */
    private boolean ensureUpdateStarted() {
        if (!updateStarted) {
            if (System.currentTimeMillis() - scanStartTime <= 3000) return false;
            else {
                // trigger location update
                updateStarted = true;
                if (updateCallback != null) updateCallback.OnUpdateBegin();
                return true;
            }
        }

        return true;
    }

    /**
     * Below API 21 nothing happens; otherwise the scan is stopped and, 300 ms later, started again
     * only if scanning is still set, so a stopScan in between prevents the restart.
     */
    private void restartScanner() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (scanning) pendingFlushHandler.stopScanning();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanning) pendingFlushHandler.startScanning();
            }
        }, 300);
    }

    /**
     * Stop bluetooth scanning task
     */
    void stopScan() {
        // The flags are set before the early returns so a pending auto-enable retry from startScan
        // is cancelled even if scanning never began.
        enableRequested = false;
        stopRequested = true;
        if (!hasBleFeature) return;
        if (Build.VERSION.SDK_INT < 18) return;
        if (!scanning) return;

        // Every scan mode is stopped, whichever one startScan chose; each call checks its own
        // scanner or callback for null first.
        legacyToggleHandler.stop();
        legacyScanControl.stopLegacyScan();
        leToggleHandler.stop();
        batchFlushHandler.stop();
        pendingFlushHandler.stopScanning();

        if (locationManager.hasFlag(32) || locationManager.hasFlag(16)) {
            fpUpdateHandler.stop();
        }
        if (locationManager.hasFlag(128) || locationManager.hasFlag(64)) {
            triUpdateHandler.stop();
        }

        if (locationManager.hasFlag(256)) {
            pushEnabled = false;
        }

        scanning = false;
    }

    void setUpdateCallback (OnSourceUpdateCallback callback) {
        updateCallback = callback;
    }

    /**
     * Proximity tracks come only from building.removedBeacons, looked up by address.
     * triUpdateStarted, which gates proximity reports, is set on the first report arriving more
     * than 2000 ms after lastBeaconTime, and lastBeaconTime moves forward each time a new track is
     * added.
     */
    void updateTriEntry(Beacon beacon) {
        if (!triUpdateStarted && System.currentTimeMillis() - lastBeaconTime > 2000) {
            triUpdateStarted = true;
            if (updateCallback != null) updateCallback.OnUpdateBegin();
        }

        BeaconTrack beaconToFind = new BeaconTrack(beacon);

        int id = Collections.binarySearch(triEntries, beaconToFind, new BeaconTrack.AddressComparator());
        if (id >= 0) {
            double rssi = beacon.rssi;
            triEntries.get(id).setRawValue(rssi);
        } else {
            int newTagId = Collections.binarySearch(locationManager.building.removedBeacons, beacon, new Beacon.BeaconAddressComparator());

            if (newTagId >= 0) {
                double newRssi = beacon.rssi;
                BeaconTrack newBeaconEntry = new BeaconTrack(locationManager.building.removedBeacons.get(newTagId));
                newBeaconEntry.setRawValue(newRssi);
                synchronized (triEntries) {
                    // Inserted at the search's insertion point to keep triEntries sorted by
                    // address.
                    triEntries.add(-id - 1, newBeaconEntry);
                }

                lastBeaconTime = System.currentTimeMillis();
            }
        }
    }

    void setBleScanCallback(SAILS.OnBLEScanCallback callback) {
        bleScanCallback = callback;
    }

    /**
     * Restart bluetooth adapter. "disable" is called here and
     * waits until system call back that bluetooth is enabled
     */
    boolean resetAdapter(SAILS.OnResetFinishCallback callback) {
        // Returns false without an adapter; otherwise disable is requested and enableWaitTask, 500
        // ms later, carries the reset on.
        if (bluetoothAdapter == null) return false;

        bluetoothAdapter.disable();
        resetFinishCallback = callback;
        new Handler().postDelayed(enableWaitTask, 500);

        return true;
    }

    /**
     * Start bluetooth scanning (if not started yet)
     */
    void startScan() {
        // Nothing happens without the LE feature, below API 18, or while already scanning.
        if(!hasBleFeature || Build.VERSION.SDK_INT < 18 || scanning) return;

        // With the adapter off and autoEnable set, enable is requested after 200 ms and startScan
        // is retried after 1000 ms with a refetched adapter and scanner; if the adapter is still
        // off then, the retry repeats this step. A stopScan meanwhile sets stopRequested and the
        // retry quits.
        if (!bluetoothAdapter.isEnabled() && autoEnable) {
            stopRequested = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stopRequested) {
                        stopRequested = false;
                        return;
                    }
                    final BluetoothManager bluetoothManager = (BluetoothManager) locationManager.context.getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();
                    if (Build.VERSION.SDK_INT >= 21) leScanner = bluetoothAdapter.getBluetoothLeScanner();

                    autoEnable = true;
                    scanning = false;

                    Log.d("sails_bt", "enablesource");
                    startScan();
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps repeated retries from calling enable again until stopScan clears the
                    // flag.
                    if (enableRequested) return;
                    bluetoothAdapter.enable();
                    enableRequested = true;
                }
            }, 200);
            return;
        }

        // A Build.MODEL containing any knownModels entry selects continuous legacy scanning.
        boolean useNexus7Workaround = false;
        for (int i=0;i<knownModels.length;i++)
        {
            if (Build.MODEL.contains(knownModels[i]))
            {
                useNexus7Workaround = true;
                break;
            }
        }

        // Tracks and groups from a previous session are dropped; seenBeacons is kept.
        fpEntries.clear();
        triEntries.clear();
        triGroups.clear();
        pushBeacons.clear();

        // Scanning mode ///////////////////////////////////////
        if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // API 18–20 uses legacy scanning, continuous or toggled; API 21+ uses one continuous
            // scan through pendingFlushHandler.
            if (useNexus7Workaround) {
                legacyScanControl.startLegacyScan();
            } else {
                legacyToggleHandler.start();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.isOffloadedFilteringSupported();
                // The scanner is fetched here if the constructor got none.
                if (leScanner == null) leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            pendingFlushHandler.startScanning();
        }

        // Fingerprint radar scan update
        if (locationManager.hasFlag(32) || locationManager.hasFlag(16)) {
            fpUpdateHandler.start(100);
        }

        // Proximity
        if (locationManager.hasFlag(128) || locationManager.hasFlag(64)) {
            locationManager.floorSelector.isReady = false;
            triUpdateHandler.start(100);
        }

        if (locationManager.hasFlag(256)) {
            pushEnabled = true;
        }

        // The warm-up clocks start here: fingerprint reports after 3000 ms, proximity reports by
        // the 2000 ms rule in updateTriEntry.
        scanning = true;
        updateStarted = false;
        triUpdateStarted = false;
        scanStartTime = System.currentTimeMillis();
        lastBeaconTime = System.currentTimeMillis();
    }

    /**
     * Restarts both warm-ups with an extra 2000 ms: ensureUpdateStarted then waits 5000 ms from
     * now and updateTriEntry needs a report more than 4000 ms from now.
     */
    void resetState() {
        updateStarted = false;
        triUpdateStarted = false;
        this.scanStartTime = System.currentTimeMillis() + 2000L;
        this.lastBeaconTime = System.currentTimeMillis() + 2000L;
    }

    /**
     * Converts between byte arrays and hex text; processDevice uses it to compare and slice
     * advertisement fields.
     */
    static final class HexCodec {
        private static final int ASCII_LIMIT = 0x80;

        /**
         * Maps an ASCII code to its digit value, or -1 for anything that is not a hex digit.
         */
        private static final byte[] HEX_DECODE_TABLE = new byte[ASCII_LIMIT];

        /**
         * Upper-case digits, so toHex output is always upper case.
         */
        private static final char[] HEX_ENCODE_TABLE = new char[HexCodec.HEX_BASE];

        private static final int HEX_BASE = 16;

        static {
            // Decode initialization.
            // Make all invalid values to be -1.
            for (int i = 0; i < ASCII_LIMIT; i++) {
                HEX_DECODE_TABLE[i] = (byte) -1;
            }

            // Both cases of A–F decode to 10–15.
            for (int i = 9; i >= 0; i--) {
                HEX_DECODE_TABLE['0' + i] = (byte) i;
            }

            for (int i = 15; i >= 10; i--) {
                HEX_DECODE_TABLE['A' + i - 10] = (byte) i;
                HEX_DECODE_TABLE['a' + i - 10] = (byte) i;
            }

            // Encode initialization.
            for (int i = 0; i < 10; i++) {
                HEX_ENCODE_TABLE[i] = (char) ('0' + i);
            }

            for (int i = 10; i <= 15; i++) {
                HEX_ENCODE_TABLE[i] = (char) ('A' + i - 10);
            }
        }

        /**
         * Two characters per byte, high nibble first; negative bytes are shifted into 0–255 first,
         * so (byte)0xC5, which is -59, gives 197 and "C5". Null gives null.
         */
        public static String toHex(byte[] array) {
            if (array == null) {
                return null;
            }

            int length = array.length;
            char[] hex = new char[2 * length];
            int index = 0;

            for (byte b : array) {
                int v = b;
                if (v < 0) {
                    v += 256;
                }

                hex[index++] = HEX_ENCODE_TABLE[v >> 4];
                hex[index++] = HEX_ENCODE_TABLE[v & 0xF];
            }

            return new String(hex);
        }

        /**
         * Returns null for null, odd length or any non-hex character, including any above ASCII;
         * "1aFF" gives {0x1A, (byte)0xFF}.
         */
        public static byte[] fromHex(String hex) {
            if (hex == null) {
                return null;
            }

            int length = hex.length();
            if (length % 2 != 0) {
                return null;
            }

            char[] hexChars = hex.toCharArray();
            byte[] bytes = new byte[length / 2];
            int byteCount = 0;

            for (int i = 0; i < length; i += 2) {
                char xdigit = hexChars[i];
                byte v = xdigit < ASCII_LIMIT ? HEX_DECODE_TABLE[xdigit] :
                        (byte) -1;

                if (v == -1) {
                    return null;
                }

                char c = hexChars[i + 1];
                byte v1 = c < ASCII_LIMIT ? HEX_DECODE_TABLE[c] : (byte) -1;
                if (v1 == -1) {
                    return null;
                }

                // High digit shifted into the top nibble: 'C' and '5' give 12<<4 | 5 = 197, stored
                // as -59.
                bytes[byteCount++] = (byte)((v << 4) | v1);
            }

            return bytes;
        }
    }

    /**
     * Processes scan results strictly in creation order across threads. The ticket initializer
     * runs before the constructor body, so it reads enqueuedCount before the increment: the first
     * task gets ticket 0 and leaves the count at 1. The result is copied into a new ScanResult.
     */
    private class SequentialScanTask implements Runnable {
        private long createdTime = System.currentTimeMillis();
        private final long ticket = BLESourceController.enqueuedCount;
        private final ScanResult result;

        SequentialScanTask(ScanResult scanResult) {
            BLESourceController.enqueuedCount++;
            result = new ScanResult(scanResult.getDevice(), scanResult.getScanRecord(), scanResult.getRssi(), scanResult.getTimestampNanos());
        }

        /**
         * Sleeps in 10 ms steps until processedCount equals the ticket, processes the result only
         * if it is under 500 ms old, and increments processedCount in every case so the next
         * ticket can run; an interrupt is printed and the wait goes on.
         */
        @Override
        public void run() {
            // wait until all earlier tasks have been processed
            while (BLESourceController.processedCount != ticket) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos() < 500000000L) {
                BLESourceController.this.processDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                if (bleScanCallback != null) {
                    bleScanCallback.onLeScan(result.getDevice(), result.getRssi());
                }
            }
            BLESourceController.processedCount++;
        }
    }

    // begin: callbacks ----------------------------------------------------------

    interface OnSourceUpdateCallback {
        /**
         * Fired by ensureUpdateStarted when the fingerprint warm-up ends and by updateTriEntry
         * when proximity updates begin, so it can come twice per scan.
         */
        void OnUpdateBegin();
        /**
         * Receives copies of the fingerprint tracks sorted by smoothed value, highest first.
         */
        void OnFPScanUpdated(List<BeaconTrack> beacons);
        /**
         * Receives the live floor groups, each in SmoothedValueComparator order.
         */
        void OnTRIScanUpdated(List<List<BeaconTrack>> entries);
        /**
         * Receives clones of the whole push list.
         */
        void OnPUSHScanUpdated(List<Beacon> beacons);
    }
}
