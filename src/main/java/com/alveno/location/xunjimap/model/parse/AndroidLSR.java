/*
 * Typed read-only view of a Parse object of class AndroidLSR, exposing its building id, name,
 * attached file and object id through the Parse SDK getters.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * AndroidLSR
 */
@ParseClassName("AndroidLSR")
public class AndroidLSR extends ParseObject {
  public String getBuildingId() {
    return getString("buildingId");
  }

  public ParseFile getFileObject() {
    return getParseFile("file");
  }

  public String getName() {
    return getString("name");
  }

  @Override
  public String getObjectId() {
    return super.getObjectId();
  }

  /**
   * Returns null until the object has an update time, such as before its first save or fetch;
   * otherwise it returns the Date text in its default toString format.
   */
  public String getUpdateAt() {
    return getUpdatedAt() == null ? null : getUpdatedAt().toString();
  }
}
