/*
 * Parse District object with only a name, read through the NAME key constant.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * District
 */
@ParseClassName("District")
public class District extends ParseObject {
  public static final String NAME = "name";
  public String getName() { return getString(NAME); }
}
