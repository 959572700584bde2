/*
 * Replays a recorded list of sensor elements in real time. A background thread walks the list,
 * turns each element into a step, heading, beacon-scan or simulated GPS callback on the
 * SensorEventListener, and sleeps until the next element's recorded time. index is the element to
 * play next, and currentIndex is the last position reported to the progress listener. setElements
 * loads the list and rewinds, play or resume starts the thread, pause stops it, and seekToPercent
 * jumps within the recording. All of these share the playing flag, index, and the
 * lastTimestamp/startedAt pair that maps recording time to wall time.
 */
package com.fenrovia.engine;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

class LocationSignalPlayer {
    int index = 0;

    long lastTimestamp = 0;
    long startedAt = 0;

    interface SensorEventListener {
        public void onStep(); // new stride is detected

        public void onHeading(double rotation); // rotation degree is updated

        public void onBLEScan(List<BeaconTrack> newEntries); // beacon scan result

        public void onGPS(Location location);
    }


    /**
     * Location built from recorded values. hasAccuracy is true only below 100, so a recorded
     * accuracy of 100 or more reads as having no accuracy.
     */
    static class SimulatedLocation extends Location {
        float accuracy;
        float speed;
        final double longitude;
        final double latitude;

        public SimulatedLocation(double longitude, double latitude, float accuracy, float speed
        ) {
            super("");
            this.longitude = longitude;
            this.latitude = latitude;
            this.accuracy = accuracy;
            this.speed = speed;
        }

        @Override
        public float getAccuracy() {
            return accuracy;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public boolean hasAccuracy() {
            return accuracy < 100;
        }
    }

    private List<SensorElement> elements = new ArrayList<>();
    private long durationMs;
    private SensorEventListener sensorListener = null;
    private LocationSignalPlayerListener progressListener = null;

    private int currentIndex = 0;

    /**
     * volatile so a running thread sees when it has been replaced and exits.
     */
    private volatile Thread playbackThread = null;


    boolean playing = false;


    private void seekToIndex(int newIndex) {
        moveToIndex(newIndex, false);
    }

    /**
     * Out-of-range targets are clamped, and running past the end also clears playing, which is how
     * playback stops after the last element. Progress is reported only when forced or when the
     * time jump exceeds 0.01% of the duration, for example 60 ms of a 600000 ms recording; only
     * then does currentIndex follow.
     */
    private void moveToIndex(int newIndex, boolean force) {
        if (newIndex < 0) {
            index = currentIndex = 0;
            reportProgress();
            return;
        } else if (newIndex > elements.size() - 1) {
            index = currentIndex = elements.size() - 1;
            reportProgress();
            playing = false;
            return;
        }
        if (Math.abs((double)(elements.get(currentIndex).timestamp - elements.get(newIndex).timestamp)/durationMs) > 0.0001 || force) {
            currentIndex = newIndex;
            reportProgress();

        }

        index = newIndex;


    }

    /**
     * Element types without a case are ignored, as is every element while no listener is set.
     */
    private void dispatchElement(SensorElement element) {

        if (sensorListener == null)
            return;

        switch (element.getType()) {
            case 3: // beacon scan
                List<BeaconTrack> scan = new ArrayList<>();
                for (SensorElement.Beacon n : element.scanResult) {

                    // Each scan entry becomes a BeaconTrack for a Beacon carrying only its btleId,
                    // with the recorded RSSI fed in and smoothed once.
                    Beacon beacon = new Beacon();
                    beacon.btleId = n.id_btle;
                    BeaconTrack be = new BeaconTrack(beacon);
                    be.setRawValue(n.rssi);
                    be.smooth();
                    scan.add(be);
                }
                sensorListener.onBLEScan(scan);
                break;
            case 4: // gps
                SimulatedLocation location = new SimulatedLocation(element.longitude, element.latitude,
                        (float) element.accuracy, (float) element.speed);
                sensorListener.onGPS(location);
                break;
            case 2: // heading
                sensorListener.onHeading(element.heading);
                break;
            case 1: // stride
                sensorListener.onStep();
                break;
        }
    }

    private void reportProgress() {
        if (progressListener == null)
            return;

        // percent is a fraction from 0 to 1, while seekToPercent takes 0 to 100. Times are
        // truncated to tenths of a second, so 12345 ms gives 12.3.
        double timeMs = elements.get(index).timestamp - elements.get(0).timestamp;
        double remainMs = durationMs-(elements.get(index).timestamp - elements.get(0).timestamp);
        double percent = (double)(elements.get(index).timestamp - elements.get(0).timestamp)/durationMs;
        progressListener.onProgressChanged((float) percent,
                (int)(timeMs/100)/10.0f,
                (int)(remainMs/100)/10.0f
        );

    }
    private void startPlaybackThread() {
        playing = true;
        startedAt = System.currentTimeMillis();
        playbackThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The identity check lets a newer thread started by resume supersede one still
                // sleeping after pause.
                while (playing && Thread.currentThread() == playbackThread) {

                    SensorElement sensor = elements.get(index);
                    dispatchElement(sensor);
                    seekToIndex(index + 1);
                    if (index >= elements.size()) {
                        playing = false;
                        return;
                    }


                    SensorElement nextSensor = elements.get(index);
                    // How far the next element's recorded time is ahead of the wall time played
                    // since startedAt. With lastTimestamp 1000, next 1800 and 500 ms elapsed, this
                    // leaves 300, which becomes 295 after the margin below.
                    long sleepTime = nextSensor.timestamp - lastTimestamp;
                    long now = System.currentTimeMillis();
                    sleepTime -= (now - startedAt);
                    if (sleepTime<-300) {
                        // too far behind: resynchronize the clock
                        lastTimestamp = nextSensor.timestamp;
                        // With both anchors moved to the next element and to now, the continue
                        // plays that element without waiting.
                        startedAt = System.currentTimeMillis();
                        continue;
                    }
                    // A 5 ms margin; when nothing is left to wait, a 1 ms sleep still yields the
                    // CPU.
                    sleepTime-=5;
                    if (sleepTime>0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                }

            }
        });
        playbackThread.start();

    }

    /**
     * percent runs from 0 to 100. Inside that range it moves to the first element strictly after
     * the target time; a first timestamp of 1000, a duration of 60000 and 25 give a target of
     * 16000. lastTimestamp is re-anchored at the new element.
     */
    LocationSignalPlayer seekToPercent(float percent) {


        if (percent<=0) {
            moveToIndex(0, true);
            lastTimestamp = elements.get(0).timestamp;
            return this;
        }else if (percent>=100){
            moveToIndex(elements.size()-1, true);
            lastTimestamp = elements.get(elements.size()-1).timestamp;
            return this;
        }


        double time = (percent/100.0) * (durationMs) + elements.get(0).timestamp;

        for (int i=0; i<elements.size(); i++) {
            if (elements.get(i).timestamp >time) {
                moveToIndex(i, true);
                lastTimestamp = elements.get(i).timestamp;
                return this;
            }
        }
        return this;
    }


    LocationSignalPlayer setSensorListener(SensorEventListener listener) {
        this.sensorListener = listener;
        return this;
    }

    LocationSignalPlayer setProgressListener(LocationSignalPlayerListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * reset runs against the previous list before it is replaced. With fewer than two elements, no
     * duration is computed and the position is not moved.
     */
    LocationSignalPlayer setElements(List<SensorElement> elements) {
        reset();
        this.elements = elements;
        if (elements.size()>1) {
            lastTimestamp = elements.get(0).timestamp;
            durationMs = elements.get(elements.size()-1).timestamp - lastTimestamp;
            moveToIndex(0, true);
        }
        return this;
    }

    void pause() {
        playing = false;
    }

    void reset() {
        playing = false;
        if (elements.size()==0)
            return;
        moveToIndex(0, true);
        lastTimestamp = elements.get(0).timestamp;

    }

    /**
     * Returns false only for an empty list.
     */
    boolean play() {
        if (elements.size()==0)
            return false;
        resume();

        return true;
    }

    /**
     * Ignored while playing. Timing restarts from the current element and, in startPlaybackThread,
     * from the current wall time.
     */
    void resume() {
        if (playing == true)
            return;
        playing = true;
        lastTimestamp = elements.get(index).timestamp;
        startPlaybackThread();
    }

}
