/*
 * Describes one named place on a building floor, with coordinates, type strings, ids, timestamps
 * and several view flags, and can be passed between Android components through a Parcel. equals
 * and hashCode look only at name, floorNumber and floorName, so copies that differ in coordinates
 * or flags still match in sets and maps. compareTo sorts by ascending order and falls back to the
 * name when both orders are 0. writeToParcel and the Parcel constructor must stay in step, field
 * for field and type for type.
 */
package com.alveno.location.xunjimap.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class LocationRegionData implements Parcelable, Comparable<LocationRegionData> {
    private String name = "";
    private String buildingName = "";
    /**
     * No initializer and no constructor argument, so it is 0 unless setFloorNumber or a parcel
     * sets it.
     */
    private int floorNumber;
    private String floorName = "";
    private String floorDescription = "";
    private String type = "";
    private String subtype = "";
    private double longitude = 0.0;
    private double latitude = 0.0;
    private String objectId = "";
    private String deviceId = "";
    /**
     * Both dates default to the moment the object is built. Every constructor except the Parcel
     * one keeps that default.
     */
    private Date createAt = new Date();
    private Date updatedAt = new Date();

    /**
     * Only stored, parcelled and printed here; nothing in this class computes it.
     */
    private double distanceTemp = 0.0;

    /**
     * compareTo treats 0 as having no order, so two entries both at 0 are sorted by name.
     */
    private int order = 0;
    private boolean isMe = false;
    private boolean selected = false;
    private boolean isFirst = false;
    private boolean isSameFloor = false;
    /**
     * active is the only flag that starts true.
     */
    private boolean active = true;


    /**
     * Reassigns the values the field initializers already gave. floorName, floorNumber, order and
     * the flags keep their initializer values.
     */
    public LocationRegionData() {
        this.name = "";
        this.buildingName = "";
        this.type = "";
        this.subtype = "";
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.objectId = "";
        this.deviceId = "";
        this.floorDescription = "";
        this.createAt = new Date();
        this.updatedAt = new Date();
        this.distanceTemp = 0.0;
    }

    /**
     * Fields not passed keep their initializer values: empty strings, 0.0 coordinates, the current
     * time and active true. A null name or floorName is stored as given.
     */
    public LocationRegionData(String name, String floorName) {
        this.name = name;
        this.floorName = floorName;
    }

    public LocationRegionData(String name, String floorName, double longitude, double latitude) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationRegionData(String name, String buildingName, String floorName, String type, String subtype, double longitude, double latitude) {
        this.name = name;
        this.buildingName = buildingName;
        this.floorName = floorName;
        this.type = type;
        this.subtype = subtype;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The only constructor that sets order. A nonzero value makes compareTo rank the entry by
     * number instead of by name.
     */
    public LocationRegionData(String name, String floorName, double longitude, double latitude, int order) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.order = order;
    }

    public boolean isActive() {
        return active;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double getDistanceTemp() {
        return distanceTemp;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public String getFloorName() {
        return floorName;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isMe() {
        return isMe;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public boolean isSameFloor() {
        return isSameFloor;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getOrder() {
        return order;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistanceTemp(double distanceTemp) {
        this.distanceTemp = distanceTemp;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSameFloor(boolean sameFloor) {
        isSameFloor = sameFloor;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Matches any LocationRegionData, subclasses included, that has the same floorNumber, name and
     * floorName; coordinates, ids, dates and flags are ignored. This object's name and floorName
     * must be non-null because equals is called on them, while a null on the other object just
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationRegionData)) return false;

        LocationRegionData that = (LocationRegionData) o;

        if (getFloorNumber() != that.getFloorNumber()) return false;
        if (!getName().equals(that.getName())) return false;
        return getFloorName().equals(that.getFloorName());

    }

    /**
     * Combines the same three fields that equals uses, so equal objects get equal hashes. For a
     * name hash h, floor 2 and floorName hash f, the result is (31*h+2)*31+f, wrapping on int
     * overflow. Both strings must be non-null.
     */
    @Override
    public int hashCode() {
        int result = getName().hashCode();
        result = 31 * result + getFloorNumber();
        result = 31 * result + getFloorName().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LocationRegionData{" +
                "name='" + name + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", floorNumber=" + floorNumber +
                ", floorName='" + floorName + '\'' +
                ", floorDescription='" + floorDescription + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", objectId='" + objectId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", createAt=" + createAt +
                ", updatedAt=" + updatedAt +
                ", distanceTemp=" + distanceTemp +
                ", order=" + order +
                ", isMe=" + isMe +
                ", selected=" + selected +
                ", isFirst=" + isFirst +
                ", isSameFloor=" + isSameFloor +
                ", active=" + active +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order, and the Parcel constructor reads them back in that same
     * order. Adding or moving a field needs the same change in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.buildingName);
        dest.writeInt(this.floorNumber);
        dest.writeString(this.floorName);
        dest.writeString(this.floorDescription);
        dest.writeString(this.type);
        dest.writeString(this.subtype);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.objectId);
        dest.writeString(this.deviceId);
        // A null date is written as -1, which the reader turns back into null.
        dest.writeLong(this.createAt != null ? this.createAt.getTime() : -1);
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
        dest.writeDouble(this.distanceTemp);
        dest.writeInt(this.order);
        // Each boolean takes one byte: 1 for true, 0 for false.
        dest.writeByte(this.isMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSameFloor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an object from data written by writeToParcel. Reading out of order would shift
     * every later value, so latitude would land where longitude was written.
     */
    protected LocationRegionData(Parcel in) {
        this.name = in.readString();
        this.buildingName = in.readString();
        this.floorNumber = in.readInt();
        this.floorName = in.readString();
        this.floorDescription = in.readString();
        this.type = in.readString();
        this.subtype = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.objectId = in.readString();
        this.deviceId = in.readString();
        long tmpCreateAt = in.readLong();
        // -1 restores null; any other value becomes a Date that many milliseconds after the epoch.
        this.createAt = tmpCreateAt == -1 ? null : new Date(tmpCreateAt);
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.distanceTemp = in.readDouble();
        this.order = in.readInt();
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.isMe = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.isFirst = in.readByte() != 0;
        this.isSameFloor = in.readByte() != 0;
        this.active = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to recreate the object. createFromParcel delegates to
     * the Parcel constructor, and newArray allocates a typed array of the requested size.
     */
    public static final Creator<LocationRegionData> CREATOR = new Creator<LocationRegionData>() {
        @Override
        public LocationRegionData createFromParcel(Parcel source) {
            return new LocationRegionData(source);
        }

        @Override
        public LocationRegionData[] newArray(int size) {
            return new LocationRegionData[size];
        }
    };

    /**
     * When both orders are 0, compares names alphabetically, so "Cafe" sorts before "Lobby"; both
     * names must then be non-null. Otherwise returns the difference of the orders: orders 2 and 5
     * give -3, so 2 sorts first. Orders 0 and 4 give -4, so an entry with no order sorts before
     * one at 4. Equal nonzero orders compare as 0 whatever the names.
     */
    @Override
    public int compareTo(LocationRegionData other) {
        if (this.order == 0 && other.order == 0)
            return (this.name.compareTo(other.name));
        else
        return this.order - other.getOrder();
    }
}
