/*
 * Holds fields describing a target and a building, a nearby region by name and id, a distance,
 * coordinates, a location floor and a target floor, plus a success flag with an error code and
 * message. Every field starts at a preset value and changes only when its setter or same-package
 * code writes it. Nothing here checks that success agrees with errorCode, or computes the distance
 * from the coordinates.
 */
package com.alveno.location.xunjimap.model.bean;

public class UserToTargetData {

    /**
     * Fields have no access modifier, so classes in this package can read and write them directly
     * without going through the setters.
     */
    String targetId = "";
    String target = "";
    String errorMessage = "";
    String buildingName = "";
    String nearLocationRegionName = "";
    /**
     * Numbers start at -1, both floors at -1000 and success at false, and they keep these values
     * until replaced. Strings start empty rather than null. The distance is a float while the
     * coordinates are doubles.
     */
    float toTargetDistance = -1;
    double latitude = -1;
    double longitude = -1;
    int locationFloor = -1000;
    int targetFloor = -1000;
    int errorCode = -1;
    boolean success = false;
    /**
     * Declared apart from nearLocationRegionName but set and read independently of it; toString
     * prints it last.
     */
    String nearLocationRegionUUid = "";

    public String getBuildingName() {
        return buildingName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocationFloor() {
        return locationFloor;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNearLocationRegionName() {
        return nearLocationRegionName;
    }

    public String getNearLocationRegionUUid() {
        return nearLocationRegionUUid;
    }

    public String getTarget() {
        return target;
    }

    public int getTargetFloor() {
        return targetFloor;
    }

    public String getTargetId() {
        return targetId;
    }

    public float getToTargetDistance() {
        return toTargetDistance;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationFloor(int locationFloor) {
        this.locationFloor = locationFloor;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNearLocationRegionName(String nearLocationRegionName) {
        this.nearLocationRegionName = nearLocationRegionName;
    }

    public void setNearLocationRegionUUid(String nearLocationRegionUUid) {
        this.nearLocationRegionUUid = nearLocationRegionUUid;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetFloor(int targetFloor) {
        this.targetFloor = targetFloor;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setToTargetDistance(float toTargetDistance) {
        this.toTargetDistance = toTargetDistance;
    }

    /**
     * Lists every field, with strings in single quotes, so a new object prints target='' and
     * locationFloor=-1000.
     */
    @Override
    public String toString() {
        return "UserToTargetData{" +
                "targetId='" + targetId + '\'' +
                ", target='" + target + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", nearLocationRegionName='" + nearLocationRegionName + '\'' +
                ", toTargetDistance=" + toTargetDistance +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationFloor=" + locationFloor +
                ", targetFloor=" + targetFloor +
                ", errorCode=" + errorCode +
                ", success=" + success +
                ", nearLocationRegionUUid='" + nearLocationRegionUUid + '\'' +
                '}';
    }
}
