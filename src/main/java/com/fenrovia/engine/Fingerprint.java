/*
 * Holds one reference location, its coordinates plus parallel lists of MAC-keyed access points and
 * of beacons with signal strengths, and scores how closely a live scan matches them. set averages
 * a group of fingerprints into another one, sorted strongest first, and on this one builds virtual
 * bucket keys and an output key set; loadScan fills the beacon lists from smoothed tracks. Each
 * prediction method anchors on one key present on both sides, compares every other shared key's
 * offset from that anchor, and returns an Estimate whose accuracy is the root-mean-square
 * mismatch, lower meaning closer. set, addVirtualKeys and Candidate need the static
 * locationManager assigned first.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every key list below is paired with an rssi list by index: entry i of one belongs with entry i
 * of the other, and every scoring method reads them that way, so code that adds to or removes from
 * one list must do the same to its partner at the same position. Instances are mutable and none of
 * the methods here clears a list, so repeated calls to set, loadScan or addVirtualKeys append to
 * whatever is already stored.
 */
class Fingerprint {
    static final int MODE_NONE = 0;
	static final int MODE_ACTIVE = 1;

    /**
     * Anchor window for prediction and weightedPrediction: while no anchor has been found, the
     * scan of stored access points stops after checking index searchLimit. The check runs after
     * the comparison, so with 5 the anchor must sit among the first six stored entries, indices 0
     * to 5.
     */
    static private int searchLimit = 5;
    /**
     * Beacon counterpart used twice by findNeighbors: the stored first beacon must appear among
     * the first 12 observed beacons, and the anchor must sit at stored index 0 to 12, thirteen
     * entries, because the window check runs after each comparison.
     */
    static private int beaconSearchLimit = 12;
    /**
     * Shared by every instance and by Candidate; set and addVirtualKeys read its macNodeList and
     * Candidate calls its distanceMeters, so it must be assigned before any of those run, or they
     * fail with a NullPointerException.
     */
    static SAILSLocationManager locationManager;


    int pendingCount, pendingIndex;
    boolean removed;
    /**
     * Copied unchanged into every Estimate a scoring method builds after its early checks; the
     * Estimates returned by those early checks carry 0, 0 instead, so callers should look at
     * accuracy or pointCount before trusting the coordinates.
     */
    double latitude, longitude;
    /**
     * Stored access-point keys; when filled by set they are ordered by descending averaged rssi,
     * so index 0 is the strongest key, which prediction and weightedPrediction look for in the
     * live scan before doing any scoring.
     */
    List<MacKey> accessPoints = new ArrayList<MacKey>();
    /**
     * Strength for each stored key, aligned by index with accessPoints; the scoring methods
     * compare these against thresholds of -100 or -90 to decide which pairs count toward
     * matchedCount.
     */
    List<Double> accessPointRssi = new ArrayList<Double>();

    /**
     * Stored beacons, with their smoothed strengths in beaconRssi at the same indices; loadScan
     * appends them strongest first, so beacons.get(0) is the strongest one and findNeighbors
     * requires it near the front of the live scan.
     */
    List<Beacon> beacons = new ArrayList<Beacon>();
    List<Double> beaconRssi = new ArrayList<Double>();


    /**
     * Both set and loadScan assign remainder as scale_constant minus image_scale and baseValue as
     * image_scale; with scale_constant 10 and image_scale 2.5f, remainder is 7.5 and baseValue
     * 2.5.
     */
    double remainder, baseValue;
    double angle;	// heading of the way at this point
    /**
     * Copied from the invert argument of set or loadScan.
     */
    boolean isReliable;
    /**
     * Bucket keys built by addVirtualKeys, with their readings in virtualRssi at the same index;
     * virtualPrediction scores against them, and set copies them onto the end of outputKeys when
     * any were made.
     */
    List<MacKey> virtualKeys = new ArrayList<MacKey>();
    List<Double> virtualRssi = new ArrayList<Double>();
    /**
     * Keys set keeps for outputPrediction: this fingerprint's access points whose MAC matches no
     * line of locationManager.macNodeList, followed by the virtual keys when addVirtualKeys made
     * any; outputRssi holds the matching strengths at the same indices.
     */
    List<MacKey> outputKeys = new ArrayList<MacKey>();
    List<Double> outputRssi = new ArrayList<Double>();
    // epoch milliseconds
	long createdTime;
	/**
	 * Set to the same instant as createdTime by loadScan, from System.currentTimeMillis; no method
	 * in this class changes either timestamp afterwards.
	 */
	long updatedTime;


    /**
     * Only the coordinates are set; every list starts empty and both timestamps stay 0 until
     * loadScan, so scoring a fresh instance with any of the prediction methods yields accuracy
     * Double.MAX_VALUE.
     */
    Fingerprint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Maps a signal strength onto a weight that grows by 1.25 for each 0.625-wide band, every band
     * open at the bottom and closed at the top: [-110, -109.375] gives 10, (-109.375, -108.75]
     * gives 11.25, and so on up to (-10.625, -10] at 208.75, with anything above -10 giving 210.
     * For example -80 falls in (-80.625, -80] and yields 68.75, while -79.9 moves up to 70.
     * Anything below -110, and NaN, fails every test and yields Double.MAX_VALUE.
     */
    double rssiToWeight(double value) {
        // The chain is tested top to bottom and the first true condition wins; the 160 bands
        // between -110 and -10 touch without gaps or overlaps, so above -109.375 the result equals
        // 10 + 1.25 * (ceil((value + 110) / 0.625) - 1). Editing one band means keeping both
        // neighbours' bounds in step, or values would fall through to a later band or to
        // Double.MAX_VALUE.
        return value >= -110 && value <= -109.375 ? 10 :
                value > -109.375 && value <= -108.75 ? 11.25 :
                        value > -108.75 && value <= -108.125 ? 12.5 :
                                value > -108.125 && value <= -107.5 ? 13.75 :
                                        value > -107.5 && value <= -106.875 ? 15 :
                                                value > -106.875 && value <= -106.25 ? 16.25 :
                                                        value > -106.25 && value <= -105.625 ? 17.5 :
                                                                value > -105.625 && value <= -105 ? 18.75 :
                                                                        value > -105 && value <= -104.375 ? 20 :
                                                                                value > -104.375 && value <= -103.75 ? 21.25 :
                                                                                        value > -103.75 && value <= -103.125 ? 22.5 :
                                                                                                value > -103.125 && value <= -102.5 ? 23.75 :
                                                                                                        value > -102.5 && value <= -101.875 ? 25 :
                                                                                                                value > -101.875 && value <= -101.25 ? 26.25 :
                                                                                                                        value > -101.25 && value <= -100.625 ? 27.5 :
                                                                                                                                value > -100.625 && value <= -100 ? 28.75 :
                                                                                                                                        value > -100 && value <= -99.375 ? 30 :
                                                                                                                                                value > -99.375 && value <= -98.75 ? 31.25 :
                                                                                                                                                        value > -98.75 && value <= -98.125 ? 32.5 :
                                                                                                                                                                value > -98.125 && value <= -97.5 ? 33.75 :
                                                                                                                                                                        value > -97.5 && value <= -96.875 ? 35 :
                                                                                                                                                                                value > -96.875 && value <= -96.25 ? 36.25 :
                                                                                                                                                                                        value > -96.25 && value <= -95.625 ? 37.5 :
                                                                                                                                                                                                value > -95.625 && value <= -95 ? 38.75 :
                                                                                                                                                                                                        value > -95 && value <= -94.375 ? 40 :
                                                                                                                                                                                                                value > -94.375 && value <= -93.75 ? 41.25 :
                                                                                                                                                                                                                        value > -93.75 && value <= -93.125 ? 42.5 :
                                                                                                                                                                                                                                value > -93.125 && value <= -92.5 ? 43.75 :
                                                                                                                                                                                                                                        value > -92.5 && value <= -91.875 ? 45 :
                                                                                                                                                                                                                                                value > -91.875 && value <= -91.25 ? 46.25 :
                                                                                                                                                                                                                                                        value > -91.25 && value <= -90.625 ? 47.5 :
                                                                                                                                                                                                                                                                value > -90.625 && value <= -90 ? 48.75 :
                                                                                                                                                                                                                                                                        value > -90 && value <= -89.375 ? 50 :
                                                                                                                                                                                                                                                                                value > -89.375 && value <= -88.75 ? 51.25 :
                                                                                                                                                                                                                                                                                        value > -88.75 && value <= -88.125 ? 52.5 :
                                                                                                                                                                                                                                                                                                value > -88.125 && value <= -87.5 ? 53.75 :
                                                                                                                                                                                                                                                                                                        value > -87.5 && value <= -86.875 ? 55 :
                                                                                                                                                                                                                                                                                                                value > -86.875 && value <= -86.25 ? 56.25 :
                                                                                                                                                                                                                                                                                                                        value > -86.25 && value <= -85.625 ? 57.5 :
                                                                                                                                                                                                                                                                                                                                value > -85.625 && value <= -85 ? 58.75 :
                                                                                                                                                                                                                                                                                                                                        value > -85 && value <= -84.375 ? 60 :
                                                                                                                                                                                                                                                                                                                                                value > -84.375 && value <= -83.75 ? 61.25 :
                                                                                                                                                                                                                                                                                                                                                        value > -83.75 && value <= -83.125 ? 62.5 :
                                                                                                                                                                                                                                                                                                                                                                value > -83.125 && value <= -82.5 ? 63.75 :
                                                                                                                                                                                                                                                                                                                                                                        value > -82.5 && value <= -81.875 ? 65 :
                                                                                                                                                                                                                                                                                                                                                                                value > -81.875 && value <= -81.25 ? 66.25 :
                                                                                                                                                                                                                                                                                                                                                                                        value > -81.25 && value <= -80.625 ? 67.5 :
                                                                                                                                                                                                                                                                                                                                                                                                value > -80.625 && value <= -80 ? 68.75 :
                                                                                                                                                                                                                                                                                                                                                                                                        value > -80 && value <= -79.375 ? 70 :
                                                                                                                                                                                                                                                                                                                                                                                                                value > -79.375 && value <= -78.75 ? 71.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                        value > -78.75 && value <= -78.125 ? 72.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                value > -78.125 && value <= -77.5 ? 73.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -77.5 && value <= -76.875 ? 75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -76.875 && value <= -76.25 ? 76.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -76.25 && value <= -75.625 ? 77.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -75.625 && value <= -75 ? 78.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -75 && value <= -74.375 ? 80 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -74.375 && value <= -73.75 ? 81.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -73.75 && value <= -73.125 ? 82.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -73.125 && value <= -72.5 ? 83.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -72.5 && value <= -71.875 ? 85 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -71.875 && value <= -71.25 ? 86.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -71.25 && value <= -70.625 ? 87.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -70.625 && value <= -70 ? 88.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -70 && value <= -69.375 ? 90 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -69.375 && value <= -68.75 ? 91.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -68.75 && value <= -68.125 ? 92.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -68.125 && value <= -67.5 ? 93.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -67.5 && value <= -66.875 ? 95 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -66.875 && value <= -66.25 ? 96.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -66.25 && value <= -65.625 ? 97.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -65.625 && value <= -65 ? 98.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -65 && value <= -64.375 ? 100 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -64.375 && value <= -63.75 ? 101.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -63.75 && value <= -63.125 ? 102.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -63.125 && value <= -62.5 ? 103.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -62.5 && value <= -61.875 ? 105 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -61.875 && value <= -61.25 ? 106.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -61.25 && value <= -60.625 ? 107.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -60.625 && value <= -60 ? 108.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -60 && value <= -59.375 ? 110 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -59.375 && value <= -58.75 ? 111.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -58.75 && value <= -58.125 ? 112.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -58.125 && value <= -57.5 ? 113.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -57.5 && value <= -56.875 ? 115 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -56.875 && value <= -56.25 ? 116.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -56.25 && value <= -55.625 ? 117.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -55.625 && value <= -55 ? 118.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -55 && value <= -54.375 ? 120 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -54.375 && value <= -53.75 ? 121.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -53.75 && value <= -53.125 ? 122.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -53.125 && value <= -52.5 ? 123.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -52.5 && value <= -51.875 ? 125 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -51.875 && value <= -51.25 ? 126.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -51.25 && value <= -50.625 ? 127.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -50.625 && value <= -50 ? 128.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -50 && value <= -49.375 ? 130 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -49.375 && value <= -48.75 ? 131.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -48.75 && value <= -48.125 ? 132.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -48.125 && value <= -47.5 ? 133.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -47.5 && value <= -46.875 ? 135 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -46.875 && value <= -46.25 ? 136.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -46.25 && value <= -45.625 ? 137.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -45.625 && value <= -45 ? 138.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -45 && value <= -44.375 ? 140 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -44.375 && value <= -43.75 ? 141.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -43.75 && value <= -43.125 ? 142.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -43.125 && value <= -42.5 ? 143.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -42.5 && value <= -41.875 ? 145 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -41.875 && value <= -41.25 ? 146.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -41.25 && value <= -40.625 ? 147.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -40.625 && value <= -40 ? 148.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -40 && value <= -39.375 ? 150 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -39.375 && value <= -38.75 ? 151.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -38.75 && value <= -38.125 ? 152.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -38.125 && value <= -37.5 ? 153.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -37.5 && value <= -36.875 ? 155 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -36.875 && value <= -36.25 ? 156.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -36.25 && value <= -35.625 ? 157.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -35.625 && value <= -35 ? 158.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -35 && value <= -34.375 ? 160 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -34.375 && value <= -33.75 ? 161.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -33.75 && value <= -33.125 ? 162.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -33.125 && value <= -32.5 ? 163.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -32.5 && value <= -31.875 ? 165 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -31.875 && value <= -31.25 ? 166.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -31.25 && value <= -30.625 ? 167.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -30.625 && value <= -30 ? 168.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -30 && value <= -29.375 ? 170 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -29.375 && value <= -28.75 ? 171.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -28.75 && value <= -28.125 ? 172.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -28.125 && value <= -27.5 ? 173.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -27.5 && value <= -26.875 ? 175 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -26.875 && value <= -26.25 ? 176.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -26.25 && value <= -25.625 ? 177.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -25.625 && value <= -25 ? 178.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -25 && value <= -24.375 ? 180 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -24.375 && value <= -23.75 ? 181.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -23.75 && value <= -23.125 ? 182.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -23.125 && value <= -22.5 ? 183.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -22.5 && value <= -21.875 ? 185 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -21.875 && value <= -21.25 ? 186.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -21.25 && value <= -20.625 ? 187.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -20.625 && value <= -20 ? 188.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -20 && value <= -19.375 ? 190 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -19.375 && value <= -18.75 ? 191.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -18.75 && value <= -18.125 ? 192.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -18.125 && value <= -17.5 ? 193.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -17.5 && value <= -16.875 ? 195 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -16.875 && value <= -16.25 ? 196.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -16.25 && value <= -15.625 ? 197.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -15.625 && value <= -15 ? 198.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -15 && value <= -14.375 ? 200 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -14.375 && value <= -13.75 ? 201.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -13.75 && value <= -13.125 ? 202.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -13.125 && value <= -12.5 ? 203.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -12.5 && value <= -11.875 ? 205 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -11.875 && value <= -11.25 ? 206.25 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -11.25 && value <= -10.625 ? 207.5 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                value > -10.625 && value <= -10 ? 208.75 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        value > -10 ? 210 : Double.MAX_VALUE;
    }

    /**
     * Scores a live scan of access-point keys, with rssi aligned by index, against this
     * fingerprint's stored keys without weights. It returns early unless the stored first key
     * shows up among the first three observed keys, then anchors on the first observed key, which
     * must match a stored key inside the searchLimit window, and averages the squared differences
     * of each later shared key's offset from that anchor. The result carries this location, the
     * count of strong pairs, the root-mean-square mismatch and, in pointCount, the number of
     * compared pairs.
     */
    Estimate prediction(List<MacKey> accessPoints, List<Double> rssi) {
        Estimate quality;
    	// With no stored keys there is nothing to anchor on, so the result is the sentinel
    	// Estimate at 0, 0 with accuracy Double.MAX_VALUE, which compareByScore places behind any
    	// real match.
    	if (this.accessPoints.size() == 0) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
			quality.pointCount = 0;
			return quality;
		}
		// counter ends as the index of the first observed key equal to the stored first key,
		// compared by macValue and ssid, or as 3 when none of the first three observed keys match.
		// An observed list shorter than three with no match leaves counter at its size, which
		// still passes. Example: observed [B, A, C] with stored first key A gives counter 1.
		int counter = 0;
		for (MacKey accesspoint : accessPoints) {
			if (accesspoint.macValue == this.accessPoints.get(0).macValue && accesspoint.ssid.equals(this.accessPoints.get(0).ssid)) {
                break;
			}
			if (++counter == 3) {
                break;
			}
		}
        // Only a miss across three observed keys returns here; this costs at most three
        // comparisons and skips the nested scan for a location whose first stored key the live
        // scan does not show near its front.
        if (counter == 3) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
			quality.pointCount = 0;
			return quality;
		}
        // snap stays true until the anchor is found and, while true, lets the inner loop stop at
        // the searchLimit window; once false, every later observed key is searched across the
        // whole stored list.
        boolean snap = true;
		double theSum = 0;
        // -Double.MAX_VALUE serves as the no-anchor-yet marker; it is tested at each match to tell
        // the first shared key apart from all later ones.
        double firstR = -Double.MAX_VALUE;
        double mappedFirstR = -Double.MAX_VALUE;
		// thePoints counts compared pairs, not including the anchor itself; theStrength counts
		// those pairs whose observed and stored strengths are both above -100 and becomes the
		// Estimate's matchedCount.
		int thePoints = 0, theStrength = 0;
		int anIndex = -1;
		// anIndex tracks the position in the observed list so rssi.get(anIndex) reads the strength
		// belonging to current; it is bumped first thing in every pass to stay in step with the
		// for-each loop.
		for (MacKey current : accessPoints) {
			anIndex++;
			int counter1 = -1;
			for (MacKey ap : this.accessPoints) {
				counter1++;
				if (current.macValue == ap.macValue && current.ssid.equals(ap.ssid)) {
					// The first shared key becomes the anchor: its observed and stored strengths
					// are remembered and it adds no pair, since its offset from itself is 0 on
					// both sides.
					if (firstR == -Double.MAX_VALUE) {
						// firstR is the observed anchor strength and mappedFirstR the stored one;
						// every later pair is measured relative to these two numbers, so the
						// anchor choice shapes the whole score.
						firstR = rssi.get(anIndex);
						mappedFirstR = this.accessPointRssi.get(counter1);
						snap = false;
					} else {
						// Comparing offsets from the anchor instead of raw strengths cancels any
						// constant gap between the live readings and the stored ones. Example:
						// observed anchor -50 and key -60 give expect 10; stored -55 and -62 give
						// here 7; the squared difference adds 9, so with this single pair e
						// becomes 3.
						double expect = firstR - rssi.get(anIndex);
						double here = mappedFirstR - this.accessPointRssi.get(counter1);
						thePoints++;
						theSum += Math.pow(expect - here, 2);
						// Both readings must exceed -100 for the pair to count as strong; a pair
						// with either side at exactly -100 still adds to theSum and thePoints but
						// not to theStrength.
						if (rssi.get(anIndex) > -100 && this.accessPointRssi.get(counter1) > -100) {
                            theStrength++;
						}
					}
					// Only the first stored entry with this key is used; a duplicate later in the
					// stored list is never reached, and the next observed key starts a fresh scan.
					break;
				}
                // Checked after the comparison, so stored index searchLimit itself is still
                // examined; with searchLimit 5 an anchor at stored index 6 or later is never
                // found.
                if (counter1 >= searchLimit && snap)
                    break;
            }
            // When the first observed key matched nothing in the window, no anchor exists and the
            // outer loop stops at once, leaving thePoints 0 and accuracy Double.MAX_VALUE; later
            // observed keys are never tried as an anchor.
            if (firstR == -Double.MAX_VALUE) {
                break;
            }
        }
        // Root-mean-square of the offset mismatches: squared mismatches 9 and 16 over two pairs
        // give sqrt(12.5), about 3.54. A lone anchor with no further shared key leaves thePoints 0
        // and gives Double.MAX_VALUE; unlike the weighted variants, a perfect match here keeps
        // accuracy 0 rather than being raised to 0.0001.
        double e = thePoints == 0 ? Double.MAX_VALUE : Math.pow(theSum / thePoints, 1.0 / 2);
        // latitude and longitude are this fingerprint's own, so a sorted list of Estimates maps
        // straight back to stored locations; theStrength goes in as matchedCount.
        quality = new Estimate(latitude, longitude, theStrength, e);
        quality.pointCount = thePoints;
        return quality;
    }

	/**
	 * Fills other with the average of fingerprints and derives this fingerprint's virtual and
	 * output keys. Each distinct key across the group gets the mean of its strengths over the
	 * fingerprints that contain it, and the results are appended to other strongest first. Those
	 * averaged lists feed addVirtualKeys, whose bucket keys land on this fingerprint, and this
	 * fingerprint's own unlisted keys plus those bucket keys become outputKeys. The returned value
	 * is other itself.
	 */
	Fingerprint set(Fingerprint other, List<Fingerprint> fingerprints, double scale_constant, float image_scale, boolean invert) {
		List<KeyRssi> values = new ArrayList<KeyRssi>();
        // The union uses a HashSet, so duplicates are merged by MacKey's equals and hashCode, and
        // its iteration order, which allLabels copies, is arbitrary; the later sort orders by
        // strength only, and equal averages keep that arbitrary order because Collections.sort is
        // stable.
        Set<MacKey> theseLabels = new HashSet<MacKey>();
        for (Fingerprint fingerprint : fingerprints) {
			// Adds every stored key of every fingerprint in the group; an empty group leaves the
			// union empty, so nothing is appended to other.
			theseLabels.addAll(fingerprint.accessPoints);
		}
		List<MacKey> allLabels = new ArrayList<MacKey>(theseLabels);
		// For each distinct key, sums the first matching strength from every fingerprint that has
		// it and divides by how many did. Example: F1 holds A at -60, F2 holds A at -70 and B at
		// -80; A averages -65 over two, B stays -80 over one.
		for (int i = 0, s = allLabels.size(); i < s; i++) {
			double theSum = 0;
			int thePoints = 0;
			for (Fingerprint fingerprint : fingerprints) {
				int j = 0;
				for (MacKey mack : fingerprint.accessPoints) {
					// A match needs equal ssid and macValue; the break takes only the first
					// occurrence of a key inside one fingerprint, and j tracks that occurrence's
					// index into the same fingerprint's accessPointRssi.
					if (allLabels.get(i).ssid.equals(mack.ssid) && allLabels.get(i).macValue == mack.macValue) {
						theSum += fingerprint.accessPointRssi.get(j);
						thePoints++;
						break;
					}
					j++;
				}
			}
			// Guards the division so a key with no matching entry is skipped instead of producing
			// NaN from 0.0 / 0.
			if (thePoints != 0) {
				values.add(new KeyRssi(allLabels.get(i), theSum / thePoints));
			}
		}
		// KeyRssi sorts by descending rssi, so after this A at -65 comes before B at -80, which
		// makes index 0 of other's keys, the one prediction's early test looks for, the strongest.
		Collections.sort(values);
        // Appends without clearing, so any entries already in other stay ahead of these; key and
        // strength are added in the same pass to keep the two lists aligned.
        for (KeyRssi value : values) {
            other.accessPoints.add(value.key);
            other.accessPointRssi.add(value.rssi);
        }
        // Same derivation as in loadScan: remainder is the gap between scale_constant and
        // image_scale, the float widened to double before the subtraction.
        other.remainder = scale_constant - image_scale;
        other.baseValue = image_scale;
        other.isReliable = invert;
        // the virtual keys are collected into this fingerprint
        boolean anyVirtual = addVirtualKeys(other.accessPoints, other.accessPointRssi);
        // k walks this fingerprint's accessPointRssi in step with its accessPoints, so every kept
        // key carries its own strength into outputRssi.
        int k = 0;
        for (MacKey thisMack : accessPoints) {
			boolean contained = false;
			// A key is excluded from outputKeys when its MAC matches any line of macNodeList,
			// compared by parsed MAC value only with ssid ignored; the loop has no break, so it
			// scans the whole list even after a hit.
			for (Line line : locationManager.macNodeList) {
				if (thisMack.macValue == MacKey.parseMac(line.mac)) {
					contained = true;
				}
			}
			// These are this fingerprint's own keys and strengths, not the averaged ones just
			// written into other.
			if (!contained) {
				outputKeys.add(thisMack);
				outputRssi.add(accessPointRssi.get(k));
			}
			k++;
		}
		// The bucket keys go after the ordinary keys. virtualKeys is never cleared in this class,
		// so a repeated call appends this fingerprint's unlisted keys again together with every
		// virtual key accumulated so far.
		if (anyVirtual) {
			for (int i = 0; i < virtualKeys.size(); i++) {
				outputKeys.add(virtualKeys.get(i));
				outputRssi.add(virtualRssi.get(i));
			}
		}
		return other;
	}

    /**
     * Fills this fingerprint's beacon lists from live tracks: each track's smoothed value is read
     * once, the pairs are sorted strongest first, and the filter keeps the strongest plus a tail
     * of close or early entries. It then records the same scale fields as set, stamps both
     * timestamps with the current time and returns this instance.
     */
    Fingerprint loadScan(List<BeaconTrack> beaconTracks, double scale_constant, float image_scale, boolean invert) {
        List<BeaconRssi> smallBeaconList = new ArrayList<BeaconRssi>();
        for (BeaconTrack beaconTrack: beaconTracks) {
            // getSmoothedValue is read once per track and stored as a double, so later changes
            // inside a track do not alter the strengths kept here.
            smallBeaconList.add(new BeaconRssi(beaconTrack.beacon, beaconTrack.getSmoothedValue()));
        }
        // BeaconRssi orders by descending rssi, so the first entry is the strongest and
        // highestRssi taken from it is the maximum; because the list only gets weaker from there,
        // the gap to highestRssi never shrinks as the loop goes on.
        Collections.sort(smallBeaconList);
        int i = 0;
        // -1023.0 is only a placeholder; the i == 0 branch replaces it with the first, strongest
        // value before any comparison reads it.
        double highestRssi = -1023.0;
        // keep the strongest beacon, then those within 20 of it or while fewer than 50 are kept
        for (BeaconRssi beaconRssi : smallBeaconList) {
            if (i == 0) {
                beacons.add(beaconRssi.beacon);
                // The first, strongest beacon is always kept, whatever its strength.
                this.beaconRssi.add(beaconRssi.rssi);
                highestRssi = beaconRssi.rssi;
            } else {
                // With the strongest at -60 and 50 already stored, a beacon at -75, gap 15, is
                // kept and one at -85, gap 25, is dropped; as gaps only grow and the size only
                // rises, every later one is dropped too. The size test also counts entries left in
                // beaconRssi from earlier calls, since the lists are appended to.
                if (highestRssi - beaconRssi.rssi < 20 || this.beaconRssi.size() < 50) {
                    beacons.add(beaconRssi.beacon);
                    this.beaconRssi.add(beaconRssi.rssi);
                }
            }
            i++;
        }
        // Same field values as set gives other: remainder is scale_constant minus image_scale,
        // baseValue is image_scale, isReliable is invert.
        remainder = scale_constant - image_scale;
        this.baseValue = image_scale;
        this.isReliable = invert;
        // Both timestamps come from one reading of the clock, so a fresh scan has updatedTime
        // equal to createdTime; an empty track list adds no beacons but still sets them.
        updatedTime = createdTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Beacon counterpart of weightedPrediction: matches by beacon id, uses beaconSearchLimit for
     * both the early return and the anchor window, and weights each pair by rssiToWeight of its
     * stored strength plus 15. accuracy is the weighted root-mean-square of the offset mismatches,
     * raised to 0.0001 when exactly 0, and pointCount holds the summed weights rather than a pair
     * count.
     */
    public Estimate findNeighbors(List<Beacon> allBeacons, List<Double> allRssi) {

        Estimate quality;
        // No stored beacons means no anchor; the sentinel Estimate at 0, 0 with accuracy
        // Double.MAX_VALUE is returned.
        if (this.beacons.size() == 0) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
            quality.pointCount = 0;
            return quality;
        }
        // counter becomes the position of the stored first beacon, the strongest when loadScan
        // filled the list, in the observed list, or beaconSearchLimit when it is missing from the
        // first 12 observed beacons; a shorter observed list without it passes with counter equal
        // to its size.
        int counter = 0;
        for (Beacon beacon : allBeacons) {
            // Only the id is compared for beacons, unlike access points, where the ssid must match
            // as well.
            if (beacon.id == this.beacons.get(0).id) {
                break;
            }
            if (++counter == beaconSearchLimit) {
                break;
            }
        }
        // A miss across the first 12 observed beacons returns the sentinel before the nested scan
        // runs.
        if (counter == beaconSearchLimit) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
            quality.pointCount = 0;
            return quality;
        }
        // Same anchor bookkeeping as prediction: snap limits the window until the anchor is found,
        // and -Double.MAX_VALUE in firstR means no anchor yet.
        boolean snap = true;
        double theSum = 0;
        double firstR = -Double.MAX_VALUE;
        double mappedFirstR = -Double.MAX_VALUE;
        int thePoints = 0, theStrength = 0;
        int anIndex = -1;
        for (Beacon current : allBeacons) {
            anIndex++;
            int counter1 = -1;
            for (Beacon ap : this.beacons) {
                counter1++;
                if (current.id == ap.id) {
                    if (firstR == -Double.MAX_VALUE) {
                        firstR = allRssi.get(anIndex);
                        mappedFirstR = this.beaconRssi.get(counter1);
                        snap = false;
                    } else {
                        // Offsets are taken from the anchor on both sides, as in prediction,
                        // cancelling any constant gap between live and stored readings.
                        double expect = firstR - allRssi.get(anIndex);
                        double here = mappedFirstR - this.beaconRssi.get(counter1);

                        // The stored strength is shifted up by 15 before lookup, so a stored -80
                        // is weighed as -65, which falls in (-65.625, -65] and gives 98.75; a
                        // stored value below -125 shifts below -110, where rssiToWeight returns
                        // Double.MAX_VALUE.
                        double logOffset = 15.0;
                        double weight = rssiToWeight(this.beaconRssi.get(counter1) + logOffset);
                        // Stronger stored beacons weigh more, so their mismatches dominate: a
                        // squared mismatch of 4 at weight 98.75 adds 395 to theSum.
                        theSum += Math.pow(expect - here, 2) * weight;
                        // thePoints is an int, and compound assignment casts the sum back to int
                        // each time, so 98.75 adds 98 and a following 11.25 takes 98 to 109, while
                        // theSum keeps the full weights.
                        thePoints += weight;
                        // The strength threshold for beacons is -110, not the -100 used for access
                        // points; both readings must exceed it.
                        if (allRssi.get(anIndex) > -110 && this.beaconRssi.get(counter1) > -110) {
                            theStrength++;
                        }
                    }
                    break;
                }
                // With beaconSearchLimit 12 the check follows the comparison, so stored indices 0
                // to 12 are tried for the anchor and index 13 onward is not.
                if (counter1 >= beaconSearchLimit && snap)
                    break;
            }
            // If the first observed beacon matched nothing in that window, scoring stops with no
            // pairs and accuracy Double.MAX_VALUE.
            if (firstR == -Double.MAX_VALUE) {
                break;
            }
        }
        // Weighted root-mean-square: a squared mismatch of 4 at weight 98.75 and one of 1 at
        // weight 11.25 give theSum 406.25; after the int casts thePoints is 109, so e is
        // sqrt(3.727), about 1.93.
        double e = thePoints == 0 ? Double.MAX_VALUE : Math.pow(theSum / thePoints, 1.0 / 2);
        // A perfect match is raised to 0.0001 so that compareByScore, which divides by accuracy,
        // gets a score of 10000 instead of an infinite one.
        if (e == 0) {
            e = 0.0001;
        }
        // theStrength becomes matchedCount; pointCount is set afterwards because the constructor
        // does not take it.
        quality = new Estimate(latitude, longitude, theStrength, e);
        quality.pointCount = thePoints;

        return quality;

    }

    /**
     * Access-point scoring like prediction, with the same early return and anchor window, but each
     * pair's squared mismatch is weighted by a band of the stored strength, from 10 for -90 to -80
     * up to 90 for -10 to 0. accuracy is the weighted root-mean-square, raised to 0.0001 when
     * exactly 0, and pointCount is the total weight.
     */
    public Estimate weightedPrediction(List<MacKey> accessPoints, List<Double> rssi) {
        Estimate quality;
        if (this.accessPoints.size() == 0) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
            quality.pointCount = 0;
            return quality;
        }
        // Same test as in prediction: the stored first key, matched by macValue and ssid, must
        // appear among the first three observed keys, or the sentinel Estimate is returned.
        int counter = 0;
        for (MacKey accesspoint : accessPoints) {
            if (accesspoint.macValue == this.accessPoints.get(0).macValue && accesspoint.ssid.equals(this.accessPoints.get(0).ssid)) {
                break;
            }
            if (++counter == 3) {
                break;
            }
        }
        if (counter == 3) {
            quality = new Estimate(0, 0, 0, Double.MAX_VALUE);
            quality.pointCount = 0;
            return quality;
        }
        boolean snap = true;
        double theSum = 0;
        double firstR = -Double.MAX_VALUE;
        double mappedFirstR = -Double.MAX_VALUE;
        int thePoints = 0, theStrength = 0;
        // an rssi outside every band keeps the previous weight
        double weight = 1;
        int anIndex = -1;
        // Anchor and pairing work as in prediction: the first observed key is the only anchor
        // candidate and must sit in stored indices 0 to searchLimit.
        for (MacKey current : accessPoints) {
            anIndex++;
            int counter1 = -1;
            for (MacKey ap : this.accessPoints) {
                counter1++;
                if (current.macValue == ap.macValue && current.ssid.equals(ap.ssid)) {
                    if (firstR == -Double.MAX_VALUE) {
                        firstR = rssi.get(anIndex);
                        mappedFirstR = this.accessPointRssi.get(counter1);
                        snap = false;
                    } else {
                        double expect = firstR - rssi.get(anIndex);
                        double here = mappedFirstR - this.accessPointRssi.get(counter1);

                        // The band uses the stored strength rounded with Math.round, which rounds
                        // halves upward: -80.5 becomes -80 and weighs 10, -79.6 also becomes -80,
                        // and -79.4 becomes -79 and weighs 20.
                        int weightIndex = (int) Math.round(this.accessPointRssi.get(counter1));
                        // Each band is open at the bottom and closed at the top except the first,
                        // which also includes -90; bands are 10 wide and weights step by 10, so a
                        // stored -55 weighs 40 and a stored -25 weighs 70.
                        if (weightIndex >= -90 && weightIndex <= -80) {
                            weight = 10;
                        } else if (weightIndex > -80 && weightIndex <= -70) {
                            weight = 20;
                        } else if (weightIndex > -70 && weightIndex <= -60) {
                            weight = 30;
                        } else if (weightIndex > -60 && weightIndex <= -50) {
                            weight = 40;
                        } else if (weightIndex > -50 && weightIndex <= -40) {
                            weight = 50;
                        } else if (weightIndex > -40 && weightIndex <= -30) {
                            weight = 60;
                        } else if (weightIndex > -30 && weightIndex <= -20) {
                            weight = 70;
                        } else if (weightIndex > -20 && weightIndex <= -10) {
                            weight = 80;
                        } else if (weightIndex > -10 && weightIndex <= 0) {
                            weight = 90;
                        }
                        // Weights here are whole numbers, so the int thePoints takes them without
                        // loss; a pair with squared mismatch 9 at weight 40 and one with 4 at
                        // weight 10 give theSum 400 over 50, so e is sqrt(8), about 2.83.
                        theSum += Math.pow(expect - here, 2) * weight;
                        thePoints += weight;

                        // Strength here uses -100 on both sides, as in prediction, independent of
                        // the weight band.
                        if (rssi.get(anIndex) > -100 && this.accessPointRssi.get(counter1) > -100) {
                            theStrength++;
                        }
                    }
                    break;
                }
                // Same window as prediction: with searchLimit 5, stored indices 0 to 5 are tried
                // for the anchor.
                if (counter1 >= searchLimit && snap)
                    break;
            }
            if (firstR == -Double.MAX_VALUE) {
                break;
            }
        }
        double e = thePoints == 0 ? Double.MAX_VALUE : Math.pow(theSum / thePoints, 1.0 / 2);
        // As in findNeighbors, an exact match becomes 0.0001 so the 1 / accuracy score in
        // compareByScore stays finite.
        if (e == 0) {
            e = 0.0001;
        }
        quality = new Estimate(latitude, longitude, theStrength, e);
        quality.pointCount = thePoints;

        return quality;
    }

    /**
     * Scores the live scan against virtualKeys instead of the stored access points, with no early
     * return and no anchor window. The anchor is the first observed key found anywhere in
     * virtualKeys, and observed keys before it are skipped rather than ending the scan; each later
     * shared key adds one unweighted squared offset mismatch. Strong pairs need both readings
     * above -90, and accuracy is the plain root-mean-square with no raise at 0.
     */
    Estimate virtualPrediction(List<MacKey> accessPoints, List<Double> rssi) {
        Estimate quality;
        double theSum = 0;
        double mappedFirstR = -Double.MAX_VALUE, firstR = -Double.MAX_VALUE;
        int thePoints = 0, theStrength = 0;
        int anIndex = -1;
        // A match needs both macValue and ssid equal, and virtual keys carry bucket numbers such
        // as "3" as their ssid, so only observed keys labelled the same way can match.
        for (MacKey current : accessPoints) {
            anIndex++;
            int counter1 = -1;
            for (MacKey ap : this.virtualKeys) {
                counter1++;
                if (current.macValue == ap.macValue && current.ssid.equals(ap.ssid)) {
                    // Without the snap window of prediction, the search for the anchor and for
                    // every pair always runs over the whole virtualKeys list.
                    if (firstR == -Double.MAX_VALUE) {
                        firstR = rssi.get(anIndex);
                        mappedFirstR = this.virtualRssi.get(counter1);
                    } else {
                        // expect is the observed drop from the anchor and here the stored drop;
                        // their difference squared is the pair's contribution, so 12 against 9
                        // adds 9.
                        double expect = firstR - rssi.get(anIndex);
                        double here = mappedFirstR - this.virtualRssi.get(counter1);
                        thePoints++;
                        theSum += Math.pow(expect - here, 2);
                        // Both readings must exceed -90 to count toward theStrength.
                        if (rssi.get(anIndex) > -90 && this.virtualRssi.get(counter1) > -90) {
                            theStrength++;
                        }
                    }
                    break;
                }
            }
        }
        // With virtualKeys empty, or only the anchor matched, thePoints is 0 and accuracy is
        // Double.MAX_VALUE.
        double e = thePoints == 0 ? Double.MAX_VALUE : Math.pow(theSum / thePoints, 1.0 / 2);
        quality = new Estimate(latitude, longitude, theStrength, e);
        quality.pointCount = thePoints;
        return quality;
    }

    /**
     * Same scheme as virtualPrediction but over outputKeys and outputRssi, the set built by set
     * from unlisted keys plus virtual keys. There is no early return and no window; the anchor is
     * the first observed key found in outputKeys, theStrength uses -90, and accuracy is the
     * unweighted root-mean-square, or Double.MAX_VALUE when no pair beyond the anchor exists.
     */
    Estimate outputPrediction(List<MacKey> accessPoints, List<Double> rssi) {
        Estimate quality;
        double theSum = 0;
        double firstR = -Double.MAX_VALUE;
        double mappedFirstR = -Double.MAX_VALUE;
        int thePoints = 0, theStrength = 0;
        int anIndex = -1;
        for (MacKey current : accessPoints) {
            anIndex++;
            int counter1 = -1;
            for (MacKey ap : this.outputKeys) {
                counter1++;
                // Keys match on both macValue and ssid, so a virtual bucket key in outputKeys
                // matches only an observed key carrying the same bucket label.
                if (current.macValue == ap.macValue && current.ssid.equals(ap.ssid)) {
                    if (firstR == -Double.MAX_VALUE) {
                        firstR = rssi.get(anIndex);
                        mappedFirstR = this.outputRssi.get(counter1);
                    } else {
                        // Example: observed anchor -48 and key -70 give expect 22; stored -52 and
                        // -71 give here 19; the pair adds 9 to theSum.
                        double expect = firstR - rssi.get(anIndex);
                        double here = mappedFirstR - this.outputRssi.get(counter1);
                        if (rssi.get(anIndex) > -90 && this.outputRssi.get(counter1) > -90) {
                            theStrength++;
                        }
                        thePoints++;
                        theSum += Math.pow(expect - here, 2);
                    }
                    break;
                }
            }
        }
        // Root-mean-square over the pairs; nothing raises an exact 0 here, unlike the weighted
        // methods.
        double e = thePoints == 0 ? Double.MAX_VALUE : Math.pow(theSum / thePoints, 1.0 / 2);
        quality = new Estimate(latitude, longitude, theStrength, e);
        quality.pointCount = thePoints;
        return quality;
    }

    // Adds three bucket keys for each of the two best scoring known access points;
    // returns whether any were added.
    boolean addVirtualKeys(List<MacKey> accessPoints, List<Double> rssi) {
        // virtualAPs collects one AccessPointState per distinct listed MAC met in this call; the
        // list starts empty on every call.
        List<AccessPointState> virtualAPs = new ArrayList<AccessPointState>();
        for (AccessPointState ap : virtualAPs) {
            ap.reset();
        }

        AccessPointState lastVirtual = null;
        int anIndex = 0;
        // Walks the given keys with anIndex aligned to rssi; several keys sharing one MAC but
        // differing in ssid all feed the same AccessPointState, because lookup compares parsed MAC
        // values only.
        for (MacKey current : accessPoints) {
            boolean actual = false;
            // Reuses a state already created in this call when its parsed MAC equals the key's
            // macValue; the null check skips any null entries.
            for (AccessPointState apState : virtualAPs) {
                if (apState != null && current.macValue == MacKey.parseMac(apState.getMac())) {
                    lastVirtual = apState;
                    actual = true;
                    break;
                }
            }
            // Otherwise a new state is made only when some line of locationManager.macNodeList
            // carries the same MAC; keys absent from that list are ignored and never produce
            // virtual keys.
            if (!actual) {
                for (Line line : locationManager.macNodeList) {
                    if (current.macValue == MacKey.parseMac(line.mac)) {
                        lastVirtual = new AccessPointState(line);
                        virtualAPs.add(lastVirtual);
                        actual = true;
                        break;
                    }
                }
            }
            // The strength and ssid are passed to recordReading and the state is marked seen; the
            // selection below then reads each state's score and readings.
            if (actual) {
                lastVirtual.recordReading(rssi.get(anIndex), current.ssid);
                lastVirtual.seen = true;
            }
            anIndex++;
        }

        // At least two listed MACs are needed; with zero or one, nothing is added to virtualKeys
        // and the method returns false.
        if (virtualAPs.size() > 1) {
            // Single pass for the two highest scores: a new leader pushes the old leader into
            // target2, and an index beating only target2 replaces it; on ties the earlier index
            // stays, since only strictly greater scores move a target.
            int target1 = 0;
            int target2 = 0;
            for (int j = 0; j < virtualAPs.size(); j++) {
                if (virtualAPs.get(j).score > virtualAPs.get(target1).score) {
                    target2 = target1;
                    target1 = j;
                } else if (virtualAPs.get(j).score > virtualAPs.get(target2).score) {
                    target2 = j;
                }
            }

            int bucket1 = 0;
            int bucket2 = 0;

            // bucket1 and bucket2 become the index of the largest of readings[0..6] for each
            // chosen state, ties going to the lower index; the loop reads seven entries, so
            // readings must have at least that length.
            for (int j = 0; j < 7; j++) {
                if (virtualAPs.get(target1).readings[j] > virtualAPs.get(target1).readings[bucket1])
                    bucket1 = j;
                if (virtualAPs.get(target2).readings[j] > virtualAPs.get(target2).readings[bucket2])
                    bucket2 = j;
            }
            // Clamps each peak to 1 through length - 2 so that the neighbours bucket - 1 and
            // bucket + 1 read below are valid indices; with seven readings, a peak at 0 becomes 1
            // and a peak at 6 becomes 5.
            bucket1 = Math.max(1, Math.min(bucket1, virtualAPs.get(target1).readings.length - 2));
            bucket2 = Math.max(1, Math.min(bucket2, virtualAPs.get(target2).readings.length - 2));

            // Adds three keys per chosen MAC, target1's first, then target2's, each keeping the
            // MAC value and using a bucket number as its ssid; the label is one above the reading
            // index, so with bucket1 3 the keys are "3", "4" and "5" holding readings[2],
            // readings[3] and readings[4].
            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    // The MAC is parsed from the state, which lookup matched against the observed
                    // macValue, so the virtual keys carry the same macValue as the keys that
                    // produced them.
                    long macValue = MacKey.parseMac(virtualAPs.get(target1).getMac());
                    // Each add to virtualKeys is followed at once by its strength in virtualRssi,
                    // keeping the two lists aligned for virtualPrediction and for set's copy into
                    // outputKeys.
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket1)));
                    virtualRssi.add(virtualAPs.get(target1).readings[bucket1 - 1]);
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket1 + 1)));
                    virtualRssi.add(virtualAPs.get(target1).readings[bucket1]);
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket1 + 2)));
                    virtualRssi.add(virtualAPs.get(target1).readings[bucket1 + 1]);
                }
                if (j == 1) {
                    long macValue = MacKey.parseMac(virtualAPs.get(target2).getMac());
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket2)));
                    virtualRssi.add(virtualAPs.get(target2).readings[bucket2 - 1]);
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket2 + 1)));
                    virtualRssi.add(virtualAPs.get(target2).readings[bucket2]);
                    virtualKeys.add(new MacKey(macValue, Integer.toString(bucket2 + 2)));
                    virtualRssi.add(virtualAPs.get(target2).readings[bucket2 + 1]);
                }
            }
        }
        // True exactly when the keys above were added, since both depend on virtualAPs holding
        // more than one state.
        return virtualAPs.size() > 1;
    }

    /**
     * Pairs an averaged key with its strength for sorting in set; the raw Comparable lets
     * Collections.sort order the list, and compareTo throws ClassCastException if handed anything
     * other than a KeyRssi.
     */
    class KeyRssi implements Comparable {
        final MacKey key;
        final double rssi;

        KeyRssi(MacKey key, double rssi) {
            this.key = key;
            this.rssi = rssi;
        }

        /**
         * Descending by rssi: a stronger value returns -1 and sorts first, so -65 precedes -80.
         */
        public int compareByValue(KeyRssi kr) {
            if (rssi > kr.rssi) return -1;
            else if (rssi == kr.rssi) return 0;
            else return 1;
        }

        @Override
        public int compareTo(Object arg0) {
            KeyRssi kr = (KeyRssi) arg0;
            return compareByValue(kr);
        }
    }

    /**
     * Pairs a beacon with its smoothed strength for sorting in loadScan; ordering and casting work
     * the same way as in KeyRssi.
     */
    class BeaconRssi implements Comparable {
        final Beacon beacon;
        final double rssi;

        BeaconRssi(Beacon beacon, double rssi) {
            this.beacon = beacon;
            this.rssi = rssi;
        }

        /**
         * Higher rssi first: -60 against -75 returns -1, putting the strongest beacon at index 0
         * for loadScan's filter.
         */
        public int compareByRssi(BeaconRssi br) {
            if (rssi > br.rssi) return -1;
            else if (rssi == br.rssi) return 0;
            else return 1;
        }

        @Override
        public int compareTo(Object arg0) {
            BeaconRssi br = (BeaconRssi) arg0;
            return compareByRssi(br);
        }
    }

    /**
     * Result of one scoring call: coordinates, the count of strong pairs as matchedCount, and the
     * root-mean-square mismatch as accuracy, lower being closer. As a non-static inner class, each
     * instance also holds a reference to the Fingerprint that created it.
     */
    class Estimate implements Comparable<Object> {
        /**
         * Used as the exponent in compareByScore; Math.pow with a zero exponent returns 1.0 for
         * any base, so matchedCount has no effect on the ordering.
         */
        static final double ZERO = 0.0;
        /**
         * accuracy is the root-mean-square mismatch from a scoring method, with Double.MAX_VALUE
         * meaning no usable match and 0.0001 the value the weighted methods use in place of 0.
         */
        public final double latitude, longitude, accuracy;
        /**
         * Number of compared pairs whose readings both beat the method's threshold, -100, -110 or
         * -90 depending on the method.
         */
        final int matchedCount;
        /**
         * Not final because the scoring methods assign it after construction; it is the pair count
         * in the unweighted methods, the summed weight in findNeighbors and weightedPrediction,
         * and 0 for the sentinel results.
         */
        int pointCount;
        List<Fingerprint> neighbors;
        MapDatabase sourceGroup;
        Fingerprint bestMatch;

        /**
         * pointCount is left at 0 here; every call site in this class sets it right after
         * constructing.
         */
        Estimate(double latitude, double longitude, int matchedCount, double accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.matchedCount = matchedCount;
            this.accuracy = accuracy;
        }

        /**
         * Each score reduces to 1 / accuracy, so a smaller accuracy means a higher score and sorts
         * first. Example: accuracies 2 and 5 give 0.5 and 0.2; 0.5 is not below 0.2, so the
         * accuracy-2 estimate returns -1 and comes ahead. A sentinel with Double.MAX_VALUE scores
         * about 5.6e-309, below any ordinary match.
         */
        public int compareByScore(Estimate estimate) {
            double scaledMatch = Math.pow(matchedCount, ZERO) / accuracy;
            double scaledMatch2 = Math.pow(estimate.matchedCount, ZERO) / estimate.accuracy;
            if (scaledMatch < scaledMatch2) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compareTo(Object arg0) {
            Estimate estimate = (Estimate) arg0;
            return compareByScore(estimate);
        }
    }

    /**
     * A position choice with its own coordinates and a separate reference point, a floor level, a
     * base height and the Estimates behind it. All distance work uses refLatitude and refLongitude
     * rather than latitude and longitude, and goes through the static locationManager, which must
     * be set before any distance method runs.
     */
    static class Candidate implements Comparable<Object> {
        /**
         * Stores the arguments as given; distanceSquared stays 0.0 until updateSquaredDistance
         * runs, so sorting before that call compares zeros.
         */
        public Candidate(double latitude, double longitude, double refLatitude, double refLongitude, double floorLevel, double baseHeight, List<Estimate> neighbors) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.refLatitude = refLatitude;
            this.refLongitude = refLongitude;
            this.floorLevel = floorLevel;
            this.baseHeight = baseHeight;
            this.neighbors = neighbors;
        }
        /**
         * distanceSquared is written only by updateSquaredDistance and read only by
         * compareByDistance.
         */
        public double latitude, longitude, refLatitude, refLongitude, floorLevel, baseHeight,
                distanceSquared;
        public List<Estimate> neighbors;

        /**
         * Combines the horizontal distance from the given point to the reference point with the
         * height gap by Pythagoras: a horizontal 3 and a height difference of 4 give 5. baseHeight
         * and otherBase must use the same unit that distanceMeters returns.
         */
        public double distanceTo3D(double otherLatitude, double otherLongitude, double otherBase) {
            return Math.sqrt(
                    Math.pow(locationManager.distanceMeters(
                            otherLatitude, otherLongitude, refLatitude, refLongitude), 2) +
                            Math.pow(otherBase - baseHeight, 2));
        }
        /**
         * Ascending by distanceSquared: the candidate nearer the point last passed to
         * updateSquaredDistance sorts first, so every candidate must be updated with the same
         * point before sorting.
         */
        public int compareByDistance(Candidate candidate) {
            if (this.distanceSquared > candidate.distanceSquared) {
                return 1;
            } else {
                return -1;
            }
        }
        /**
         * Stores only the horizontal distance squared and ignores baseHeight, so two candidates at
         * the same reference point but different heights get the same value here, while
         * distanceTo3D separates them.
         */
        public void updateSquaredDistance(double otherLatitude, double otherLongitude) {
            this.distanceSquared = Math.pow(locationManager.distanceMeters(
                    otherLatitude, otherLongitude, refLatitude, refLongitude), 2);
        }
        @Override
        public int compareTo(Object arg0) {
            Candidate candidate = (Candidate) arg0;
            return compareByDistance(candidate);
        }
    }
}
