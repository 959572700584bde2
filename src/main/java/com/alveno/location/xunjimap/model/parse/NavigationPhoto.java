/*
 * Typed accessors for a Parse NavigationPhoto object: an image URL with a building id, a numeric
 * selfId that reads 0 when absent, and a comment.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * NavigationPhoto
 */
@ParseClassName("NavigationPhoto")
public class NavigationPhoto extends ParseObject {
  public String getBuildingId() {
    return getString("buildingId");
  }

  public String getUrl() {
    return getString("url");
  }

  public int getSelfId() {
    return getInt("selfId");
  }

  public String getComment() {
    return getString("comment");
  }
}
