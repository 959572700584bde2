/*
 * Handles the permission result. When all permissions were granted, it turns Bluetooth on if the
 * device has an adapter that is off, then opens XJLocationActivity. On denial it does nothing.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import io.reactivex.functions.Consumer

internal class LocationPermissionConsumer(private val owner: HomeFragmentCreateHeaderViewInlinedApplyLambda2) :
    Consumer<Boolean> {
    @SuppressLint("MissingPermission")
    override fun accept(grant: Boolean) {
        if (grant) {
            val blueAdapter = BluetoothAdapter.getDefaultAdapter()
            if (blueAdapter != null && !blueAdapter.isEnabled) {
                blueAdapter.enable()
            }
            XJLocationActivity.start(owner.fragment.requireContext())
        }
    }

}
