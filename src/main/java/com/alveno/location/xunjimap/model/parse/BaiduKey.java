/*
 * Typed accessors for a Parse BaiduKey object that stores, per app, its id, package name, app name
 * and an API key pair; the key names are public constants so queries can filter on them, for
 * example by PACKAGE_NAME.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * BaiduKey
 */
@ParseClassName("BaiduKey")
public class BaiduKey extends ParseObject {
  /// values
  public static final String APP_ID = "appId";
  public static final String PACKAGE_NAME = "packageName";
  public static final String API_KEY = "apiKey";
  public static final String SECRET_KEY = "secretKey";
  public static final String APP_NAME = "appName";

  public String getAppId() { return getString(APP_ID); }

  public String getPackageName() { return getString(PACKAGE_NAME); }

  public String getApiKey() { return getString(API_KEY); }

  public String getSecretKey() { return getString(SECRET_KEY); }

  public String getAppName() {return getString(APP_NAME);}
}
