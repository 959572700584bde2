/*
 * Typed accessors for a Parse POI object: names, genre pointer, coordinates, floor, link and sort
 * order.
 */
package com.alveno.location.xunjimap.model.parse;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * POI
 */
@ParseClassName("POI")
public class POI extends ParseObject {
  /// values

  public String getName() {
    // Prefers showName. TextUtils.isEmpty treats null and "" alike, so showName "" with name
    // "Gate" gives "Gate", and if both are missing the result is null.
    return TextUtils.isEmpty(getShowName()) ? getString("name") : getShowName();
  }

  public ParseObject getGenre() {
    return getParseObject("genre");
  }

  public double getLatitude() {
    return getDouble("lat");
  }

  /**
   * The longitude key is lon while latitude uses lat; both read 0.0 when missing.
   */
  public double getLongitude() {
    return getDouble("lon");
  }

  public String getFloorName() {
    return getString("floor");
  }

  public String getShowName() {
    return getString("showName");
  }

  public String getLink() {
    return getString("link");
  }

  public int getOrder() { return getInt("order"); }

}
