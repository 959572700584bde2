/*
 * Wraps an immutable coordinate pair in a nested value type; the outer class holds nothing else.
 */
package com.fenrovia.engine;

// the way points of a floor
class Waypoints {
    static class Waypoint {
        final double longitude;
        final double latitude;

        /**
         * Takes longitude first, the reverse of the order GeoPoint's constructor uses.
         */
        Waypoint(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        double getLongitude() {
            return longitude;
        }

        double getLatitude() {
            return latitude;
        }
    }
}
