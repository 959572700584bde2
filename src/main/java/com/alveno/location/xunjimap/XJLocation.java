/*
 * Plain holder for one position fix, which XJClient.sendLocation fills and hands both to
 * updateLocation and to the XJLocationListener; toString lists every field for logging.
 */
package com.alveno.location.xunjimap;

import java.util.List;

public class XJLocation {
    /**
     * Set from the map view's bounds test; updateLocation uploads only when this is true.
     */
    private boolean inThisMap;
    private String floor;
    private String floorDescription;
    /**
     * updateLocation adds this under the near key only when it is non-null.
     */
    private String nearLocationRegion;
    private String buildingName;
    /**
     * Boxed, so null until set; XJClient sets both coordinates before any reader unboxes them.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Labels of the regions the fix lies in; when the list is empty, updateLocation leaves out the
     * regions key.
     */
    private List<String> currentRegions;

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public boolean isInThisMap() {
        return inThisMap;
    }

    public void setInThisMap(boolean inThisMap) {
        this.inThisMap = inThisMap;
    }

    public String getNearLocationRegion() {
        return nearLocationRegion;
    }

    public void setNearLocationRegion(String nearLocationRegion) {
        this.nearLocationRegion = nearLocationRegion;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    public List<String> getCurrentRegions() {
        return currentRegions;
    }

    public void setCurrentRegions(List<String> currentRegions) {
        // Stores the given list itself, not a copy.
        this.currentRegions = currentRegions;
    }

    @Override
    public String toString() {
        return "XJLocation{" +
                "inThisMap=" + inThisMap +
                ", floor='" + floor + '\'' +
                ", floorDescription='" + floorDescription + '\'' +
                ", nearLocationRegion='" + nearLocationRegion + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", currentRegions=" + currentRegions +
                '}';
    }
}
