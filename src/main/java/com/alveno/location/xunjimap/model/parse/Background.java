/*
 * Typed accessors for a Parse Background object describing a device's stay in a region: project,
 * floor, region, contact data, position, and enter and leave times. Each key is a public constant,
 * so query code can name the same column that the getter reads.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

/**
 * Background
 */
@ParseClassName("Background")
public class Background extends ParseObject {
  public static final String project = "project";
  public static final String floorName = "floorName";
  public static final String floorNumber = "floorNumber";
  public static final String locationRegion = "locationRegion";
  public static final String phoneNumber = "phoneNumber";
  public static final String deviceId = "deviceId";
  public static final String userDescription = "userDescription";
  public static final String lonLat = "lonLat";
  public static final String enterAt = "enterAt";
  public static final String leaveAt = "leaveAt";
  public static final String durationTime = "durationTime";
  public static final String locationRegions = "locationRegions";

  public ParseObject getProject() { return getParseObject(project); }
  public String getFloorName() { return getString(floorName); }
  /**
   * getInt yields 0 when the key is absent, so floor 0 and an unset floor look alike;
   * getDurationTime behaves the same way.
   */
  public int getFloorNumber() { return getInt(floorNumber); }
  public String getLocationRegion() { return getString(locationRegion); }
  public String getPhoneNumber() { return getString(phoneNumber); }
  public String getDeviceId() { return getString(deviceId); }
  public String getUserDescription() { return getString(userDescription); }
  public ParseGeoPoint getLonLat() { return getParseGeoPoint(lonLat); }
  public Date getEnterAt() { return getDate(enterAt); }
  public Date getLeaveAt() { return getDate(leaveAt); }
  public int getDurationTime() { return getInt(durationTime); }
  /**
   * Returns null when the key is absent; the elements are cast to String unchecked, so a
   * non-string entry fails only when it is read as a String.
   */
  public List<String> getLocationRegions() { return getList(locationRegions); }


}
