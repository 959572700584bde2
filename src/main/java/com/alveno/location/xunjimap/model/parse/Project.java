/*
 * Typed accessors for a Parse object stored in the class MappingProject, which the Java code calls
 * Project; queries and subclass registration use the annotation's name, not the Java name. It
 * gathers a building's map setup: names, floors, zoom and angle, thresholds, a center point, cloud
 * tokens and building ids, GPS offsets, flags, district, escalator data, and a relation to POI
 * genres. Each getter reads one column by a literal key.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import org.json.JSONArray;

/**
 * Project
 */
@ParseClassName("MappingProject")
public class Project extends ParseObject {
  /// values

  public String getName() { return getString("name"); }

  public String getTitle() { return getString("title"); }

  public int getFloorNumber() { return getInt("floorNumber"); }

  public String getFloorName() { return getString("floorName"); }

  public double getZoom() { return getDouble("zoom"); }

  public double getNavigationZoom() { return getDouble("navigationZoom"); }

  public double getAngle() { return getDouble("angle"); }

  public int getInToOut() { return getInt("inToOut"); }

  public int getOutToIn() { return getInt("outToIn"); }

  public int getPowerThreshold() { return getInt("powerThreshold"); }

  public int getGpsFloorlayer() { return getInt("gpsFloorlayer"); }

  public ParseGeoPoint getCenterPoint() {
    return getParseGeoPoint("centerPoint");
  }

  public boolean isVisible() { return getBoolean("visible"); }

  public int getOrder() { return getInt("order"); }

  /**
   * The getter names differ from the columns they read: getToken reads cloud_token and
   * getBuildingId reads building_id, and the Bg variants read bg_cloud_token and
   * bg_cloud_buildingid.
   */
  public String getToken() { return getString("cloud_token"); }

  public String getPicture() {
    return getString("picture");
  }

  public String getBuildingId() { return getString("building_id");}

  public ParseObject getDistrict() { return getParseObject("district"); }

  public boolean isDebug() { return getBoolean("isDebug"); }

  /**
   * Both GPS offsets read 0.0 when their column is absent.
   */
  public double getGpsoffsetLat() { return getDouble("gps_offset_lat"); }

  public double getGpsoffsetLon() { return getDouble("gps_offset_lon"); }

  public boolean isWiFi() { return getBoolean("wifi"); }

  public String getTokenBg() { return getString("bg_cloud_token");}

  public String getBuildingIdBg() { return getString("bg_cloud_buildingid");}

  public String getHospitalId() { return getString("hospitalId");}

  /**
   * Returns null when the column is absent or does not hold an array.
   */
  public JSONArray getEscalatorFirst() { return getJSONArray("escalatorFirst"); }

  /// relations
  public ParseRelation<POIGenre> getGenres() {
    // Returns only a relation handle; the linked POIGenre objects load only when its getQuery() is
    // run.
    return getRelation("genre");
  }

}
