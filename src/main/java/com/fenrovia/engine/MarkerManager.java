/*
 * Keeps one marker per LocationRegion and shows, through a ListOverlay in the map view's dynamic
 * overlays, only those whose region is on the floor currently browsed. setLocationRegionMarker
 * adds or replaces entries, and refreshMarkers rebuilds the overlay from the list. Hit tests shift
 * screen points to view-center coordinates before asking each marker.
 */
package com.fenrovia.engine;

import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {

    /**
     * Pairs a region with its marker; the region is fixed, while the marker can be replaced in
     * place.
     */
    static public class LocationRegionMarker{
        public final LocationRegion locationRegion;
        public Marker marker;

        LocationRegionMarker(LocationRegion locationRegion, Marker marker) {
            this.locationRegion = locationRegion;
            this.marker = marker;
        }
    }

    /**
     * Holds all markers set since the last clear, on every floor; the overlay holds only the
     * current floor's subset.
     */
    private List<LocationRegionMarker> markers;
    ListOverlay markerOverlay;
    final SAILSMapView mapView;

    /**
     * 构造函数
     * @param mapView 构造所属的MapView实例
     */
    MarkerManager(SAILSMapView mapView){
        this.markers = new ArrayList<>();
        this.markerOverlay = new ListOverlay();
        this.mapView = mapView;
        this.mapView.getDynamicOverlays().add(markerOverlay);
    }

    /**
     * Rebuilds the overlay from scratch. With no browse floor the overlay is left empty and no
     * invalidate is issued, and regions with no floor name are never shown.
     */
    void refreshMarkers(){
        List<OverlayItem> itemList = markerOverlay.getOverlayItems();
        itemList.clear();
        String floor = mapView.getCurrentBrowseFloorName();
        if(floor == null){
            return;
        }
        for(LocationRegionMarker marker : markers){
            if(marker.locationRegion.getFloorName() == null) continue;
            if(marker.locationRegion.getFloorName().equals(floor)) itemList.add(marker.marker);
        }
        mapView.invalidate();
    }

    /**
     * 删除所有marker
     */
    public void clear(){
        markers.clear();
        markerOverlay.getOverlayItems().clear();
        mapView.invalidate();
    }

    /**
     * 根据当前屏幕中给定的点寻找地图上对应点包含的LocationRegion对象
     * @param x 屏幕中的点的横坐标
     * @param y 屏幕中的点的纵坐标
     * @return 对应位置的region对象
     */
    public List<LocationRegion> getLocationRegionByMarkerXY(int x, int y){
        // Markers are tested in coordinates relative to the view center: in a 1080x1920 view, a
        // tap at (600, 1000) is tested as (60, 40).
        x -= mapView.getWidth() / 2;
        y -= mapView.getHeight() / 2;

        // Every hit on the current floor is returned, so overlapping markers give several regions,
        // and no hit gives an empty list.
        List<LocationRegion> locationRegions = new ArrayList<>();
        for(LocationRegionMarker marker : markers){
            if(marker.locationRegion.getFloorName() == null) continue;
            if(!marker.locationRegion.getFloorName().equals(mapView.getCurrentBrowseFloorName())) continue;
            if(marker.marker.isInMarker(x,y)){
                LocationRegion region = marker.locationRegion;
                if(region != null) locationRegions.add(region);
            }
        }
        return locationRegions;
    }

    public void makeAllMarkerInvisible(){
        // Hides the markers by detaching the overlay; the marker list is kept, so
        // makeAllMarkerVisible restores the same markers.
        if(mapView.getDynamicOverlays().indexOf(markerOverlay) >= 0) mapView.getDynamicOverlays().remove(markerOverlay);
        mapView.invalidate();
    }

    public void makeAllMarkerVisible(){
        // The index check keeps the overlay from being added twice.
        if(mapView.getDynamicOverlays().indexOf(markerOverlay) < 0) mapView.getDynamicOverlays().add(markerOverlay);
        mapView.invalidate();
    }

    public void setLocationRegionMarker(LocationRegion targetLocationRegion, Drawable drawable){
        if(targetLocationRegion == null || drawable == null) return;
        Marker marker = new Marker(new GeoPoint(targetLocationRegion.getCenterLatitude(),targetLocationRegion.getCenterLongitude()),drawable);
        boolean found = false;
        for(LocationRegionMarker markerInMarkers : markers){
            // Regions match by identity, so an equal but distinct region object gets a new entry.
            if(markerInMarkers.locationRegion == targetLocationRegion){
                markerInMarkers.marker = marker;
                found = true;
                break;
            }
        }
        if(!found){
            LocationRegionMarker ret = new MarkerManager.LocationRegionMarker(targetLocationRegion, marker);
            markers.add(ret);
        }
        refreshMarkers();
    }
}
