/*
 * Hosts the indoor map client. initUI creates an XJClient for MAP_ID and the account ID and puts
 * its map view into map_container. initData registers this activity for location updates and
 * starts the client, and onDestroy stops it. Picking a place from the region labels registers this
 * activity as the route listener for that label, then starts navigation. The route callbacks keep
 * the latest distance and turn list and redraw both into one TextView, which the arrival callback
 * overwrites.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alveno.location.xunjimap.UserToTargetLocationListener
import com.alveno.location.xunjimap.XJClient
import com.alveno.location.xunjimap.XJLocation
import com.alveno.location.xunjimap.XJLocationListener
import com.alveno.location.xunjimap.model.bean.InitNavErrorException
import com.alveno.location.xunjimap.navigation.NavigationData
import com.pelvitec.lib.base.BaseActivity
import com.pelvitec.lib.config.MAP_ID
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 室内导航: the hospital's indoor map (the map view goes into map_container), the user's floor and position,
 * and the route to a chosen place with its distance and turns.
 */
class XJLocationActivity : BaseActivity(), XJLocationListener, UserToTargetLocationListener {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, XJLocationActivity::class.java)
                    .singleTop()
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_xj_location

    /**
     * lateinit, so initUI must run before initData or onDestroy use it; otherwise they throw.
     */
    private lateinit var client: XJClient
    /**
     * Last distance and turn texts, kept so either callback can redraw the pair: a distance
     * refresh repaints the turns already known.
     */
    private var distance = ""
    private var turns = ""

    override fun initUI() {
        client = XJClient(this, MAP_ID, AccountManager.getID())
        findViewById<FrameLayout>(R.id.map_container).addView(client.sailsMapView)
        findViewById<View>(R.id.tv_guide_navigate).setOnClickListener { choosePlace() }
    }

    override fun initData() {
        client.registerLocationListener(this)
        client.start()
    }

    override fun onDestroy() {
        client.stop()
        super.onDestroy()
    }

    /**
     * A null location shows guide_no_location. Otherwise guide_location is filled with the
     * building, the floor, the coordinates and the current region names joined with "、".
     */
    override fun onReceiveLocation(location: XJLocation?) {
        findViewById<TextView>(R.id.tv_guide_location).text = if (location == null) getString(R.string.guide_no_location)
        else getString(R.string.guide_location, location.buildingName, location.floor, location.latitude, location.longitude,
            location.currentRegions.joinToString("、"))
    }

    /** The places of the map: picking one starts the navigation to it. */
    private fun choosePlace() {
        // Regions without a label are dropped, so the dialog's which index maps straight into
        // places.
        val places = client.allRegionList.mapNotNull { it.label }
        if (places.isEmpty()) {
            toast(getString(R.string.guide_no_places))
            return
        }
        AlertDialog.Builder(this).setItems(places.toTypedArray()) { _, which ->
            client.registerUserToTargetLocationListener(places[which], this)
            client.startNavigation()
        }.show()
    }

    override fun onError(e: InitNavErrorException) {
        toast(getString(R.string.guide_no_route))
    }

    override fun onRouteReady(navigations: List<NavigationData>) {
        val names = resources.getStringArray(R.array.guide_turns)
        // naviDirection is a 1-based index into guide_turns, so 1 picks the first entry. toFloor
        // is that entry's format argument, and the steps are joined with arrows.
        turns = navigations.joinToString(" → ") { String.format(names[it.naviDirection - 1], it.toFloor) }
        showRoute()
    }

    override fun onDistanceRefresh(distance: String) {
        this.distance = distance
        showRoute()
    }

    override fun onArrived(target: String) {
        // Replaces the route text; the next distance or route callback writes the distance and
        // turns back.
        findViewById<TextView>(R.id.tv_guide_route).text = getString(R.string.guide_arrived, target)
    }

    private fun showRoute() {
        findViewById<TextView>(R.id.tv_guide_route).text = "$distance\n$turns"
    }
}
