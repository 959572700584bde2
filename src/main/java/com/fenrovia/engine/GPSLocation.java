/*
 * Tracks the device's GPS position. Location fixes from the platform LocationManager update a raw
 * position, which may be offset, and an availability flag. While tracking is active, a main-thread
 * UpdateHandler repeatedly blends that raw position into the smoothed longitude and latitude that
 * the getters return. startTracking registers for one-second updates and starts the smoothing
 * timer, and switchToIdle unregisters and stops it. Registration and removal are posted to the
 * main looper, and the stopped flag turns the request, stop and fix-handling paths into no-ops.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenrovia.engine.core.model.GeoPoint;

import java.lang.ref.WeakReference;

public class GPSLocation implements LocationListener {
    private Context context = null;
    /**
     * Default accepted accuracy radius, in the meters reported by Location.getAccuracy.
     */
    static final float defaultAccuracy = 35;
    private long lastFixTime = 0;
    /**
     * A fix that fails the accuracy test clears availability only once this long has passed since
     * the last accepted fix.
     */
    private long fixTimeoutMs = 10000;
    private double rawLongitude = 0.0;
    private double rawLatitude = 0.0;
    float accuracyThreshold = defaultAccuracy;
    long lastCheckTime = 0;
    boolean stopped = false;

    /**
     * Stores the latest fix as raw coordinates, shifted by the offset when one is set; the
     * smoothed coordinates move toward it only on the next timer tick.
     */
    private void setRawLocation(double longitude, double latitude) {
        rawLongitude = longitude;
        rawLatitude = latitude;

        if (offset!=null) {
            rawLongitude+=offset.longitude;
            rawLatitude+=offset.latitude;
        }

    }
    private double longitude, latitude;

    // smooth the input raw position
    private static final double smoothingFactor = 0.95;

    private GeoPoint offset;

    private double accuracy;

    // whether we got a good GPS signal
    private boolean available = false;

    private LocationManager locationManager = null;

    private UpdateHandler updateTimer;

    private final int idleIntervalMs = 5000;
    private final int activeIntervalMs = 1000;
    private int intervalMs = 0;
    private int restartIntervalMs = idleIntervalMs; // restart interval after the gps was enabled again.

    public GPSLocation(Context context) {

        this.context = context;
    }

    public void setOffset(GeoPoint offset) {
        this.offset = offset;
    }


    /**
     * Posts the registration to the main looper and removes this listener first, so repeated calls
     * replace the request rather than stack it. Nothing is registered while the GPS provider is
     * disabled, and the minimum distance is 1 meter.
     */
    private void requestGpsUpdates(int ms) {
        if (stopped)return;
        if (locationManager==null)
            locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        final int minTimeMs = ms;
        final LocationManager manager = locationManager;
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                locationManager = manager;
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    manager.removeUpdates(GPSLocation.this);
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, 1, GPSLocation.this);

                }
            }
        });

    }

    /**
     * Called on each UpdateHandler tick. If either smoothed coordinate is exactly 0, as after
     * startTracking resets them, it snaps to the raw position; otherwise it moves 5% of the way,
     * so smoothed 121.000 and raw 121.020 give 121.001.
     */
    private void smoothPosition() {
        if (longitude != 0 && latitude != 0) {
            longitude = longitude * smoothingFactor + rawLongitude * (1 - smoothingFactor);
            latitude = latitude * smoothingFactor + rawLatitude * (1 - smoothingFactor);
        } else {
            longitude = rawLongitude;
            latitude = rawLatitude;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopped)return;

        updateFromLocation(location);
    }

    void updateFromLocation(Location location) {
        Log.e("SAILS","GPS Acc:"+Double.toString(accuracy));

        // accept accurate fixes directly, less accurate ones only at low speed
        float acc = !(accuracyThreshold < 10) ? 10 : accuracyThreshold;
        if (location.hasAccuracy() && location.getAccuracy()<=acc ||
                location.hasAccuracy() && location.getAccuracy()<=accuracyThreshold && location.hasSpeed()
                        && location.getSpeed()<7) {
            Log.e("SAILS","GPS Acc check in");

            accuracy = location.getAccuracy();
            lastFixTime = System.currentTimeMillis();
            available = true;
        } else {
            // A rejected fix clears availability only if it has no accuracy or 10 s have passed
            // since the last accepted fix. For a fix accepted at t=0, a rejected one at t=4 s
            // leaves available true, and one at t=10 s sets it false.
            if ((!location.hasAccuracy()) || (System.currentTimeMillis() - lastFixTime) >= fixTimeoutMs) {
                if (location.hasAccuracy())
                    accuracy = location.getAccuracy();
                available = false;
            }
        }
        // The raw position is updated for every fix, accepted or not.
        setRawLocation(location.getLongitude(), location.getLatitude());
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Re-registers at the idle interval once the provider comes back.
        requestGpsUpdates(restartIntervalMs);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Main-looper timer that calls smoothPosition every delayMs (50 ms). The weak reference lets
     * the GPSLocation be collected while messages are still queued; a tick that finds it collected
     * ends the chain.
     */
    static class UpdateHandler extends Handler {

        boolean running = true;
        int delayMs= 50;
        WeakReference<GPSLocation> gpsRef;

        UpdateHandler(GPSLocation gps) {
            super(Looper.getMainLooper());
            this.gpsRef = new WeakReference<GPSLocation>(gps);
        }

        /**
         * Only stops rescheduling; a message already queued still fires once more.
         */
        void stop() {
            running = false;
        }

        void start(int delayMs) {
            running = true;
            schedule(delayMs);
        }

        /**
         * Removing pending messages first keeps at most one tick queued.
         */
        void schedule(long delayed) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayed);

        }

        @Override
        public void handleMessage(Message msg) {
            if (gpsRef.get() == null) {
                return;
            }

            if (gpsRef.get() != null)
                gpsRef.get().smoothPosition();

            if (running)
                schedule(delayMs);

        }
    }

    /**
     * Rate limiter that returns true at most once per second, including on the first call, since
     * lastCheckTime starts at 0.
     */
    boolean shouldUpdate(){
        if (System.currentTimeMillis() - lastCheckTime >= 1000) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        } else
            return false;
    }
    /**
     * No-op if already active. Resetting the smoothed coordinates to 0 makes the first tick, 500
     * ms later, snap to the raw position.
     */
    void startTracking() {
        if (intervalMs == activeIntervalMs) {
            return;
        }
        intervalMs = activeIntervalMs;
        requestGpsUpdates(activeIntervalMs);

        longitude = 0;
        latitude = 0;
        updateTimer = new UpdateHandler(this);
        updateTimer.start(500);
    }

    void switchToIdle() {
        if (intervalMs == idleIntervalMs) {
            return;
        }
        // stopGpsUpdates resets intervalMs to 0, so afterwards neither the idle guard nor the
        // active guard matches.
        intervalMs = idleIntervalMs;
        stopGpsUpdates();

        if (updateTimer != null) {
            updateTimer.stop();
            updateTimer = null;
        }
    }

    /**
     * Clears availability at once, but the listener is removed later on the main looper and only
     * while the GPS provider is enabled; otherwise the manager reference is kept.
     */
    void stopGpsUpdates() {
        if (stopped)return;
        available = false;

        intervalMs = 0;

        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                if (locationManager!=null) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.removeUpdates(GPSLocation.this);
                        locationManager = null;
                    }
                }
            }
        });



    }


    /**
     * Accuracy of the last accepted fix, or of a rejected fix that cleared availability.
     */
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Smoothed values, which stay 0 until the first timer tick after startTracking.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isAvaliable() {
        return available;
    }

}
