/*
 * String constants for class names, one per field. Several values differ from their field name,
 * e.g. Project is MappingProject, CarCheck is CarCheck2 and Photo is NavigationPhoto. Code must
 * therefore use the constant, not the field name, and changing a value points every lookup at a
 * different class.
 */
package com.alveno.location.xunjimap.utils;

public class ParseClass {
    public static final String Project = "MappingProject";
    public static final String IpsUser = "IpsUser";
    public static final String App = "App";
    public static final String Punch = "Punch";
    public static final String BeaconMap = "BeaconMap";
    public static final String AndroidLSR = "AndroidLSR";
    public static final String Synonym = "Synonym";
    public static final String CarCheck = "CarCheck2";
    public static final String FeedBack = "FeedBack";
    public static final String Background = "Background";
    public static final String BaiduKey = "BaiduKey";
    public static final String POIGenre = "POIGenre";
    public static final String POI = "POI";
    public static final String Photo = "NavigationPhoto";
    public static final String Partner = "Partner";
    public static final String LocationShare = "LocationShare";
    public static final String District = "District";
}
