/*
 * Typed accessors for a Parse App object: string fields read by key, plus a relation to its
 * Project objects under the key project.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

/**
 * App
 */
@ParseClassName("App")
public class App extends ParseObject {
  /// values
  public String getName() { return getString("name"); }

  public String getScheme() { return getString("scheme"); }

  public String getType() { return getString("type"); }

  /**
   * The Parse key is pkgName, not packageName as used in BaiduKey.
   */
  public String getPackageName() { return getString("pkgName"); }

  /// relations
  public ParseRelation<Project> getProjects() {
    // getRelation only returns a handle; the linked Project objects load only when its query is
    // run.
    return getRelation("project");
  }
}
