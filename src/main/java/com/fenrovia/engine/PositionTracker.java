/*
 * Keeps one fused position estimate, made of lat, lon and a variance. Steps push it forward by
 * dead reckoning, and radio fixes pull it toward measured points. advanceByStep and
 * advanceByCompassStep move it along a heading taken from the location manager and record each
 * step in a bounded history. updateFromFix can seed the estimate, blend into it, or fuse a fix
 * into the past step nearest its timestamp and replay the later steps. onWifiScan and onBeaconScan
 * turn scans into an estimate through the manager's locator and pass it to updateFromFix, while
 * UpdateHandler ticks notifyLocationChange to ease prevLat and prevLon toward the current point.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PositionTracker {

	/**
	 * Copied into defaultRadius; onBeaconScan uses it as the fix variance when a GPS reading meets
	 * its accuracy threshold.
	 */
	static double defaultAccuracy = 30.0D;
	/**
	 * inflateAccuracyLarge adds boostGain (2.0), each accepted step and each replayed sample adds
	 * noiseGain (0.5), and inflateAccuracySmall adds pauseGain (10.0).
	 */
	private static double boostGain = 2.0D;
	private static double noiseGain = 0.5D;
	private static double pauseGain = 10.0D;
	/**
	 * When the first track in a floor's list has a smoothed reading above this value,
	 * pickStrongestFloor picks that floor at once.
	 */
	private static int rssiThreshold = -70;
	private static final String logTag = "FinalLocationDetermine";
	SAILSLocationManager locationManager;
	boolean started;
	UpdateHandler handler;
	/**
	 * The history is trimmed from the front once it holds more than this many samples.
	 */
	private final int maxHistory;
	private List<Sample> history;
	float biasA;
	float biasB;
	float biasC;
	/**
	 * Share of the old position kept when blending a fix while not tracing; 0.3 gives the fix 70%.
	 */
	private double alpha;
	private long lastUpdateTime;
	/**
	 * lat, lon and variance start as NaN, and a NaN variance means no estimate yet: steps are
	 * ignored until a fix seeds it.
	 */
	double lon;
	double lat;
	double variance;
	/**
	 * Display position, eased toward lat and lon by notifyLocationChange; in non-tracing mode it
	 * is also the reference point for the variance distance.
	 */
	double prevLon;
	double prevLat;
	private double smoothing;
	/**
	 * Floor remembered by canUpdateFloor, so steps taken on a stair apply only while the active
	 * floor is unchanged.
	 */
	private MapDatabase floor;
	SAILS.SignalStatus signalStatus;
	/**
	 * Parallel lists from the last onBeaconScan, sorted by descending smoothed signal.
	 */
	List<Beacon> beacons;
	List<Double> beaconRssi;
	double defaultRadius;

	PositionTracker(SAILSLocationManager locMgr) {
		this.maxHistory = 20;
		this.history = new ArrayList();
		this.biasA = 0.0F;
		this.biasB = 0.0F;
		this.biasC = 0.0F;
		this.alpha = 0.3D;
		this.lastUpdateTime = 0L;
		// 0.0/0.0 is NaN, so the first fix adopts its coordinates outright.
		this.prevLon = (0.0D / 0.0D);
		this.prevLat = (0.0D / 0.0D);
		this.lat = (0.0D / 0.0D);
		this.lon = (0.0D / 0.0D);
		this.variance = (0.0D / 0.0D);
		this.signalStatus = SAILS.SignalStatus.STATUS_UNAVAILABLE;
		this.beacons = null;
		this.beaconRssi = null;
		this.defaultRadius = defaultAccuracy;
		this.started = false;
		// The handler is created here but only ticks after start is called on it.
		this.handler = new UpdateHandler(this);
		this.locationManager = locMgr;
	}

	void setSmoothing(double arg) {
		// Clamps to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.smoothing = arg > 1.0D ? 1.0D : arg < 0.0D ? 0.0D : arg;
	}

	static void setBoostGain(double arg) {
		boostGain = arg;
	}

	static void setNoiseGain(double arg) {
		noiseGain = arg;
	}

	static double rssiToDistance(double rssi) {
		// Computes 1 / (0.001988558 + 0.003026522 * x^2.430997), since Math.pow(10, 0) is 1. x = 0
		// gives about 502.9 and x = 1 gives about 199.4.
		return 1.0D / (Math.pow(10.0D, -3.0D) * 1.988558D + Math.pow(10.0D, -3.0D) * 3.026522D * Math.pow(rssi, Math.pow(10.0D, 0.0D) * 2.430997D));
	}

	// While on a stair the position may only be updated once the active floor matches the remembered one
	private boolean canUpdateFloor() {
		// With NO_FLOOR_CHANGE the assignment runs before the comparison, so the floor is
		// refreshed and the result is true. Other non-stair states return true without refreshing,
		// and stair states return true only if the active floor is still the remembered one.
		return this.locationManager.switchFloorStatus == SAILSLocationManager.SwitchFloorStatus.NO_FLOOR_CHANGE ? (this.floor = this.locationManager.activeFloor) == this.floor : this.locationManager.switchFloorStatus != SAILSLocationManager.SwitchFloorStatus.ON_STAIR_DOWN && this.locationManager.switchFloorStatus != SAILSLocationManager.SwitchFloorStatus.ON_STAIR_UP ? true : this.floor == this.locationManager.activeFloor;
	}

	void reset() {
		// Back to NaN, so steps stop and the next fix seeds the estimate afresh.
		this.variance = (0.0D / 0.0D);
		this.prevLat = (0.0D / 0.0D);
		this.prevLon = (0.0D / 0.0D);
		this.lat = (0.0D / 0.0D);
		this.lon = (0.0D / 0.0D);
	}

	void setPosition(double latitude, double longitude) {
		// Moves both the current and the display position; the variance is left as it is, so a NaN
		// variance still blocks steps.
		this.prevLat = (this.lat = latitude);
		this.prevLon = (this.lon = longitude);
	}

	/**
	 * Weights each side by the other's variance. With variance 4 and a fix of 12: total 16, the
	 * estimate keeps 0.75, the fix gets 0.25, and the new variance is 4*12/16 = 3.
	 */
	void fusePosition(double measuredLat, double measuredLon, double measuredVariance) {
		double var = this.variance + measuredVariance;
		double estimatedWeight = measuredVariance / var;
		double measuredWeight = this.variance / var;
		this.lat = (this.lat * estimatedWeight + measuredLat * measuredWeight);
		this.lon = (this.lon * estimatedWeight + measuredLon * measuredWeight);
		this.variance = (this.variance * measuredVariance / var);
	}

	/**
	 * Heading comes from getFilterA. The floor check runs before the variance reset, so a blocked
	 * step leaves the variance untouched.
	 */
	void advanceByStep(float stepLength) {
		if (!canUpdateFloor()) {
			return;
		}
		if ((this.locationManager.wasCalibrated) || (this.locationManager.enabled)) {
			// Forcing 3.0 here also makes the variance non-NaN, so in this mode the NaN guard
			// below does not stop the step.
			this.variance = 3.0D;
		}
		if (Double.isNaN(this.variance)) {
			return;
		}
		this.lastUpdateTime = System.currentTimeMillis();
		// Stores the position before the move, with its heading, length and variance, so
		// updateFromFix can later shift and replay this step.
		Sample sample = new Sample(this.lastUpdateTime, this.lon, this.lat, this.locationManager.getFilterA(), stepLength, this.variance);
		this.history.add(sample);
		if (this.history.size() > this.maxHistory) {
			this.history.remove(0);
		}
		// The step length is scaled to meters by getMetersPerUnit.
		float distance = (float) (stepLength * this.locationManager.getMetersPerUnit());
		double bearing = Math.toRadians(this.locationManager.getFilterA());
		double lat1 = Math.toRadians(this.lat);
		double lon1 = Math.toRadians(this.lon);
		// Angular distance on a sphere of radius 6378137 m, fed to the great-circle destination
		// formula. A 1 m step due north at latitude 0 gives about 1.568e-7 rad, raising lat by
		// about 8.98e-6 degrees.
		double angDistance = distance / 6378137.0D;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angDistance) + Math.cos(lat1) * Math.cos(bearing) * Math.sin(angDistance));
		double lon2 = lon1 + Math.atan2(Math.cos(lat1) * Math.sin(bearing) * Math.sin(angDistance), Math.cos(angDistance) - Math.sin(lat1) * Math.sin(lat2));
		this.lat = Math.toDegrees(lat2);
		this.lon = Math.toDegrees(lon2);
		this.variance += noiseGain;
	}

	// Great-circle destination reached from the sample's position along its heading
	private SAILS.GeoNode computeDestination(Sample sample) {
		// Uses the same formula as advanceByStep, but reads the sample's stored start, heading and
		// length, so a replay can move the start and recompute the end.
		double distance = sample.stepLength * this.locationManager.getMetersPerUnit();
		double bearing = Math.toRadians(sample.heading);
		double lat1 = Math.toRadians(sample.lat);
		double lon1 = Math.toRadians(sample.lon);
		double angDistance = distance / 6378137.0D;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angDistance) + Math.cos(lat1) * Math.cos(bearing) * Math.sin(angDistance));
		double lon2 = lon1 + Math.atan2(Math.cos(lat1) * Math.sin(bearing) * Math.sin(angDistance), Math.cos(angDistance) - Math.sin(lat1) * Math.sin(lat2));

		// GeoNode takes longitude first.
		return new SAILS.GeoNode(Math.toDegrees(lon2), Math.toDegrees(lat2));
	}

	// Moves the end point of a movement back in front of the nearest crossed segment
	private IntersectionResult clipToSegments(double startX, double startY, double endX, double endY) {
		// The result starts as no hit with the end point unchanged; that is what comes back when
		// there is no active floor, no segments, or no crossing.
		IntersectionResult result = new IntersectionResult();
		double minY;
		double maxY;
		if (startY > endY) {
			maxY = startY;
			minY = endY;
		} else {
			minY = startY;
			maxY = endY;
		}
		double maxX;
		double minX;
		if (startX > endX) {
			maxX = startX;
			minX = endX;
		} else {
			minX = startX;
			maxX = endX;
		}
		result.hit = false;
		result.posY = endY;
		result.posX = endX;
		List<SAILS.Bounds> segments = this.locationManager.activeFloor == null ? null : this.locationManager.activeFloor.pathSegments;
		if (segments != null) {
			double minDistance = Double.MAX_VALUE;
			for (SAILS.Bounds segment : segments) {
				// Skips a segment only when both of its endpoints lie on the same outer side of
				// the movement's bounding box.
				if ((!(segment.y1 < minY) || !(segment.y2 < minY)) && (!(segment.y1 > maxY) || !(segment.y2 > maxY))
						&& (!(segment.x1 < minX) || !(segment.x2 < minX)) && (!(segment.x1 > maxX) || !(segment.x2 > maxX))) {
					// Intersects the two infinite lines using slope-intercept form, then checks
					// that the crossing lies strictly inside the box.
					double slope = (endY - startY) / (endX - startX);
					double segmentSlope = (segment.y2 - segment.y1) / (segment.x2 - segment.x1);
					double crossX = (segment.y1 - startY - segment.x1 * segmentSlope + slope * startX) / (slope - segmentSlope);
					double dx = crossX - startX;
					double crossY = slope * dx + startY;
					if (crossX > minX && crossX < maxX && crossY > minY && crossY < maxY) {
						result.hit = true;
						double dy = crossY - startY;
						// Keeps the crossing nearest the start by |dx| + |dy|.
						if (Math.abs(dx) + Math.abs(dy) < minDistance) {
							minDistance = Math.abs(dx) + Math.abs(dy);
							// Pulls the end back from the crossing by margin along the unit travel
							// direction. With dx = 3 and dy = 4 the length is 5, so the point
							// moves by margin*(0.6, 0.8) toward the start.
							double margin = 0.0001D / this.locationManager.getMetersPerUnit();
							result.posX = crossX - margin * dx / Math.sqrt(Math.pow(dy, 2.0D) + Math.pow(dx, 2.0D));
							result.posY = crossY - margin * dy / Math.sqrt(Math.pow(dy, 2.0D) + Math.pow(dx, 2.0D));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Scans the whole history for the smallest absolute time gap; a tie keeps the earlier sample,
	 * and an empty history returns null.
	 */
	private PositionTracker.Sample findNearestSample(long timestamp) {
		long minDistance = 9223372036854775807L;
		PositionTracker.Sample sample = null;
		Iterator iterator = this.history.iterator();

		while (iterator.hasNext()) {
			PositionTracker.Sample s = (PositionTracker.Sample) iterator.next();
			long distance = Math.abs(timestamp - s.timestamp);
			if (distance < minDistance) {
				minDistance = distance;
				sample = s;
			}
		}

		return sample;
	}

	/**
	 * The parameter variance belongs to the fix, while this.variance belongs to the estimate.
	 */
	void updateFromFix(long timestamp, double fixLat, double fixLon, double variance) {
		if (Double.isNaN(this.variance)) {
			this.prevLat = (this.lat = fixLat);
			this.prevLon = (this.lon = fixLon);
			this.variance = variance;
			return;
		}
		if (!this.locationManager.isTracing()) {
			// Blends the old position and the fix with alpha. The variance then becomes the meters
			// between the display point and the new point, and that value sets the tick delay
			// through rssiToDistance: a distance of 0 gives about 502 ms.
			this.lat = (this.alpha * this.lat + (1.0D - this.alpha) * fixLat);
			this.lon = (this.alpha * this.lon + (1.0D - this.alpha) * fixLon);
			this.variance = this.locationManager.distanceMeters(this.prevLon, this.prevLat, this.lon, this.lat);
			this.handler.setDelay((long) rssiToDistance(this.variance));

			return;
		}

		Sample sample = findNearestSample(timestamp);
		// Fuses directly when no sample matches or the fix is newer than the last step. Otherwise
		// the fix belongs to the past, and the later steps are rebuilt from it.
		boolean latestPositionFix = (this.history.size() > 0) && (timestamp > this.history.get(this.history.size() - 1).timestamp);
		boolean apply = true;
		apply = (sample == null) || (latestPositionFix) ? true : false;

		if (apply) {
			fusePosition(fixLat, fixLon, variance);
			return;
		}

		// Fuse the fix into the matching past sample and replay the later steps from there
		SAILS.GeoNode nextGeoNode = null;
		Sample prevSample = null;
		apply = false;
		// Samples before the match are untouched. Inside one pass the replay block runs before the
		// match block, so the matched sample is fused but not replayed, and each later sample gets
		// the previous destination as its start and the previous accuracy plus noiseGain.
		for (Sample s : this.history) {
			if ((apply) && (nextGeoNode != null)) {
				s.lon = nextGeoNode.longitude;
				s.lat = nextGeoNode.latitude;
				s.accuracy = (prevSample.accuracy + noiseGain);
				nextGeoNode = computeDestination(s);
				prevSample = s;
			}
			if (((s == sample) && (!apply)) || (s == sample)) {
				apply = true;
				double total = s.accuracy + variance;
				double estimatedWeight = variance / total;
				double measuredWeight = s.accuracy / total;
				s.lat = (s.lat * estimatedWeight + measuredWeight * fixLat);
				s.lon = (estimatedWeight * s.lon + measuredWeight * fixLon);
				s.accuracy = (s.accuracy * variance / total);
				nextGeoNode = computeDestination(s);
				prevSample = s;
			}
		}

		// The last replayed destination becomes the current position, carrying that sample's
		// accumulated variance.
		if (nextGeoNode != null) {
			this.lat = nextGeoNode.latitude;
			this.lon = nextGeoNode.longitude;
			this.variance = prevSample.accuracy;
		}
	}

	void onWifiScan(List<List<ScanResult>> wifilists) {
		List wifis = new ArrayList();
		List rssis = new ArrayList();
		long tapMac = 0L;

		List<MacKey> AP_list = new ArrayList<MacKey>();
		// Merges every scan list into one set of access points, with duplicates judged by parsed
		// MAC and SSID.
		for (List<ScanResult> wifi : wifilists) {
			for (ScanResult o : wifi) {
				tapMac = MacKey.parseMac(o.BSSID);
				boolean existed = false;
				for (MacKey macKey : AP_list) {
					if ((macKey.macValue == tapMac) && (macKey.ssid.equals(o.SSID))) {
						existed = true;
						break;
					}
				}
				if (existed == false) {
					AP_list.add(new MacKey(tapMac, o.SSID));
				}
			}
		}
		int cnt = AP_list.size();
		for (int i = 0; i < cnt; i++) {
			// Collections.binarySearch needs activeFloor.wifiAps sorted by MacKey's ordering;
			// access points missing from the floor list are dropped.
			int index = Collections.binarySearch(this.locationManager.activeFloor.wifiAps, new MacKey(AP_list.get(i).macValue, AP_list.get(i).ssid));
			if (index >= 0) {
				double rssi = 0.0D;
				int n = 0;
				// The break takes at most one reading per scan list, so readings of -60 and -70
				// average to -65.
				for (List<ScanResult> wifi : wifilists) {
					for (ScanResult o : wifi) {
						tapMac = MacKey.parseMac(o.BSSID);
						if ((AP_list.get(i).ssid.equals(o.SSID)) && (AP_list.get(i).macValue == tapMac)) {
							rssi += o.level;
							n++;

							break;
						}
					}
				}
				if (n != 0) {
					rssi /= n;
					// Inserts at the search point so rssis stays descending with wifis aligned to
					// it. An average equal to one already present is found (pos >= 0), and that
					// access point is skipped.
					int pos = Collections.binarySearch(rssis, Double.valueOf(rssi), new PositionTracker.DescendingComparator());
					if (pos < 0) {
						pos = -pos - 1;
						rssis.add(pos, Double.valueOf(rssi));
						wifis.add(pos, this.locationManager.activeFloor.wifiAps.get(index));
					}
				}
			}
		}

		this.locationManager.updateHeadingCalibration();

		LocationEstimator.Estimate wifiEstimate = this.locationManager.wifiLocator.estimateAlternate(wifis, rssis);
		this.locationManager.estimate = wifiEstimate;

		// A variance over 1000 or NaN coordinates counts as no fix.
		if ((wifiEstimate.accuracy > 1000.0D) || (Double.isNaN(wifiEstimate.lat)) || (Double.isNaN(wifiEstimate.lng))) {
			return;
		}
		if ((wifiEstimate.lat != 0.0D) && (wifiEstimate.lng != 0.0D)) {
			locationManager.endLatitude = wifiEstimate.lat;
			locationManager.endLongitude = wifiEstimate.lng;
			// Backdated 700 ms so the fix matches the step history near the scan time rather than
			// now.
			updateFromFix(System.currentTimeMillis() - 700, locationManager.endLatitude, locationManager.endLongitude, wifiEstimate.accuracy);
		}
	}

	long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	void advanceByCompassStep(float stepLength) {
		// Unlike advanceByStep, the variance is reset before the floor check, so it becomes 3.0
		// even when the floor blocks the step.
		if ((this.locationManager.wasCalibrated) || (this.locationManager.enabled)) {
			this.variance = 3.0D;
		}
		if (!canUpdateFloor()) {
			return;
		}
		if (Double.isNaN(this.variance)) {
			return;
		}
		this.lastUpdateTime = System.currentTimeMillis();
		Sample sample = new Sample(this.lastUpdateTime, this.lon, this.lat, this.locationManager.getFilterC(), stepLength, this.variance);
		this.history.add(sample);
		if (this.history.size() > this.maxHistory) {
			this.history.remove(0);
		}
		float distance = (float) (stepLength * this.locationManager.getMetersPerUnit());
		double bearing = Math.toRadians(this.locationManager.getFilterC());
		double lat1 = Math.toRadians(this.lat);
		double lon1 = Math.toRadians(this.lon);
		double angDistance = distance / 6378137.0D;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angDistance) + Math.cos(lat1) * Math.cos(bearing) * Math.sin(angDistance));
		double lon2 = lon1 + Math.atan2(Math.cos(lat1) * Math.sin(bearing) * Math.sin(angDistance), Math.cos(angDistance) - Math.sin(lat1) * Math.sin(lat2));
		this.lat = Math.toDegrees(lat2);
		this.lon = Math.toDegrees(lon2);
		this.variance += noiseGain;
	}

	void onBeaconScan(List<BeaconTrack> list) {
		List tracks = new ArrayList(list);
		List beaconToUse = new ArrayList();
		List rssiToUse = new ArrayList();
		// Builds beacon and value lists sorted by descending smoothed value; a track whose value
		// equals one already inserted is dropped.
		for (BeaconTrack br : (List<BeaconTrack>) tracks)
		{
			int index = Collections.binarySearch(rssiToUse, Double.valueOf(br.getSmoothedValue()), new PositionTracker.DescendingComparator());
			if (index < 0) {
				index = -index - 1;
				rssiToUse.add(index, Double.valueOf(br.getSmoothedValue()));
				beaconToUse.add(index, br.beacon);
			}
		}
		this.locationManager.updateHeadingCalibration();

		LocationEstimator.Estimate beaconEstimate = this.locationManager.wifiLocator.estimateMoving(beaconToUse, rssiToUse);
		beaconEstimate.accuracy = beaconEstimate.fusionCoefficient;	// the estimator gives the fix's variance as its fusion coefficient
		this.beacons = beaconToUse;
		this.beaconRssi = rssiToUse;
		// In this mode, with flag 2048 and a usable GPS reading, the estimate is replaced by GPS
		// coordinates only if useFallbackFloor is set; otherwise the method returns without
		// publishing anything.
		if ((this.locationManager.wasCalibrated) || (this.locationManager.enabled)) {
			if ((this.locationManager.hasFlag(2048)) && (this.locationManager.gpsLocation != null && this.locationManager.gpsLocation.isAvaliable())) {
				if (beaconEstimate == null) {
					beaconEstimate = new LocationEstimator.Estimate();
					beaconEstimate.lng = this.locationManager.getLongitude();
					beaconEstimate.lat = this.locationManager.getLatitude();
				}
				if (!this.locationManager.useFallbackFloor) {
					return;
				}
				if (this.locationManager.gpsLocation != null) {
					double acu = this.locationManager.gpsLocation.getAccuracy();
					beaconEstimate.lat = this.locationManager.gpsLocation.getLatitude();
					beaconEstimate.lng = this.locationManager.gpsLocation.getLongitude();
					// A GPS reading within its threshold gets defaultRadius as its variance; any
					// other gets 100000, which still passes the fallback check below because that
					// check rejects only values above 100000.
					if (acu <= this.locationManager.gpsLocation.accuracyThreshold) {
						beaconEstimate.accuracy = this.defaultRadius;
					} else {
						beaconEstimate.accuracy = 100000.0D;
					}

					Log.e("sails", "deadnocking gps requirement:" + Double.toString(this.locationManager.gpsLocation.accuracyThreshold));
					Log.e("sails", "gps cov:" + Double.toString(beaconEstimate.accuracy));
				}

			}
			else if (beaconEstimate == null) {
				return;
			} else if ((beaconEstimate.lat == 0.0D) || (beaconEstimate.lng == 0.0D) || (beaconEstimate.accuracy > 1000.0D)) {
				return;
			} else {
				// An accepted beacon fix in this mode always gets variance 100, whatever the
				// estimator reported.
				beaconEstimate.accuracy = 100.0D;
			}

		}

		this.locationManager.estimate = beaconEstimate;
		// With useFallbackFloor the variance limit is 100000, and without it the limit is 1000.
		// Zero or NaN coordinates are rejected in both cases.
		if ((this.locationManager.useFallbackFloor) && ((beaconEstimate.accuracy > 100000.0D) || (Double.isNaN(beaconEstimate.lat)) || (Double.isNaN(beaconEstimate.lng)) || (beaconEstimate.lat == 0.0D) || (beaconEstimate.lng == 0.0D))) {
			return;
		}

		if ((!this.locationManager.useFallbackFloor) && ((beaconEstimate.accuracy > 1000.0D) || (Double.isNaN(beaconEstimate.lat)) || (Double.isNaN(beaconEstimate.lng)) || (beaconEstimate.lat == 0.0D) || (beaconEstimate.lng == 0.0D))) {
			return;
		}

		locationManager.endLatitude = beaconEstimate.lat;
		locationManager.endLongitude = beaconEstimate.lng;
		// Backdated 1500 ms before fusing.
		updateFromFix(System.currentTimeMillis() - 1500, locationManager.endLatitude, locationManager.endLongitude, beaconEstimate.accuracy);
	}

	double getAccuracy() {
		return this.variance;
	}

	/**
	 * Lists are checked in order, and the first whose leading track beats rssiThreshold wins at
	 * once and sets the end coordinates to that beacon. Otherwise the floor with the highest mean
	 * is chosen: means of -80 and -75 pick the -75 floor. An empty outer list returns null, and
	 * empty inner lists are skipped.
	 */
	MapDatabase pickStrongestFloor(List<List<BeaconTrack>> beaconRssis) {
		if (beaconRssis.size() == 0) {
			return null;
		}
		double maxRssi = (-1.7976931348623157E308D);
		MapDatabase floorSelection = null;
		for (int i = 0; i < beaconRssis.size(); i++) {
			if (beaconRssis.get(i).size() < 1) {
				continue;
			}
			if (beaconRssis.get(i).get(0).getSmoothedValue() > rssiThreshold) {
				this.locationManager.endLatitude = beaconRssis.get(i).get(0).beacon.latitude;
				this.locationManager.endLongitude = beaconRssis.get(i).get(0).beacon.longitude;
				return beaconRssis.get(i).get(0).beacon.mapDatabase;
			} else {
				double rssiSum = 0.0D;
				for (BeaconTrack b : beaconRssis.get(i)) {
					rssiSum += b.getSmoothedValue();
				}
				rssiSum /= beaconRssis.get(i).size();
				if (rssiSum > maxRssi) {
					maxRssi = rssiSum;
					floorSelection = beaconRssis.get(i).get(0).beacon.mapDatabase;
				}
			}
		}

		return floorSelection;
	}

	void inflateAccuracyLarge() {
		this.variance += boostGain;
	}

	void inflateAccuracySmall() {
		this.variance += pauseGain;
	}

	void expireSamples() {
		// With every timestamp at 0, any fix with a positive timestamp counts as newer than the
		// last step, so updateFromFix fuses it directly instead of replaying.
		for (PositionTracker.Sample s : this.history) {
			s.timestamp = 0L;
		}
	}

	void notifyLocationChange() {
		// With smoothing 0.8 each tick closes 20% of the gap; a NaN display point stays NaN until
		// a fix or setPosition sets it.
		this.prevLat = (this.smoothing * this.prevLat + (1.0D - this.smoothing) * this.lat);
		this.prevLon = (this.smoothing * this.prevLon + (1.0D - this.smoothing) * this.lon);
		if (this.locationManager.locationListener != null) {
			this.locationManager.locationListener.OnLocationChange();
		}
	}

	/**
	 * delayMs is static, so every handler instance shares one tick delay. The weak reference stops
	 * ticking once the tracker is collected.
	 */
	static class UpdateHandler extends Handler {
		static long delayMs = 0;
		WeakReference<PositionTracker> stop;
		private boolean running = false;

		UpdateHandler(PositionTracker timer) {
			this.stop = new WeakReference(timer);
		}

		public void stop() {
			this.running = false;
		}

		public void setDelay(long ms) {
			delayMs = ms;
		}

		public void start(long ms) {
			this.running = true;
			delayMs = ms;
			// The first tick runs at once, and later ticks use delayMs.
			scheduleNext(0L);
		}

		public void scheduleNext(long ms) {
			// Removing pending messages first leaves at most one tick queued.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), ms);
		}

		@Override
		public void handleMessage(Message msg) {
			PositionTracker tracker = this.stop.get();
			if ((tracker != null) && (this.running)) {
				tracker.notifyLocationChange();
				tracker.locationManager.updateHeadingCalibration();

				scheduleNext(delayMs);
			}
		}
	}

	/**
	 * Position, accuracy and timestamp can change so that replay and expireSamples can rewrite
	 * them; heading and step length stay fixed.
	 */
	class Sample {
		final double stepLength;
		final double heading;
		long timestamp;
		double lon;
		double lat;
		double accuracy;

		Sample(long timestamp, double lon, double lat, double heading, double stepLength, double accuracy) {
			this.timestamp = timestamp;
			this.heading = heading;
			this.stepLength = stepLength;
			this.lon = lon;
			this.lat = lat;
			this.accuracy = accuracy;
		}
	}

	static class DescendingComparator implements Comparator {
		@Override
		public int compare(Object d1, Object d2)
		{
			return compareDescending((Double) d1, (Double) d2);
		}

		public int compareDescending(Double d1, Double d2) {
			// Orders larger values first, which keeps the lists used with binarySearch in
			// descending order.
			return d1 > d2 ? -1 : d1 < d2 ? 1 : 0;
		}
	}

	class IntersectionResult {
		boolean hit = false;
		double posX;
		double posY;

	}
}
