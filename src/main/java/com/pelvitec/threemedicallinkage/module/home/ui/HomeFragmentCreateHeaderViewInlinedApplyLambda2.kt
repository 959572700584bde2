/*
 * Click listener that asks, through RxPermissions on the fragment's activity, for fine location,
 * coarse location and phone-state permissions. It then hands the single combined result to
 * LocationPermissionConsumer, which gets true only when all three are granted and holds this
 * listener to reach the fragment.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions

internal class HomeFragmentCreateHeaderViewInlinedApplyLambda2(val fragment: HomeFragment) : View.OnClickListener {
    @SuppressLint("MissingPermission")
    override fun onClick(view: View) {
        val rxPermissions = RxPermissions(fragment.requireActivity())
        rxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        )// 权限申请
            .subscribe(LocationPermissionConsumer(this))
    }

}
