/*
 * Describes a named map region: a boundary polygon in longitude and latitude, a center point,
 * localized names, display flags, and a link to a floor record and through it the building's path
 * graph. setVertexList stores the polygon and derives the center as its centroid, computed in
 * zoom-22 Mercator pixels relative to the first vertex. getArea uses the same projection for the
 * shoelace area, while isInRegion tests points against the raw coordinates. The label constructor
 * binds the floor by name before resolving the nearest path node, because resolution needs the
 * floor record.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Location region contains the region polygon
 */
public class LocationRegion {
    public String label;
    double centerLongitude;
    double centerLatitude;
    public long id;
    public int level;
    public int order;
    public int stack;

    // boundary polygon
    public List<SAILS.GeoNode> mBoundaryVertexList = new ArrayList<>();

    /**
     * Values for FONT_LANGUAGE that select which name getName returns.
     */
    public static final int NORMAL = 0;
    public static final int ENGLISH = 1;
    public static final int CHINESE_BIG5 = 2;
    public static final int CHINESE_SM = 3;
    public static final int JAPANESE = 4;
    public Beacon beacon = null;
    public String chinese_t = null;
    public String chinese_s = null;
    public String english = null;
    public String japanese = null;
    public String type = null;
    public String subtype = null;
    public String url = null;

    public String uuid = null;
    public String renderName = null;
    public String show_3d_height = null;
    public boolean navi = false;
    public boolean show_label = false;
    public boolean show_region = false;
    public boolean reverse_enable = false;
    public String icon_sails = null;
    public String title = null;
    public String panorama = null;

    public double angle = 0;
    public int self = Integer.MAX_VALUE;
    public List<Integer> goToList = new ArrayList<>();

    /**
     * Static, so one setting applies to every region.
     */
    static public int FONT_LANGUAGE = CHINESE_BIG5;

    public double fusionCoefficient = 0;

    boolean pendingFlag = false;
    boolean loadedFlag = false;

    public double updatedLength = -1;
    public int changeFloorCount = 0;

    boolean pathResolved = false;

    /**
     * Ascending area, so smaller regions come first.
     */
    public static class RegionByAreaComparator implements Comparator<LocationRegion> {
        @Override
        public int compare(LocationRegion object1, LocationRegion object2) {
            return new Double(object1.getArea()).compareTo(object2.getArea());

        }
    }

    /**
     * Descending level, so higher levels come first.
     */
    public static class RegionByLevelComparator implements Comparator<LocationRegion> {
        @Override
        public int compare(LocationRegion object1, LocationRegion object2) {
            if (object1.level < object2.level) {
                return 1;
            } else if (object1.level == object2.level)return 0;
            else return -1;
        }
    }

    /**
     * Descending stack via subtraction, so a higher stack comes first.
     */
    public static class RegionByStackComparator implements Comparator<LocationRegion> {
        @Override
        public int compare(LocationRegion object1, LocationRegion object2) {
            return object2.stack - object1.stack;
        }
    }

    static class Centroid {
        final double centroidX;
        final double centroidY;

        Centroid(double centroidX, double centroidY) {
            this.centroidX = centroidX;
            this.centroidY = centroidY;
        }
    }

    class PixelPoint {
        final double pixelX;
        final double pixelY;

        PixelPoint(double x, double y) {
            this.pixelX = x;
            this.pixelY = y;
        }
    }

    /**
     * Shoelace sum over consecutive pairs; the array must repeat its first point at the end so the
     * closing edge is counted. The unit square (0,0),(1,0),(1,1),(0,1),(0,0) sums 0+1+1+0=2,
     * giving 1. The sign follows the winding order.
     */
    private double signedArea(PixelPoint[] array) {
        double area = 0.0;
        int i, j;
        for (i = 0; i < array.length - 1; i++) {
            j = i + 1;
            area += array[i].pixelX * array[j].pixelY - array[i].pixelY * array[j].pixelX;
        }


        return 0.5 * area;
    }

    /**
     * Polygon centroid over a closed array. Each term d is negated, but area collects the same d,
     * so the sign cancels in the division. The sum of d is twice the signed area, which makes
     * 3*area the usual 6A. A polygon enclosing no area divides by zero and yields NaN or infinite
     * coordinates.
     */
    private PixelPoint centroid(PixelPoint[] array) {
        double c_x = 0.0;
        double c_y = 0.0;
        double area = 0.0;
        int i, j;
        for (i = 0; i < array.length - 1; i++) {
            j = i + 1;
            double d = -(array[i].pixelX * array[j].pixelY - array[i].pixelY * array[j].pixelX);
            c_x += (array[i].pixelX + array[j].pixelX) * d;
            c_y += (array[i].pixelY + array[j].pixelY) * d;
            area += d;
        }
        c_x /= (3 * area);
        c_y /= (3 * area);

        return new PixelPoint(c_x, c_y);
    }

    /**
     * get area in pixel unit
     */
    public double getArea() {
        // The extra slot holds the first vertex again to close the polygon.
        PixelPoint[] array = new PixelPoint[mBoundaryVertexList.size() + 1];
        int index = 0;
        PixelPoint offs = null;
        for (SAILS.GeoNode i : mBoundaryVertexList) {
            // Zoom-22 Mercator pixels. Subtracting the first vertex below keeps the numbers small
            // without changing the area.
            double pixelX = MercatorProjection.longitudeToPixelX(i.longitude, 22.0f);
            double pixelY = MercatorProjection.latitudeToPixelY(i.latitude, 22.0f);

            double[] pixel = new double[]{pixelX, pixelY};

            if (index == 0) {
                offs = new PixelPoint(pixelX, pixelY);
            }
            PixelPoint pp = new PixelPoint(pixel[0] - offs.pixelX, pixel[1] - offs.pixelY);
            if (index == 0) {
                // close the polygon with the first vertex
                array[mBoundaryVertexList.size()] = pp;
            }

            array[index++] = pp;
        }
        // With no vertices the array holds one null and the loop body never runs, so the area is
        // 0.
        double area = signedArea(array);
        return Math.abs(area);
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * The floor getters return null or 0 until bindFloor finds a floor.
     */
    public String getFloorDescription() {
        if (floorRecord!=null)
            return floorRecord.description;
        else
            return null;
    }

    public String getFloorName() {
        if (floorRecord!=null)
            return floorRecord.dirName;
        else
            return null;

    }

    public int getFloorNumber() {
        if (floorRecord!=null)
            return floorRecord.number;
        else
            return 0;
    }

    public String getName() {
        // NORMAL removes every " - " from the label, so "A - 1" becomes "A1"; an unknown value
        // falls back to the raw label.
        switch (FONT_LANGUAGE) {
            case NORMAL:
                return label==null?null:label.replace(" - ", "");
            case CHINESE_BIG5:
                return chinese_t;
            case CHINESE_SM:
                return chinese_s;
            case ENGLISH:
                return english;
            case JAPANESE:
                return japanese;
            default:
                return label;
        }

    }

    public boolean hasPathNode() {
        return pathNodes != null && pathNodes.size() != 0;
    }

    List<FloorData.FloorNode> pathNodes = null;

    MapDatabase floorRecord;

    PathGraph.MatchedRegion matchedRegion = null;
    /**
     * Looks up the path-graph node nearest the center on this floor. It returns early if path
     * nodes exist or a match is already resolved, and does nothing without a floor record, SAILS
     * or graph. Only a match with a next entry counts as resolved; otherwise matchedRegion keeps
     * the raw match and a later call tries again.
     */
    void resolveFloor(SAILS sails) {
        if (hasPathNode() || pathResolved ) return;

        if (floorRecord==null || sails ==null) return;
        FloorMap floorMap= sails.locationManager.building;
        if (floorMap==null || floorMap.graphNodes==null) return;
        matchedRegion = floorMap.nearestNode(centerLongitude, centerLatitude, this.floorRecord.number);
        if (matchedRegion!=null && matchedRegion.next!=null) {
            matchedRegion = matchedRegion.next;
            pathResolved = true;
        }
    }

    public LocationRegion(){

    }
    public LocationRegion(String label, double centerLon, double centerLat, String floorName, SAILS sails) {
        // Must run before resolveFloor, which needs floorRecord.
        bindFloor(sails, floorName);

        this.centerLatitude = centerLat;
        this.centerLongitude = centerLon;
        this.label = label;
        resolveFloor(sails);
    }

    /**
     * Keeps the last floor whose dirName equals the name; with no match, floorRecord is left as it
     * was.
     */
    void bindFloor(SAILS sails, String floorName) {
        for (MapDatabase floor: sails.locationManager.building.floors) {
            if (floor.dirName.equals(floorName))
                floorRecord = floor;
        }
    }

    public boolean isInRegion(double lon, double lat) {
        if (lon == Double.NaN || lat == Double.NaN) {
            return false;
        }
        // Fewer than three vertices cannot enclose a point.
        if (mBoundaryVertexList.size() < 3) {
            return false;
        }

        // ray casting point-in-polygon test
        boolean in = false;
        int i = 0;
        // j trails i and starts at the last vertex, so the closing edge from the last vertex to
        // the first is tested too.
        int j = mBoundaryVertexList.size() - 1;
        for (i = 0; i < mBoundaryVertexList.size(); i++) {
            // An edge counts only if it straddles the point's latitude and the point lies west of
            // where the edge crosses that latitude. Each crossing flips in, so an odd count means
            // inside.
            if ((mBoundaryVertexList.get(i).latitude > lat) != (mBoundaryVertexList.get(j).latitude > lat))
                if (lon < (mBoundaryVertexList.get(j).longitude - mBoundaryVertexList.get(i).longitude) *
                        (lat - mBoundaryVertexList.get(i).latitude) /
                        (mBoundaryVertexList.get(j).latitude - mBoundaryVertexList.get(i).latitude)
                                + mBoundaryVertexList.get(i).longitude) {
                    in = !in;
                }
            j = i;
        }
        return in;
    }

    /**
     * A single vertex only sets the center and leaves the boundary unchanged. Otherwise the list
     * itself becomes the boundary and the center becomes its centroid. An empty list leaves offs
     * null and throws a NullPointerException when the center is converted back.
     */
    public void setVertexList(List<SAILS.GeoNode> vertexList) {
        if (vertexList.size() == 1) {
            this.centerLatitude = vertexList.get(0).latitude;
            this.centerLongitude = vertexList.get(0).longitude;
            return;
        }

        this.mBoundaryVertexList = vertexList;
        PixelPoint[] array = new PixelPoint[vertexList.size() + 1];
        int index = 0;
        PixelPoint offs = null;
        double centerLongitude = 0;
        double centerLatitude = 0;
        for (SAILS.GeoNode i : vertexList) {
            double pixelX = MercatorProjection.longitudeToPixelX(i.longitude, 22.0f);
            double pixelY = MercatorProjection.latitudeToPixelY(i.latitude, 22.0f);

            double[] pixel = new double[]{pixelX, pixelY};

            if (index == 0) {
                offs = new PixelPoint(pixelX, pixelY);
            }
            PixelPoint pp = new PixelPoint(pixel[0] - offs.pixelX, pixel[1] - offs.pixelY);
            if (index == 0) {
                array[vertexList.size()] = pp;
            }

            array[index++] = pp;
        }
        // The centroid is relative to the first vertex, so offs is added back before converting to
        // degrees.
        PixelPoint center = centroid(array);
        if (center != null) {
            centerLongitude = MercatorProjection.pixelXToLongitude(center.pixelX + offs.pixelX, 22.0f);
            centerLatitude = MercatorProjection.pixelYToLatitude(center.pixelY + offs.pixelY, 22.0f);
        }
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
    }
}
