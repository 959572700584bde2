/*
 * Click listener that requests the same three location and phone-state permissions. Once all are
 * granted, it reads the GPS provider state through a LocationManager that it stores on the
 * fragment. With GPS on, it starts the fragment's location request and shows the fragment's
 * callRemind popup. With GPS off, it only shows a toast asking the user to turn GPS on. The anchor
 * view supplies the context for the system service, and a denied request does nothing.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.util.Log
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

internal class HomeFragmentCreateHeaderViewInlinedApplyLambda8(private val anchor: View, private val fragment: HomeFragment) :
    View.OnClickListener {

    @SuppressLint("MissingPermission")
    override fun onClick(view: View) {
        val rxPermissions = RxPermissions(fragment.requireActivity())
        rxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(grant: Boolean) {
                if (grant) {
                    fragment.let {
                        // The cast is to a nullable type, so a missing context gives null here
                        // instead of a cast error.
                        it.locationManager =
                            anchor.context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                        val gpsEnabled =
                            it.locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        if (gpsEnabled == null) {
                            throw NullPointerException()
                        } else {
                            if (gpsEnabled) {
                                it.requestLocation()
                                it.callRemind.showPopupWindow()
                            } else {
                                it.toast("系统检测到未开启GPS定位服务,请开启")
                            }
                            Log.i("location", "gpsEnabled====$gpsEnabled")
                        }
                    }
                }
            }
        })

    }

}
