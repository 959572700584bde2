/*
 * Manages user pins as LocationRegions that each hold a single vertex and are paired with a
 * marker, in a ListOverlay filtered to the floor being browsed. Pins are added from coordinates,
 * from screen points, or once per arming: setOnPinMarkerGenerateCallback sets pinGenerating, and
 * the next generateMarkerAt call places a pin with pinDrawable, reports it and clears the flag.
 * Every change ends in refreshMarker, which rebuilds the overlay from the list.
 */
package com.fenrovia.engine;

import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.Marker;
import com.fenrovia.engine.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class PinMarkerManager {
    private List<MarkerManager.LocationRegionMarker> markers;
    ListOverlay markerOverlay;
    final SAILSMapView mapView;

    /**
     * One-shot flag: setOnPinMarkerGenerateCallback sets it, and generateMarkerAt clears it after
     * placing a pin.
     */
    boolean pinGenerating;
    OnPinMarkerGenerateCallback generateCallback;
    OnPinMarkerClickCallback clickCallback;
    Drawable pinDrawable;

    /**
     * 构造函数
     * @param mapView 构造所属的MapView实例
     */
    PinMarkerManager(SAILSMapView mapView){
        this.pinGenerating = false;
        this.generateCallback = null;
        this.clickCallback = null;
        this.markers = new ArrayList<>();
        this.markerOverlay = new ListOverlay();
        this.mapView = mapView;
        this.mapView.getDynamicOverlays().add(markerOverlay);
    }

    /**
     * Uses the same center-relative hit test as getLocationRegionByMarkerXY, but returns only the
     * first hit in list order, or null when no pin on the current floor matches.
     */
    MarkerManager.LocationRegionMarker findMarkerAt(int x, int y){
        x -= mapView.getWidth() / 2;
        y -= mapView.getHeight() / 2;

        for(MarkerManager.LocationRegionMarker marker : markers){
            if(marker.locationRegion.getFloorName() == null) continue;
            if(!marker.locationRegion.getFloorName().equals(mapView.getCurrentBrowseFloorName())) continue;
            if(marker.marker.isInMarker(x,y)){
                return marker;
            }
        }
        return null;
    }

    /**
     * The parameters come longitude first, the same order GeoNode takes; the marker is placed at
     * whatever center the region computes from its one vertex.
     */
    void addMarker(double longitude, double latitude, String floorName, Drawable drawable, SAILS sails){
        LocationRegion region = new LocationRegion();
        GeoPoint mapPoint = new GeoPoint(latitude, longitude);
        region.bindFloor(sails, floorName);
        List<SAILS.GeoNode> gl = new ArrayList<>();
        gl.add(new SAILS.GeoNode(mapPoint.longitude,mapPoint.latitude));
        region.setVertexList(gl);
        Marker marker = new Marker(new GeoPoint(region.getCenterLatitude(),region.getCenterLongitude()),drawable);
        MarkerManager.LocationRegionMarker locationRegionMarker = new MarkerManager.LocationRegionMarker(region, marker);
        markers.add(locationRegionMarker);
        refreshMarker();
    }

    void generateMarkerAt(int x, int y, SAILS sails){
        // Does nothing unless armed, so taps outside generate mode place no pin.
        if(!pinGenerating)return;

        LocationRegion region = new LocationRegion();
        // Screen pixels go straight to the projection here, unlike the hit tests, which first
        // shift by half the view size.
        GeoPoint mapPoint = mapView.getProjection().fromPixels(x,y);
        String floorName = mapView.getCurrentBrowseFloorName();
        region.bindFloor(sails, floorName);
        List<SAILS.GeoNode> gl = new ArrayList<>();
        gl.add(new SAILS.GeoNode(mapPoint.longitude,mapPoint.latitude));
        region.setVertexList(gl);

        Marker marker = new Marker(new GeoPoint(region.getCenterLatitude(),region.getCenterLongitude()),pinDrawable);

        MarkerManager.LocationRegionMarker locationRegionMarker = new MarkerManager.LocationRegionMarker(region, marker);
        markers.add(locationRegionMarker);
        refreshMarker();

        // The callback receives the pin after it is already in the overlay.
        if(generateCallback != null) generateCallback.OnGenerate(locationRegionMarker);

        // Disarms, so each arming places at most one pin.
        pinGenerating = false;
    }

    /**
     * Works like generateMarkerAt but needs no arming, uses the caller's drawable and calls no
     * callback.
     */
    void addMarkerAt(int x, int y, SAILS sails, Drawable drawable){
        LocationRegion region = new LocationRegion();
        GeoPoint mapPoint = mapView.getProjection().fromPixels(x,y);
        String floorName = mapView.getCurrentBrowseFloorName();
        region.bindFloor(sails, floorName);
        List<SAILS.GeoNode> gl = new ArrayList<>();
        gl.add(new SAILS.GeoNode(mapPoint.longitude,mapPoint.latitude));
        region.setVertexList(gl);

        Marker marker = new Marker(new GeoPoint(region.getCenterLatitude(),region.getCenterLongitude()),drawable);

        markers.add(new MarkerManager.LocationRegionMarker(region, marker));
        refreshMarker();
    }

    /**
     * Replaces the marker of the pin whose region is the same object, or adds a new entry; a null
     * region or drawable does nothing.
     */
    void setRegionMarker(LocationRegion locationRegion, Drawable drawable){
        if(locationRegion == null || drawable == null) return;
        Marker marker = new Marker(new GeoPoint(locationRegion.getCenterLatitude(),locationRegion.getCenterLongitude()),drawable);
        boolean found = false;
        for(MarkerManager.LocationRegionMarker lrm : markers){
            if(lrm.locationRegion == locationRegion){
                lrm.marker = marker;
                found = true;
                break;
            }
        }
        if(!found){
            MarkerManager.LocationRegionMarker ret = new MarkerManager.LocationRegionMarker(locationRegion, marker);
            markers.add(ret);
        }
        refreshMarker();
    }

    /**
     * 删除所有marker
     */
    public void clear(){
        // Drops all pins and empties the overlay; an armed generation stays armed.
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
        x -= mapView.getWidth() / 2;
        y -= mapView.getHeight() / 2;

        List<LocationRegion> locationRegions = new ArrayList<>();
        for(MarkerManager.LocationRegionMarker marker : markers){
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
        // Detaches the overlay but keeps the pin list for makeAllMarkerVisible.
        if(mapView.getDynamicOverlays().indexOf(markerOverlay) >= 0) mapView.getDynamicOverlays().remove(markerOverlay);
        mapView.invalidate();
    }

    public void makeAllMarkerVisible(){
        if(mapView.getDynamicOverlays().indexOf(markerOverlay) < 0) mapView.getDynamicOverlays().add(markerOverlay);
        mapView.invalidate();
    }

    /**
     * Unlike MarkerManager.refreshMarkers, a null browse floor does not return early: no pin
     * matches, so the overlay is emptied and the view is still invalidated.
     */
    public void refreshMarker(){
        List<OverlayItem> itemList = markerOverlay.getOverlayItems();
        itemList.clear();
        String floor = mapView.getCurrentBrowseFloorName();
        for(MarkerManager.LocationRegionMarker marker : markers){
            if(marker.locationRegion.getFloorName() == null) continue;
            if(marker.locationRegion.getFloorName().equals(floor)) itemList.add(marker.marker);
        }
        mapView.invalidate();
    }

    public void setOnPinMarkerClickCallback(OnPinMarkerClickCallback callback){
        clickCallback = callback;
    }

    /**
     * Arms one generation; calling again before a tap replaces the drawable and the callback.
     */
    public void setOnPinMarkerGenerateCallback(Drawable carry, OnPinMarkerGenerateCallback callback){
        pinGenerating = true;
        generateCallback = callback;
        pinDrawable = carry;
    }

    public interface OnPinMarkerClickCallback {
        void OnClick(MarkerManager.LocationRegionMarker marker);
    }

    public interface OnPinMarkerGenerateCallback {
        void OnGenerate(MarkerManager.LocationRegionMarker marker);
    }
}
