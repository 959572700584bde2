/*
 * Parse Synonym class that exposes only its two column keys, name and synonym, and no getters;
 * callers read values through the inherited get methods with these constants.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Synonym
 */
@ParseClassName("Synonym")
public class Synonym extends ParseObject {
  public static final String NAME = "name";
  public static final String SYNONYM = "synonym";
}
