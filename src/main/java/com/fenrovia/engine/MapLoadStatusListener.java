/*
 * Finishes a map zip download for the task held by its MapLoadFinishListener. Without a cache it
 * unpacks and loads the map at once; with a cache it only records the download in the preferences,
 * so that the next SAILSClosure9 run unpacks it. Each path ends by clearing the shared
 * cloudLoading flag so that waiting load tasks can proceed.
 */
package com.fenrovia.engine;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class MapLoadStatusListener implements SAILS.OnLoadStatusCallback {

    final MapLoadFinishListener parent;

    MapLoadStatusListener(MapLoadFinishListener parent){
        this.parent = parent;
    }

    @Override
    public void onNetworkLoadingProgress(boolean ok, int progress) {
        if (ok) {
            // The order is unpack, load, then write the .ver file and set the map-name preference;
            // because the version is written only after a successful load, a failed load leaves
            // the old version text in place.
            if (!parent.hasCache) {
                SAILS.unzipToCache(parent.task.sails.cloudLoader.mapZipFile, parent.task.mapName);
                try {
                    parent.task.sails.loadMapFromDirectory(new File(SAILS.appContext.getFilesDir(), "SAILSMap/" + parent.task.mapName + "/"));
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                    parent.task.callback.onNetworkLoadingFailed(e.toString());
                    parent.task.sails.cloudLoading = false;
                    return;
                }
                SAILS.writeStringToFile(parent.task.sails.cloudLoader.buildingInfo.mapZipUpdateTime, new File(SAILS.appContext.getFilesDir(), "SAILSMap/" + parent.task.mapName + ".ver"));
                parent.prefs.edit().putBoolean(parent.task.mapName, true).apply();
            } else {
                // The loaded map stays in use; SAILSClosure9 reads these three keys on the next
                // load to unpack this zip and stamp its version.
                parent.prefs.edit().putBoolean(parent.task.mapName + " downloaded", true).apply();
                parent.prefs.edit().putString(parent.task.mapName + " mapzipfile", parent.task.sails.cloudLoader.mapZipFile.getPath()).apply();
                parent.prefs.edit().putString(parent.task.mapName + " mapTimestamp", parent.task.sails.cloudLoader.buildingInfo.mapZipUpdateTime).apply();
            }

            parent.task.callback.onNetworkLoadingProgress(true, 100);
        } else {
            parent.task.callback.onNetworkLoadingProgress(false, progress);
        }

        parent.task.sails.cloudLoading = false;
    }

    @Override
    public void onCacheLoaded() {
        parent.task.sails.cloudLoading = false;
    }

    @Override
    public void onNetworkLoadingFailed(String s) {
        // With a cache the map is already shown, so the error is not passed on.
        if (!parent.hasCache) {
            parent.task.callback.onNetworkLoadingFailed(s);
        }
        parent.task.sails.cloudLoading = false;
    }

}
