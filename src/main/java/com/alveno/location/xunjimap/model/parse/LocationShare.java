/*
 * Typed accessors for a Parse LocationShare object: one member's position in a share group, with
 * project, floor, geo point, owner and quit flags, device id and user name.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * LocationShare
 */
@ParseClassName("LocationShare")
public class LocationShare extends ParseObject {
  /// values
  public static final String PROJECT = "project";
  public static final String FLOOR = "floor";
  public static final String OWNER = "owner";
  public static final String LOCATION = "location";
  public static final String IS_QUIT = "isQuit";
  public static final String GROUP_ID = "groupId";
  public static final String DEVICE_ID = "deviceId";
  public static final String USER_NAME = "userName";
  /**
   * These two constants name Parse's built-in timestamp columns and have no getter here; they
   * serve in queries, for example to order results.
   */
  public static final String CREATED_AT = "createdAt";
  public static final String UPDATED_AT = "updatedAt";


  public ParseObject getProject() { return getParseObject(PROJECT); }

  public String getFloor() { return getString(FLOOR); }

  /**
   * isOwner and isQuit return false when the flag is missing, so an unset member reads as a
   * non-owner who has not quit.
   */
  public boolean isOwner() { return getBoolean(OWNER); }

  public ParseGeoPoint getLocation() {
    return getParseGeoPoint(LOCATION);
  }

  public boolean isQuit() { return getBoolean(IS_QUIT); }

  public String getGroupId() { return getString(GROUP_ID); }

  public String getDeviceId() { return getString(DEVICE_ID); }

  public String getUserName() { return getString(USER_NAME); }

}
