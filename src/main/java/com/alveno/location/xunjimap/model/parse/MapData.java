/*
 * Plain mutable Java bean, not a Parse object, holding one map's display and positioning settings.
 * Its field names match the Project getters, and it adds a district name, a marker id and a
 * selection flag. Every field has a getter and a setter with no checks, so each value is whatever
 * the caller last set, and toString prints all of them.
 */
package com.alveno.location.xunjimap.model.parse;

public class MapData {
    /**
     * String fields start as null until set, numeric fields start at 0, and selected starts at
     * false, so an unset number cannot be told from a real zero.
     */
    private String objectId;
    private String name;
    private String title;
    private String picture;
    private String buildingId;
    private String token;
    private int floorNumber;
    private String floorName;
    /**
     * zoom, angle and navigationZoom are doubles stored as given; no range is enforced.
     */
    private double zoom;
    private double angle;
    /**
     * These integer settings are stored as given by their setters, with no validation.
     */
    private int powerThreshold;
    private int inToOut;
    private int outToIn;
    private int gpsFloorlayer;
    private double navigationZoom;
    /**
     * lat and lng default to 0.0, so a map whose coordinates were never set reports the point 0,0.
     */
    private double lat;
    private double lng;
    /**
     * markerId is a long, unlike the int fields, and defaults to 0.
     */
    private long markerId;
    private String districtName;
    /**
     * selected is independent of the other fields; setSelected changes only this flag.
     */
    private boolean selected;
    public String getObjectId() {
        return this.objectId;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPicture() {
        return this.picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    public String getBuildingId() {
        return this.buildingId;
    }
    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }
    public String getToken() {
        return this.token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public int getFloorNumber() {
        return this.floorNumber;
    }
    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }
    public String getFloorName() {
        return this.floorName;
    }
    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
    public double getZoom() {
        return this.zoom;
    }
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }
    public double getAngle() {
        return this.angle;
    }
    public void setAngle(double angle) {
        this.angle = angle;
    }
    public int getPowerThreshold() {
        return this.powerThreshold;
    }
    public void setPowerThreshold(int powerThreshold) {
        this.powerThreshold = powerThreshold;
    }
    public int getInToOut() {
        return this.inToOut;
    }
    public void setInToOut(int inToOut) {
        this.inToOut = inToOut;
    }
    public int getOutToIn() {
        return this.outToIn;
    }
    public void setOutToIn(int outToIn) {
        this.outToIn = outToIn;
    }
    public int getGpsFloorlayer() {
        return this.gpsFloorlayer;
    }
    public void setGpsFloorlayer(int gpsFloorlayer) {
        this.gpsFloorlayer = gpsFloorlayer;
    }
    public double getNavigationZoom() {
        return this.navigationZoom;
    }
    public void setNavigationZoom(double navigationZoom) {
        this.navigationZoom = navigationZoom;
    }
    public double getLat() {
        return this.lat;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }
    public double getLng() {
        return this.lng;
    }
    public void setLng(double lng) {
        this.lng = lng;
    }
    public long getMarkerId() {
        return this.markerId;
    }
    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }
    public String getDistrictName() {
        return this.districtName;
    }
    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
    public boolean isSelected() {
        return this.selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * Builds the text field by field in declaration order, wrapping string values in single
     * quotes. A null string prints as 'null', so name null and name "null" give the same text. The
     * output includes token, so logging it writes that value too.
     */
    @Override
    public String toString() {
    	return "MapData{" +
        "objectId='" + this.objectId + '\'' +
        ", name='" + this.name + '\'' +
        ", title='" + this.title + '\'' +
        ", picture='" + this.picture + '\'' +
        ", buildingId='" + this.buildingId + '\'' +
        ", token='" + this.token + '\'' +
        ", floorNumber=" + this.floorNumber +
        ", floorName='" + this.floorName + '\'' +
        ", zoom=" + this.zoom  +
        ", angle=" + this.angle +
        ", powerThreshold=" + this.powerThreshold +
        ", inToOut=" + this.inToOut +
        ", outToIn=" + this.outToIn +
        ", gpsFloorlayer=" + this.gpsFloorlayer +
        ", navigationZoom=" + this.navigationZoom +
        ", lat=" + this.lat +
        ", lng=" + this.lng +
        ", markerId=" + this.markerId  +
        ", districtName='" + this.districtName + '\'' +   
        ", selected=" + this.selected +
        '}';
    }
}
