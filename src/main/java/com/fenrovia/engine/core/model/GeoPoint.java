/*
 * Immutable coordinate in degrees with value equality. Ordering is by longitude, then latitude,
 * and equals delegates to that ordering, so the two agree.
 */
package com.fenrovia.engine.core.model;

/** A point on the earth, latitude and longitude in degrees. */
public class GeoPoint implements Comparable<GeoPoint> {
	public final double latitude;
	public final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Sorts west to east first. For example, (lat 10, lon 5) comes before (lat 0, lon 6) because 5
	 * < 6, whatever the latitudes.
	 */
	@Override
	public int compareTo(GeoPoint other) {
		if (this.longitude != other.longitude) {
			return this.longitude > other.longitude ? 1 : -1;
		}
		if (this.latitude != other.latitude) {
			return this.latitude > other.latitude ? 1 : -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GeoPoint && compareTo((GeoPoint) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Mixes both coordinates' Double hashes with the multiplier 31.
		return Double.valueOf(this.latitude).hashCode() * 31 + Double.valueOf(this.longitude).hashCode();
	}

	@Override
	public String toString() {
		return "latitude=" + this.latitude + ", longitude=" + this.longitude;
	}
}
