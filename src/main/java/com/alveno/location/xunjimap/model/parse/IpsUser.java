/*
 * Typed accessors for a Parse IpsUser object holding a name, mobile number and device id, with the
 * keys exposed as constants for queries.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * IpsUser
 */
@ParseClassName("IpsUser")
public class IpsUser extends ParseObject {
  /// values
  public static final String NAME = "name";
  public static final String MOBILE = "mobile";
  public static final String DEVICE_ID = "deviceId";

  public String getName() { return getString(NAME); }

  public String getMobile() { return getString(MOBILE); }

  public String getDeviceId() { return getString(DEVICE_ID); }
}
