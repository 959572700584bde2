/*
 * Holds one record with a device id, user description, phone number, project, floor number and
 * name, a single region name plus a list of region names, enter and leave times, a ParseGeoPoint,
 * a duration and a lastOne flag. Values go in through setters and come out through getters
 * unchanged. Nothing here validates them or derives one from another, and toString prints all of
 * them.
 */
package com.alveno.location.xunjimap.model.bean;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.Date;

public class BackgroundData {
    private ArrayList<String> locationRegions;
    private String locationRegion;
    private String deviceId;
    private String userDescription;
    private String phoneNumber;
    /**
     * floorNumber is kept as a String, unlike the int floor number used by LocationRegionData.
     */
    private String floorNumber;
    private Date enterAt;
    private Date leaveAt;
    private String floorName;
    private String project;
    private ParseGeoPoint lonLat;
    /**
     * durationTime is stored exactly as given; nothing here computes it from enterAt and leaveAt,
     * so nothing ties it to those times.
     */
    private long durationTime;
    private boolean lastOne;

    /**
     * Sets every reference field to null, durationTime to 0 and lastOne to false. These are the
     * values Java already gives fields, so a new object carries no data until its setters run.
     */
    public BackgroundData() {
        this.locationRegions = null;
        this.locationRegion = null;
        this.deviceId = null;
        this.userDescription = null;
        this.phoneNumber = null;
        this.floorNumber = null;
        this.enterAt = null;
        this.leaveAt = null;
        this.floorName = null;
        this.project = null;
        this.lonLat = null;
        this.durationTime = 0;
        this.lastOne = false;
    }

    public String getDeviceId() {
        return deviceId;
    }



    public long getDurationTime() {
        return durationTime;
    }

    public Date getEnterAt() {
        return enterAt;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public Date getLeaveAt() {
        return leaveAt;
    }

    public String getLocationRegion() {
        return locationRegion;
    }

    /**
     * Returns the stored list itself as a raw ArrayList, so callers receive elements typed as
     * Object and changes they make alter this object's list.
     */
    public ArrayList  getLocationRegions() {
        return locationRegions;
    }

    public ParseGeoPoint getLonLat() {
        return lonLat;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProject() {
        return project;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }



    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setEnterAt(Date enterAt) {
        this.enterAt = enterAt;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }

    public void setLeaveAt(Date leaveAt) {
        this.leaveAt = leaveAt;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    /**
     * Takes a raw ArrayList and stores the reference rather than a copy, so later changes by the
     * caller show through getLocationRegions.
     */
    public void setLocationRegions(ArrayList locationRegions) {
        this.locationRegions = locationRegions;
    }

    public void setLonLat(ParseGeoPoint lonLat) {
        this.lonLat = lonLat;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    /**
     * Prints every field in declaration order. String fields are wrapped in single quotes, so an
     * unset deviceId prints as deviceId='null', while an unset list or date prints as plain null.
     */
    @Override
    public String toString() {
        return "BackgroundData{" +
                "locationRegions=" + locationRegions +
                ", locationRegion='" + locationRegion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userDescription='" + userDescription + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", floorNumber='" + floorNumber + '\'' +
                ", enterAt=" + enterAt +
                ", leaveAt=" + leaveAt +
                ", floorName='" + floorName + '\'' +
                ", project='" + project + '\'' +
                ", lonLat=" + lonLat +
                ", durationTime=" + durationTime +
                ", lastOne=" + lastOne +
                '}';
    }
}
