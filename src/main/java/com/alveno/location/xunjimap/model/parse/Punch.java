/*
 * Typed accessors for a Parse Punch object recording a user at a place: project and app pointers,
 * floor, region, geo point and user id.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * Punch
 */
@ParseClassName("Punch")
public class Punch extends ParseObject {
  /// values
  public static final String project = "project";
  public static final String app = "app";
  /**
   * appName has a key constant but no getter, so it is reached only through the constant.
   */
  public static final String appName = "appName";
  public static final String floor = "floor";
  public static final String locationRegion = "locationRegion";
  /**
   * The column is lonlat in lower case, unlike lonLat in Background; Parse keys are
   * case-sensitive, so the two constants are not interchangeable.
   */
  public static final String lonLat = "lonlat";
  public static final String userId = "userId";

  public ParseObject getProject() { return getParseObject(project); }
  public ParseObject getApp() { return getParseObject(app); }
  public String getFloor() { return getString(floor); }
  public String getLocationRegion() { return getString(locationRegion); }
  public ParseGeoPoint getLonLat() { return getParseGeoPoint(lonLat); }
  public String getUserId() { return getString(userId); }
}
