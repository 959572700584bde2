/*
 * Wraps one Beacon with its projected pixel position and a raw value that smooth() blends into a
 * running smoothed value. setRawValue records each new raw value with the current time. The
 * blending factor is static, so every track shares it. The nested comparators sort tracks by
 * beacon key, by address, by beacon time, or by smoothed value with the largest first.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.Comparator;

class BeaconTrack {
    public Beacon beacon;
    double pixelX;
    double pixelY;
    double distance;
    private double smoothedValue = .0;
    private double rawValue = .0;
    private long timestamp;

    /**
     * Shared by all tracks. The closer it is to 1, the more the previous smoothed value dominates
     * and the less each new raw value moves it.
     */
    private static double smoothingFactor = 0.9;

    BeaconTrack(Beacon beacon) {
        this.beacon = beacon;
        // Uses the same 22.0 scale argument that Overlay2 uses for its points, so beacons and
        // overlays share one pixel space.
        pixelX = MercatorProjection.longitudeToPixelX(beacon.longitude, 22.F);
        pixelY = MercatorProjection.latitudeToPixelY(beacon.latitude, 22.F);
    }

    /**
     * Joins the two-character groups at offsets 0, 3, 6, 9, 12 and 15, skipping one separator
     * character after each, then parses the 12 hex digits. For example, "0A-1B-2C-3D-4E-5F" gives
     * 0x0A1B2C3D4E5F. Input shorter than 17 characters throws StringIndexOutOfBoundsException, and
     * non-hex characters throw NumberFormatException.
     */
    static long parseHexId(String hexId) {
        String prefix = hexId.substring(0, 2);
        String middle = hexId.substring(3, 5);
        String suffix = hexId.substring(6, 8);
        String version = hexId.substring(9, 11);
        String number = hexId.substring(12, 14);
        String postfix = hexId.substring(15, 17);
        String reorganizedHex = prefix + middle + suffix + version + number + postfix;
        return Long.valueOf(reorganizedHex, 16);
    }

    public static void setSmoothingFactor(double factor){
        smoothingFactor = factor;
    }

    public static double getSmoothingFactor(){
        return smoothingFactor;
    }

    /**
     * Overwrites every field after construction so the copy keeps the current values rather than
     * freshly projected ones. The Beacon reference is shared, not duplicated.
     */
    public BeaconTrack copy(){
        BeaconTrack copy = new BeaconTrack(this.beacon);
        copy.pixelX = pixelX;
        copy.pixelY = pixelY;
        copy.distance = distance;
        copy.smoothedValue = smoothedValue;
        copy.rawValue = rawValue;
        copy.timestamp = timestamp;
        return copy;
    }

    public void setSmoothedValue(double value){
        smoothedValue = value;
    }

    public double getSmoothedValue() {
        return smoothedValue;
    }

    void setRawValue(double rawValue) {
        this.rawValue = rawValue;
        // resetRawValue leaves this stamp alone, so getTimestamp reports when the last raw value
        // arrived.
        this.timestamp = System.currentTimeMillis();
    }

    public void resetRawValue(){
        rawValue = .0;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Exponential moving average in which a smoothed value of exactly 0 counts as unset and is
     * seeded with the raw value. On that first call the result equals the raw value. With factor
     * 0.9, smoothed -70 and raw -80 give -70*0.9 + 0.1*-80 = -71.
     */
    public void smooth(){
        if (smoothedValue == .0){
            smoothedValue = rawValue;
        }
        smoothedValue = smoothedValue * smoothingFactor + (1 - smoothingFactor) * rawValue;
    }

    public long getTimestamp(){
        return timestamp;
    }


    /**
     * Sorts ascending by key and breaks ties with the secondary key. Because it is a raw
     * Comparator, an argument that is not a BeaconTrack throws ClassCastException.
     */
    static class BeaconKeyComparator implements Comparator {
        public int compareByKey(BeaconTrack left, BeaconTrack right){
            Beacon leftBeacon = left.beacon;
            long keyLeft = leftBeacon.key;
            Beacon rightBeacon = right.beacon;
            long keyRight = rightBeacon.key;
            if( keyLeft > keyRight)
                return 1;
            else if (keyLeft == keyRight)
                return leftBeacon.secondaryKey.compareTo(rightBeacon.secondaryKey);
            else
                return -1;
        }

        @Override
        public int compare(Object beaconTrack, Object otherTrack) {
            return compareByKey((BeaconTrack)beaconTrack,(BeaconTrack)otherTrack);
        }
    }

    static class AddressComparator implements Comparator<BeaconTrack> {
        @Override
        public int compare(BeaconTrack track, BeaconTrack otherTrack) {
            return Long.compare(track.beacon.address, otherTrack.beacon.address);
        }
    }

    static class TimeComparator implements Comparator {
        public int compareByTime(BeaconTrack track, BeaconTrack otherTrack){
            // Compares the beacon's own time field, not this track's timestamp.
            long time = track.beacon.time;
            long otherTime = otherTrack.beacon.time;
            if (time > otherTime) {
                return 1;
            } else if (time == otherTime) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object beaconTrack, Object otherTrack) {
            return compareByTime((BeaconTrack)beaconTrack, (BeaconTrack)otherTrack);
        }
    }

    static class SmoothedValueComparator implements Comparator {
        public int compareBySmoothedValue(BeaconTrack track, BeaconTrack otherTrack){
            // The signs are inverted, so sorting puts the highest smoothed value first.
            if (track.getSmoothedValue() > otherTrack.getSmoothedValue()) {
                return -1;
            }else if (track.getSmoothedValue() == otherTrack.getSmoothedValue()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(Object beaconTrack, Object otherTrack) {
            return compareBySmoothedValue((BeaconTrack)beaconTrack, (BeaconTrack)otherTrack);
        }
    }
}
