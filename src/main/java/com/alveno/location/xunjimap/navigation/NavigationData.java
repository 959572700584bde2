/*
 * Holds one navigation entry: the route node it is placed on, a numeric direction code,
 * floor-change details, region self and subtype, and a list of voice points with an index into it.
 * NavigationBuilder creates and fills these; every new instance starts with its own fixed
 * twelve-entry voice-point list. updateNavigationData may later replace that list with one taken
 * from an older matching entry.
 */
package com.alveno.location.xunjimap.navigation;

import com.fenrovia.engine.SAILS;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 导航规划点类
 */
public class NavigationData {
    private SAILS.GeoNode geoNode; //规划点
    private String navigationText; //导航点周边的pointer文本
    private String navigationVoiceText; //导航语音文本
    private int naviDirection; //导航类型：左转、右转、左前、右前、终点、上楼、下楼
    private int changeFloorMode; //电梯、扶梯、楼梯
    private String preFloor; //上一个导航点所在楼层
    /**
     * Target floor number as text, set only on floor-change entries.
     */
    private String toFloor;
    /**
     * Copied from the region of the node where a floor change starts.
     */
    private int self;
    private String subtype; //地图点subtype属性
    private boolean isForcePlay = false;

    /**
     * Position in voicePoints, copied together with the list by
     * NavigationBuilder.updateNavigationData.
     */
    private int voicePointIndex;
    /**
     * Starts as the list built by initVoicePoints; setVoicePoints may swap in a list shared with
     * another entry.
     */
    private List<VoicePoint> voicePoints;
    /**
     * Play status that each VoicePoint copies when it is constructed; it is mutable and static, so
     * a change affects only points created afterwards, in every instance.
     */
    public static int defaultPlayStatus = 0x00;

    /**
     * Every entry starts with a freshly built voice-point list, so separately built entries do not
     * share play state.
     */
    public NavigationData() {
        initVoicePoints();
    }

    public SAILS.GeoNode getGeoNode() {
        return geoNode;
    }

    public String getNavigationText() {
        return navigationText;
    }

    public int getNaviDirection() {
        return naviDirection;
    }

    public String getToFloor() {
        return toFloor;
    }

    public int getChangeFloorMode() {
        return changeFloorMode;
    }

    public void setToFloor(String toFloor) {
        this.toFloor = toFloor;
    }

    public void setVoicePointIndex(int voicePointIndex) {
        this.voicePointIndex = voicePointIndex;
    }

    /**
     * Replaces any current list with a new one holding twelve points in a fixed order; any play
     * state held in the old list is not carried over.
     */
    public void initVoicePoints() {

        voicePoints = new ArrayList<>();

        voicePoints.add(new VoicePoint(3,0,1));
        voicePoints.add(new VoicePoint(5,0,1));
        voicePoints.add(new VoicePoint(5,0,1));
        voicePoints.add(new VoicePoint(5,0,0));
        voicePoints.add(new VoicePoint(10, 0, 10000));
        voicePoints.add(new VoicePoint(20, 5, 1));
        voicePoints.add(new VoicePoint(40, 5, 1));
        voicePoints.add(new VoicePoint(60, 5, 1));
        voicePoints.add(new VoicePoint(80, 5, 1));
        voicePoints.add(new VoicePoint(100, 0, 1000));
        voicePoints.add(new VoicePoint(3, 0, 12));
        voicePoints.add(new VoicePoint(0, 0, 10000));

    }

    @Override
    public String toString() {
        return "NavigationData{" +
                "geoNode=" + geoNode +
                ", navigationText='" + navigationText + '\'' +
                ", navigationVoiceText='" + navigationVoiceText + '\'' +
                ", naviDirection=" + naviDirection +
                ", changeFloorMode=" + changeFloorMode +
                ", preFloor='" + preFloor + '\'' +
                ", toFloor='" + toFloor + '\'' +
                ", self=" + self +
                ", subtype='" + subtype + '\'' +
                ", isForcePlay=" + isForcePlay +
                ", voicePointIndex=" + voicePointIndex +
                ", voicePoints=" + voicePoints +
                '}';
    }

    public void setGeoNode(SAILS.GeoNode geoNode) {
        this.geoNode = geoNode;
    }

    public void setNaviDirection(int naviDirection) {
        this.naviDirection = naviDirection;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public List<VoicePoint> getVoicePoints() {
        return voicePoints;
    }

    public void setPreFloor(String preFloor) {
        this.preFloor = preFloor;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public int getVoicePointIndex() {
        return voicePointIndex;
    }

    public void setChangeFloorMode(int changeFloorMode) {
        this.changeFloorMode = changeFloorMode;
    }

    /**
     * Stores the given reference without copying, so two entries can share one list and its play
     * state.
     */
    public void setVoicePoints(List<VoicePoint> voicePoints) {
        this.voicePoints = voicePoints;
    }

    /**
     * A non-static inner class, so each point is tied to the NavigationData instance that created
     * it.
     */
    public class VoicePoint{
        private double milestone;
        private double floorOffset;
        private double ceilOffset;
        private int playStatus;

        public VoicePoint(double milestone, double floorOffset, double ceilOffset) {
            this.milestone = milestone;
            this.floorOffset = floorOffset;
            this.ceilOffset = ceilOffset;
            // Takes the static default at construction time; a later change to defaultPlayStatus
            // does not alter this point.
            this.playStatus = defaultPlayStatus;
        }

        @Override
        public String toString() {
            return "VoicePoint{" +
                    "milestone=" + milestone +
                    ", floorOffset=" + floorOffset +
                    ", ceilOffset=" + ceilOffset +
                    ", playStatus=" + playStatus +
                    '}';
        }
    }
}
