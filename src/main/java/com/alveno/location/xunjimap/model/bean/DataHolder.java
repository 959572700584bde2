/*
 * Keeps one shared instance, created when the class is loaded and handed out by getInstance. It
 * stores a list of LocationRegionData and a list of MapData so separate callers can hand them to
 * each other. Both lists stay null until set.
 */
package com.alveno.location.xunjimap.model.bean;

import com.alveno.location.xunjimap.model.parse.MapData;

import java.util.ArrayList;
import java.util.List;

public class DataHolder {
    private ArrayList<LocationRegionData> locationRegionDatas;
    private List<MapData> mapDataList;

    private static final DataHolder holder = new DataHolder();
    public static DataHolder getInstance(){
        return holder;
    }

    /**
     * Empties the stored list in place, so any caller still holding that same list sees it empty;
     * does nothing while no list has been set.
     */
    public void clearLocationRegions() {
        if (locationRegionDatas != null)
            locationRegionDatas.clear();
    }

    public ArrayList<LocationRegionData> getLocationRegions() {
        return locationRegionDatas;
    }
    public List<MapData> getMapDataList() {
        return mapDataList;
    }

    public void setLocationRegions(ArrayList<LocationRegionData> locationRegionDatas) {
        this.locationRegionDatas = locationRegionDatas;
    }
    public void setMapDataList(List<MapData> mapDataList) {
        this.mapDataList = mapDataList;
    }
}
