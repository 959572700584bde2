/*
 * Typed accessors for a Parse POIGenre object describing a POI category: name, icon URL and icon
 * flag, type, subtype, map flag and sort order.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * POIGenre
 */
@ParseClassName("POIGenre")
public class POIGenre extends ParseObject {
  /// values

  public String getName() { return getString("name"); }

  public String getIconUrl() { return getString("iconUrl"); }

  public boolean isIcon() { return getBoolean("isIcon"); }

  public String getType() { return getString("type"); }

  public String getSubtype() { return getString("subtype"); }

  /**
   * Boxes the primitive result of getBoolean, so this never returns null; a missing key gives
   * false.
   */
  public Boolean useMap() { return getBoolean("useMap");}

  public int getOrder() { return getInt("order"); }

}
