/*
 * Receives XJClient's navigation events: a route failure, the built step list, the
 * remaining-distance text, and the label of the region reached.
 */
package com.alveno.location.xunjimap;

import com.alveno.location.xunjimap.model.bean.InitNavErrorException;
import com.alveno.location.xunjimap.navigation.NavigationData;

import java.util.List;

public interface UserToTargetLocationListener {

    void onError(InitNavErrorException e);

    void onRouteReady(List<NavigationData> navigations);

    void onDistanceRefresh(String distance);

    void onArrived(String target);
}
