package com.fenrovia.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements SensorEventListener so that startSensors and startNavigation can register this object
 * directly with SensorManager.
 */
class SAILSLocationManager implements SensorEventListener {
	private static final String TAG = "SAILSLocationManager";
	/**
	 * PUSH定位超時毫秒數
	 */
	static long pushIntervalMs = 60000L;
	LocationSupport locationSupport;
	EngineSupport engineSupport;
	/**
	 * Bit set tested by hasFlag; the bits choose which inputs startNavigation starts (Wi-Fi, BLE,
	 * step tracing) and change how distances and the initialization timeout behave.
	 */
	int flags;
	/**
	 * One entry per degree of tilt direction, 360 in all, allocated when calibration begins; 0
	 * means not yet covered, 1 tilted past 20 degrees, 2 tilted past 45 degrees.
	 */
	private Integer[] tiltCoverage;
	/**
	 * Last Wi-Fi floor result; cleared by loadBuilding, loadBeaconList and stopNavigation.
	 */
	private WifiFloorLocator.Result floorResult;
	public int code;
	boolean headingCalibrated;
	private FloorLocator.LocateResult floorMatch;
	/**
	 * Set when startNavigation switched the Wi-Fi band by reflection; stopNavigation then restores
	 * previousFrequencyBand and clears it.
	 */
	private boolean frequencyBandChanged;
	private SensorManager sensorManager;
	private WifiManager wifiManager;
	/**
	 * Latest accelerometer, gyroscope and magnetometer copies; each has a has* flag that
	 * onSensorChanged clears after a heading update, so the next update waits for fresh readings
	 * from every needed sensor.
	 */
	private float[] accelValues;
	private boolean hasAccel;
	private float[] gyroValues;
	private boolean hasGyroEvent;
	private float[] magValues;
	private boolean hasMagEvent;
	private FloorLocator floorFinder;
	double gpsLatitude;
	double gpsLongitude;
	double endGpsLat;
	double endGpsLon;
	double startGpsLat;
	double startGpsLon;
	/**
	 * When no floor is matched, the floor updaters use defaultFloor instead of clearing
	 * activeFloor.
	 */
	boolean useFallbackFloor = false;
	// last fix (set by the estimators, read by the tracker)
	double endLatitude;
	double endLongitude;
	// last estimate's offsets, the route heading and whether it may steer the heading
	double prevAngle;
	double prevDistance;
	float bestError = Float.MAX_VALUE;
	boolean magAngleValid = false;
	List<SAILS.GeoNode> routeNodes = null;
	/**
	 * While paused, checkMagneticCalibration returns early until 180 s have passed since
	 * calibrationPauseTime.
	 */
	boolean calibrationPaused = false;
	long calibrationPauseTime = 0L;
	float nearestDistance = Float.MAX_VALUE;
	SAILS.BLEScanFailCallback bleScanFailCallback = null;
	public GPSLocation gpsLocation = null;
	public boolean enabled = false;
	/**
	 * Set when BLE floor detection switches from one floor to another; handleFpScan then withholds
	 * beacon samples for 2 s.
	 */
	private long lastFloorChangeTime = 0L;
	/**
	 * Time of the previous non-empty scan in updateScanStability; a gap above 5 s resets stability
	 * to -1.
	 */
	private long lastScanTime = 0L;
	/**
	 * Filled from beaconlist.xml: a uuids element sets useUuidFilter and a maclist element clears
	 * it, so the element read last decides which list applies.
	 */
	boolean useUuidFilter = false;
	LinkedHashMap<String, Boolean> uuidFilter = new LinkedHashMap<>();
	LinkedHashMap<String, Boolean> macFilter = new LinkedHashMap<>();
	SwitchFloorStatus switchFloorStatus = SwitchFloorStatus.NO_FLOOR_CHANGE;
	List<SAILS.GeoNode> nodeHistory = new ArrayList<>();
	Fingerprint.Candidate floorTracker = null;
	private int previousFrequencyBand = 0;
	MapDatabase defaultFloor = null;
	/**
	 * When true, a floor switch keeps the estimators' state instead of resetting them.
	 */
	boolean fixedFloor = false;
	boolean magicNodesReady = false;
	/**
	 * building holds every floor; the fields below it alias collections of currentFloor, so they
	 * go stale if building or its current floor is replaced without syncCurrentFloor.
	 */
	FloorMap building;
	MapDatabase currentFloor;
	TreeSet<Line> macNodes;
	List<Line> macNodeList;
	List<MacKey> signalNodes;
	List<Beacon> targetDevices;
	List<LocationRegion> areaPolygons;
	List<AccessPointState> dashList;
	TreeSet<AccessPointState> visibleAps;
	TreeSet<AccessPointState> strongAps;
	List<Waypoints.Waypoint> waypoints;
	/**
	 * Floor picked by Wi-Fi or BLE detection; it can differ from currentFloor, and when
	 * autoFloorMode is false samples are fed only while the two are the same object.
	 */
	MapDatabase activeFloor;
	/**
	 * Map scale; distanceMeters divides metric distances by it unless flag bit 2048 is set.
	 */
	double metersPerUnit;
	SAILS.SignalStatus signalStatus;
	SAILS.SignalStatusChangeCallback signalStatusCallback;
	public float baseAngle;
	int rssiThreshold;
	double offsetX;
	double offsetY;
	float altitude;
	boolean ready;
	/**
	 * Helper components, each given this manager so they can read and write its shared state.
	 */
	StepDetector traceTracker;
	LocationEstimator wifiLocator;
	PositionTracker positionFilter;
	AutoPilot headingFilter;
	PositionEstimator floorSelector;
	/**
	 * Last location estimate; getEstimate exposes it only while the Wi-Fi scan loop is active.
	 */
	LocationEstimator.Estimate estimate;
	private Waypoints.Waypoint nearestWaypoint;
	private List<SAILS.GeoNode> lastRoute;
	private boolean firstRun;
	private float[] rotationMatrix;
	private float[] inclinationMatrix;
	boolean wasCalibrated;
	private int magAccuracy;
	private int lastAccuracy;
	private float[] orientationAngles;
	boolean hasGyroscope;
	boolean hasMagnetometer;
	boolean autoFloorMode;
	File imageFile;
	File thumbFile;
	/**
	 * Guards the Wi-Fi broadcast receiver so it is registered and unregistered at most once each.
	 */
	private boolean receiverRegistered;
	/**
	 * Makes repeated calls to startNavigation or stopNavigation do nothing.
	 */
	boolean running;
	ArrayList<LocationRegion> candidateRegionsA;
	ArrayList<LocationRegion> candidateRegionsB;
	ArrayList<LocationRegion> candidateRegionsC;
	ArrayList<LocationRegion> candidateRegionsD;
	ArrayList<LocationRegion> candidateRegionsE;
	SAILS.OnBTLEPushEventListener pushListener;
	/**
	 * 樓層定位結果的回呼
	 */
	SAILS.OnFloorChangeListener floorChangeListener;
	/**
	 * isSequenceComplete compares these two counters.
	 */
	int startSeq;
	int currentSeq;
	boolean sensing;
	SAILS.OnBLEPositionInitializeCallback positionInitCallback;
	/**
	 * initStarted enables the positioning-initialization timer; positionFixed becomes true on the
	 * first non-NaN position and stops it.
	 */
	boolean initStarted;
	boolean positionFixed;          //是否已定位
	/**
	 * 標定定位超時毫秒數
	 */
	long initTimeoutMs;
	/**
	 * Created with the no-argument constructor, so it binds to the constructing thread's Looper
	 * and that thread must have one.
	 */
	Handler handler;
	Runnable timeoutRunnable;
	BLESourceController.OnSourceUpdateCallback sourceCallback;
	Beacon lastPushBeacon;
	/**
	 * Copies of the latest reading per beacon address, used by filterScanSamples and pruned after
	 * 10 s.
	 */
	HashMap<Long, BeaconTrack> sampleCache;
	boolean delayActive;
	long delayStart;
	/**
	 * Smoothed RSSI per beacon address from the previous scan, truncated to int; null when no
	 * usable previous scan exists.
	 */
	HashMap<Long, Integer> previousRssi;
	/**
	 * Smoothed measure of how much RSSI values move between scans; -1 means unknown.
	 */
	int scanStability;
	SAILS.NeedMagneticCalibrationCallback magCalibrationCallback;
	boolean calibrating;
	/**
	 * Low-pass filtered unit gravity vector, used to measure tilt while calibrating.
	 */
	double gravityX;
	double gravityY;
	double gravityZ;
	private ScanHandler scanHandler;
	private ScanReceiver scanReceiver;
	List<SAILS.Bounds> debugListeners;
	TextView debugView;
	private int debugFlag;
	/**
	 * onSensorChanged discards fused heading updates until warmupCount exceeds warmupThreshold.
	 */
	int warmupCount;
	int warmupThreshold;
	/**
	 * When true, onSensorChanged ignores every sensor event.
	 */
	boolean paused;
	/**
	 * 消息接收委托
	 */
	SAILS.OnLocationChangeEventListener locationListener;
	Context context;
	BLESourceController bleController;

	/**
	 * Starts with a placeholder building whose id is "0", the same id loadBuilding rejects in
	 * index.xml, and publishes this instance through the static Fingerprint.locationManager, so
	 * the most recently built manager is the one Fingerprint sees until release clears it.
	 */
	SAILSLocationManager(Context context) {
		this.building = new FloorMap("0", "Initialize");
		this.currentFloor = this.building.currentFloor;
		this.macNodes = this.currentFloor.magicNodeSet;
		this.macNodeList = this.currentFloor.magicNodeList;
		this.signalNodes = this.currentFloor.wifiAps;
		this.targetDevices = this.currentFloor.beacons;
		this.areaPolygons = this.currentFloor.regions;
		this.dashList = new ArrayList<>();
		this.visibleAps = this.currentFloor.visibleAps;
		this.strongAps = this.currentFloor.strongAps;
		this.waypoints = this.currentFloor.waypoints;
		this.activeFloor = null;
		this.metersPerUnit = this.currentFloor.mapScale;
		this.signalStatus = SAILS.SignalStatus.STRONG_BEACON_SIGNAL;
		this.signalStatusCallback = null;
		this.baseAngle = this.currentFloor.mapOrientation;
		this.rssiThreshold = 19;
		this.offsetX = 0.0D;
		this.offsetY = 0.0D;
		this.altitude = 0.0F;
		this.ready = false;
		this.traceTracker = new StepDetector(this);
		this.wifiLocator = new LocationEstimator(this);
		this.positionFilter = new PositionTracker(this);
		this.headingFilter = new AutoPilot(this);
		this.floorSelector = new PositionEstimator(this);
		this.estimate = null;
		this.nearestWaypoint = null;
		this.lastRoute = null;
		this.firstRun = true;
		this.rotationMatrix = new float[9];
		this.inclinationMatrix = new float[9];
		this.wasCalibrated = false;
		this.magAccuracy = Integer.MAX_VALUE;
		this.lastAccuracy = Integer.MAX_VALUE;
		this.orientationAngles = new float[3];
		this.hasGyroscope = false;
		this.hasMagnetometer = false;
		this.autoFloorMode = true;
		this.imageFile = null;
		this.thumbFile = null;
		this.receiverRegistered = false;
		this.running = false;
		this.candidateRegionsA = new ArrayList<>();
		this.candidateRegionsB = new ArrayList<>();
		this.candidateRegionsC = new ArrayList<>();
		this.candidateRegionsD = new ArrayList<>();
		this.candidateRegionsE = new ArrayList<>();
		this.pushListener = null;
		this.floorChangeListener = null;
		this.startSeq = 0;
		this.currentSeq = 0;
		this.sensing = false;
		this.positionInitCallback = null;
		this.initStarted = false;
		this.positionFixed = false;
		this.initTimeoutMs = 0L;
		this.handler = new Handler();
		// Posted by startBleScan with a delay of initTimeoutMs plus 5000 ms; if no position was
		// found by then it reports onTimeOut and stops navigation, except when flag bit 256 or
		// 2048 is set.
		this.timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if (!positionFixed) {
					if (positionInitCallback != null) {
						positionInitCallback.onTimeOut();
					}
					// 關閉估點的timer
					handler.removeCallbacks(timeoutRunnable);
					if (!hasFlag(256) && !hasFlag(2048)) {
						stopNavigation();
					}
				}
			}
		};
		// Routes BLE controller updates: fingerprint scans go to handleFpScan, push scans to
		// handleBeaconPush and grouped trilateration scans to handleTriScan; startBleScan installs
		// it and stopBleScan removes it.
		this.sourceCallback = new BLESourceController.OnSourceUpdateCallback() {
			@Override
			public void OnFPScanUpdated(List<BeaconTrack> list) {
				handleFpScan(list);
			}

			@Override
			public void OnPUSHScanUpdated(List<Beacon> list) {
				handleBeaconPush(list);
			}

			@Override
			public void OnTRIScanUpdated(List<List<BeaconTrack>> _scanGroups) {
				handleTriScan(_scanGroups);
			}

			@Override
			public void OnUpdateBegin() {
			}
		};
		this.lastPushBeacon = null;
		this.sampleCache = new HashMap<>();
		this.delayActive = false;
		this.delayStart = 0L;
		this.previousRssi = null;
		this.scanStability = -1;
		this.magCalibrationCallback = null;
		this.calibrating = false;
		this.gravityX = 0.0D;
		this.gravityY = 0.0D;
		this.gravityZ = 0.0D;
		this.scanHandler = new ScanHandler(this);
		this.scanReceiver = new ScanReceiver();
		this.debugListeners = null;
		this.debugView = null;
		this.debugFlag = 0;
		this.warmupCount = 0;
		this.warmupThreshold = 0;
		this.paused = false;
		this.locationListener = null;
		this.context = context;
		Fingerprint.locationManager = this;
		this.bleController = new BLESourceController(this);
	}

	/**
	 * Builds a CRLF-separated list of heading, position and estimator values for debugView; most
	 * values pass through Math.round and then Double.toString, so 12.6 shows as "13.0".
	 */
	private String buildDebugText() {
		String ret;
		ret = "compassDegree:" + Double.toString(Math.round(this.headingFilter.filter.headingDeg)) + "\r\n";
		ret += "CalCompassDegree:" + Double.toString(Math.round(this.headingFilter.filter.targetAngle)) + "\r\n";
		ret += "complementaryDegree:" + Double.toString(Math.round(this.headingFilter.filter.outputAngle)) + "\r\n";
		ret += "gyroDegree:" + Double.toString(Math.round(this.headingFilter.filter.heading)) + "\r\n";

		ret += "MagCalAngle:" + Double.toString(Math.round(this.headingFilter.biasA)) + "\r\n";
		ret += "TraceAngle:" + Double.toString(Math.round(this.traceTracker.heading)) + "\r\n";
		ret += "TriLaterationWiFiDegree:" + Double.toString(Math.round(this.headingFilter.desiredHeading)) + "\r\n";

		ret += "gyroOmaga:" + Double.toString(Math.round(this.headingFilter.filter.smoothedRate)) + "\r\n";
		ret += "MagOmaga:" + Double.toString(Math.round(this.headingFilter.filter.smoothedAccel)) + "\r\n";
		ret += "OmagaDifference:" + Double.toString(Math.round(this.headingFilter.filter.accelDiff)) + "\r\n";
		ret += "TotalMag(15~85):" + Double.toString(this.headingFilter.filter.gyroNorm) + "\r\n";

		ret += "InclinationAngle(5~65):" + Double.toString(this.headingFilter.filter.offset) + "\r\n";
		ret += (this.headingFilter.filter.stable) ? "InterferenceBoolean:True\r\n" : "InterferenceBoolean:False\r\n";
		ret += (this.headingFilter.offCourse) ? "out of phase cheek:True\r\n" : "out of phase cheek:False\r\n";
		ret += (this.floorSelector.triLocationEnabled) ? "enableTriLocation:True\r\n" : "enableTriLocation:False\r\n";
		ret += "DifferentAngle:" + Double.toString(Math.round(this.headingFilter.lastHeading)) + "\r\n";

		ret += (this.headingFilter.firstRun) ? "NowUse:Complementary\r\n" : "NowUse:Gyro\r\n";
		ret += "CheckBoundary:" + Double.toString(Math.round(this.headingFilter.turnLimit)) + "\r\n";
		ret += "TimeDifference:" + Double.toString(Math.round(this.headingFilter.lastCheck - this.headingFilter.startTime)) + "\r\n";
		ret += "GyroCalCount:" + Integer.toString(this.headingFilter.switchCount) + "\r\n";
		ret += "WiFicount:" + Integer.toString(this.wifiLocator.getState()) + "\r\n";

		ret += "ObserveRadius:" + Double.toString(this.wifiLocator.getCurrentCoefficient()) + "\r\n";
		ret += "DispersionCoff:" + Double.toString(this.wifiLocator.getSpread()) + "\r\n";
		ret += "Covariance:" + Double.toString(this.positionFilter.getAccuracy()) + "\r\n";
		// The error line appears only once an estimate exists.
		ret += (this.estimate != null) ? ("ErrorDistance:" + Double.toString(this.estimate.fusionCoefficient) + "\r\n") : ("");
		ret += "mSSP_Output:" + Double.toString(this.traceTracker.consumeStepCount()) + "\r\n";

		ret += (this.wifiLocator.config != null) ? ("Cluster_Eps:" + Float.toString(this.wifiLocator.config.getRadius()) + "\r\n") : "";
		return ret;
	}

	/**
	 * 兩點間方位角(度)
	 */
	static double bearingDegrees(double lon1, double lat1, double lon2, double lat2) {
		// Takes longitude before latitude; the east offset is scaled by cos(lat2) so longitude and
		// latitude degrees are comparable, giving 0 for north and 90 for east, in -180 to 180;
		// e.g. (0,0) to (1,0) gives atan2(1, 0) = 90.
		return Math.toDegrees(Math.atan2((lon2 - lon1) * Math.cos(Math.toRadians(lat2)), lat2 - lat1));
	}

	/**
	 * 略過目前元素及其所有子元素
	 */
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Requires the parser on a START_TAG (event 2) and leaves it on the matching END_TAG
		// (event 3) by counting depth; for <a><b/></a> depth goes 1, 2, 1, 0.
		if (parser.getEventType() != 2) {
			throw new IllegalStateException();
		} else {
			int depth = 1;

			while (true) {
				if (depth == 0) {
					return;
				}

				int nextEvent = parser.next();
				if (nextEvent == 2) {
					++depth;
				} else if (nextEvent == 3) {
					--depth;
				}
			}
		}
	}

	/**
	 * Haversine 公式計算兩點距離(公尺)
	 */
	static double haversineDistance(double lon1, double lat1, double lon2, double lat2) {
		// Great-circle distance on a sphere with the WGS84 equatorial radius 6378137 m; one degree
		// of latitude gives about 111,319 m.
		double startLatRad = lat1 * 3.141592653589793D / 180.0D;
		double endLatRad = lat2 * 3.141592653589793D / 180.0D;
		return Math.asin(Math.sqrt(Math.pow(Math.sin((startLatRad - endLatRad) / 2.0D), 2.0D) + Math.cos(startLatRad) * Math.cos(endLatRad)
				* Math.pow(Math.sin((lon1 * 3.141592653589793D / 180.0D - lon2 * 3.141592653589793D / 180.0D) / 2.0D), 2.0D)))
				* 2.0D * 6378137.0D;
	}

	/**
	 * Vincenty 公式計算兩點距離(公尺)
	 */
	static float vincentyDistance(double lon1, double lat1, double lon2, double lat2) {
		// Vincenty's inverse method on the WGS84 ellipsoid: the constants are 1 - f, f, the second
		// eccentricity squared, f/16 and the semi-minor axis b. It iterates lambda at most 20
		// times, stopping when the relative change drops below 1e-12; if it never converges the
		// last iterate is used.
		double lngDiff = 0.017453292519943295D * lon2 - lon1 * 0.017453292519943295D;
		double U1 = Math.atan(Math.tan(lat1 * 0.017453292519943295D) * 0.996647189328169D);
		double U2 = Math.atan(Math.tan(lat2 * 0.017453292519943295D) * 0.996647189328169D);
		double cosU1 = Math.cos(U1);
		double cosU2 = Math.cos(U2);
		double sinU1 = Math.sin(U1);
		double sinU2 = Math.sin(U2);
		double cosU1cosU2 = cosU1 * cosU2;
		double sinU1sinU2 = sinU1 * sinU2;
		double lambda = lngDiff;
		double A = 0.0D;
		int i = 0;
		double sigma = 0.0D;
		double deltaSigma = 0.0D;

		while (i < 20) {
			double cosLam = Math.cos(lambda);
			double sinLam = Math.sin(lambda);
			double dX = cosU2 * sinLam;
			double dY = cosU1 * sinU2 - sinU1 * cosU2 * cosLam;
			double sinSigma = Math.sqrt(dX * dX + dY * dY);
			double cosSigma = sinU1sinU2 + cosLam * cosU1cosU2;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha;

			if (sinSigma == 0.0D) {
				sinAlpha = 0.0D;
			} else {
				sinAlpha = sinLam * cosU1cosU2 / sinSigma;
			}

			double cosSqAlpha = 1.0D - sinAlpha * sinAlpha;
			double cos2SM;
			if (cosSqAlpha == 0.0D) {
				cos2SM = 0.0D;
			} else {
				// For lines along the equator cosSqAlpha is 0, and cos2SM is set to 0 to avoid
				// dividing by zero.
				cos2SM = cosSigma - sinU1sinU2 * 2.0D / cosSqAlpha;
			}

			double uSq = 0.006739496756586903D * cosSqAlpha;
			A = uSq / 16384.0D * (((320.0D - 175.0D * uSq) * uSq + -768.0D) * uSq + 4096.0D) + 1.0D;
			double B = uSq / 1024.0D * (uSq * ((74.0D - 47.0D * uSq) * uSq + -128.0D) + 256.0D);
			double C = 0.00020955066698943685D * cosSqAlpha * ((4.0D - cosSqAlpha * 3.0D) * 0.0033528106718309896D + 4.0D);
			double cos2SMSq = cos2SM * cos2SM;
			deltaSigma = B * sinSigma * (cos2SM + B / 4.0D
					* ((cos2SMSq * 2.0D + -1.0D) * cosSigma - B / 6.0D * cos2SM * (sinSigma * 4.0D * sinSigma + -3.0D) * (cos2SMSq * 4.0D + -3.0D)));
			double lambdaNext = lngDiff + (1.0D - C) * 0.0033528106718309896D * sinAlpha
					* (sinSigma * C * (cos2SM + C * cosSigma * (2.0D * cos2SM * cos2SM + -1.0D)) + sigma);

			// When both longitudes are equal, lambda stays 0, this ratio is 0/0 (NaN) and never
			// passes, so all 20 passes run; sigma is the same in each, so the distance still comes
			// out right and identical points give 0.
			if (Math.abs((lambdaNext - lambda) / lambdaNext) < 1.0E-12D) {
				break;
			}

			++i;
			lambda = lambdaNext;
		}

		// b times A times (sigma - deltaSigma) gives metres, narrowed to float.
		return (float) (6356752.3142D * A * (sigma - deltaSigma));
	}

	/**
	 * Looks up the floor for a Wi-Fi scan. On a change it notifies floorChangeListener before the
	 * floor's data may have finished loading, starts an asynchronous load if needed, adopts the
	 * floor's scale in automatic mode and, unless fixedFloor, resets the location, position and
	 * heading estimators. Without a match activeFloor becomes defaultFloor or null and no listener
	 * is called.
	 */
	private WifiFloorLocator.Result updateFloorFromWifi(List<ScanResult> scanResults) {
		this.floorResult = WifiFloorLocator.locate(this.building, scanResults);
		if (this.floorResult.found) {
			MapDatabase matched = this.floorResult.floor;
			if (this.activeFloor != matched) {
				this.activeFloor = matched;
				if (this.floorChangeListener != null) {
					this.floorChangeListener.onFloorChanged(matched.dirName);
				}
				if (!this.activeFloor.isLoaded()) {
					try {
						this.activeFloor.loadAsync((Handler) null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (this.autoFloorMode) {
					this.metersPerUnit = this.activeFloor.mapScale;
				}
				if (!this.fixedFloor) {
					this.wifiLocator.reset();
					this.positionFilter.reset();
					this.headingFilter.reset();
				}
			}
		} else if (this.useFallbackFloor) {
			this.activeFloor = this.defaultFloor;
		} else {
			this.activeFloor = null;
		}
		return this.floorResult;
	}

	/**
	 * BLE counterpart of updateFloorFromWifi with three differences: in freedom mode an existing
	 * activeFloor is never replaced, lastFloorChangeTime is stamped only when switching away from
	 * a previous floor, and the heading filter is not reset.
	 */
	private FloorLocator.LocateResult updateFloorFromBle(List<BeaconTrack> _fpEntries) {
		this.floorMatch = this.floorFinder.locate(this.building, _fpEntries, this.candidateRegionsA);
		if (this.floorMatch.found) {
			if (this.activeFloor != null && FloorLocator.isFreedomMode()) {
				return this.floorMatch;
			}
			if (this.activeFloor != this.floorMatch.floor) {
				if (this.activeFloor != null) {
					this.lastFloorChangeTime = System.currentTimeMillis();
				}
				this.activeFloor = this.floorMatch.floor;
				if (this.floorChangeListener != null) {
					this.floorChangeListener.onFloorChanged(this.activeFloor.dirName);
				}
				if (!this.activeFloor.isLoaded()) {
					try {
						this.activeFloor.loadAsync((Handler) null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (this.autoFloorMode) {
					this.metersPerUnit = this.activeFloor.mapScale;
				}
				if (!this.fixedFloor) {
					boolean routeAdjusted = false;
					// With a route, the tracker jumps to the node after the first route node on
					// the new floor, or to that node if it is last; e.g. route floors [1,1,2,2]
					// and new floor 2 place it at index 3. Without such a node both estimators
					// reset.
					if (this.routeNodes != null) {
						int i = 0;
						while (true) {
							if (i >= this.routeNodes.size()) break;
							if (this.routeNodes.get(i).floornumber == this.activeFloor.number) {
								SAILS.GeoNode targetNode = this.routeNodes.get(i);
								if (i < this.routeNodes.size() - 1) {
									targetNode = this.routeNodes.get(i + 1);
								}
								this.positionFilter.setPosition(targetNode.latitude, targetNode.longitude);
								this.wifiLocator.requestRestart();
								routeAdjusted = true;
								break;
							}
							++i;
						}
					}
					if (!routeAdjusted) {
						this.wifiLocator.reset();
						this.positionFilter.reset();
					}
				}
			}
		} else if (this.useFallbackFloor) {
			this.activeFloor = this.defaultFloor;
		} else {
			this.activeFloor = null;
		}
		return this.floorMatch;
	}

	private void feedWifiSamples(List<List<ScanResult>> _scanGroups) {
		// Samples are used only after the active floor's data has fully loaded and while the Wi-Fi
		// receiver is registered.
		if (this.activeFloor != null && this.receiverRegistered && this.activeFloor.isLoaded() && this.activeFloor.isLoadComplete()) {
			if (!this.autoFloorMode && this.currentFloor != this.activeFloor) {
				return;
			}
			List<List<ScanResult>> filtered = new ArrayList<>();

			for (List<ScanResult> group : _scanGroups) {
				// Each scan group is cut to the 20 entries chosen by the floor's wifiFilter.
				filtered.add(this.activeFloor.wifiFilter.filterTop(group, 20));
			}
			this.positionFilter.onWifiScan(filtered);
		}
	}

	/**
	 * Caches a copy of every entry by address. When stability is known and below 1000, the first
	 * low reading opens a 3 s window during which an empty list is returned; after it, every call
	 * returns cached entries younger than 10 s, sorted by smoothed value, and drops older ones.
	 * Unknown or higher stability closes the window and returns the input unchanged.
	 */
	private List<BeaconTrack> filterScanSamples(List<BeaconTrack> _scanEntries) {
		for (BeaconTrack entry : _scanEntries) {
			this.sampleCache.put(entry.beacon.address, entry.copy());
		}

		int stability = this.scanStability;
		if (stability < 1000 && stability != -1) {
			if (stability < 1000 && !this.delayActive) {
				this.delayActive = true;
				this.delayStart = System.currentTimeMillis();
			}

			if (System.currentTimeMillis() - this.delayStart < 3000L) {
				Log.e("ScanScore", "delay send scanresult");
				return new ArrayList<>();
			} else {
				List<BeaconTrack> result = new ArrayList<>();
				Iterator<Map.Entry<Long, BeaconTrack>> iter = this.sampleCache.entrySet().iterator();

				while (iter.hasNext()) {
					BeaconTrack cached = iter.next().getValue();
					if (System.currentTimeMillis() - cached.getTimestamp() > 10000L) {
						iter.remove();
					} else {
						result.add(cached);
					}
				}

				Collections.sort(result, new BeaconTrack.SmoothedValueComparator());
				return result;
			}
		} else {
			this.delayActive = false;
			this.delayStart = 0L;
			return _scanEntries;
		}
	}

	/**
	 * Replaces previousRssi with the list's smoothed values truncated to int; a null or empty list
	 * clears it so the next stability update starts over.
	 */
	private void storeRssiSnapshot(List<BeaconTrack> _scanEntries) {
		if (_scanEntries != null && _scanEntries.size() != 0) {
			this.previousRssi = new HashMap<>();

			for (BeaconTrack entry : _scanEntries) {
				this.previousRssi.put(entry.beacon.address, (int) entry.getSmoothedValue());
			}
		} else {
			this.previousRssi = null;
		}
	}

	/**
	 * These getters and the matching setters pair A with biasA, B with biasC and C with biasB.
	 */
	float getFilterA() {
		return this.positionFilter.biasA;
	}

	float getFilterB() {
		return this.positionFilter.biasC;
	}

	float getFilterC() {
		return this.positionFilter.biasB;
	}

	/**
	 * Stops the scan loop first so no new scan is requested, then unregisters only if registered,
	 * since unregistering an unknown receiver throws IllegalArgumentException.
	 */
	void stopWifiScan() {
		this.scanHandler.stop();
		if (this.receiverRegistered) {
			this.context.unregisterReceiver(this.scanReceiver);
			this.receiverRegistered = false;
		}
	}

	/**
	 * Registers for the Wi-Fi scan-results broadcast and, through reset, clears the scan history
	 * and requests a scan at once; a second call while registered does nothing.
	 */
	void startWifiScan() {
		if (!this.receiverRegistered) {
			this.receiverRegistered = true;
			this.context.registerReceiver(this.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
			this.scanReceiver.reset();
		}
	}

	/**
	 * Also cancels the positioning-initialization timer when initialization is in use.
	 */
	void stopBleScan() {
		this.bleController.stopScan();
		this.bleController.setUpdateCallback((BLESourceController.OnSourceUpdateCallback) null);
		if (this.initStarted) {
			this.handler.removeCallbacks(this.timeoutRunnable);
		}
	}

	/**
	 * Resets the location estimator, then, when any of flag bits 32, 16, 128 or 64 is set and
	 * initialization is enabled, marks the position as not found, reports onStart and re-posts the
	 * timeout so only one is pending.
	 */
	void startBleScan() {
		this.bleController.startScan();
		this.bleController.setUpdateCallback(this.sourceCallback);
		this.wifiLocator.reset();
		if ((hasFlag(32) || hasFlag(16) || hasFlag(128) || hasFlag(64)) && this.initStarted) {
			this.positionFixed = false;
			if (this.positionInitCallback != null) {
				this.positionInitCallback.onStart();
			}
			this.handler.removeCallbacks(this.timeoutRunnable);
			this.handler.postDelayed(this.timeoutRunnable, this.initTimeoutMs + 5000L);
		}
	}

	public int getScanStability() {
		return this.scanStability;
	}

	void stopTrace() {
		this.traceTracker.stop();
	}

	void startTrace() {
		this.traceTracker.start(100);
	}

	boolean isTracing() {
		return this.traceTracker.isRunning();
	}

	/**
	 * Drives the calibration prompts from the magnetometer accuracy, which follows SensorManager's
	 * status levels, where values below 2 are unreliable or low. It does nothing without a
	 * callback; a pause suppresses it for 180 s, after which lastAccuracy is set to
	 * Integer.MAX_VALUE so the current accuracy counts as a change.
	 */
	void checkMagneticCalibration() {
		if (this.magCalibrationCallback == null) {
			return;
		}
		if (this.calibrationPaused) {
			if (System.currentTimeMillis() - this.calibrationPauseTime < 180000L) {
				return;
			}
			this.calibrationPauseTime = System.currentTimeMillis();
			this.calibrationPaused = false;
			this.calibrating = false;
			this.lastAccuracy = Integer.MAX_VALUE;
		}
		if (this.calibrating) {
			float[] accel = this.accelValues;
			if (accel != null) {
				// Gravity is normalized, then low-passed with weights 0.92 and 0.08; the X axis is
				// negated before filtering.
				double norm = Math.pow(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2], 0.5);
				this.gravityX = this.gravityX * 0.92 + -accel[0] / norm * 0.08;
				this.gravityY = this.gravityY * 0.92 + accel[1] / norm * 0.08;
				this.gravityZ = this.gravityZ * 0.92 + accel[2] / norm * 0.08;
				// direction is the tilt heading in -180 to 180 degrees and tilt is the angle from
				// vertical, 0 to 90.
				double direction = Math.atan2(this.gravityY, this.gravityX) / 3.141592653589793 * 180.0;
				double tilt = Math.atan2(Math.pow(this.gravityX * this.gravityX + this.gravityY * this.gravityY, 0.5), Math.abs(this.gravityZ))
						/ 3.141592653589793 * 180.0;
				// Shifts to 0..359 and clamps to 1..358 so index - 1 and index + 1 stay in range;
				// e.g. direction -90.4 floors to -91, gives 89 and marks cells 88 to 90.
				int index = (int) Math.floor(direction) + 180;
				if (index > 358) {
					index = 358;
				}
				if (index < 1) {
					index = 1;
				}
				// Level 1 is written only when the center cell is still uncovered; level 2 is
				// written whenever tilt exceeds 45 degrees.
				if (tilt > 20.0 && this.tiltCoverage[index].intValue() == 0) {
					this.tiltCoverage[index] = 1;
					this.tiltCoverage[index + 1] = 1;
					this.tiltCoverage[index - 1] = 1;
				}
				if (tilt > 45.0) {
					this.tiltCoverage[index] = 2;
					this.tiltCoverage[index + 1] = 2;
					this.tiltCoverage[index - 1] = 2;
				}
				this.magCalibrationCallback.onCalibrationTiltAngleUpdated((float) direction, (float) tilt, Arrays.asList(this.tiltCoverage), this.magAccuracy);
			}
		}
		int accuracy = this.magAccuracy;
		// Acts only on changes: reaching 2 or more while calibrating finishes and resets the
		// heading filter; dropping below 2 while idle starts a new round with all 360 cells at 0.
		// Both values start at Integer.MAX_VALUE, so nothing happens before the first magnetometer
		// event.
		if (accuracy != this.lastAccuracy) {
			this.lastAccuracy = accuracy;
			if (this.calibrating && accuracy >= 2) {
				this.calibrating = false;
				this.headingFilter.reset();
				this.magCalibrationCallback.onFinishCalibration();
			}
			if (this.magAccuracy < 2 && !this.calibrating) {
				this.calibrating = true;
				this.tiltCoverage = new Integer[360];
				for (int i = 0; i < 360; i++) {
					this.tiltCoverage[i] = 0;
				}
				this.magCalibrationCallback.onNeedCalibration(this.magAccuracy);
			}
		}
	}

	/**
	 * Linear scan by Vincenty distance from the tracked position; returns null for an empty list
	 * and keeps the first of equal distances.
	 */
	Waypoints.Waypoint findNearestWaypoint() {
		double longitude = getLongitude();
		double latitude = getLatitude();
		Waypoints.Waypoint nearest = null;
		double minDistance = Double.MAX_VALUE;
		for (Waypoints.Waypoint waypoint : this.waypoints) {
			double distance = vincentyDistance(longitude, latitude, waypoint.getLongitude(), waypoint.getLatitude());
			if (distance < minDistance) {
				minDistance = distance;
				nearest = waypoint;
			}
		}
		return nearest;
	}

	int getVisibleApCount() {
		return this.visibleAps.size();
	}

	int getStrongApCount() {
		return this.strongAps.size();
	}

	/**
	 * Checks only the X axis, allowing up to 2 m/s² there; with no reading yet the device counts
	 * as level.
	 */
	boolean isDeviceLevel() {
		float[] accel = this.accelValues;
		if (accel == null) {
			return true;
		}
		return !(Math.abs(accel[0]) > 2.0);
	}

	/**
	 * Keeps targetDevices sorted by MAC; on a duplicate the existing instance is returned and the
	 * argument is not stored, so callers should use the return value.
	 */
	Beacon addBeacon(Beacon beacon) {
		int index = Collections.binarySearch(this.targetDevices, beacon, new Beacon.MacComparator());
		if (index >= 0) {
			return this.targetDevices.get(index);
		}
		if (index < 0) {
			this.targetDevices.add(-index - 1, beacon);
		}
		return beacon;
	}

	/**
	 * Returns the first region at level 10 or above with this label, or null; if that region has
	 * no boundary vertices the result is null even when a later region matches.
	 */
	LocationRegion findRegion(String label) {
		for (LocationRegion region : this.areaPolygons) {
			if (region.level < 10 || !region.label.equals(label)) {
				continue;
			}
			if (region.mBoundaryVertexList == null) {
				return null;
			}
			return region;
		}
		return null;
	}

	public SwitchFloorStatus getSwitchFloorStatus() {
		return this.switchFloorStatus;
	}

	/**
	 * Same insert-or-return contract as addBeacon, using MacKey's natural order.
	 */
	MacKey addSignalNode(MacKey node) {
		int index = Collections.binarySearch(this.signalNodes, node);
		if (index >= 0) {
			return this.signalNodes.get(index);
		}
		if (index < 0) {
			this.signalNodes.add(-index - 1, node);
		}
		return node;
	}

	/**
	 * Also writes the scale into currentFloor so a later syncCurrentFloor keeps it.
	 */
	void setMetersPerUnit(double value) {
		this.metersPerUnit = value;
		this.currentFloor.mapScale = value;
	}

	void setAltitude(float value) {
		this.altitude = value;
	}

	void onAccelerometer(float x, float y, float z) {
		this.traceTracker.accumulate(x, y, z);
	}

	public void setFloorFinder(FloorLocator floorFinder) {
		this.floorFinder = floorFinder;
	}

	/**
	 * A TreeSet, so a node equal under its ordering to one already present is not added.
	 */
	void addMacNode(Line node) {
		this.macNodes.add(node);
	}

	void addSignalNodes(List<MacKey> list) {
		for (MacKey node : list) {
			int index = Collections.binarySearch(this.signalNodes, node);
			if (index < 0) {
				this.signalNodes.add(-index - 1, node);
			}
		}
	}

	/**
	 * True only if every bit of flag is set; e.g. flags 48 gives hasFlag(32) true and hasFlag(34)
	 * false, and hasFlag(0) is always true.
	 */
	public boolean hasFlag(int flag) {
		return (this.flags & flag) == flag;
	}

	/**
	 * Replaces building with a fresh placeholder and clears ready and both floor results before
	 * any check, so a false return still leaves them reset. It reads dir/index.xml with root
	 * sailsbuilding: a building element needs an id other than "0" and a name or the load fails; a
	 * read element of type floorlist loads the floors from dir; other elements are skipped. The
	 * alias fields keep pointing at the previous floor until syncCurrentFloor.
	 */
	boolean loadBuilding(File dir) throws IOException, XmlPullParserException {
		this.ready = false;
		this.building = new FloorMap("0", "Initialize");
		this.building.dataDir = dir;
		this.floorResult = null;
		this.floorMatch = null;
		if (dir.isDirectory() && dir.canRead()) {
			File file = new File(dir, "index.xml");
			if (!file.exists()) {
				return false;
			}
			FileInputStream stream = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(stream);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			parser.nextTag();
			parser.require(2, "", "sailsbuilding");
			while (parser.next() != 3) {
				if (parser.getEventType() != 2) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("building")) {
					String buildingName = null;
					String buildingId = "0";
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("id")) {
							buildingId = parser.getAttributeValue(i);
						} else if (parser.getAttributeName(i).equals("name")) {
							buildingName = parser.getAttributeValue(i);
						}
					}
					if (!buildingId.equals("0") && buildingName != null) {
						FloorMap map = this.building;
						map.id = buildingId;
						map.name = buildingName;
						// Moves to this element's end tag, which assumes it has no child elements.
						parser.nextTag();
						continue;
					}
					return false;
				}
				if (name.equals("read")) {
					if (this.building == null) {
						throw new IOException();
					}
					String type = null;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("filepath")) {
							parser.getAttributeValue(i);
						} else if (parser.getAttributeName(i).equals("type")) {
							type = parser.getAttributeValue(i);
						}
					}
					if ("floorlist".equals(type)) {
						this.building.loadFloors(dir);
					}
					parser.nextTag();
					continue;
				}
				skipElement(parser);
			}
			this.ready = true;
			return true;
		}
		return false;
	}

	/**
	 * Clears the context, so anything that later calls getSystemService or registerReceiver cannot
	 * work; navigation and sensors are not stopped here.
	 */
	public void release() {
		this.context = null;
		Fingerprint.locationManager = null;
		stopBleScan();
	}

	void setOffsetX(double value) {
		this.offsetX = value;
	}

	void setFilterA(float value) {
		this.positionFilter.biasA = value;
	}

	void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Bulk form of addBeacon; entries already present by MAC are skipped.
	 */
	void addBeacons(List<Beacon> list) {
		for (Beacon beacon : list) {
			int index = Collections.binarySearch(this.targetDevices, beacon, new Beacon.MacComparator());
			if (index < 0) {
				this.targetDevices.add(-index - 1, beacon);
			}
		}
	}

	/**
	 * Reads dir/beaconlist.xml with root osm, resetting both filters first. Each node beacon of
	 * type 1 or 3 joins locationBeacons and of type 2 or 3 joins pushBeacons, so type 3 ends up in
	 * both; the lists are appended to, not cleared. They are then sorted, pushBeacons by MAC as
	 * handleBeaconPush's binary searches need, and push beacons are linked to regions.
	 */
	boolean loadBeaconList(File dir) throws IOException, XmlPullParserException {
		this.building.dataDir = dir;
		this.floorResult = null;
		this.floorMatch = null;
		this.useUuidFilter = false;
		this.uuidFilter.clear();
		this.macFilter.clear();
		if (dir.isDirectory() && dir.canRead()) {
			File file = new File(dir, "beaconlist.xml");
			if (!file.exists()) {
				return false;
			}
			FileInputStream stream = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(stream);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			parser.nextTag();
			parser.require(2, "", "osm");
			while (parser.next() != 3) {
				if (parser.getEventType() != 2) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("node")) {
					Beacon beacon = this.building.parseBeacon(parser);
					if (beacon != null) {
						int beaconType = beacon.beaconType;
						if (beaconType == 1 || beaconType == 3) {
							this.building.locationBeacons.add(beacon);
						}
						int pushType = beacon.beaconType;
						if (pushType != 2 && pushType != 3) {
							continue;
						}
						this.building.pushBeacons.add(beacon);
					}
					continue;
				}
				if (name.equals("uuids")) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("uuids")) {
							String[] uuids = parser.getAttributeValue(i).split(",");
							this.useUuidFilter = true;
							if (uuids.length > 0) {
								for (String uuid : uuids) {
									this.uuidFilter.put(uuid, true);
								}
							}
						}
					}
				} else {
					if (!name.equals("maclist")) {
						skipElement(parser);
						continue;
					}
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("maclist")) {
							String[] macs = parser.getAttributeValue(i).split(",");
							this.useUuidFilter = false;
							if (macs.length > 0) {
								for (String mac : macs) {
									this.macFilter.put(mac, true);
								}
							}
						}
					}
				}
				// Skipped elements already end on their end tag and continue above; uuids and
				// maclist elements reach this nextTag.
				parser.nextTag();
			}
			Collections.sort(this.building.locationBeacons, new Beacon.IdComparator());
			Collections.sort(this.building.pushBeacons, new Beacon.MacComparator());
			linkBeaconRegions();
			return true;
		}
		return false;
	}

	/**
	 * Re-points every alias at building's current floor, adopts its scale, orientation and image
	 * files, and resets the heading filter.
	 */
	void syncCurrentFloor() {
		MapDatabase floor = this.building.currentFloor;
		this.currentFloor = floor;
		this.macNodes = floor.magicNodeSet;
		this.macNodeList = floor.magicNodeList;
		this.signalNodes = floor.wifiAps;
		this.targetDevices = floor.beacons;
		this.areaPolygons = floor.regions;
		this.visibleAps = floor.visibleAps;
		this.strongAps = floor.strongAps;
		this.waypoints = floor.waypoints;
		this.metersPerUnit = floor.mapScale;
		this.baseAngle = floor.mapOrientation;
		this.thumbFile = floor.thumbFile;
		this.imageFile = floor.imageFile;
		this.headingFilter.reset();
	}

	void setOffsetY(double value) {
		this.offsetY = value;
	}

	void setFilterB(float value) {
		this.positionFilter.biasC = value;
	}

	void setBuildingDir(File dir) {
		this.building.dataDir = dir;
	}

	/**
	 * Keeps readings under 7 s old from known push beacons, ordered by RssiComparator with
	 * equal-comparing entries dropped, and acts on the first. At -68 dBm or stronger, a beacon
	 * with regions, links or a name is pushed if it differs from the last pushed one, or if the
	 * same one was last pushed more than pushIntervalMs ago; e.g. the same MAC at -60 dBm 30 s
	 * after its last push is ignored. Below -75 dBm the push state clears and OnNothingPush fires;
	 * between the two thresholds nothing changes.
	 */
	void handleBeaconPush(List<Beacon> list) {
		List<Beacon> inRange = new ArrayList<>();
		for (Beacon beacon : list) {
			// A stale reading of the last pushed beacon forgets it, so its next fresh reading can
			// push again at once.
			if (System.currentTimeMillis() - beacon.timestamp > 7000L) {
				Beacon last = this.lastPushBeacon;
				if (last != null && beacon.mac.equals(last.mac)) {
					this.lastPushBeacon = null;
				}
				continue;
			}
			if (Collections.binarySearch(this.building.pushBeacons, beacon, new Beacon.MacComparator()) >= 0) {
				int index = Collections.binarySearch(inRange, beacon, new Beacon.RssiComparator());
				if (index < 0) {
					inRange.add(-index - 1, beacon);
				}
			}
		}
		if (inRange.isEmpty()) {
			return;
		}
		Beacon strongest = inRange.get(0);
		if (strongest.rssi >= -68.0) {
			int index = Collections.binarySearch(this.building.pushBeacons, strongest, new Beacon.MacComparator());
			if (index >= 0) {
				Beacon target = this.building.pushBeacons.get(index);
				if (target.locationRegions.size() > 0 || target.store_link != null || target.push_link != null
						|| target.push_name != null) {
					Beacon last = this.lastPushBeacon;
					if (last != null && strongest.mac.equals(last.mac)) {
						if (strongest.mac.equals(this.lastPushBeacon.mac) && strongest.timestamp - this.lastPushBeacon.timestamp > pushIntervalMs) {
							this.lastPushBeacon = strongest;
							if (this.pushListener != null) {
								this.pushListener.OnPush(target);
							}
						}
					} else {
						this.lastPushBeacon = strongest;
						if (this.pushListener != null) {
							this.pushListener.OnPush(target);
						}
					}
				}
			} else {
				this.lastPushBeacon = null;
			}
		}
		if (strongest.rssi < -75.0) {
			this.lastPushBeacon = null;
			if (this.pushListener != null) {
				this.pushListener.OnNothingPush();
			}
		}
	}

	/**
	 * Switches the core aliases (Wi-Fi APs, beacons, MAC nodes, waypoints, regions) to the
	 * numbered floor but leaves building's current floor, the scale, orientation, AP sets and
	 * macNodeList unchanged; returns false and changes nothing if no floor has that number.
	 */
	boolean selectFloor(int number) {
		for (MapDatabase floor : this.building.floors) {
			if (floor.number == number) {
				this.signalNodes = floor.wifiAps;
				this.targetDevices = floor.beacons;
				this.macNodes = floor.magicNodeSet;
				this.waypoints = floor.waypoints;
				this.areaPolygons = floor.regions;
				this.currentFloor = floor;
				return true;
			}
		}
		return false;
	}

	/**
	 * Vincenty metres converted to map units; e.g. 10 m at 0.5 m per unit gives 20. With flag bit
	 * 2048 the metres are returned unchanged.
	 */
	double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
		double distance = vincentyDistance(lon1, lat1, lon2, lat2);
		if (hasFlag(2048)) {
			return distance;
		}
		return distance / this.metersPerUnit;
	}

	void setFilterC(float value) {
		this.positionFilter.biasB = value;
	}

	void setRssiThreshold(int value) {
		this.rssiThreshold = value;
	}

	/**
	 * Takes the floor from floorSelector and records a match with constant confidence 10 at its
	 * position in building.floors, found by identity; a floor not in the list, or null, yields a
	 * not-found result. The onFixed check runs before estimate, so it tests the position left by
	 * earlier updates.
	 */
	public void handleTriScan(List<List<BeaconTrack>> _scanGroups) {
		MapDatabase floor = this.floorSelector.selectBest(_scanGroups);
		Iterator<MapDatabase> iterator = this.building.floors.iterator();
		int index = 0;
		while (iterator.hasNext() && iterator.next() != floor) {
			index++;
		}
		if (index == this.building.floors.size()) {
			this.floorMatch = new FloorLocator.LocateResult(0, null, 0.0F, false);
		} else {
			this.floorMatch = new FloorLocator.LocateResult(index, floor, 10.0F, true);
		}
		if (!Double.isNaN(getLongitude()) && !Double.isNaN(getLatitude()) && !this.positionFixed && this.initStarted) {
			if (this.positionInitCallback != null) {
				this.positionInitCallback.onFixed();
			}
			this.handler.removeCallbacks(this.timeoutRunnable);
			this.positionFixed = true;
		}
		this.floorSelector.estimate(_scanGroups);
	}

	public boolean isUsingGyro() {
		return !this.headingFilter.firstRun;
	}

	WifiFloorLocator.Result getFloorResult() {
		return this.floorResult;
	}

	/**
	 * 依前後兩次掃描的RSSI變化估計掃描穩定度
	 */
	void updateScanStability(List<BeaconTrack> list) {
		if (list.size() == 0) {
			return;
		}
		long previousScan = this.lastScanTime;
		this.lastScanTime = System.currentTimeMillis();
		if (this.previousRssi != null && System.currentTimeMillis() - previousScan <= 5000L) {
			// Example: three beacons all in the snapshot, two with changed values, give
			// changeScore 20 and matched 4 (it starts at 1, which also avoids dividing by zero),
			// so average is 5 and the sample is 150; the first sample sets stability, later ones
			// weigh 9 parts old to 1 part new.
			int changeScore = 0;
			int matched = 1;
			for (BeaconTrack entry : list) {
				// After ten matches, the first entry weaker than -90 ends the comparison.
				if (matched > 10 && entry.getSmoothedValue() < -90.0) {
					break;
				}
				Integer rssi = this.previousRssi.get(entry.beacon.address);
				if (rssi != null) {
					if (rssi.intValue() != (int) entry.getSmoothedValue()) {
						changeScore += 10;
					}
					matched++;
				}
			}
			int average = changeScore / matched;
			int stability = this.scanStability;
			if (stability == -1) {
				this.scanStability = average * 30;
			} else {
				this.scanStability = (stability * 9 + average * 30) / 10;
			}
			storeRssiSnapshot(list);
			return;
		}
		// No snapshot, or a gap over 5 s, makes stability unknown.
		this.scanStability = -1;
		storeRssiSnapshot(list);
	}

	FloorLocator.LocateResult getFloorMatch() {
		return this.floorMatch;
	}

	/**
	 * Stability and floor are updated on every scan, then for 2 s after a floor change nothing is
	 * fed. Afterwards samples need a fully loaded active floor (and, in manual mode, the selected
	 * floor); the first non-NaN position reports onFixed once, and the top 40 entries go to the
	 * position tracker.
	 */
	public void handleFpScan(List<BeaconTrack> list) {
		updateScanStability(list);
		this.floorMatch = updateFloorFromBle(list);
		if (System.currentTimeMillis() - this.lastFloorChangeTime < 2000L) {
			return;
		}
		if (this.activeFloor != null && this.activeFloor.isLoaded() && this.activeFloor.isLoadComplete()) {
			if (!this.autoFloorMode && this.currentFloor != this.activeFloor) {
				return;
			}
			if (!Double.isNaN(getLongitude()) && !Double.isNaN(getLatitude()) && !this.positionFixed && this.initStarted) {
				if (this.positionInitCallback != null) {
					this.positionInitCallback.onFixed();
				}
				this.handler.removeCallbacks(this.timeoutRunnable);
				this.positionFixed = true;
			}
			List<BeaconTrack> topEntries = this.activeFloor.beaconFilter.filterTop(list, 40);
			this.positionFilter.onBeaconScan(topEntries);
		}
	}

	/**
	 * One-shot position that bypasses the tracker: entries are insertion-sorted by smoothed value
	 * with DescendingComparator, keeping beacons and values in parallel; an entry whose value
	 * equals one already inserted is dropped with its beacon. Returns null when the floor is not
	 * fully loaded or the estimate is NaN or exactly zero in either coordinate.
	 */
	LocationData locateOnce(List<BeaconTrack> list) {
		this.floorMatch = updateFloorFromBle(list);
		if (this.activeFloor != null && this.activeFloor.isLoaded() && this.activeFloor.isLoadComplete()) {
			List<BeaconTrack> topEntries = this.activeFloor.beaconFilter.filterTop(list, 40);
			List<Beacon> beacons = new ArrayList<>();
			List values = new ArrayList<>();
			for (BeaconTrack entry : topEntries) {
				int index = Collections.binarySearch(values, Double.valueOf(entry.getSmoothedValue()), new PositionTracker.DescendingComparator());
				if (index < 0) {
					int insertAt = -index - 1;
					values.add(insertAt, Double.valueOf(entry.getSmoothedValue()));
					beacons.add(insertAt, entry.beacon);
				}
			}
			LocationEstimator.Estimate result = this.wifiLocator.estimateStatic(beacons, values);
			if (!Double.isNaN(result.lat) && !Double.isNaN(result.lng) && result.lat != 0.0 && result.lng != 0.0) {
				LocationData data = new LocationData();
				MapDatabase floor = this.activeFloor;
				data.floorName = floor.dirName;
				data.floorNumber = floor.number;
				data.longitude = result.lng;
				data.latitude = result.lat;
				data.timestamp = System.currentTimeMillis();
				return data;
			}
		}
		return null;
	}

	/**
	 * Links each push beacon that has a floor to every region of that floor containing its
	 * position, in both directions; a region keeps only the last beacon linked to it.
	 */
	void linkBeaconRegions() {
		List<Beacon> pushBeacons = this.building.pushBeacons;
		if (pushBeacons == null) {
			return;
		}
		for (Beacon beacon : pushBeacons) {
			MapDatabase floor = beacon.floor;
			if (floor == null) {
				continue;
			}
			for (LocationRegion region : floor.regions) {
				if (region.isInRegion(beacon.posX, beacon.posY)) {
					region.beacon = beacon;
					beacon.locationRegions.add(region);
				}
			}
		}
	}

	void processFpScan(List<BeaconTrack> list) {
		handleFpScan(list);
	}

	boolean isSequenceComplete() {
		return this.currentSeq == this.startSeq;
	}

	double getObserveRadius() {
		return this.wifiLocator.getCurrentCoefficient();
	}

	/**
	 * Rebuilds the visible and strong AP sets from a Wi-Fi scan. Each BSSID is matched against the
	 * persistent dashList, or else against macNodes, whose match creates a new state appended to
	 * dashList so it survives later scans. magicNodesReady is true if any state exists but turns
	 * false when any retained or unseen state is not confirmed.
	 */
	void updateMacNodes(List<ScanResult> list) {
		this.visibleAps.clear();
		this.strongAps.clear();
		for (AccessPointState state : this.dashList) {
			state.reset();
		}
		Iterator<ScanResult> iterator = list.iterator();
		AccessPointState current = null;
		while (iterator.hasNext()) {
			boolean found = false;
			ScanResult result = iterator.next();
			for (AccessPointState state : this.dashList) {
				// A null entry ends the search of dashList.
				if (state == null) {
					break;
				}
				if (result.BSSID.equals(state.getMac())) {
					current = state;
					found = true;
					break;
				}
			}
			if (!found) {
				for (Line node : this.macNodes) {
					if (result.BSSID.equals(node.mac)) {
						current = new AccessPointState(node);
						this.dashList.add(current);
						found = true;
						break;
					}
				}
			}
			if (found) {
				current.recordReading(result.level, result.SSID);
				current.seen = true;
			}
		}
		if (this.dashList.size() >= 1) {
			this.magicNodesReady = true;
		}
		for (AccessPointState state : this.dashList) {
			state.computeAverage();
			if ((state.retained || !state.seen) && !state.confirmed) {
				this.magicNodesReady = false;
			}
			if (state.seen || state.retained) {
				this.visibleAps.add(state);
			}
			if (state.strong) {
				this.strongAps.add(state);
			}
		}
	}

	/**
	 * Null while the Wi-Fi scan loop is stopped, even if an older estimate exists.
	 */
	LocationEstimator.Estimate getEstimate() {
		if (!this.scanHandler.active) {
			return null;
		}
		return this.estimate;
	}

	double getMetersPerUnit() {
		return this.metersPerUnit;
	}

	int getRssiThreshold() {
		return this.rssiThreshold;
	}

	double getOffsetX() {
		return this.offsetX;
	}

	double getOffsetY() {
		return this.offsetY;
	}

	float getAltitude() {
		return this.altitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Event values are cloned because the framework may reuse SensorEvent objects. Types follow
	 * Sensor constants: 1 accelerometer, 4 gyroscope, 16 uncalibrated gyroscope, 2 magnetometer.
	 * Accelerometer values also feed step detection on every event, before any warm-up or pairing
	 * check.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (this.paused) {
			return;
		}
		if (event.sensor.getType() == 1) {
			this.accelValues = event.values.clone();
			this.hasAccel = true;
			float[] values = event.values;
			onAccelerometer(values[0], values[1], values[2]);
		}
		if (event.sensor.getType() == 4 || event.sensor.getType() == 16) {
			this.gyroValues = event.values.clone();
			this.hasGyroEvent = true;
		}
		if (event.sensor.getType() == 2) {
			this.magValues = event.values.clone();
			this.magAccuracy = event.accuracy;
			this.hasMagEvent = true;
		}
		// A fused update needs fresh accelerometer and magnetometer readings plus a fresh
		// gyroscope reading when a gyroscope exists; without one the gyro values are zeroed. If
		// getRotationMatrix fails, the has* flags stay set so the next event retries.
		if (this.hasAccel && this.hasMagEvent) {
			boolean gyroscope = this.hasGyroscope;
			if (!gyroscope || this.hasGyroEvent) {
				int count = this.warmupCount;
				if (count > this.warmupThreshold) {
					if (!gyroscope) {
						this.gyroValues = new float[3];
					}
					if (SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelValues, this.magValues)) {
						SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
						this.headingFilter.filter.setSensorData(this.accelValues, this.gyroValues, this.magValues, this.orientationAngles[0]);
						this.headingFilter.filter.updateHeading();
						this.headingFilter.filter.updateRate();
						this.headingFilter.filter.inclination = (float) Math.toDegrees(SensorManager.getInclination(this.inclinationMatrix));
						AutoPilot pilot = this.headingFilter;
						AutoPilot.HeadingFilter filter = pilot.filter;
						// Inclination is low-passed into offset with weights 0.98 and 0.02.
						filter.offset = (float) (filter.offset * 0.98 + filter.inclination * 0.02);
						pilot.onSensorUpdate();
						setFilterA(this.headingFilter.heading);
						setFilterB(this.headingFilter.heading);
						// The debug view refreshes on every sixth update: the counter passes 5 at
						// 6 and resets.
						int updates = ++this.debugFlag;
						TextView view = this.debugView;
						if (view != null && updates > 5) {
							this.debugFlag = 0;
							view.setText(buildDebugText());
						}
						this.hasAccel = false;
						this.hasMagEvent = false;
						this.hasGyroEvent = false;
					}
				} else {
					this.warmupCount = count + 1;
				}
			}
		}
	}

	/**
	 * Sets the heading bias from a route angle; flag bit 2048 fixes it at 0. While tracing, the
	 * nearest non-removed fingerprint of the best route closer than 100000 units supplies its
	 * angle; if the route endpoints are at least 21 units apart (half rounds above 10, e.g. 30
	 * gives 15) and the position is within 2 units of either end, tracing leaves the route and the
	 * estimate's fusion coefficient becomes 3000. Otherwise the nearest Wi-Fi route fingerprint is
	 * used, removed or not.
	 */
	void updateHeadingCalibration() {
		if (hasFlag(2048)) {
			this.headingFilter.biasA = 0.0;
			this.headingCalibrated = true;
			return;
		}
		this.headingCalibrated = false;
		if (this.traceTracker.isRunning()) {
			List<Fingerprint> route = this.traceTracker.bestRouteList;
			if (route != null) {
				double minDistance = 100000.0;
				Fingerprint nearest = null;
				for (Fingerprint point : route) {
					double distance = distanceMeters(getLongitude(), getLatitude(), point.longitude, point.latitude);
					if (distance < minDistance && !point.removed) {
						minDistance = distance;
						nearest = point;
					}
				}
				if (nearest != null) {
					this.headingFilter.biasA = nearest.angle;
					this.headingCalibrated = true;
				}
				double startLon = this.traceTracker.bestRouteList.get(0).longitude;
				double startLat = this.traceTracker.bestRouteList.get(0).latitude;
				List<Fingerprint> path = this.traceTracker.bestRouteList;
				double endLon = path.get(path.size() - 1).longitude;
				double endLat = path.get(path.size() - 1).latitude;
				if (Math.round(distanceMeters(startLon, startLat, endLon, endLat) / 2.0) > 10L) {
					LocationEstimator.Estimate current;
					if (distanceMeters(getLongitude(), getLatitude(), startLon, startLat) < 2.0) {
						this.traceTracker.onRoute = false;
						current = this.estimate;
						if (current == null) {
							return;
						}
					} else {
						if (!(distanceMeters(getLongitude(), getLatitude(), endLon, endLat) < 2.0)) {
							return;
						}
						this.traceTracker.onRoute = false;
						current = this.estimate;
						if (current == null) {
							return;
						}
					}
					current.fusionCoefficient = 3000.0;
				}
			}
		} else {
			List<Fingerprint> route = this.wifiLocator.route;
			if (route != null) {
				double minDistance = 100000.0;
				Fingerprint nearest = null;
				for (Fingerprint point : route) {
					double distance = distanceMeters(getLongitude(), getLatitude(), point.longitude, point.latitude);
					if (distance < minDistance) {
						minDistance = distance;
						nearest = point;
					}
				}
				if (nearest != null) {
					this.headingFilter.biasA = nearest.angle;
					this.headingCalibrated = true;
				}
			}
		}
	}

	boolean isSensing() {
		return this.sensing;
	}

	/**
	 * Registers accelerometer, magnetometer and uncalibrated gyroscope at the fastest rate (0),
	 * records whether gyroscope and magnetometer hardware exist, and resets the heading filter.
	 */
	void startSensors() {
		this.sensing = true;
		SensorManager manager = (SensorManager) this.context.getSystemService("sensor");
		this.sensorManager = manager;
		manager.registerListener(this, manager.getDefaultSensor(1), 0);
		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(2), 0);
		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(16), 0);
		for (Sensor sensor : this.sensorManager.getSensorList(-1)) {
			if (sensor.getType() == 4) {
				this.hasGyroscope = true;
			}
			if (sensor.getType() == 2) {
				this.hasMagnetometer = true;
			}
		}
		this.headingFilter.reset();
	}

	void stopSensors() {
		this.sensorManager.unregisterListener(this);
		this.sensing = false;
	}

	/**
	 * Clears floor locking, scans sensor hardware, registers accelerometer, gyroscope and
	 * magnetometer, primes the heading filter with the map orientation and resets the tracker.
	 * Without any of flag bits 32, 128, 2, 8 or 16384 the tracker's handler is started with 10;
	 * otherwise step tracing runs. Wi-Fi bits 1, 2, 4 or 8 start the scan loop; BLE bits start the
	 * BLE scan, which runs twice when 16384 is combined with another BLE bit.
	 */
	void startNavigation() {
		if (this.running) {
			return;
		}
		this.running = true;
		FloorLocator.floorLocked = false;
		FloorLocator.lockCounter = 0;
		this.floorFinder.resetFreedomParameters();
		this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
		for (Sensor sensor : this.sensorManager.getSensorList(-1)) {
			if (sensor.getType() == 4) {
				this.hasGyroscope = true;
			}
			if (sensor.getType() == 2) {
				this.hasMagnetometer = true;
			}
		}
		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(1), 0);
		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(4), 0);
		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(2), 0);
		AutoPilot pilot = this.headingFilter;
		pilot.switchCount = 0;
		pilot.desiredHeading = 1000.0;
		pilot.biasA = this.baseAngle;
		pilot.biasB = 0.0;
		pilot.reset();
		this.positionFilter.reset();
		this.positionFilter.setSmoothing(0.94);
		if (!hasFlag(32) && !hasFlag(128) && !hasFlag(2) && !hasFlag(8) && !hasFlag(16384)) {
			this.positionFilter.handler.start(10L);
		} else {
			this.traceTracker.start(100);
		}
		if (hasFlag(2) || hasFlag(1) || hasFlag(8) || hasFlag(4)) {
			WifiManager manager = this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
			try {
				// The band is read and set by reflection; if it is not 2 the old value is saved
				// for stopNavigation, and any reflection failure is only logged.
				int band = (Integer) manager.getClass().getMethod("getFrequencyBand", new Class[]{null})
						.invoke(this.wifiManager, new Object[]{null});
				if (band != 2) {
					this.frequencyBandChanged = true;
					this.previousFrequencyBand = band;
					this.wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class).invoke(this.wifiManager, 2, false);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			startWifiScan();
		}
		if (hasFlag(256) || hasFlag(32) || hasFlag(16) || hasFlag(128) || hasFlag(64)) {
			startBleScan();
		}
		if (hasFlag(16384)) {
			startBleScan();
		}
	}

	/**
	 * Undoes startNavigation: stops tracing, sensors, Wi-Fi and BLE, clears floor results, resets
	 * and stops the tracker and restores the saved Wi-Fi band.
	 */
	void stopNavigation() {
		if (!this.running) {
			return;
		}
		this.running = false;
		this.traceTracker.stop();
		SensorManager manager = this.sensorManager;
		if (manager != null) {
			manager.unregisterListener(this);
		}
		stopWifiScan();
		stopBleScan();
		this.floorResult = null;
		this.floorMatch = null;
		this.positionFilter.reset();
		this.positionFilter.handler.stop();
		try {
			if (this.frequencyBandChanged) {
				this.wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class).invoke(this.wifiManager, this.previousFrequencyBand, false);
				this.frequencyBandChanged = false;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	float getBaseAngle() {
		return this.baseAngle;
	}

	double getPositionLongitude() {
		return this.positionFilter.lon;
	}

	double getPositionLatitude() {
		return this.positionFilter.lat;
	}

	/**
	 * Same source as getPositionLongitude and getPositionLatitude; callers treat NaN as no
	 * position yet.
	 */
	double getLongitude() {
		return this.positionFilter.lon;
	}

	double getLatitude() {
		return this.positionFilter.lat;
	}

	/**
	 * Receives Wi-Fi scan-result broadcasts. Floor detection uses each new scan at once, while the
	 * position tracker gets it one broadcast later: history starts empty, the first broadcast only
	 * stores scan 1, and the second feeds [scan 1], removes it and stores scan 2.
	 */
	class ScanReceiver extends BroadcastReceiver {
		static final int WINDOW_SIZE = 1;
		List<List<ScanResult>> history;
		List<List<ScanResult>> pending;
		int rssiFloor = -70;
		private int count = 0;

		/**
		 * Called from startWifiScan; also restarts the scan loop immediately and resets the
		 * location estimator.
		 */
		void reset() {
			this.count = 0;
			this.pending = new ArrayList<>();
			this.history = new ArrayList<>();
			SAILSLocationManager.this.scanHandler.start(0);
			SAILSLocationManager.this.wifiLocator.reset();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!SAILSLocationManager.this.scanHandler.active) {
				return;
			}
			List<ScanResult> scanResults = SAILSLocationManager.this.wifiManager.getScanResults();
			SAILSLocationManager.this.floorResult = SAILSLocationManager.this.updateFloorFromWifi(scanResults);
			int received = this.count;
			if (received >= 1) {
				SAILSLocationManager.this.feedWifiSamples(this.history);
				this.history.remove(0);
			} else if (received >= 1 && received < 1) {
				List<ScanResult> latest = this.pending.get(this.pending.size() - 1);
				for (int i = this.count; i < 1; i++) {
					this.pending.add(latest);
				}
				SAILSLocationManager.this.feedWifiSamples(this.pending);
				for (int i = this.count; i < 1; i++) {
					this.pending.remove(this.count);
				}
			}
			this.history.add(scanResults);
			this.pending.add(scanResults);
			this.count++;
			// Requests the next scan at once instead of waiting out the 3 s fallback.
			SAILSLocationManager.this.scanHandler.scanning = false;
			if (SAILSLocationManager.this.scanHandler.active) {
				SAILSLocationManager.this.scanHandler.schedule(0L);
			}
		}
	}

	/**
	 * Static with a weak reference so queued messages do not keep the manager alive; only one
	 * message (what 0) is pending at a time because schedule removes it before sending.
	 */
	static class ScanHandler extends Handler {
		boolean active = true;
		int interval = 500;
		long lastScanTime = 0L;
		boolean scanning = false;
		WeakReference<SAILSLocationManager> managerRef;

		ScanHandler(SAILSLocationManager manager) {
			this.managerRef = new WeakReference<>(manager);
		}

		void stop() {
			this.active = false;
		}

		void start(int delay) {
			this.active = true;
			schedule((long) delay);
		}

		void schedule(long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		/**
		 * Each tick requests a scan and schedules a fallback tick 3 s later, which a received
		 * broadcast replaces with an immediate one; if the manager is gone it retries every 100 ms
		 * while active. stop only clears active, so a queued tick is ignored on arrival.
		 */
		@Override
		public void handleMessage(Message message) {
			if (!this.active) {
				return;
			}
			long delay;
			if (this.managerRef.get() != null) {
				if (this.managerRef.get().wifiManager != null) {
					this.managerRef.get().wifiManager.startScan();
				}
				this.lastScanTime = System.currentTimeMillis();
				this.scanning = true;
				delay = 3000L;
			} else {
				delay = 100L;
			}
			schedule(delay);
		}
	}

	/**
	 * Orders access point states by strength, stronger first.
	 */
	class ApStrengthComparator implements Comparator<Object> {
		@Override
		public int compare(Object first, Object second) {
			if (((AccessPointState) first).strength > ((AccessPointState) second).strength) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Orders by macValue, larger first.
	 */
	class SignalNodeComparator implements Comparator<Object> {
		@Override
		public int compare(Object first, Object second) {
			if (((MacKey) first).macValue > ((MacKey) second).macValue) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Orders nodes by id, larger first; equal ids are logged as duplicates and compare as equal.
	 */
	class MacNodeComparator implements Comparator<Object> {
		@Override
		public int compare(Object first, Object second) {
			Line node = (Line) first;
			long firstMac = node.id;
			long secondMac = ((Line) second).id;
			if (firstMac > secondMac) {
				return -1;
			}
			if (firstMac == secondMac) {
				Log.e("MNDB", "Same MAC Address(" + node.mac + ") is found in Magic Node Data Base, Please check!!");
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Vertical movement states; switchFloorStatus starts at NO_FLOOR_CHANGE and is exposed by
	 * getSwitchFloorStatus.
	 */
	public enum SwitchFloorStatus {
		ON_ESCALATOR_UP,
		ON_ESCALATOR_DOWN,
		ON_STAIR_UP,
		ON_STAIR_DOWN,
		ON_ELEVATOR_UP,
		ON_ELEVATOR_DOWN,
		NO_FLOOR_CHANGE
	}
}
