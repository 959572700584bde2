/*
 * Location subclass with a null provider whose latitude, longitude, accuracy and speed getters
 * return its own package-visible fields, which same-package code can assign directly.
 */
package com.alveno.location.uploadlocation.engine;

import android.location.Location;

class SensorAdapter$VirtualLocation
  extends Location
{
  double latitude;
  double longitude;
  float accuracy;
  float speed;

  public float getAccuracy()
  {
    return accuracy;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public float getSpeed()
  {
    return speed;
  }

  protected SensorAdapter$VirtualLocation()
  {
    super((String)null);
  }
}
