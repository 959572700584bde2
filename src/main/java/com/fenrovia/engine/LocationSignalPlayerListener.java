package com.fenrovia.engine;

/**
 * Event listener for the progress of signal player
 */
public interface LocationSignalPlayerListener {
    /**
     * relativePosition runs from 0 to 1; the seconds are cut down to tenths.
     */
    public void onProgressChanged(float relativePosition, float elapsedSecond, float remainSecond);
}
