/*
 * Converts between degrees and pixels on a square world map whose side is 256 times 2^zoom pixels.
 * Longitude maps linearly to x. Latitude uses the Mercator formula for y, clamped to the map. The
 * pixel-to-degree methods invert these formulas.
 */
package com.fenrovia.engine.core.util;

/** The spherical Mercator projection between degrees and pixels at a (fractional) zoom level. */
public final class MercatorProjection {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private static final int TILE_SIZE = 256;

	private MercatorProjection() {
	}

	/**
	 * Fractional levels work: zoom 1.5 gives 256 * 2.828 = 724.08, truncated to 724.
	 */
	public static long getMapSize(float zoomLevel) {
		return (long) (TILE_SIZE * Math.pow(2, zoomLevel));
	}

	/**
	 * Metres per pixel at a latitude; for example, the equator at zoom 0 gives 40075016.686 / 256
	 * ≈ 156543 m.
	 */
	public static double calculateGroundResolution(double latitude, float zoomLevel) {
		return Math.cos(latitude * (Math.PI / 180)) * EARTH_CIRCUMFERENCE / getMapSize(zoomLevel);
	}

	public static double longitudeToPixelX(double longitude, float zoomLevel) {
		return (longitude + 180) / 360 * getMapSize(zoomLevel);
	}

	/**
	 * At latitude 90 the log term is infinite, giving y = -infinity; the clamp keeps the result
	 * within 0..mapSize.
	 */
	public static double latitudeToPixelY(double latitude, float zoomLevel) {
		double sinLatitude = Math.sin(latitude * (Math.PI / 180));
		double pixelY = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * getMapSize(zoomLevel);
		return Math.min(Math.max(0, pixelY), getMapSize(zoomLevel));
	}

	public static double pixelXToLongitude(double pixelX, float zoomLevel) {
		return 360 * (pixelX / getMapSize(zoomLevel) - 0.5);
	}

	public static double pixelYToLatitude(double pixelY, float zoomLevel) {
		double y = 0.5 - pixelY / getMapSize(zoomLevel);
		return 90 - 360 * Math.atan(Math.exp(-y * (2 * Math.PI))) / Math.PI;
	}
}
