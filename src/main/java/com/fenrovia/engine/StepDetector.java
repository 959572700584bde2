/*
 * Turns accelerometer samples into step events and drives a position filter with them. start()
 * arms a Handler timer that calls runLoop on a 20 ms tick schedule until stop() clears the active
 * flag. Each tick averages the samples gathered by accumulate(), removes gravity from their
 * magnitude and runs the result through a 32-tap FIR filter. The filter hands each output to
 * detectStep, which counts threshold crossings. matchRoute then snaps the heading to the nearest
 * fingerprint way. When detectStep has set fresh, runLoop picks one positionFilter update from the
 * manager's flags and sensors. These methods share state through fields such as stepCount, fresh,
 * stepSpeed and lateral, so the order filterSample, matchRoute, consumeStepCount matters.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class StepDetector {

    SAILSLocationManager manager;
    double correction;
    double scale = 1.0;
    float sumX;
    float sumY;
    float sumZ;
    int count;
    private boolean fresh = false;
    private double filtered = 0;
    /**
     * Tap coeffs[0] multiplies the newest sample and coeffs[31] the oldest, so the array length
     * must equal bufferSize.
     */
    final double[] coeffs = {0.003, 0.278, 0.556, 0.828, 1.083, 1.308, 1.492, 1.621, 1.682, 1.664,
            1.560, 1.371, 1.102, 0.770, 0.394, 0.001, -0.382, -0.728, -1.018, -1.236,
            -1.378, -1.445, -1.445, -1.392, -1.300, -1.183, -1.053, -0.918, -0.780, -0.638, -0.489, -0.326};  // N = 32 FIR filter taps
    private final int bufferSize = 32;
    private double[] buffer = new double[bufferSize];
    private int bufIndex = 0;

    private boolean rising = true;
    /**
     * Float because each threshold crossing adds 0.5 while not paused.
     */
    private float stepCount = 0;
    private double gain = 20.5f;
    private double offsetCoef = -0.265487;
    private double bias = -5.84071;
    private float stepRate = 0.0f;
    private float stepSpeed = 0.0f;
    private float lateral = 0.0f;
    /**
     * Integer part of stepCount at the last speed update, so speed is recomputed once per whole
     * step.
     */
    private int lastCount = 0;
    private long lastNanos;
    /**
     * Set at construction, so the first step's rate is measured from object creation.
     */
    private long lastStepNs = System.nanoTime();
    private float distance = 0.0f;
    float heading = 0.0f;
    float maxAngle = 55.0f;
    private final float minSpeed = 5.0f;
    float speed = 0.0f;
    long lastStepMs = System.currentTimeMillis();
    /**
     * Hysteresis band: the filtered signal must rise above +stepThreshold and then fall below
     * -stepThreshold, each crossing counting once.
     */
    float stepThreshold = 10.0f;
    float stepLen = 1.8f;
    double gpsValue;
    private StepHandler handler = new StepHandler(this);
    boolean restart = false;
    boolean hasSegments;
    List<Fingerprint> bestRouteList;
    boolean aligned;
    boolean onRoute;

    /**
     * Holds its owner through a WeakReference, so queued messages alone do not keep the detector
     * reachable.
     */
    static class StepHandler extends Handler {

        // Timer vars
        boolean active = false;
        int interval = 100;
        long tickCount = 0;
        /**
         * Tick n of the schedule is due at baseNanos + n * 20 ms.
         */
        long baseNanos = System.nanoTime();
        /**
         * Last computed magnitude, reused on ticks that receive no new samples.
         */
        double magnitude = 0.0;
        private WeakReference<StepDetector> ownerRef;

        StepHandler(StepDetector owner) {
            ownerRef = new WeakReference<StepDetector>(owner);
        }

        void scheduleNext(long delayMs) {
            // Removing pending what-0 messages first leaves at most one tick queued.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMs);
        }

        @Override public void handleMessage(Message msg) {

            // Keep polling while the detector is gone
            if (ownerRef.get() == null) {
                scheduleNext(10);
            }

            // Run one tick on the handler's thread
            if (ownerRef.get() != null) {
                // runLoop reschedules itself at its end, which keeps the timer running.
                ownerRef.get().runLoop();
            }
        }
    }

    StepDetector(SAILSLocationManager manager) {
        this.manager = manager;
    }

    double filterSample(double value) {
        int index;
        // The write position wraps before storing, so after 32 samples the newest overwrites the
        // oldest.
        if (bufIndex == bufferSize) {
            bufIndex = 0;
        }
        double result = 0.0;
        index = bufIndex;

        // Store sample in the ring buffer and apply FIR filter
        buffer[bufIndex] = value;
        // The convolution walks backwards from the newest sample. For example, with bufIndex 3,
        // taps 0 to 3 read buffer[3] down to buffer[0], then tap 4 wraps to buffer[31].
        for (int t = 0; t < bufferSize; t++) {
            result += coeffs[t] * buffer[index];
            --index;
            if (index == -1) {
                index = 31;
            }
        }
        bufIndex++;
        filtered = result;
        // Step detection runs once per filtered sample, so steps are only seen while samples are
        // filtered.
        detectStep();
        return filtered;
    }

    void stop() {
        handler.active = false;
    }

    void accumulate(float x, float y, float z) {
        sumX += x;
        sumY += y;
        sumZ += z;
        count++;
    }

    void start(int msFirst) {
        handler.active = true;
        handler.scheduleNext(msFirst);
    }

    // Detect a step and update step info
    void detectStep() {

        // When paused a step comes only from markRestart(), otherwise the signal must cross the opposite threshold
        boolean stepped;
        if (manager.paused) {
            stepped = restart;
            restart = false;
        } else if (rising) {
            if (filtered > stepThreshold)
            {
                rising = false;
                stepped = true;
            } else {
                stepped = false;
            }
        } else {
            if (filtered < -stepThreshold)
            {
                rising = true;
                stepped = true;
            } else {
                stepped = false;
            }
        }

        // Each crossing counts half a step (a full one when paused)
        if (stepped) {
            // Example: a rise above +10 gives 0.5 and the following fall below -10 gives 1.0. Only
            // the second crossing changes the integer part and triggers the speed update.
            stepCount = manager.paused ? stepCount + 1f : (float)(stepCount + 0.5);
            if (stepCount != 0 && (int)stepCount != lastCount) {

                // Compute current speed
                long nowNanos = System.nanoTime();
                lastNanos = nowNanos;
                // Steps per second from the gap since the previous counted step. A gap of 0.5 s
                // (5e8 ns) gives 2.0.
                stepRate = (float) (1.0E9 / (float) (nowNanos - lastStepNs));
                // With default fields, rate 2.0, correction 0 and scale 1, this is 1.8 * (20.5 * 2
                // - 0.265487) - 5.84071 ≈ 67.48. runLoop divides it by 100 before advancing the
                // filter.
                stepSpeed = (float) (scale * (stepLen * (gain * stepRate + offsetCoef) + bias + correction));
                distance += stepSpeed;
                lastCount = (int)stepCount;
                lastStepNs = nowNanos;
                fresh = true;
                lastStepMs = System.currentTimeMillis();
                // With the numbers above, 67.48 / 100 * 2 ≈ 1.35.
                speed = stepSpeed / 100 * stepRate;
            }
        }
    }

    float consumeStepCount() {
        // Clearing fresh makes runLoop handle each counted step only once.
        fresh = false;
        return stepCount;
    }

    void resetCounters() {
        stepCount = 0;
        // Marks fresh with a zero count, so the next tick stops at the stepCount check without
        // moving the filter.
        fresh = true;
        stepRate = 0.0f;
        stepSpeed = 0.0f;
        lastCount = 0;
        distance = 0;
    }

    /**
     * Leaves filtered and the rising state untouched, so the next crossing still follows the old
     * hysteresis phase.
     */
    void clearBuffer() {
        for (int t = 0; t < bufferSize; t++) {
            buffer[t] = 0.0;
        }
        bufIndex = 0;
    }

    double getFiltered() {
        return filtered;
    }
    float getSpeed() {
        return speed;
    }
    boolean isRunning() {
        return handler.active;
    }

    void markRestart() {
        restart = true;
    }

    void runLoop() {

        // After stop(), a pending tick returns here without rescheduling, which ends the timer
        // loop.
        if (!handler.active) return;

        manager.positionFilter.notifyLocationChange();
        manager.checkMagneticCalibration();

        handler.tickCount++;

        double magnitude;
        if (count == 0) {
            // No new samples: reuse the last magnitude
            magnitude = handler.magnitude;
        } else {
            // Magnitude of the averaged acceleration
            magnitude = Math.pow(Math.pow(sumX / count, 2.0) + Math.pow(sumY / count, 2.0) + Math.pow(sumZ / count, 2.0), 0.5);
            // Resetting the sums makes the next tick average only samples that arrive after this
            // one.
            sumX = 0.0f;
            sumY = 0.0f;
            sumZ = 0.0f;
            count = 0;
            handler.magnitude = magnitude;
        }

        long remainingNanos;
        while (true) {
            // Runs once, so each break skips straight to the scheduling code below.
            do {
                // Don't handle steps until the map is loaded
                MapDatabase database = manager.activeFloor;
                if (database == null || !database.isLoadComplete()) break;
                // Remove gravity before filtering, then look for a step
                filterSample(magnitude - 9.8);
                // Runs on every tick, even without a step, so lateral, heading and aligned always
                // reflect the current position.
                matchRoute();
                if (!fresh) break;
                consumeStepCount();
                if (stepCount == 0) break;

                // With the floor selector ready, exactly one update is applied and heading
                // calibration is skipped.
                if (manager.floorSelector.isReady) {
                    if (manager.hasFlag(512)) {
                        manager.positionFilter.inflateAccuracySmall();
                        break;
                    } else if (!manager.hasGyroscope || !manager.hasMagnetometer) {
                        manager.positionFilter.inflateAccuracyLarge();
                        break;
                    } else {
                        manager.magAngleValid = true;
                        manager.positionFilter.advanceByStep((float)(stepSpeed / 100.0));
                        break;
                    }
                }

                // Otherwise calibration runs before the branch, which then uses aligned from
                // matchRoute to choose a straight step or a compass-projected lateral step.
                manager.updateHeadingCalibration();

                if (manager.hasFlag(512)) {
                    manager.positionFilter.inflateAccuracySmall();
                } else if (!manager.wasCalibrated && !manager.enabled) {
                    if (!manager.hasMagnetometer) {
                        manager.positionFilter.inflateAccuracyLarge();
                    } else {
                        if (!aligned) {
                            manager.positionFilter.advanceByStep((float)(stepSpeed / 100.0));
                        } else {
                            manager.positionFilter.advanceByCompassStep((float)(-lateral / 100.0));
                        }
                    }
                } else {
                    if (!aligned) {
                        manager.positionFilter.advanceByStep((float)(stepSpeed / 100.0));
                    } else {
                        manager.positionFilter.advanceByCompassStep((float)(-lateral / 100.0));
                    }
                }
            } while (false);

            // Time left until the next 20 ms tick; run again at once while behind
            remainingNanos = handler.tickCount * 20000000L + handler.baseNanos - System.nanoTime();
            if (remainingNanos > 3000000L) {
                break;
            }

            // More than a second late: restart the schedule
            if (remainingNanos < -1000000000L) {
                // Re-basing drops the backlog instead of replaying every missed tick.
                handler.baseNanos = System.nanoTime();
                handler.tickCount = 0;
                break;
            }
            handler.tickCount++;
        }
        // Example: 18 ms remaining gives a 13 ms delay.
        handler.scheduleNext(remainingNanos / 1000000L - 5L);
    }

    /**
     * Resets every output field on each call and returns aligned. Only the first and last point of
     * each way are used.
     */
    boolean matchRoute() {
        List<Fingerprint> bestRoute = null;
        bestRouteList = null;
        aligned = false;
        onRoute = false;
        hasSegments = false;
        double bestDistance = 1000000.0;
        MapDatabase floor = manager.activeFloor;
        if (floor == null || floor.fingerprintWays == null) {
            return aligned;
        }

        // Find the nearest segment within 5 m whose perpendicular foot lies on it
        for (List<Fingerprint> segment : floor.fingerprintWays) {
            // Empty ways are skipped. Without flag 32 or 128, ways with a nonzero first
            // pendingIndex are skipped only when flag 2 or 8 is set. With flag 32 or 128, only
            // ways whose first pendingIndex is 1 are kept.
            if (segment.size() < 1
                    || (!manager.hasFlag(32) && !manager.hasFlag(128) ? (manager.hasFlag(2)
                    || manager.hasFlag(8)) && segment.get(0).pendingIndex != 0 : segment.get(0).pendingIndex != 1)) {
                continue;
            }

            // Slopes of the segment and of its perpendicular
            double mainSlope = segment.get(0).latitude == segment.get(segment.size() - 1).latitude ? Double.MAX_VALUE
                    : (segment.get(segment.size() - 1).longitude - segment.get(0).longitude) / (segment.get(segment.size() - 1).latitude
                    - segment.get(0).latitude);
            double orthSlope = mainSlope == 0.0 ? Double.MAX_VALUE : -1 / mainSlope;
            boolean intersects = false;
            double intersectX = Double.MAX_VALUE;
            double intersectY = Double.MAX_VALUE;

            // Foot of the perpendicular from the current position, if it falls within the segment
            if (mainSlope != Double.MAX_VALUE && mainSlope != 0.0) {
                double b1 = segment.get(0).longitude - mainSlope * segment.get(0).latitude;
                double b2 = manager.getLongitude() - orthSlope * manager.getLatitude();
                double edge1 = manager.getLatitude() * orthSlope + (segment.get(0).longitude - segment.get(0).latitude * orthSlope);
                double edge2 = manager.getLatitude() * orthSlope + (segment.get(segment.size() - 1).longitude - segment.get(segment.size() - 1).latitude * orthSlope);
                // edge1 and edge2 are the longitudes, at the current latitude, of the
                // perpendiculars through each endpoint. A product at or below zero puts the
                // position between them.
                if ((manager.getLongitude() - edge1) * (manager.getLongitude() - edge2) <= 0.0) {
                    intersects = true;
                    intersectX = (b2 - b1) / (mainSlope - orthSlope);
                    intersectY = (mainSlope * b2 - orthSlope * b1) / (mainSlope - orthSlope);
                }
            } else if (mainSlope == 0.0) {
                // Zero slope means equal longitudes, so the foot is at the current latitude on the
                // way's longitude.
                if ((manager.getLatitude() - segment.get(0).latitude) * (manager.getLatitude() - segment.get(segment.size() - 1).latitude) <= 0.0) {
                    intersects = true;
                    intersectX = manager.getLatitude();
                    intersectY = segment.get(0).longitude;
                }
            } else if ((manager.getLongitude() - segment.get(0).longitude) * (manager.getLongitude() - segment.get(segment.size() - 1).longitude) <= 0.0) {
                intersects = true;
                intersectX = segment.get(0).latitude;
                intersectY = manager.getLongitude();
            }

            // Keep the nearest candidate segment
            if (intersects) {
                hasSegments = true;
                double intersectDistance = manager.distanceMeters(manager.getLatitude(), manager.getLongitude(), intersectX, intersectY);

                // Strict less-than means a tie keeps the earlier way.
                if (intersectDistance <= 5.0 && intersectDistance < bestDistance) {
                    bestRouteList = segment;
                    onRoute = true;
                    bestRoute = segment;
                    bestDistance = intersectDistance;
                }
            }
        }

        // Project the step onto the segment and take the segment's bearing
        if (onRoute) {
            double routeLength = Math.sqrt(Math.pow((bestRoute.get(0).latitude
                    - bestRoute.get(bestRoute.size() - 1).latitude), 2.0)
                    + Math.pow((bestRoute.get(0).longitude
                    - bestRoute.get(bestRoute.size() - 1).longitude), 2.0));
            // Projects stepSpeed, taken along the current filter bearing, onto the unit direction
            // from the way's last point to its first.
            lateral = (float) (stepSpeed * Math.cos((90.0f - manager.getFilterB()) / 180.0f * Math.PI)
                    * ((bestRoute.get(0).latitude - bestRoute.get(bestRoute.size() - 1).latitude) / routeLength)
                    + stepSpeed * Math.sin((90.0f - manager.getFilterB()) / 180.0f * Math.PI)
                    * ((bestRoute.get(0).longitude - bestRoute.get(bestRoute.size() - 1).longitude) / routeLength));
            heading = (float) SAILSLocationManager.bearingDegrees(bestRoute.get(0).latitude, bestRoute.get(0).longitude,
                    bestRoute.get(bestRoute.size() - 1).latitude,
                    bestRoute.get(bestRoute.size() - 1).longitude);
            // Aligned when the bearing is within maxAngle of the way's direction or its reverse.
            // Example: filterB 100 and heading 30 differ by 70°, and sin 70° ≈ 0.94 exceeds sin
            // 55° ≈ 0.82, so not aligned.
            if (Math.abs(Math.sin(Math.PI
                    * (manager.getFilterB() - heading) / 180.0))
                    < Math.sin(Math.PI * maxAngle / 180.0)) {
                aligned = true;
            }
            // Applied whenever a way is matched, whether or not aligned is set.
            manager.setFilterB(heading);
        }
        return aligned;
    }
}
