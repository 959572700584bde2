/*
 * One timestamped sensor reading. Each builder method sets type to its constant, fills only its
 * own fields, stamps the current wall-clock time and returns this for chaining. Fields belonging
 * to other types are not cleared, so a reused instance keeps earlier values.
 */
package com.fenrovia.engine;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class SensorElement {

	public static final int TYPE_STEP = 1;
	public static final int TYPE_HEADING = 2;
	public static final int TYPE_BEACON = 3;
	public static final int TYPE_GPS = 4;
	public int step;
	public double heading;
	public double longitude;
	public double latitude;
	public double accuracy;
	public double speed;
	public static class Beacon {
		public long id_btle;
		public double rssi;
	}
	public List<Beacon> scanResult;
	public int type;
	public long timestamp;

	public int getType() {
		return type;
	}
	public SensorElement step (int step) {
		type = TYPE_STEP;
		this.step = step;
		this.timestamp = System.currentTimeMillis();
		return this;
	}
	public SensorElement heading (double heading) {
		type = TYPE_HEADING;
		this.heading = heading;
		this.timestamp = System.currentTimeMillis();
		return this;
	}
	/**
	 * Copies each track's BTLE id and its smoothed RSSI as of this call into a new list.
	 */
	public SensorElement beacon (List<BeaconTrack> scanResult) {
		type = TYPE_BEACON;
		List<Beacon> list = new ArrayList<>();
		for (BeaconTrack it : scanResult) {
			Beacon b = new Beacon();
			b.id_btle = it.beacon.btleId;
			b.rssi = it.getSmoothedValue();
			list.add(b);
		}
		this.scanResult = list;
		this.timestamp = System.currentTimeMillis();
		return this;
	}
	public SensorElement gps(Location location) {
		type = TYPE_GPS;
		// Accuracy and speed are Location floats widened to double.
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		accuracy = location.getAccuracy();
		speed = location.getSpeed();
		this.timestamp = System.currentTimeMillis();
		return this;
	}
}
