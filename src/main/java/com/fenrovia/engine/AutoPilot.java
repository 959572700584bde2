/*
 * Fuses a turn-rate signal, a magnetic bearing and reference headings into one heading estimate,
 * and decides when to snap that estimate to a reference direction. The inner HeadingFilter takes
 * raw vectors through setSensorData. It integrates turn rate in updateRate, blends that with the
 * bearing in updateHeading and updateAngle, and isStable reports when the two rates disagree.
 * onSensorUpdate drives the outer side each cycle, and updateTarget calls steerTo, which rebases
 * the integrator and narrows turnLimit. biasA, biasB and bearingOffset are shared with the filter,
 * and reset rewinds sampleCount and the clocks so the next sample seeds the filter afresh.
 */
package com.fenrovia.engine;

class AutoPilot {

    double targetBearing;
    double lastHeading;
    double turnAngle;
    private double smoothedTurn;

    /**
     * Both biases are added to the magnetic bearing in setSensorData and in updateHeading, so both
     * heading paths use the same corrected angle.
     */
    double biasA = 0;
    double biasB = 0;

    /**
     * Written by HeadingFilter.setHeading; updateRate adds it to the integrated angle, so the
     * integrated heading is this base plus the turn accumulated since the last rebase.
     */
    double bearingOffset = 0;

    double prevValue = Double.NaN;
    /**
     * isOffTarget tests avgNorm against zTarget±zTolerance and offset+headingOffsetLimit against
     * ±headingOffsetTolerance; with these defaults avgNorm must stay strictly between 5 and 65.
     */
    static float headingOffsetLimit = 35.0f;
    static float headingOffsetTolerance = 40.0f;
    static float zTarget = 35.0f;
    static float zTolerance = 30.0f;
    double desiredHeading = 1000.0;
    SAILSLocationManager locationManager;
    HeadingFilter filter = new HeadingFilter();
    float heading = Float.MAX_VALUE;
    boolean offCourse = false;
    boolean aligned = false;

    long lastCheck = 0;
    long startTime = System.currentTimeMillis();
    /**
     * Half-width in degrees of the cone in which updateTarget snaps to a reference; steerTo and a
     * successful update narrow it to 11.25, while the timeouts in onSensorUpdate and reset widen
     * it back to 22.5.
     */
    double turnLimit = 22.5;
    boolean holding = false;
    boolean firstRun = true;
    long lastFixTime = System.currentTimeMillis();
    /**
     * Counts successful snaps in onSensorUpdate; reset zeroes it.
     */
    int switchCount = 0;

    /**
     * Keeps the integrated heading (heading), the blended heading (outputAngle), the smoothed
     * reference (desiredAngle) and the stability flag; updateRate relies on setSensorData having
     * filled accel, magField and accelNorm first.
     */
    class HeadingFilter {
        private float[] gravityDir;
        float inclination;
        private float[] headingVec;
        private double dt;
        private double dot;
        private double damped;
        private double prevRate = 0.0;
        private float currentAngle = 90;
        private double rateStep = 0.0;
        private double alpha;
        private double smoothFactor;
        private double targetDeg = 0.0;
        private double lastOffset = 0.0;
        private double intervalSec;
        private double accelRate;
        private boolean locked = false;
        private float[] accel;
        private float[] magField;
        private float[] gyroVector;
        private float bearingRad;
        private double accelNorm;
        /**
         * Starts at zTarget, so the first clause of isOffTarget reads in range until the gyro
         * magnitudes pull the average away.
         */
        private double avgNorm = 35.0;
        private long prevNanos = System.nanoTime();
        private long nowNanos = System.nanoTime();
        private long prevTime = System.nanoTime();
        private long lastTime = System.nanoTime();
        private float prevHeading = 0;
        double gyroNorm;
        float extraBias;
        double rateOfTurn;  // Output current rate change
        double smoothedRate; // Output averaged rate filtered
        double outputAngle;
        double desiredAngle;
        double heading = 0.0;
        public double ratio = 0.0;
        float headingDeg = 0; // mag heading
        double targetAngle; // mag angle
        double smoothedAccel = 0.0;
        double accelDiff;
        /**
         * With offset at -35 and headingOffsetLimit at 35, the second clause of isOffTarget sees
         * 0, inside the ±40 tolerance.
         */
        float offset = -35.0f;
        double threshold = 2000.0;
        boolean noSignal = false;
        boolean stable = false;
        long lastUpdate = System.currentTimeMillis();
        long lastCheck = System.currentTimeMillis();

        /**
         * Starts at -1 so the first setSensorData makes it 0; updateHeading treats 0 as the
         * seeding sample and updateRate skips integration at 0.
         */
        int sampleCount = -1;

        void updateRate() {
            // Tilt from the share of acceleration in the x-y plane; the two field components are
            // then combined into one rate about the tilted axis.
            double sinPitch = Math.sqrt(Math.pow(accel[0], 2.0) + Math.pow(accel[1], 2.0)) / accelNorm;
            double cosPitch = Math.sqrt(1.0 - Math.pow(sinPitch, 2.0));
            dot = magField[1] * sinPitch + magField[2] * cosPitch;
            // A dead band of 0.17 zeroes small rates so sensor noise does not accumulate into
            // heading drift.
            damped = Math.abs(dot) < 0.17 ? 0.0 : dot;
            nowNanos = System.nanoTime();
            dt = (double)(nowNanos - prevNanos) / 1.0E9;
            if (sampleCount > 0) {
                // Trapezoidal step in degrees, negated: with damped 0.2, prevRate 0.2 and dt 0.02
                // s this gives -toDegrees(0.004), about -0.229 degrees.
                rateStep = -Math.toDegrees((damped + prevRate) * dt * 0.5);
                currentAngle += rateStep;
                // Wraps base plus accumulated angle into the range -180 to 180.
                heading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(currentAngle + bearingOffset)), Math.cos(Math.toRadians(currentAngle + bearingOffset))));
            }
            // When integration was skipped, rateStep still holds its previous value (0 after the
            // seeding sample), so rateOfTurn follows it.
            rateOfTurn = rateStep / dt;
            prevRate = damped;
            prevNanos = nowNanos;
        }

        /**
         * Rebases the integrator: with currentAngle at 0, heading becomes just the wrapped angle
         * (190 gives -170), and later updateRate calls add only the turn made since this call.
         */
        void setHeading(double angle) {
            bearingOffset = angle;
            currentAngle = 0.0f;
            heading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(angle)), Math.cos(Math.toRadians(angle))));
        }

        void setSensorData(float[] newAccel, float[] newGyro, float[] newMag, float bearing) {
            // The arrays are cloned, so the caller may reuse its buffers after this call.
            accel = newAccel.clone();
            gyroVector = newGyro.clone();
            magField = newMag.clone();
            bearingRad = bearing;
            ++sampleCount;

            double accelMag = Math.sqrt(Math.pow(accel[0], 2.0) + Math.pow(accel[1], 2.0) + Math.pow(accel[2], 2.0));
            accelNorm = accelMag;
            gravityDir = new float[3];
            // Unit vector opposite to the measured acceleration.
            gravityDir[0] = (float) -(accel[0] / accelMag);
            gravityDir[1] = (float) -(accel[1] / accelMag);
            gravityDir[2] = (float) -(accel[2] / accelMag);

            double gyroMag = (float)Math.sqrt(Math.pow(gyroVector[0], 2.0) + Math.pow(gyroVector[1], 2.0) + Math.pow(gyroVector[2], 2.0));
            gyroNorm = gyroMag;
            // Exponential average, 10% new magnitude per sample, read by isOffTarget.
            avgNorm = 0.9 * avgNorm + 0.1 * gyroMag;
            headingVec = new float[3];
            headingVec[0] = (float)(gyroVector[0] / gyroMag);
            headingVec[1] = (float)(gyroVector[1] / gyroMag);
            headingVec[2] = (float)(gyroVector[2] / gyroMag);
            // The bearing arrives in radians; headingDeg and targetAngle are in degrees.
            headingDeg = (float) Math.toDegrees(bearing);
            double sin = Math.sin((headingDeg + biasA + biasB) * Math.PI / 180.0);
            double cos = Math.cos((headingDeg + biasA + biasB) * Math.PI / 180.0);
            targetAngle = Math.atan2(sin, cos) / Math.PI * 180.0;
            lastTime = System.nanoTime();

        }

        void updateHeading() {
            // The first sample starts from the magnetometer heading
            if (sampleCount == 0) {
                currentAngle = (float)(headingDeg + biasA + biasB);
                targetDeg = headingDeg;
                rateStep = 0.0;
            }
            alpha = 0.02;
            // Unwraps targetDeg next to headingDeg before blending: with targetDeg 170 and
            // headingDeg -170 the difference is 340, so targetDeg becomes -190.
            double diff = targetDeg - headingDeg;
            if (diff > 180.0) {
                diff = targetDeg - 360.0;
                targetDeg = diff;
            } else if (diff < -180.0) {
                diff = targetDeg + 360.0;
                targetDeg = diff;
            }
            // Complementary filter: 98% previous estimate advanced by the latest rateStep, 2%
            // magnetic bearing; continuing the example, 0.98*-190 + 0.02*-170 = -189.6, which the
            // final wrap reports as 170.4.
            targetDeg = (1.0 - alpha) * (targetDeg + rateStep) + alpha * headingDeg;

            double sin;
            double angleDeg;
            // Without a gyroscope the rate is not trusted, so outputAngle follows an exponential
            // average (8% per call) of the corrected bearing, unwrapped the same way.
            if (!locationManager.hasGyroscope) {
                diff = smoothedTurn - targetAngle;
                if (diff > 180.0) {
                    diff = smoothedTurn - 360.0;
                    smoothedTurn = diff;
                } else if (smoothedTurn - targetAngle < -180.0) {
                    diff = smoothedTurn + 360.0;
                    smoothedTurn = diff;
                }
                smoothedTurn = 0.92 * smoothedTurn + 0.08 * targetAngle;
                sin = Math.sin(smoothedTurn * Math.PI / 180.0);
                angleDeg = smoothedTurn;
            }
            else {
                sin = Math.sin((targetDeg + biasA + biasB) * Math.PI / 180.0);
                angleDeg = targetDeg + biasA + biasB;
            }
            outputAngle = Math.atan2(sin, Math.cos(angleDeg * Math.PI / 180.0)) / Math.PI * 180.0;
        }

        void updateAngle() {
            alpha = 0.90;
            // outputAngle is replaced by the raw corrected bearing before any locking.
            double reading = targetAngle;
            outputAngle = reading;
            if (System.currentTimeMillis() - locationManager.traceTracker.lastStepMs < 3000 && locationManager.bestError != Float.MAX_VALUE) {
                // Lock onto the best estimate within 25 degrees, release it beyond 50 degrees
                if (!locked && Math.cos((locationManager.headingFilter.filter.outputAngle - locationManager.bestError) * Math.PI / 180.0) > Math.cos(25.0 * Math.PI / 180.0)) {
                    reading = locationManager.bestError;
                    locked = true;
                }
                else if (locked) {
                    if (Math.cos((locationManager.headingFilter.filter.outputAngle - locationManager.bestError) * Math.PI / 180.0) > Math.cos(50.0 * Math.PI / 180.0)) {
                        reading = locationManager.bestError;
                    }
                    else {
                        locked = false;
                    }
                }
                else {
                    locked = false;
                }
            }

            // Unwraps desiredAngle next to the reading, then moves it 10% of the way toward the
            // reading and wraps the result.
            double diff = desiredAngle - reading;
            if (diff > 180.0) {
                diff = desiredAngle - 360.0;
                desiredAngle = diff;
            }
            else if (diff < -180.0) {
                diff = desiredAngle + 360.0;
                desiredAngle = diff;
            }
            desiredAngle = (1.0 - alpha) * reading + alpha * desiredAngle;
            desiredAngle = Math.atan2(Math.sin(desiredAngle * Math.PI / 180.0), Math.cos(desiredAngle * Math.PI / 180.0)) / Math.PI * 180.0;
        }

        boolean isStable() {
            if (locationManager.hasMagnetometer && locationManager.hasGyroscope) {
                intervalSec = ((double)(lastTime - prevTime) / 1.0E9);
                // The rate is only recomputed when both headings share a sign, so a jump across
                // ±180 or through 0 does not produce a huge rate.
                if (headingDeg * prevHeading > 0.0f) {
                    accelRate = (headingDeg - prevHeading) / intervalSec;
                }
                // The magnetic rate is scaled by 1/13 and averaged at 10%, the integrated rate at
                // 5%, and accelDiff is their gap.
                smoothedAccel = 0.9 * smoothedAccel + 0.1 * accelRate / 13.0;
                smoothedRate = 0.95 * smoothedRate + 0.05 * rateOfTurn;
                accelDiff = smoothedAccel - smoothedRate;
                // Re-evaluated at most every 3 s; a true result restarts the 3 s window, so it
                // latches for at least that long, while a false result is rechecked on the next
                // call past the window.
                if (System.currentTimeMillis() - lastCheck > 3000) {
                    if (Math.abs(accelDiff) > threshold || isOffTarget()) {
                        stable = true;
                        lastCheck = System.currentTimeMillis();
                    }
                    else {
                        stable = false;
                    }
                }
                prevHeading = headingDeg;
                prevTime = lastTime;
            }
            else if (locationManager.hasMagnetometer && !locationManager.hasGyroscope) {
                if (System.currentTimeMillis() - lastCheck > 3000) {
                    if (!isOffTarget()) {
                        stable = false;
                    }
                    else {
                        stable = true;
                        lastCheck = System.currentTimeMillis();
                    }
                }
            }
            else if (!locationManager.hasMagnetometer && !locationManager.hasGyroscope) {
                // With neither sensor, only noSignal is set and stable keeps its last value; with
                // a gyroscope but no magnetometer no branch runs.
                noSignal = true;
            }
            return stable;
        }

        /**
         * A NaN in either measure also counts as off target, because each test is written as the
         * negation of a less-than.
         */
        boolean isOffTarget() {
            return !(Math.abs(avgNorm - zTarget) < zTolerance) || !(Math.abs(offset + headingOffsetLimit)
                    < headingOffsetTolerance);
        }
    }

    AutoPilot(SAILSLocationManager locationManager) {
        this.locationManager = locationManager;
    }

    private void steerTo(float bearing) {
        // With no currentFloor, the chosen bearing is also copied to bestError.
        this.heading = bearing;
        if (locationManager.currentFloor == null) {
            locationManager.bestError = heading;
        }
        filter.setHeading(heading);
        aligned = true;
        turnLimit = 11.25;
        filter.lastUpdate = System.currentTimeMillis();
    }
    private boolean updateTarget() {
        aligned = false;
        if (!filter.isStable()) {
            // Below 11 the reference is the step tracker's heading; between 11 and 80, and only
            // once floorSelector is ready, it is desiredHeading; faster turns snap nothing.
            if (Math.abs(filter.smoothedRate) < 11.0) {
                // Snaps when outputAngle is within turnLimit of the reference: outputAngle 100
                // against 85 gives cos 15° 0.966, above cos 22.5° 0.924.
                if (Math.cos(Math.toRadians(filter.outputAngle - locationManager.traceTracker.heading)) > Math.cos(Math.toRadians(turnLimit))) {
                    steerTo(locationManager.traceTracker.heading);
                } else if (Math.cos(Math.toRadians(filter.outputAngle - locationManager.traceTracker.heading)) < -Math.cos(Math.toRadians(turnLimit))) {
                    steerTo(locationManager.traceTracker.heading - 180.0f);
                } else {
                    holding = false;
                    offCourse = false;
                }
            } else if (locationManager.floorSelector.isReady && Math.abs(filter.smoothedRate) < 80) {
                if (Math.cos(Math.toRadians(filter.outputAngle - desiredHeading)) > Math.cos(Math.toRadians(turnLimit))) {
                    steerTo((float) desiredHeading);
                } else if (Math.cos(Math.toRadians(filter.outputAngle - desiredHeading)) < -Math.cos(Math.toRadians(turnLimit))) {
                    steerTo((float) desiredHeading - 180.0f);
                } else {
                    holding = false;
                    offCourse = false;
                }
            } else {
                holding = false;
                offCourse = false;
            }
        } else {
            holding = false;
            offCourse = false;
        }
        return aligned;
    }
    void setTargetHeading(double angle) {
        firstRun = false;
        targetBearing = angle;
        filter.outputAngle = angle;
        // Pushes the same angle into filters A and C of the location manager.
        locationManager.setFilterA((float)angle);
        locationManager.setFilterC((float)angle);
    }

    boolean isReady() {
        return filter.isOffTarget();
    }

    double computeTurnAngle() {
        // Smallest angle between desiredHeading and the integrated heading when both lie in -180
        // to 180: 170 against -170 differs by 340, so turnAngle is 20.
        turnAngle = Math.abs(desiredHeading - filter.heading) > 180 ? Math.abs(360 - Math.abs(desiredHeading - filter.heading)) : Math.abs(desiredHeading - filter.heading);
        double blended = 0.0;
        if (turnAngle > 135 && turnAngle <= 180) {
            // Beyond 135 degrees the target is reversed and wrapped, and desiredHeading keeps that
            // reversal for later calls.
            desiredHeading += 180.;
            desiredHeading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(desiredHeading)), Math.cos(Math.toRadians(desiredHeading))));
            // Gain uses the turn angle measured before the reversal: heading 0 and desiredHeading
            // 160 give gain 0.889 toward the reversed -20, so blended is -17.8.
            double gain = turnAngle / 180.0;
            blended = filter.heading + gain * Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(desiredHeading - filter.heading)), Math.cos(Math.toRadians(desiredHeading - filter.heading))));
        }
        else if (turnAngle >= 0 && turnAngle <= 135) {
            double gain = turnAngle / 180.0;
            // Moves the heading part of the way toward the target: heading 0 and target 90 give
            // gain 0.5 and blended 45.
            blended = filter.heading + gain * Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(desiredHeading - filter.heading)), Math.cos(Math.toRadians(desiredHeading - filter.heading))));
        }
        // If turnAngle fits neither range, blended stays 0 and the heading is rebased to 0.
        filter.setHeading(blended);
        return turnAngle;
    }

    void onSensorUpdate() {
        if (locationManager.hasMagnetometer && locationManager.hasGyroscope && !locationManager.hasFlag(2048)) {
            // The && short-circuits, so updateTarget runs here only when magAngleValid is set.
            boolean hasUpdate = locationManager.magAngleValid && updateTarget();
            if (firstRun) {
                targetBearing = filter.outputAngle;
                // While still on the first run, more than 7 s since lastFixTime without a snap
                // widens the cone again.
                if (System.currentTimeMillis() - lastFixTime > 7000 && !hasUpdate) {
                    turnLimit = 22.5;
                }
            } else {
                targetBearing = filter.heading;
            }
            if (hasUpdate) {
                firstRun = false;
                turnLimit = 11.25;
                ++switchCount;
            } else if (System.currentTimeMillis() - filter.lastUpdate > 25000) {
                turnLimit = 22.5;
            }
        } else if (locationManager.hasMagnetometer) {
            updateTarget();
            targetBearing = filter.outputAngle;
        }
    }

    void reset() {
        // -1 makes the next setSensorData the seeding sample.
        filter.sampleCount = -1;
        turnLimit = 22.5;
        bearingOffset = 0;
        firstRun = true;
        lastFixTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        // Refreshing the nanosecond clocks keeps the first dt and rate interval after a reset
        // short.
        filter.prevNanos = System.nanoTime();
        filter.nowNanos = System.nanoTime();
        filter.prevTime = System.nanoTime();
        filter.lastTime = System.nanoTime();
        filter.lastUpdate = System.currentTimeMillis();
        switchCount = 0;
    }

    boolean isEngaged() {
        // On the first run with nothing aligned, an unstable filter ends the first run and reports
        // engaged; a stable one reports not engaged.
        if (firstRun && !aligned) {
            if (!filter.stable) {
                firstRun = false;
            } else {
                return false;
            }
        }
        return true;
    }
}
