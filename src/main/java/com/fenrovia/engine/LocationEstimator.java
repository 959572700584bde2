/*
 * Estimates a position on the active floor by scoring beacon or MAC measurements against
 * fingerprint groups and reducing the best-scoring matches to a single medoid point.
 * estimateMoving and estimateAlternate collect sorted candidates, filter them through a distance
 * gate around the manager's current position, and pick the candidate with the smallest sum of
 * squared distances to the others; their spread sets how far that pick can be trusted. A shared
 * state counter drives both methods: states 0 to minSamples acquire and confirm a first fix, and
 * higher states track with a gate radius (currentCoefficient) that widens on misses and resets
 * after too many. Each call reads and writes shared manager state (nodeHistory, prevAngle,
 * prevDistance, filters, floorTracker), and the spread left by the last estimate also filters the
 * nearest-node lookups.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * state, currentCoefficient, missCount, recovering and pendingReset carry over between calls, so
 * estimateMoving and estimateAlternate both advance the same counter when called on one instance.
 */
class LocationEstimator {
    private static final String TAG = "RSSLocationDetermine";
    /**
     * Upper bound of the acquisition states; states above it count as tracking, and candidates are
     * gated by distance only when state is above it.
     */
    static int minSamples = 3;
    /**
     * Number of consecutive tracking misses tolerated; the miss that pushes missCount past it
     * sends the estimator back to acquisition.
     */
    static int maxMisses = 5;
    /**
     * Gate radius used instead of defaultCoefficient when the trace tracker is not running or the
     * heading sensors are not usable.
     */
    static int fallbackCoefficient = 5;
    static final int MODE_INIT = 1;
    static final int MODE_TRACK = 2;
    static final int MODE_LOCK = 3;
    private static int initialMisses = 5;
    /**
     * Only used to seed defaultCoefficient below; the estimator methods declare local counters of
     * the same name that shadow it.
     */
    private static int maxSamples = 10;
    /**
     * Fusion coefficient reported for a tracking fix when the trace tracker is on a route, or when
     * gyroscope and magnetometer are not both usable.
     */
    static double fusionCoefficientHigh = 40.0;
    /**
     * Fusion coefficient reported for a tracking fix when heading sensors are usable but the trace
     * tracker has no segments or is off route.
     */
    static double fusionCoefficientLow = 3.0;
    /**
     * Phase counter: 0 is the first fix, 1 to minSamples are confirmation attempts, anything
     * higher is tracking; each estimate call ends by incrementing it.
     */
    private int state = 0;
    /**
     * Current gate radius, in the units returned by manager.distanceMeters; candidates farther
     * than this from the current position are dropped while tracking, and tracking accepts spreads
     * under twice this value.
     */
    private double currentCoefficient;
    /**
     * Static fields initialise in declaration order, so maxSamples is already 10 here and the
     * default gate radius is 10.
     */
    static int defaultCoefficient = maxSamples;
    /**
     * Consecutive tracking calls without a usable medoid; cleared when a fix is accepted again or
     * when the limit resets the estimator.
     */
    private int missCount;
    /**
     * Set when a confirmation fix is accepted and cleared later in the same call, once the gate
     * radius has been chosen.
     */
    private boolean locked;
    /**
     * Set true when a first fix is taken and false whenever the estimator falls back to
     * acquisition.
     */
    private boolean stable;
    // set after a fix was missed, cleared once a fix is accepted again
    private boolean recovering;
    // set by requestRestart(), consumed by the next estimate
    private boolean pendingReset;
    /**
     * Overwritten with 180 before each candidate test, so the comparison cosine is always
     * cos(180°) = -1.
     */
    private double bearing;
    private java.util.List<Fingerprint> candidates;
    /**
     * Dispersion of the last candidate set, sqrt(medoid sum of squared distances / (n - 1)); 10000
     * when there was nothing to score and 0 for a single candidate.
     */
    private double spread;
    java.util.List<Fingerprint> route;

    /**
     * Orders intersections by smaller maxError first; ties compare as 1 rather than 0.
     */
    private final class AscendingErrorComparator implements Comparator<Object> {
        AscendingErrorComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (((LocationEstimator.Intersection)o1).maxError < ((LocationEstimator.Intersection)o2).maxError) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Orders intersections by larger weight first; ties compare as 1 rather than 0.
     */
    class DescendingWeightComparator implements Comparator<Object> {
        DescendingWeightComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (((LocationEstimator.Intersection)o1).weight > ((LocationEstimator.Intersection)o2).weight) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Result of crossing two devices' bearing lines: the crossing point, an error width from the
     * bearing tolerance cone, and a combined weight.
     */
    private class Intersection {
        final double maxError;
        /**
         * slopeX and slopeY hold the x (longitude axis) and y (latitude axis) of the centre
         * crossing, not slopes.
         */
        final double slopeX;
        final double slopeY;
        /**
         * Product of the two states' weights divided by 10000, as computed in intersect.
         */
        final double weight;
        final AccessPointState first, second;

        Intersection(AccessPointState first, AccessPointState second, double x, double y, double maxError, double weight) {
            this.slopeX = x;
            this.slopeY = y;
            this.maxError = maxError;
            this.weight = weight;
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Output of one estimate call; callers read lat, lng, nearest and fusionCoefficient, and the
     * other fields keep their defaults in the methods shown.
     */
    static class Estimate {
        static final int STATUS_A = 0;
        static final int STATUS_B = 1;
        static final int STATUS_C = 2;
        static final int STATUS_D = 3;
        static final int STATUS_E = -1;
        static final int STATUS_F = -2;
        static final int STATUS_G = -3;
        static final int STATUS_H = -4;
        static final int STATUS_I = -5;
        static final int STATUS_J = -6;
        static final int STATUS_K = -7;
        static final int STATUS_L = -8;
        double lat = 0.0D;
        double lng = 0.0D;
        LocationRegion region = null;
        java.util.List<AccessPointState> groups = null;
        Fingerprint nearest = null;
        double accuracy = 0.0D;
        /**
         * Set to 0.5 for a first fix, 1.0 for a confirmation fix, 3, 40 or a region value while
         * tracking, and 3000 when no fix was taken.
         */
        double fusionCoefficient = 0.0D;
        boolean valid = false;
        boolean fused = false;
        int sourceCount = 0;
    }

    /**
     * Shared with the rest of the engine; estimates read its position, sensors and filters and
     * write nodeHistory, prevAngle, prevDistance and floorTracker.
     */
    SAILSLocationManager manager;
    PointClusterer config;

    /**
     * Starts in acquisition state 0 with the default gate radius and no pending reset or recovery.
     */
    LocationEstimator(SAILSLocationManager tracker) {
        state = 0;
        currentCoefficient = defaultCoefficient;
        missCount = 0;
        candidates = null;
        locked = false;
        stable = false;
        recovering = false;
        pendingReset = false;
        manager = tracker;
    }

    /**
     * Returns the fingerprint candidate nearest in three dimensions to the given point, and also
     * stores it in manager.floorTracker for other code to read.
     */
    SAILS.GeoNode nearestNode(double lat, double lng, double floor) {
        double bestDist = Double.MAX_VALUE;
        double distance;
        for (Fingerprint.Candidate target : manager.currentFloor.fingerprints) {
            // Candidates whose floorLevel is below spread - 2 are skipped; if none pass,
            // floorTracker keeps whatever it held before and that node is returned.
            if (target.floorLevel < this.spread - 2) continue;
            distance = target.distanceTo3D(lat, lng, floor);
            if (distance < bestDist) {
                bestDist = distance;
                // Each strictly closer candidate replaces the previous one, so on equal distances
                // the first in list order wins.
                manager.floorTracker = target;
            }
        }
        return new SAILS.GeoNode(manager.floorTracker.latitude, manager.floorTracker.longitude);
    }

    /**
     * Crosses the bearing lines of two devices, treating longitude as x and latitude as y, to get
     * a centre point and an error width from the ± tolerance angles azi1 and azi2.
     */
    LocationEstimator.Intersection intersect(AccessPointState node1, double azi1, AccessPointState node2, double azi2) {
        double m1, b1, m2, b2, x1 = 0.0D, y1 = 0.0D, x2 = 0.0D, y2 = 0.0D, x3 = 0.0D, y3 = 0.0D, x4 = 0.0D, y4 = 0.0D, xIntercept = 0.0D, yIntercept = 0.0D;
        double maxError = 0.0D;
        double weight = 0.0D;
        // A compass heading h (clockwise from north) becomes a math angle of 90 - h degrees, so
        // its tangent is the slope; for heading 45 and offset 0 the slope is tan(45°) = 1.
        m1 = Math.tan((90.0F - node1.device.heading - node1.angleOffset) / 180.0 * 3.141592653589793);
        // Line intercept b = y - x·m through the device position.
        b1 = node1.device.latitude - node1.device.longitude * m1;
        m2 = Math.tan((90.0F - node2.device.heading - node2.angleOffset) / 180.0 * 3.141592653589793);
        b2 = node2.device.latitude - node2.device.longitude * m2;
        // Crossing of the two centre lines; if both slopes are equal, the division gives an
        // infinite or NaN coordinate.
        xIntercept = (b2 - b1) / (m1 - m2);
        yIntercept = m1 * xIntercept + b1;
        // The next four crossings pair each line rotated by -azi or +azi, giving the corners of
        // the tolerance quadrilateral around the centre point.
        m1 = Math.tan((90.0F - node1.device.heading - azi1 - node1.angleOffset) / 180.0 * 3.141592653589793);
        b1 = node1.device.latitude - node1.device.longitude * m1;
        m2 = Math.tan((90.0F - node2.device.heading + azi2 - node2.angleOffset) / 180.0 * 3.141592653589793);
        b2 = node2.device.latitude - node2.device.longitude * m2;
        x1 = (b2 - b1) / (m1 - m2);
        y1 = m1 * x1 + b1;
        m1 = Math.tan((90.0F - node1.device.heading + azi1 - node1.angleOffset) / 180.0 * 3.141592653589793);
        b1 = node1.device.latitude - node1.device.longitude * m1;
        m2 = Math.tan((90.0F - node2.device.heading + azi2 - node2.angleOffset) / 180.0 * 3.141592653589793);
        b2 = node2.device.latitude - node2.device.longitude * m2;
        x2 = (b2 - b1) / (m1 - m2);
        y2 = m1 * x2 + b1;
        m1 = Math.tan((90.0F - node1.device.heading + azi1 - node1.angleOffset) / 180.0 * 3.141592653589793);
        b1 = node1.device.latitude - node1.device.longitude * m1;
        m2 = Math.tan((90.0F - node2.device.heading - azi2 - node2.angleOffset) / 180.0 * 3.141592653589793);
        b2 = node2.device.latitude - node2.device.longitude * m2;
        x3 = (b2 - b1) / (m1 - m2);
        y3 = m1 * x3 + b1;
        m1 = Math.tan((90.0F - node1.device.heading - azi1 - node1.angleOffset) / 180.0 * 3.141592653589793);
        b1 = node1.device.latitude - node1.device.longitude * m1;
        m2 = Math.tan((90.0F - node2.device.heading - azi2 - node2.angleOffset) / 180.0 * 3.141592653589793);
        b2 = node2.device.latitude - node2.device.longitude * m2;
        x4 = (b2 - b1) / (m1 - m2);
        y4 = m1 * x4 + b1;
        // error1 joins corners (-azi1, +azi2) and (+azi1, -azi2) and error2 joins (+,+) and (-,-),
        // so maxError is the longer diagonal of that quadrilateral.
        double error1 = this.manager.distanceMeters(x1, y1, x3, y3);
        double error2 = this.manager.distanceMeters(x2, y2, x4, y4);
        maxError = Math.max(error1, error2);
        // For node weights 80 and 50 the intersection weight is 80·50/10000 = 0.4.
        weight = node1.weight * node2.weight / 10000.0;
        return new LocationEstimator.Intersection(node1, node2, xIntercept, yIntercept, maxError, weight);
    }

    /**
     * One-shot estimate without the state machine: scores every fingerprint in the active groups,
     * keeps the ten best, and returns the medoid with fusion coefficient 0.5; it updates spread
     * but not state.
     */
    LocationEstimator.Estimate estimateStatic(java.util.List<Beacon> mwbs, java.util.List<Double> distances) {
        LocationEstimator.Estimate result = new LocationEstimator.Estimate();
        double calculatedX = 0.0D;
        double calculatedY = 0.0D;
        java.util.List<Fingerprint.Estimate> estimates = new ArrayList<>();
        Fingerprint.Estimate estimate2;
        for (java.util.List<Fingerprint> fingerprintWay : this.manager.activeFloor.fingerprintWays) {
            // Only groups whose first fingerprint has pendingIndex 1 are scored.
            if (fingerprintWay.get(0).pendingIndex != 1)
                continue;
            for (Fingerprint neighbor : fingerprintWay) {
                estimate2 = neighbor.findNeighbors(mwbs, distances);
                // An accuracy of Double.MAX_VALUE marks a fingerprint that could not be matched.
                if (estimate2.accuracy == Double.MAX_VALUE)
                    continue;
                estimate2.neighbors = fingerprintWay;
                estimate2.bestMatch = neighbor;
                // Keeps the list sorted by the estimates' natural ordering; an estimate that
                // compares equal to one already present is dropped.
                int insertIndex = Collections.binarySearch(estimates, estimate2);
                if (insertIndex >= 0)
                    continue;
                estimates.add(-insertIndex - 1, estimate2);
            }
        }
        java.util.List<Fingerprint.Estimate> chosenEstimates = new ArrayList<>();
        int maxSamples = 0;
        for (Fingerprint.Estimate estimate1 : estimates) {
            chosenEstimates.add(estimate1);
            // Only the first ten entries of the sorted list are used.
            if (++maxSamples == 10)
                break;
        }
        // A medoid sum of 10000 or more never beats this start value, in which case index 0 is
        // kept and spread becomes sqrt(10000 / (n - 1)).
        double bestScore = 10000.0;
        result.fusionCoefficient = 3000.0;
        int bestIndex = 0;
        this.spread = 10000.0;
        if (!chosenEstimates.isEmpty()) {
            if (chosenEstimates.size() >= 2) {
                // Medoid search: for each candidate sum its squared distances to all candidates
                // and keep the smallest sum.
                for (int index = 0; index < chosenEstimates.size(); ++index) {
                    double candidateLat = chosenEstimates.get(index).latitude;
                    double candidateLng = chosenEstimates.get(index).longitude;
                    double totalDistance = 0.0D;
                    for (Fingerprint.Estimate estimate1 : chosenEstimates) {
                        double distance = this.manager.distanceMeters(candidateLat, candidateLng, estimate1.latitude, estimate1.longitude);
                        totalDistance += Math.pow(distance, 2.0D);
                    }
                    if (totalDistance < bestScore) {
                        bestScore = totalDistance;
                        bestIndex = index;
                    }
                }
                // For three candidates whose best sum is 8, spread = sqrt(8 / 2) = 2.
                this.spread = Math.sqrt(bestScore / (double)(chosenEstimates.size() - 1));
                // A medoid with no matched measurements yields coordinates 0, 0.
                if (chosenEstimates.get(bestIndex).matchedCount == 0) {
                    calculatedX = 0.0D;
                    calculatedY = 0.0D;
                } else {
                    calculatedX = chosenEstimates.get(bestIndex).latitude;
                    calculatedY = chosenEstimates.get(bestIndex).longitude;
                }
            } else if (chosenEstimates.size() == 1) {
                calculatedX = chosenEstimates.get(0).latitude;
                calculatedY = chosenEstimates.get(0).longitude;
            }
        }
        // Replaces the 3000 set above, so this method always reports 0.5.
        result.fusionCoefficient = 0.5;
        result.lat = calculatedX;
        result.lng = calculatedY;
        return result;
    }

    /**
     * Sends the next estimateMoving or estimateAlternate back to first-fix acquisition; miss
     * count, gate radius and recovery flag are left as they are.
     */
    void reset() {
        state = 0;
    }

    /**
     * Takes the ten fingerprint candidates nearest in the plane and returns the one whose
     * baseHeight is closest to floor, also storing it in manager.floorTracker.
     */
    SAILS.GeoNode nearestNodeByDistance(double lat, double lng, double floor) {
        java.util.List<Fingerprint.Candidate> sortedTargets = new ArrayList<>();
        for (Fingerprint.Candidate target : manager.currentFloor.fingerprints) {
            if (target.floorLevel < this.spread - 2) continue;
            target.updateSquaredDistance(lat, lng);
            // Sorted by the candidates' natural ordering after updateSquaredDistance; candidates
            // comparing equal to one already present are dropped.
            int index_ = Collections.binarySearch(sortedTargets, target);
            if (index_ < 0) {
                sortedTargets.add(-index_ - 1, target);
            }
        }
        int remaining = 0;
        double minFloorDiff = Double.MAX_VALUE;
        // Among the nearest ten, the first one with the smallest height difference wins ties.
        for (Fingerprint.Candidate candidate : sortedTargets) {
            double floorDiff = Math.abs(candidate.baseHeight - floor);
            if (floorDiff < minFloorDiff) {
                minFloorDiff = floorDiff;
                manager.floorTracker = candidate;
            }
            if (++remaining == 10)
                break;
        }
        return new SAILS.GeoNode(manager.floorTracker.latitude, manager.floorTracker.longitude);
    }

    /**
     * Stateful beacon estimate: gathers scored candidates, gates them against the current position
     * while tracking, picks the medoid, and then acquires, confirms or tracks depending on state.
     */
    Estimate estimateMoving(java.util.List<Beacon> mwbs, java.util.List<Double> distances) {
        Estimate result = new Estimate();
        Fingerprint.Estimate estimate;
        java.util.List<Fingerprint.Estimate> candidates = new ArrayList<>();
        Fingerprint bestNeighbor = null;
        java.util.List<Fingerprint> bestGroup = null;
        for (java.util.List<Fingerprint> fingerprintWay : this.manager.activeFloor.fingerprintWays) {
            // Only groups whose first fingerprint has pendingIndex 1 are scored, as in
            // estimateStatic.
            if (fingerprintWay.get(0).pendingIndex != 1)
                continue;
            for (Fingerprint neighbor : fingerprintWay) {
                estimate = neighbor.findNeighbors(mwbs, distances);
                if (estimate.accuracy == Double.MAX_VALUE)
                    continue;
                estimate.neighbors = fingerprintWay;
                estimate.bestMatch = neighbor;
                int insertIndex = Collections.binarySearch(candidates, estimate);
                if (insertIndex >= 0)
                    continue;
                candidates.add(-insertIndex - 1, estimate);
            }
        }
        // nodeHistory is rebuilt each call with the positions of the candidates that pass the
        // gate.
        this.manager.nodeHistory.clear();
        java.util.List<Fingerprint.Estimate> bestCandidates = new ArrayList<>();
        int maxSamples = 0;
        // A requested restart jumps straight to state 5, which with the default minSamples of 3 is
        // minSamples + 2, with the default gate radius.
        if (pendingReset) {
            state = 5;
            currentCoefficient = defaultCoefficient;
            pendingReset = false;
        }
        // When the manager is calibrated or enabled and already has a latitude, acquisition is
        // skipped on every call and tracking restarts at state 5.
        if (manager.wasCalibrated || manager.enabled) {
            if (!Double.isNaN(manager.getLatitude())) {
                state = 5;
                currentCoefficient = defaultCoefficient;
            }
        }
        for (Fingerprint.Estimate estimate1 : candidates) {
            bearing = 180;
            // With bearing fixed at 180, azimuth2 is -1, so this cosine test rejects only
            // candidates whose bearing gives NaN; the distance window does the real filtering.
            double azimuth1 = Math.cos((SAILSLocationManager.bearingDegrees(manager.getLatitude(), manager.getLongitude(), estimate1.latitude, estimate1.longitude) - manager.getFilterA()) / 180.0 * 3.141592653589793);
            double azimuth2 = Math.cos(bearing / 180.0 * 3.141592653589793);
            double distance = manager.distanceMeters(manager.getLatitude(), manager.getLongitude(), estimate1.latitude, estimate1.longitude);
            // During acquisition every examined candidate is accepted without gating.
            if (this.state <= minSamples) {
                this.manager.nodeHistory.add(new SAILS.GeoNode(estimate1.latitude, estimate1.longitude));
                bestCandidates.add(estimate1);
            } else {
                if (this.state > minSamples) {
                    // While tracking a candidate must lie more than 0.10 and at most
                    // currentCoefficient from the current position; with flag 512 the cosine test
                    // is dropped.
                    if ((azimuth1 >= azimuth2 && distance > 0.10 && distance <= currentCoefficient) || (this.manager.hasFlag(512) && distance > 0.10 && distance <= currentCoefficient)) {
                        manager.nodeHistory.add(new SAILS.GeoNode(estimate1.latitude, estimate1.longitude));
                        bestCandidates.add(estimate1);
                    }
                }
            }
            // The limit counts examined candidates, accepted or not: the five best, or ten when
            // flag 512 is set.
            if (manager.hasFlag(512)) {
                if (++maxSamples == 10) {
                    break;
                }
            } else if (++maxSamples == 5) {
                break;
            }
        }
        double weightedLat = 0.0D;
        double weightedLng = 0.0D;
        double bestScore = 10000.0;
        result.fusionCoefficient = 3000.0;
        int bestIndex = 0;
        int validEstimates = 0;
        this.spread = 10000.0;
        // Same medoid search as estimateStatic, over the gated candidates only.
        if (!bestCandidates.isEmpty()) {
            if (bestCandidates.size() >= 2) {
                double secondScore = 10000.0;
                for (int idx = 0; idx < bestCandidates.size(); ++idx) {
                    double lat = bestCandidates.get(idx).latitude;
                    double lng = bestCandidates.get(idx).longitude;
                    double totalDistance = 0;
                    for (Fingerprint.Estimate fe : bestCandidates) {
                        double d1 = this.manager.distanceMeters(lat, lng, fe.latitude, fe.longitude);
                        totalDistance += Math.pow(d1, 2.0D);
                    }
                    if (totalDistance < bestScore) {
                        bestIndex = idx;
                        secondScore = bestScore;
                        bestScore = totalDistance;
                    } else if (totalDistance < secondScore)
                        secondScore = totalDistance;
                }
                // Spread of the gated set; with two candidates 3 apart the best sum is 9 and
                // spread = sqrt(9 / 1) = 3.
                this.spread = Math.sqrt(bestScore / (double)(bestCandidates.size() - 1));
                double meanA = 0.0D, meanB = 0.0D;
                for (Fingerprint.Estimate fe : bestCandidates) {
                    meanA += fe.latitude;
                    meanB += fe.longitude;
                }
                meanA /= (double)bestCandidates.size();
                meanB /= (double)bestCandidates.size();
                double totalDistance = 0.0D;
                for (Fingerprint.Estimate fe : bestCandidates) {
                    double d = this.manager.distanceMeters(meanA, meanB, fe.latitude, fe.longitude);
                    totalDistance += Math.pow(d, 2.0D);
                }
                double stdError = Math.sqrt(totalDistance / (double)bestCandidates.size());
                // Only a medoid with matched measurements counts as a valid estimate and updates
                // the manager's stored position.
                if (bestCandidates.get(bestIndex).matchedCount != 0) {
                    weightedLat = (bestCandidates.get(bestIndex).latitude);
                    weightedLng = (bestCandidates.get(bestIndex).longitude);
                    // prevAngle and prevDistance receive the medoid's latitude and longitude.
                    manager.prevAngle = weightedLat;
                    manager.prevDistance = weightedLng;
                    bestNeighbor = bestCandidates.get(bestIndex).bestMatch;
                    bestGroup = bestCandidates.get(bestIndex).neighbors;
                    validEstimates = 1;
                }
            } else if (bestCandidates.size() == 1) {
                weightedLat = (bestCandidates.get(0).latitude);
                weightedLng = (bestCandidates.get(0).longitude);
                manager.prevAngle = weightedLat;
                manager.prevDistance = weightedLng;
                validEstimates = 1;
                bestNeighbor = bestCandidates.get(0).bestMatch;
                bestGroup = bestCandidates.get(0).neighbors;
                // A single surviving candidate is taken as exact, so spread is 0.
                spread = 0.0D;
            }
        }
        long currentTime = System.currentTimeMillis();
        long sensorMillis = manager.traceTracker.lastStepMs;
        // Acquisition trace with defaults: a call at state 0 may take a first fix and moves to 1;
        // a confirmed fix at 1, 2 or 3 sets state to 3 and leaves at 4 (tracking); failing at 3
        // sets -1 and leaves at 0.
        if (this.state <= minSamples) {
            if (this.state == 0) {
                // The first fix only needs spread under 1000; validity is not checked here, so an
                // unmatched medoid gives 0, 0.
                if (spread < 1000.0) {
                    result.fusionCoefficient = 0.5;
                    result.lat = weightedLat;
                    result.lng = weightedLng;
                    result.nearest = bestNeighbor;
                    lastGroup = bestGroup;
                    this.manager.positionFilter.reset();
                    this.manager.headingFilter.reset();
                    stable = true;
                }
            } else if (validEstimates != 0 && (spread < 10.0D || this.manager.hasFlag(512))) {
                result.fusionCoefficient = 1.0;
                result.lat = weightedLat;
                result.lng = weightedLng;
                result.nearest = bestNeighbor;
                lastGroup = bestGroup;
                // The heading filter is kept when the manager is calibrated or enabled.
                if (!this.manager.wasCalibrated && !this.manager.enabled)
                    this.manager.headingFilter.reset();
                // The position filter is reset only when confirmation happens on the first
                // attempt.
                if (this.state == 1)
                    this.manager.positionFilter.reset();
                locked = true;
                // Jumping to minSamples lets the block below pick the tracking gate radius in the
                // same call.
                state = minSamples;
            } else if (!locked) {
                this.manager.headingFilter.reset();
            }
            // At the last acquisition state a lock chooses the gate radius (default, or fallback
            // when the trace tracker is stopped); no lock restarts acquisition.
            if (state == minSamples) {
                if (locked) {
                    currentCoefficient = (double)defaultCoefficient;
                    if (!this.manager.traceTracker.isRunning()) currentCoefficient = (double)fallbackCoefficient;
                    locked = false;
                } else {
                    // -1 becomes 0 after the final increment, so the next call starts acquisition
                    // over.
                    state = -1;
                    stable = false;
                }
            }
        }
        // Tracking phase; states minSamples + 1 and minSamples + 2 are warm-up steps for the
        // heading filter.
        if (state > minSamples) {
            if (state == minSamples + 1) manager.headingFilter.reset();
            // State stays at minSamples + 2 until the heading filter is engaged: it is stepped
            // back here and incremented again on exit.
            if (this.state == minSamples + 2 && !this.manager.headingFilter.isEngaged()) {
                this.state = minSamples + 1;
            }
            // Accept if valid and either both heading sensors exist and spread is under twice the
            // gate, or heading is not fully usable and spread is under 10.
            if (validEstimates != 0 && ((this.manager.hasGyroscope && this.manager.hasMagnetometer && spread < currentCoefficient * 2) || (!(this.manager.hasGyroscope && this.manager.hasMagnetometer && !this.manager.headingFilter.firstRun) && spread < 10.0D))) {
                if (this.manager.hasMagnetometer && this.manager.hasGyroscope && !this.manager.headingFilter.firstRun) {
                    // The first zone containing the current position may override the chosen
                    // coefficient; a zone coefficient of 0 leaves it unchanged.
                    if (!this.manager.traceTracker.hasSegments || !this.manager.traceTracker.onRoute)
                        result.fusionCoefficient = fusionCoefficientLow;
                    else
                        result.fusionCoefficient = fusionCoefficientHigh;
                    // the first region containing the current position may override the coefficient
                    for (LocationRegion region : this.manager.currentFloor.zones) {
                        if (region.isInRegion(this.manager.getLatitude(), this.manager.getLongitude())) {
                            if (region.fusionCoefficient != 0.0) {
                                result.fusionCoefficient = region.fusionCoefficient;
                            }
                            break;
                        }
                    }
                } else
                    result.fusionCoefficient = fusionCoefficientHigh;
                result.lat = weightedLat;
                result.lng = weightedLng;
                result.nearest = bestNeighbor;
                lastGroup = bestGroup;
                // The first accepted fix after a miss restores the gate radius and clears the miss
                // count.
                if (recovering) {
                    currentCoefficient = ((this.manager.hasMagnetometer && this.manager.hasGyroscope && !this.manager.headingFilter.firstRun && !this.manager.hasFlag(512) && this.manager.traceTracker.isRunning()) ? defaultCoefficient : fallbackCoefficient);
                    missCount = 0;
                    recovering = false;
                }
                // Accepted tracking fixes return early after advancing state.
                state += 1;
                return result;
            }
            // A missing medoid counts as a miss and reports the manager's current position with
            // coefficient 3000.
            if (validEstimates == 0) {
                recovering = true;
                ++this.missCount;
                // Each miss widens the gate by 1; with default 10, five misses reach 15 and the
                // sixth resets it.
                currentCoefficient += 1.0D;
                // Past maxMisses the gate is reset and state -1 sends the next call back to
                // acquisition.
                if (this.missCount > maxMisses) {
                    missCount = 0;
                    currentCoefficient = (manager.hasMagnetometer && manager.hasGyroscope && !manager.hasFlag(512) && !manager.headingFilter.firstRun) ? defaultCoefficient : fallbackCoefficient;
                    recovering = false;
                    state = -1;
                    this.stable = false;
                }
                result.fusionCoefficient = 3000.0;
                result.lat = manager.getLatitude();
                result.lng = manager.getLongitude();
            }
        }
        // A valid medoid with too large a spread reaches here with coefficient 3000 and
        // coordinates 0, 0.
        state += 1;
        return result;
    }
   /**
    * Neighbor group of the fingerprint behind the last accepted fix; left unchanged when no fix is
    * taken.
    */
   java.util.List<Fingerprint> lastGroup = null;


    /**
     * The next estimateMoving or estimateAlternate consumes this and jumps to tracking state 5.
     */
    void requestRestart() {
        this.pendingReset = true;
    }

    /**
     * Gate radius in use, including any widening from misses.
     */
    double getCurrentCoefficient() {
        return currentCoefficient;
    }

    /**
     * Same state machine as estimateMoving, but scores MAC readings with weightedPrediction over
     * groups whose first fingerprint has pendingIndex 0.
     */
    Estimate estimateAlternate(java.util.List<MacKey> macIds, java.util.List<Double> signalRanges){
        Estimate result = new Estimate();
        Fingerprint.Estimate nodeEstimate;
        java.util.List<Fingerprint.Estimate> candidates = new ArrayList<>();
        Fingerprint bestNeighbor = null;
        java.util.List<Fingerprint> bestGroup = null;
        for (java.util.List<Fingerprint> fingerprintWay : this.manager.activeFloor.fingerprintWays) {
            if (fingerprintWay.get(0).pendingIndex == 0) {
                for (Fingerprint neighbor : fingerprintWay) {
                    nodeEstimate = neighbor.weightedPrediction(macIds, signalRanges);
                    if (nodeEstimate.accuracy != Double.MAX_VALUE) {
                        nodeEstimate.neighbors = fingerprintWay;
                        nodeEstimate.bestMatch = neighbor;
                        int insertIndex = Collections.binarySearch(candidates, nodeEstimate);
                        if (insertIndex < 0) {
                            candidates.add(-insertIndex - 1, nodeEstimate);
                        }
                    }
                }
            }
        }

        this.manager.nodeHistory.clear();
        java.util.List<Fingerprint.Estimate> bestCandidates = new ArrayList<>();

        int maxSamples=0;
        // Unlike estimateMoving, a restart here keeps the current gate radius, and calibration
        // does not skip acquisition.
        if(this.pendingReset){
            this.state=5;
            this.pendingReset=false;
        }

        for(Fingerprint.Estimate estimate1:candidates) {
            bearing=180;
            final double azimuth1=Math.cos((SAILSLocationManager.bearingDegrees(manager.getLatitude(), manager.getLongitude(),estimate1.latitude,estimate1.longitude)-manager.getFilterA()) / 180.0 * 3.141592653589793);
            final double azimuth2=Math.cos(bearing / 180.0 * 3.141592653589793);
            double distance=manager.distanceMeters(manager.getLatitude(), manager.getLongitude(),estimate1.latitude,estimate1.longitude);

            if(state <= minSamples) {
                manager.nodeHistory.add(new SAILS.GeoNode(estimate1.latitude,estimate1.longitude));
                bestCandidates.add(estimate1);
            } else if(this.state > minSamples) {
                // The gate has no flag-512 alternative here.
                if ((azimuth1 >= azimuth2 && distance > 0.10 && distance <= this.currentCoefficient)) {
                    this.manager.nodeHistory.add(new SAILS.GeoNode(estimate1.latitude,estimate1.longitude));
                    bestCandidates.add(estimate1);
                }
            }
            ++maxSamples;
            // Counts examined candidates: five, or ten with flag 512.
            if(manager.hasFlag(512) ? maxSamples == 10 : maxSamples == 5) break;
        }

        double calculatedXOffset=0.0D;
        double calculatedYOffset=0.0D;
        double minCost= 10000.0;
        result.fusionCoefficient= 3000.0;
        int position=0;
        int key=0;
        this.spread = 10000.0;
        if(!bestCandidates.isEmpty()) {
            if (bestCandidates.size() >= 2) {
                double secondCost = 10000.0;
                for (int ctr = 0; ctr < bestCandidates.size(); ++ctr) {
                    final double lat = bestCandidates.get(ctr).latitude;
                    final double lng = bestCandidates.get(ctr).longitude;
                    double currentCost = 0.0D;
                    for (Fingerprint.Estimate estimate : bestCandidates) {
                        final double d = this.manager.distanceMeters(lat, lng, estimate.latitude, estimate.longitude);
                        currentCost += Math.pow(d, 2.0D);
                    }
                    if (currentCost < minCost) {
                        position = ctr;
                        secondCost = minCost;
                        minCost = currentCost;
                    } else if (currentCost < secondCost) {
                        secondCost = currentCost;
                    }
                }
                // Spread of the gated set, as in estimateMoving.
                this.spread = Math.sqrt(minCost / (bestCandidates.size() - 1));
                double meanA = 0.0D, meanB = 0.0D;
                for (Fingerprint.Estimate estimate : bestCandidates) {
                    meanA += estimate.latitude;
                    meanB += estimate.longitude;
                }
                meanA /= (double)bestCandidates.size();
                meanB /= (double)bestCandidates.size();
                double totalDistance = 0.0D;
                for (Fingerprint.Estimate estimate : bestCandidates) {
                    final double d = this.manager.distanceMeters(meanA, meanB, estimate.latitude, estimate.longitude);
                    totalDistance += Math.pow(d, 2.0D);
                }
                double stdError = Math.sqrt(totalDistance / (double)bestCandidates.size());

                // Only a matched medoid counts as valid (key 1) and updates the manager's stored
                // position.
                if (bestCandidates.get(position).matchedCount != 0) {
                    calculatedXOffset = bestCandidates.get(position).latitude;
                    calculatedYOffset = bestCandidates.get(position).longitude;
                    this.manager.prevAngle = calculatedXOffset;
                    this.manager.prevDistance = calculatedYOffset;
                    bestNeighbor = (bestCandidates.get(position)).bestMatch;
                    bestGroup = (bestCandidates.get(position)).neighbors;
                    key = 1;
                }
            }
            else if(bestCandidates.size() == 1) {
                calculatedXOffset = (bestCandidates.get(0)).latitude;
                calculatedYOffset = (bestCandidates.get(0)).longitude;
                this.manager.prevAngle = calculatedXOffset;
                this.manager.prevDistance = calculatedYOffset;
                key = 1;
                bestNeighbor = (bestCandidates.get(0)).bestMatch;
                bestGroup = (bestCandidates.get(0)).neighbors;
                // A single candidate sets spread to 0.
                this.spread = 0.0D;
            }
        }

        final long timestamp = System.currentTimeMillis();
        final long scanMillisAlt;
        scanMillisAlt = this.manager.traceTracker.lastStepMs;
        if(state <= minSamples) {
            if (state == 0) {
                // Here the first fix needs spread under 10, not 1000.
                if (this.spread < 10.0D) {
                    result.fusionCoefficient = 0.5;
                    result.lat = calculatedXOffset;
                    result.lng = calculatedYOffset;
                    result.nearest = bestNeighbor;
                    lastGroup = bestGroup;
                    this.manager.positionFilter.reset();
                    this.manager.headingFilter.reset();
                    this.stable = true;
                }
            } else {
                // Confirmation needs only spread under 10, and the heading filter is always reset.
                if (this.spread < 10.0D) {
                    result.fusionCoefficient = 1.0;
                    result.lat = calculatedXOffset;
                    result.lng = calculatedYOffset;
                    result.nearest = bestNeighbor;
                    lastGroup = bestGroup;
                    this.manager.headingFilter.reset();
                    if (this.state == 1) {
                        this.manager.positionFilter.reset();
                    }
                    this.locked = true;
                    state = minSamples;
                }
                else if (!this.locked) {
                    this.manager.headingFilter.reset();
                }
            }
            // Same end-of-acquisition choice as estimateMoving.
            if (this.state == minSamples) {
                if (this.locked) {
                    this.currentCoefficient = (double)defaultCoefficient;
                    if (!this.manager.traceTracker.isRunning()) this.currentCoefficient = (double)fallbackCoefficient;
                    this.locked = false;
                } else {
                    this.state = -1;
                    this.stable = false;
                }
            }
        }
        if(this.state > minSamples) {
            if (this.state == minSamples + 1) this.manager.headingFilter.reset();
            // Holds at minSamples + 2 until the heading filter is engaged.
            if (this.state == minSamples + 2 && !this.manager.headingFilter.isEngaged()) this.state = minSamples + 1;
            // Same acceptance test as estimateMoving.
            if(key != 0 && ((this.manager.hasGyroscope && this.manager.hasMagnetometer && spread<this.currentCoefficient*2) || (!(this.manager.hasGyroscope && this.manager.hasMagnetometer && !this.manager.headingFilter.firstRun) && spread<10.0D))) {
                // Coefficients are written as 40 and 3 here rather than read from
                // fusionCoefficientHigh and fusionCoefficientLow.
                if (!this.manager.hasMagnetometer || !this.manager.hasGyroscope || this.manager.headingFilter.firstRun) {
                    result.fusionCoefficient = 40.0;
                }
                else {
                    if (!this.manager.traceTracker.hasSegments || !this.manager.traceTracker.onRoute) {
                        result.fusionCoefficient = 3.0;
                    }
                    else {
                        result.fusionCoefficient = 40.0;
                    }
                    // the first region containing the current position may override the coefficient
                    for (LocationRegion region : this.manager.currentFloor.zones) {
                        if (region.isInRegion(this.manager.getLatitude(), this.manager.getLongitude())) {
                            if (region.fusionCoefficient != 0.0) {
                                result.fusionCoefficient = region.fusionCoefficient;
                            }
                            break;
                        }
                    }
                }
                result.lat = calculatedXOffset;
                result.lng = calculatedYOffset;
                result.nearest = bestNeighbor;
                lastGroup = bestGroup;
                // The first accepted fix after a miss restores the gate radius.
                if(this.recovering){
                    this.currentCoefficient = ((this.manager.hasMagnetometer && this.manager.hasGyroscope && !this.manager.headingFilter.firstRun && !this.manager.hasFlag(512) && this.manager.traceTracker.isRunning()) ? defaultCoefficient : fallbackCoefficient);
                    this.missCount = 0;
                    this.recovering = false;
                }
                ++this.state;
                return result;
            }
            // A miss widens the gate by 1 and reports the manager's position with coefficient
            // 3000.
            if(key == 0) {
                this.recovering = true;
                ++this.missCount;
                this.currentCoefficient += 1.0D;

                if (this.missCount > maxMisses) {
                    this.missCount = 0;
                    // The reset radius here ignores flag 512 and whether the trace tracker is
                    // running.
                    this.currentCoefficient = ((this.manager.hasMagnetometer && this.manager.hasGyroscope && !this.manager.headingFilter.firstRun) ? defaultCoefficient : fallbackCoefficient);
                    this.recovering = false;
                    this.state = -1;
                    this.stable = false;
                }
                result.fusionCoefficient = 3000.0;
                result.lat = this.manager.getLatitude();
                result.lng = this.manager.getLongitude();
            }
        }
        // Valid medoids with too large a spread also end here, with default result fields.
        ++this.state;
        return result;
    }

    /**
     * Spread left by the most recent estimate call of any kind.
     */
    double getSpread() {
        return this.spread;
    }

    /**
     * Raw phase counter; values above minSamples mean tracking.
     */
    int getState() {
        return this.state;
    }
}
