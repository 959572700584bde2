/*
 * Describes one floor change along a route: the switching node's position, its region and floor
 * name, the floor name reached, a direction and a node type. All of these are set at construction.
 */
package com.fenrovia.engine;

public class SwitchFloorInfo {
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int GO_TARGET = 3;
	public static final int ESCALATOR = 6;
	public static final int STAIR = 5;
	public static final int ELEVATOR = 7;
	public static final int DESTINATION = 8;
	private static final int DEFAULT_NODE_TYPE = 4;
	public int nodeType;
	public double lon;
	public double lat;
	public int direction;
	public LocationRegion fromBelongsRegion;
	public String fromFloorname;
	public String toFloorname;

	SwitchFloorInfo(SAILS.GeoNode node, int nodeType2, int direction2, String toFloorname2) {
		nodeType = nodeType2;
		lon = node.longitude;
		lat = node.latitude;
		direction = direction2;
		// Uses an empty name when the node has no region, while fromBelongsRegion keeps the null.
		fromFloorname = (node.BelongsRegion == null) ? "" : node.BelongsRegion.getFloorName();
		toFloorname = toFloorname2;
		fromBelongsRegion = node.BelongsRegion;
	}
}
