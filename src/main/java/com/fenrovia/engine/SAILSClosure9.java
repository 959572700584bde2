/*
 * Runs one map load for mapName. It waits for any other load, unpacks a zip left by an earlier
 * background download, loads the cached map directory if present, then fetches building info over
 * the network with a MapLoadFinishListener. The shared sails.cloudLoading flag serializes loads:
 * it is set here and cleared by whichever path ends the load.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

class SAILSClosure9 implements Runnable {

    final SAILS sails;
    final String mapName;
    final SAILS.OnLoadStatusCallback callback;
    final String folderName;

    SAILSClosure9(SAILS sails, String mapName, SAILS.OnLoadStatusCallback callback, String folderName) {
        this.sails = sails;
        this.mapName = mapName;
        this.callback = callback;
        this.folderName = folderName;
    }

    @Override
    public void run() {
//                                    等待其他地图加载任务完成
        while (sails.cloudLoading) {
            try {
                // Polls every 20 ms; an interrupt is printed and polling continues.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//                                    防止并行
        sails.cloudLoading = true;
        sails.clearFloorDetermineData();
        sails.clearMapView();
        sails.cloudLoader.cancelled = false;

        SharedPreferences prefs = SAILS.appContext.getSharedPreferences(sails.cloudPrefsName, Context.MODE_PRIVATE);

        //                                        优先处理缓存字段
        boolean newCached = false;
        // A download that finished while a cache was in use is unpacked into the cache now, and
        // its flag is cleared so this happens once.
        if (prefs.getBoolean(mapName + " downloaded", false)) {

            File zipFile = new File(prefs.getString(mapName + " mapzipfile", ""));
//                                            把下载部分内容缓存文件解压到缓存目录
            SAILS.unzipToCache(zipFile, mapName);
            prefs.edit().putBoolean(mapName + " downloaded", false).apply();
            newCached = true;
        }

//                                    try读取缓存中内容
        boolean hasCache;
        try {
            File mapDir = new File(SAILS.appContext.getFilesDir(), "SAILSMap/" + mapName);
            if (mapDir.exists()) {

                sails.loadMapFromDirectory(mapDir);
                hasCache = true;
                // The version is stamped only for a freshly unpacked zip, using the timestamp
                // saved with the download and falling back to the current building info's time.
                if (newCached) {
                    SAILS.writeStringToFile(prefs.getString(mapName + " mapTimestamp", sails.cloudLoader.buildingInfo.mapZipUpdateTime), new File(SAILS.appContext.getFilesDir(), "SAILSMap/" + mapName + ".ver"));

                    prefs.edit().putBoolean(mapName, true).apply();
                }

            } else {
                hasCache = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasCache = false;
        }

        // A cached map is reported as loaded and the flag is released, but the run goes on to
        // check the server for a newer zip.
        if (hasCache) {
            sails.cloudLoading = false;
            callback.onCacheLoaded();
        }

        // Only no cache plus no network fails here; with a cache the fetch is still tried, and
        // MapLoadFinishListener ignores its failure.
        if (!sails.isNetworkAvailable() && !hasCache) {
            callback.onNetworkLoadingFailed("no network!");
            sails.cloudLoading = false;
            return;
        }

        sails.cloudLoader.setAuthHeaders(folderName);
        // The map-name key is set after a completed load, so maps that have loaded before use
        // 5000/5000 timeouts; first loads keep whatever timeouts the loader already has.
        if (prefs.getBoolean(mapName, false)) {
            sails.cloudLoader.setTimeouts(5000, 5000);
        }
        sails.cloudLoader.fetchBuilding(mapName,
                new MapLoadFinishListener(this, hasCache, prefs));
    }
}
