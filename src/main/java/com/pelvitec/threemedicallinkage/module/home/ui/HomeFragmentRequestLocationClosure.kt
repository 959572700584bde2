/*
 * LocationListener that only logs each callback under the "location" tag: the provider of a new
 * fix and the provider name for status, enable and disable events. It keeps no state and returns
 * nothing to its caller.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log

class HomeFragmentRequestLocationClosure : LocationListener {
    override fun onLocationChanged(location: Location) {
        Log.i("location","onLocationChanged====" + location.provider)
    }

    override fun onStatusChanged(
        provider: String,
        status: Int,
        extras: Bundle
    ) {
        Log.i("location","onStatusChanged====$provider")
    }

    override fun onProviderEnabled(provider: String) {
        Log.i("location","onProviderEnabled====$provider")
    }

    override fun onProviderDisabled(provider: String) {
        Log.i("location","onProviderDisabled====$provider")
    }
}
