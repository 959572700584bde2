/*
 * Receives the building-info reply for one map-load task: when the local copy is current it ends
 * the load, otherwise it starts the map zip download, whose outcome MapLoadStatusListener handles.
 */
package com.fenrovia.engine;

import android.content.SharedPreferences;

import java.io.File;

class MapLoadFinishListener implements SAILS.OnFinishCallback {

    final SAILSClosure9 task;
    final boolean hasCache;
    final SharedPreferences prefs;

    MapLoadFinishListener(SAILSClosure9 task, boolean hasCache, SharedPreferences prefs){
        this.task = task;
        this.hasCache = hasCache;
        this.prefs = prefs;
    }

    @Override
    public void onSuccess(String response) {
        File versionFile = new File(SAILS.appContext.getFilesDir(), "SAILSMap/" + task.mapName + ".ver");
        String ver = SAILS.readFile(versionFile);
        // Ends early only when the .ver text equals mapZipUpdateTime plus a newline and a cache
        // was loaded; with no cache the zip is fetched even if the versions match.
        if (ver.equals(task.sails.cloudLoader.buildingInfo.mapZipUpdateTime + "\n") && hasCache) {
//            无需更新而且有缓存，直接退出
            task.sails.cloudLoading = false;
            return;
        }

        task.sails.cloudLoader.downloadMapZip(new MapLoadStatusListener(this));
    }

    @Override
    public void onFailed(String errorText) {
        task.sails.cloudLoading = false;
        // With a cache the map is already shown, so a failed lookup is not reported.
        if (hasCache) {
//            不理会此错误
            return;
        }
        task.callback.onNetworkLoadingFailed("failed to get building info on network");
    }
}
