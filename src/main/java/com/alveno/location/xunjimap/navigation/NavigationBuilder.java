/*
 * Converts a planned route of map nodes into an ordered list of navigation entries: turns, floor
 * changes and the destination. The constructor first prunes near-duplicate same-floor nodes from
 * the caller's list, then buildNavigationData splits the route into runs of consecutive same-floor
 * nodes in floorGroups. It scans each run's node triples for bearing changes and ends every run
 * but the last with a floor-change entry and the last with a destination entry. The result is
 * merged with the previous list's voice state before replacing the stored navigations; floorGroups
 * must be filled by groupByFloor before the build loop reads it.
 */
package com.alveno.location.xunjimap.navigation;

import com.alveno.location.R;
import com.alveno.location.xunjimap.XJLocationSDK;
import com.alveno.location.xunjimap.utils.L;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.SAILS;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 导航构造器类
 * 根据geosnode点数据分析得到需要的导航点
 */

public class NavigationBuilder {
    /**
     * Log tag passed to L for every message from this class.
     */
    private static final String TAG = "NavigationBuilder";
    /**
     * Current entry list returned by getNavigations; updateNavigationData refills this same
     * object, so a reference obtained earlier sees later contents.
     */
    private List<NavigationData> navigations = new ArrayList<>();
    /**
     * Last distance the map engine returned without throwing; getMapDistance falls back to it, and
     * it is 0.0 until the first success.
     */
    private double lastDistance;
    /**
     * Half-width in degrees of each turn window, shared by all instances: 22.5 gives windows
     * 22.5–67.5, 67.5–112.5, 247.5–292.5 and 292.5–337.5.
     */
    private static double angleTolerance = 22.5; //转向角度容差
    /**
     * Runs of consecutive nodes on one floor in route order, filled by groupByFloor and read by
     * buildNavigationData.
     */
    private List<List<SAILS.GeoNode>> floorGroups = new ArrayList<>();

    /**
     * Pruning must come first because it removes nodes from nodeList in place, and grouping and
     * building read that same list.
     */
    public NavigationBuilder(SAILS sails, List<SAILS.GeoNode> nodeList) {
        removeRedundantNodes(sails, nodeList);
        buildNavigationData(nodeList);// 构造导航点数据
    }

    public List<NavigationData> getNavigations() {
        return navigations;
    }

    /**
     * Empties both lists without rebuilding; getNavigations then returns an empty list until
     * buildNavigationData runs again.
     */
    public void clear() {
        if(navigations!=null)
            navigations.clear();
        if(floorGroups!=null)
            floorGroups.clear();
    }

    /**
     * 构造导航点数据
     * @param nodeList 规划得到的路径点
     */
    public synchronized void buildNavigationData(List<SAILS.GeoNode> nodeList) {
        //从规划的地点列表中分析转向点，构造导航点位置

        groupByFloor(nodeList);

        // Entries are collected in this local list, which hides the field, and are only moved into
        // the field by updateNavigationData at the end.
        List<NavigationData> navigations = new ArrayList<>();
        NavigationData navigationData;
        //1.除最后一层外的各层
        for (int j = 0; j < floorGroups.size() - 1; j++) {
            List<SAILS.GeoNode> oneFloor = floorGroups.get(j);
            // A null group ends the whole build, so the stored list keeps its previous contents.
            if(null == oneFloor) return;

            int len = oneFloor.size();
            // A one-node floor cannot contain a turn, so it gets only a floor-change entry on that
            // node, without region self or subtype.
            if(len == 1){
                SAILS.GeoNode node_formal = oneFloor.get(len - 1);
                SAILS.GeoNode node = floorGroups.get(j+1).get(0);
                // Direction 6 when the next run's floor number is higher, otherwise 7; the mode
                // comes from the region of the first node on the next floor.
                if(node.floornumber > node_formal.floornumber)
                {
                    navigationData = new NavigationData();
                    navigationData.setNaviDirection(6);
                    navigationData.setGeoNode(node_formal);
                    navigationData.setToFloor("" + node.floornumber);
                    navigationData.setChangeFloorMode(getFloorChangeMode(node));
                    navigations.add(navigationData);
                }
                else
                {
                    navigationData = new NavigationData();
                    navigationData.setNaviDirection(7);
                    navigationData.setGeoNode(node_formal);
                    navigationData.setToFloor("" + node.floornumber);
                    navigationData.setChangeFloorMode(getFloorChangeMode(node));
                    navigations.add(navigationData);
                }
            }
            else{
                // Each triple is judged at its middle node, so turns are found only at interior
                // nodes and a two-node floor yields none here.
                for (int i = 0; i < len - 2; i++) {
                    SAILS.GeoNode node1 = oneFloor.get(i);
                    SAILS.GeoNode node2 = oneFloor.get(i + 1);
                    SAILS.GeoNode node3 = oneFloor.get(i + 2);
                    // Example: a bearing of 10 into the middle node and 100 out of it gives 90,
                    // which falls in the first window and produces direction 2.
                    double tunAngle = getTurnAngle(node1, node2, node3);
                    // Windows are tested in this order, so a change of exactly 67.5 gets 2 rather
                    // than 4; changes such as 10 or 180 fall in no window and add nothing.
                    if (tunAngle >= (90 - angleTolerance) && tunAngle <= (90 + angleTolerance)) {
                        navigationData = new NavigationData();
                        navigationData.setGeoNode(oneFloor.get(i + 1));
                        navigationData.setNaviDirection(2);
                        navigations.add(navigationData);
                    } else if (tunAngle >= (270 - angleTolerance) && tunAngle <= (270 + angleTolerance)) {
                        navigationData = new NavigationData();
                        navigationData.setGeoNode(oneFloor.get(i + 1));
                        navigationData.setNaviDirection(1);
                        navigations.add(navigationData);
                    } else if (tunAngle >= (45 - angleTolerance) && tunAngle <= (45 + angleTolerance)) {
                        navigationData = new NavigationData();
                        navigationData.setGeoNode(oneFloor.get(i + 1));
                        navigationData.setNaviDirection(4);
                        navigations.add(navigationData);
                    } else if (tunAngle >= (315 - angleTolerance) && tunAngle <= (315 + angleTolerance)) {
                        navigationData = new NavigationData();
                        navigationData.setGeoNode(oneFloor.get(i + 1));
                        navigationData.setNaviDirection(3);
                        navigations.add(navigationData);
                    }
                }

                // 创建换层的转向点navigationData，并添加到路径集合中
                LocationRegion locationRegion_pre = oneFloor.get(oneFloor.size()-1).BelongsRegion;

                NavigationData navikall = new NavigationData();
                SAILS.GeoNode node_formal = oneFloor.get(len - 1);
                // The first node of the next run decides both the up or down direction and the
                // change mode.
                SAILS.GeoNode node = floorGroups.get(j+1).get(0);

                if(node.floornumber > node_formal.floornumber)
                {
                    navikall.setNaviDirection(6);
                    navikall.setToFloor(""+node.floornumber);
                    navikall.setChangeFloorMode(getFloorChangeMode(node));

                    LocationRegion locationRegion = oneFloor.get(oneFloor.size()-1).BelongsRegion;
                    // Region data comes from the last node on this floor, or from the one before
                    // it when the last has none; if both lack a region only an error is logged.
                    if(null != locationRegion)
                    {
                        navikall.setSelf(locationRegion.self);
                        navikall.setSubtype(locationRegion.subtype);
                    }
                    else{
                        LocationRegion locationRegion_2 = oneFloor.get(len - 2).BelongsRegion;
                        if(null != locationRegion_2) {
                            navikall.setSelf(locationRegion_2.self);
                            navikall.setSubtype(locationRegion_2.subtype);
                        }
                        else
                            L.e(TAG, "last has pointer");
                    }
                }
                // Consecutive runs always differ in floor number, so exactly one of these two
                // blocks sets the entry's direction and target floor.
                if(node_formal.floornumber > node.floornumber)
                {
                    navikall.setNaviDirection(7);
                    navikall.setToFloor(""+node.floornumber);
                    navikall.setChangeFloorMode(getFloorChangeMode(node));

                    LocationRegion locationRegion = oneFloor.get(oneFloor.size()-1).BelongsRegion;
                    if(null != locationRegion)
                    {
                        navikall.setSelf(locationRegion.self);
                        navikall.setSubtype(locationRegion.subtype);
                    }
                    else{
                        LocationRegion locationRegion_2 = oneFloor.get(len - 2).BelongsRegion;
                        if(null != locationRegion_2) {
                            navikall.setSelf(locationRegion_2.self);
                            navikall.setSubtype(locationRegion_2.subtype);
                        }
                        else
                            L.e(TAG, "last has pointer");
                    }
                }

                // The floor-change entry sits on the last node before leaving this floor.
                navikall.setGeoNode(node_formal);
                navigations.add(navikall);
            }
        }
        //2.补充最后一层
        if(floorGroups.size() > 0)
            addTurnNavigations(floorGroups.get(floorGroups.size() - 1), navigations);



        // Walks backwards to index 1; an entry whose node is on a different floor from the entry
        // before it gets that floor as preFloor, e.g. floors 1, 1, 2 give the third entry preFloor
        // "1".
        for(int i = navigations.size() -1; i>0; i--)
        {
            NavigationData  node1 = navigations.get(i);
            NavigationData  node2 = navigations.get(i - 1);
            if(node1.getGeoNode().floornumber != node2.getGeoNode().floornumber)
            {
                node1.setPreFloor(""+node2.getGeoNode().floornumber);
            }
        }

        // Hands the new list over so voice progress is carried across from matching old entries
        // before the stored list is replaced.
        updateNavigationData(navigations);

    }

    /**
     *
     * @param navigationDataList 新规划的导航点数据
     */
    public synchronized void updateNavigationData(List<NavigationData> navigationDataList) {
        // A null or empty new list leaves the stored entries untouched.
        if (navigationDataList != null && navigationDataList.size() > 0) {
            if (navigations != null && navigations.size() > 0) {
                for (int i = 0; i < navigationDataList.size(); i++) {
                    for (int j = 0; j < navigations.size(); j++) {

                        SAILS.GeoNode node1 = navigations.get(j).getGeoNode();
                        SAILS.GeoNode node2 = navigationDataList.get(i).getGeoNode();
                        // Matching uses exact double equality on latitude and longitude plus the
                        // floor number; when several old entries match, the last one scanned wins.
                        if (node1.latitude == node2.latitude && node1.longitude == node2.longitude && node1.floornumber == node2.floornumber) // 相同的就直接复取值
                        {
                            // The old entry's voice-point list is shared by reference, so play
                            // state recorded on it stays visible through the new entry.
                            navigationDataList.get(i).setVoicePoints(navigations.get(j).getVoicePoints());
                            navigationDataList.get(i).setVoicePointIndex(navigations.get(j).getVoicePointIndex());
                        }

                    }
                }
            }
            // Clears and refills the field instead of reassigning it, keeping references held by
            // callers valid.
            navigations.clear();
            navigations.addAll(navigationDataList);
        }
    }

    /**
     * 将已经规划好的路径点按照楼层的不同进行分组
     *
     * @param nodeList 规划得到的路径点
     */
    public synchronized void groupByFloor(List<SAILS.GeoNode> nodeList) {
        // A null route returns early and leaves floorGroups as it was.
        if (nodeList == null) {
            return;
        }
        floorGroups.clear();
        List<SAILS.GeoNode> oneFloorGroup = null;
        // The sentinel floor differs from any real floor number other than -1000, so the first
        // node always opens a new group.
        int currentFloor = -1000;
        boolean isNewFloor = false;
        for (int i = 0; i < nodeList.size(); i++) {
            if (currentFloor != nodeList.get(i).floornumber) {
                isNewFloor = true;
            }
            if (isNewFloor) {
                isNewFloor = false;
                currentFloor = nodeList.get(i).floornumber;
                if (oneFloorGroup != null) {
                    // The finished run is stored only when the floor changes; a floor visited
                    // again later in the route starts a separate group.
                    floorGroups.add(oneFloorGroup);
                }
                oneFloorGroup = new ArrayList<>();
            }
            if (oneFloorGroup != null) {
                oneFloorGroup.add(nodeList.get(i));
            }
        }
        // Adds the last run; for an empty route this adds null, which addTurnNavigations ignores.
        floorGroups.add(oneFloorGroup);
    }

    /**
     * 获取目标点位换层所使用的设施类型
     * geoNode 换层后所在的地图点数据
     *
     * @return 换层类型：1 楼梯、2 电梯、3 扶梯
     */
    private int getFloorChangeMode(SAILS.GeoNode geoNode) {
        // Stairs (1) is the fallback whenever the region or its subtype is missing or
        // unrecognised.
        int changeMode = 1;

        if(geoNode==null || geoNode.BelongsRegion==null || geoNode.BelongsRegion.subtype==null)
        {
            return 1;
        }
        // Maps subtype "elevator" to 2 and "escalator" to 3; "stair" and any other value give 1.
        switch (geoNode.BelongsRegion.subtype) {
            case "elevator":
                changeMode = 2;
                break;
            case "escalator":
                changeMode = 3;
                break;
            case "stair":
            default:
                changeMode = 1;
                break;
        }

        return changeMode;
    }

    /**
     * 构造转动方向数据
     * @param oneFloor     某一层路径集
     * @param navigations  导航点数据集合
     */
    public synchronized void addTurnNavigations(List<SAILS.GeoNode> oneFloor, List<NavigationData> navigations) {

        // A null floor adds nothing, including no destination entry.
        if (oneFloor == null) {
            return;
        }

        NavigationData navigationData;
        int len = oneFloor.size();
        // Same triple scan and windows as in buildNavigationData, applied to the last floor.
        for (int i = 0; i < len - 2; i++) {
            SAILS.GeoNode node1 = oneFloor.get(i);
            SAILS.GeoNode node2 = oneFloor.get(i + 1);
            SAILS.GeoNode node3 = oneFloor.get(i + 2);
            double tunAngle = getTurnAngle(node1, node2, node3);

            if (tunAngle >= (90 - angleTolerance) && tunAngle <= (90 + angleTolerance)) {
                navigationData = new NavigationData();
                navigationData.setGeoNode(oneFloor.get(i + 1));
                navigationData.setNaviDirection(2);
                navigations.add(navigationData);
            } else if (tunAngle >= (270 - angleTolerance) && tunAngle <= (270 + angleTolerance)) {
                navigationData = new NavigationData();
                navigationData.setGeoNode(oneFloor.get(i + 1));
                navigationData.setNaviDirection(1);
                navigations.add(navigationData);
            } else if (tunAngle >= (45 - angleTolerance) && tunAngle <= (45 + angleTolerance)) {
                navigationData = new NavigationData();
                navigationData.setGeoNode(oneFloor.get(i + 1));
                navigationData.setNaviDirection(4);
                navigations.add(navigationData);
            } else if (tunAngle >= (315 - angleTolerance) && tunAngle <= (315 + angleTolerance)) {
                navigationData = new NavigationData();
                navigationData.setGeoNode(oneFloor.get(i + 1));
                navigationData.setNaviDirection(3);
                navigations.add(navigationData);
            }
        }

        // 创建目标点的navigationData，并添加到路径集合中
        navigationData = new NavigationData();
        // The final node of the last floor becomes the destination entry with direction 5.
        navigationData.setGeoNode(oneFloor.get(len - 1));
        navigationData.setNaviDirection(5);
        navigations.add(navigationData);

        // Logs every entry collected so far, including those from earlier floors, with its text, a
        // floor label and its floor number.
        for (int i = 0; i < navigations.size(); i++) {
            L.d(TAG, navigations.get(i).getNavigationText()+ XJLocationSDK.context.getString(R.string.ipsmap_floor3)+ navigations.get(i).getGeoNode().floornumber);
        }
    }

    /**
     * 移除同层中与前一点距离过近且不属于区域的路径点
     * @param sails
     * @param nodeList 规划得到的路径数组
     */
    private synchronized void removeRedundantNodes(SAILS sails, List<SAILS.GeoNode> nodeList) {
        if (nodeList == null) {
            return;
        }
        // Compares each node with its successor along the route.
        for (int i = 0; i < nodeList.size() - 1; i++) {
            SAILS.GeoNode node1 = nodeList.get(i);
            SAILS.GeoNode node2 = nodeList.get(i + 1);
            double distance = getMapDistance(sails, node1, node2);
            // Only same-floor neighbours closer than 0.5, in the engine's distance units, are
            // candidates, so nodes at a floor change are kept.
            if (distance < 0.5 && node1.floornumber==node2.floornumber) {
                // The closer node is dropped only when it has no region or its region's self is 0.
                if(node2.BelongsRegion==null || node2.BelongsRegion.self==0){
                    nodeList.remove(i + 1);
                    // Setting i to -1 restarts the scan at index 0 after each removal, so the kept
                    // node is then compared with the node that followed the removed one.
                    i = -1;
                }
            }
        }
    }

    /**
     * Returns the bearing change at node2, from the bearing node1→node2 to the bearing
     * node2→node3.
     */
    private double getTurnAngle(SAILS.GeoNode node1, SAILS.GeoNode node2, SAILS.GeoNode node3) {
        double angle = SAILS.GetBearDegree(node1.longitude, node1.latitude, node2.longitude, node2.latitude);
        double angle2 = SAILS.GetBearDegree(node2.longitude, node2.latitude, node3.longitude, node3.latitude);
        double turnAngle = angle2 - angle;
        // A negative change is shifted up by 360 once, e.g. bearings 350 then 20 give -330 → 30,
        // which lands in the 45-degree window.
        if (turnAngle < 0) {
            turnAngle += 360;
        }
        return turnAngle;
    }

    private double getMapDistance(SAILS sails, SAILS.GeoNode node1, SAILS.GeoNode node2) {
        try {
            // A successful lookup is cached so a later failure can reuse it.
            lastDistance = sails.getMapDistanceByLngLat(node1.longitude, node1.latitude, node2.longitude, node2.latitude);
            return lastDistance;
        } catch (Exception e) {
        }
        // If the lookup throws, the previous distance is returned, or 0.0 when none has succeeded
        // yet; 0.0 is below the 0.5 removal threshold.
        return lastDistance;
    }

}
