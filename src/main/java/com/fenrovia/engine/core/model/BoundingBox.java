/*
 * Holds an immutable latitude/longitude rectangle and gives its midpoint.
 */
package com.fenrovia.engine.core.model;

/** A rectangle in degrees. */
public class BoundingBox {
	public final double minLatitude;
	public final double minLongitude;
	public final double maxLatitude;
	public final double maxLongitude;

	public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		this.minLatitude = minLatitude;
		this.minLongitude = minLongitude;
		this.maxLatitude = maxLatitude;
		this.maxLongitude = maxLongitude;
	}

	/**
	 * Plain average of each pair: latitudes 10 and 20 with longitudes 30 and 50 give (15, 40).
	 * Because no projection is applied, this is not the Mercator pixel centre.
	 */
	public GeoPoint getCenterPoint() {
		return new GeoPoint((this.minLatitude + this.maxLatitude) / 2, (this.minLongitude + this.maxLongitude) / 2);
	}
}
