/*
 * Typed accessors for a Parse BeaconMap object that ties a beacon, identified by MAC, UUID, major
 * and minor, to a project and a store.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * BeaconMap
 */
@ParseClassName("BeaconMap")
public class BeaconMap extends ParseObject {
  public String getMac() { return getString("mac"); }

  public String getUUID() { return getString("UUID"); }

  /**
   * The numeric fields go through getInt, which returns 0 for a missing key, so a major of 0
   * cannot be told from no major.
   */
  public int getMajor() { return getInt("major"); }

  public int getMinor() { return getInt("minor"); }

  public int getID() { return getInt("ID"); }

  public String getInfo() { return getString("info"); }

  public ParseObject getProject() { return getParseObject("project"); }

  public int getStoreID() { return getInt("store_ID"); }

  public String getStoreName() { return getString("store_name"); }

}
