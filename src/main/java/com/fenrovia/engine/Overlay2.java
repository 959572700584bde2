/*
 * Describes one map overlay: a line or shape given by geographic points, plus its drawing style
 * and display flags. setPoints decides whether the shape is closed by comparing its first and last
 * points, then picks an anchor. The anchor is the last point for an open line and the area
 * centroid for a closed shape, falling back to the last point when the centroid cannot be
 * computed. getLatitude and getLongitude return that anchor. Overlays sort by zIndex and styles by
 * name, and two static helpers convert between degrees and spherical Mercator metres.
 */
package com.fenrovia.engine;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

class Overlay2 implements Comparable<Object> {
    byte kind = (byte) 0;
    int zIndex = 0;
    int level = 0;
    /**
     * Anchor point written by setPoints: the last point of an open line or the centroid of a
     * closed shape.
     */
    private double endLongitude;
    private double endLatitude;
    private List<GeoPoint> points = new ArrayList<>();
    String name;
    int order;
    String label;
    List<Integer> extraIds = new ArrayList<>();
    private OverlayStyle style = new OverlayStyle();
    /**
     * True by default, so an overlay counts as a polygon until setPoints finds differing
     * endpoints.
     */
    private boolean closed = true;
    Drawable icon = null;
    boolean selected = false;
    boolean clickable = false;
    boolean draggable = false;
    boolean visible = true;
    boolean highlighted = false;
    double rotation = .0;
    boolean fixed = false;
    String snippet = null;
    String subtitle = null;
    String iconName = null;
    String groupName = null;
    String category = null;
    String color = null;
    String shape = null;
    String extraInfo = null;
    String address = null;
    String code = null;
    String note = null;
    String sourceUrl = null;
    double scale = 0f;
    int priority = Integer.MAX_VALUE;
    // the way's tags as the map view reads them
    String id;
    String url;
    String uuid;
    String chineseTraditional;
    String chineseSimplified;
    String english;
    String japanese;
    String type;
    String subtype;
    String title;
    int stack;
    boolean showLabel = true;
    boolean showRegion = true;
    String height3d;
    String panorama;
    double angle;
    boolean reverseEnabled;
    boolean navi;
    double errorDistance;
    boolean trilateration;
    boolean iconCenter = true;
    int selfId;
    List<Integer> gotoRegions = new ArrayList<>();

    // Spherical Mercator: degrees to metres
    static double[] toMercator(double longitude, double latitude) {
        double[] mercator = new double[2];
        // x is linear in longitude, so 90 degrees gives half the constant, about 1.0018754E07. For
        // y, the equator gives log(tan(pi/4)) = log 1 = 0.
        mercator[0] = longitude * 2.003750834E07 / 180.0D;
        double intermediate = Math.tan((latitude + 90.0D) * Math.PI / 360.0D);
        mercator[1] = Math.log(intermediate) / (Math.PI / 180D) * 2.003750834E07 / 180.0D;
        return mercator;
    }

    // Spherical Mercator: metres to degrees
    static double[] fromMercator(double mercatorX, double mercatorY) {
        double[] geo = new double[2];
        geo[0] = mercatorX / 2.003750834E07 * 180.0D;
        double y = mercatorY / 2.003750834E07 * 180.0D;
        // 57.29577951308232 is the number of degrees per radian. A y of 0 gives 2*atan(1) - pi/2 =
        // 0, which maps back to the equator.
        geo[1] = (2.0D * Math.atan(Math.exp(y * Math.PI / 180.0D)) - Math.PI / 2D) * 57.29577951308232D;
        return geo;
    }

    /**
     * Signed shoelace area summed over consecutive pairs, so the array must repeat its first point
     * at the end to close the ring. For the unit square (0,0),(1,0),(1,1),(0,1),(0,0) the terms
     * are 0+1+1+0 = 2, which times 0.5 gives 1; reversing the order gives -1.
     */
    public double area(PixelPoint[] points) {
        double area = 0D;
        for (int i = 0; i < points.length - 1; i++){
            area += points[i].pixelX * points[i+1].pixelY - points[i].pixelY * points[i+1].pixelX;
        }
        area *= 0.5d;
        return area;
    }

    /**
     * Returns 1 only when this zIndex is greater. An equal or smaller zIndex gives -1, so the
     * result is never 0.
     */
    public int compareZIndex(Overlay2 overlay2) {
        if (zIndex > overlay2.zIndex) {
            return 1;
        }
        return -1;
    }

    public String getName() {
        return name;
    }

    void setStyle(OverlayStyle style) {
        this.style = style;
    }

    /**
     * With two or more points, differing first and last points mark an open line: its anchor is
     * the last point and the method returns early. Otherwise the shape counts as closed and its
     * centroid becomes the anchor. With fewer than two points, closed keeps its previous value.
     */
    void setPoints(List<GeoPoint> points) {
        this.points = points;
        if (points != null && points.size() > 1) {
            GeoPoint start = points.get(0);
            GeoPoint end = points.get(points.size() - 1);
            if (start.compareTo(end) != 0) {
                closed = false;
                this.endLongitude = end.longitude;
                this.endLatitude = end.latitude;
                return;
            }

            closed = true;
        }

        // The extra slot holds the first vertex again, so centroid's pairwise loop also covers the
        // closing edge.
        PixelPoint[] geometry = new PixelPoint[points.size() + 1];
        PixelPoint origin = null;
        int idx = 0;

        for (GeoPoint point : points) {
            // Projected with the same 22.0 scale argument as BeaconTrack, then made relative to
            // the first vertex. The origin is added back after the centroid is found.
            double geoX = MercatorProjection.longitudeToPixelX(point.longitude, 22.0F);
            double geoY = MercatorProjection.latitudeToPixelY(point.latitude, 22.0F);
            double[] p = new double[]{geoX, geoY};
            if (idx == 0) {
                origin = new PixelPoint(geoX, geoY);
            }

            PixelPoint pixelPoint = new PixelPoint(p[0] - origin.pixelX, p[1] - origin.pixelY);
            if (idx == 0) {
                geometry[points.size()] = pixelPoint;
            }

            geometry[idx] = pixelPoint;
            idx++;
        }

        PixelPoint centroid = centroid(geometry);

        try {
            double endLongitude = MercatorProjection.pixelXToLongitude(centroid.pixelX + origin.pixelX, 22.0F);
            double endLatitude = MercatorProjection.pixelYToLatitude(centroid.pixelY + origin.pixelY, 22.0F);
            // Zero area makes the centroid 0/0 = NaN. A single point is one case: both slots are
            // (0,0), so the last point is used instead. A projection that throws
            // IllegalArgumentException takes the same fallback.
            if (Double.isNaN(endLongitude) || Double.isNaN(endLatitude)) {
                GeoPoint lastPoint = points.get(points.size() - 1);
                this.endLongitude = lastPoint.longitude;
                this.endLatitude = lastPoint.latitude;
                return;
            }
            this.endLongitude = endLongitude;
            this.endLatitude = endLatitude;
        } catch (IllegalArgumentException e) {
            GeoPoint lastPoint = points.get(points.size() - 1);
            this.endLongitude = lastPoint.longitude;
            this.endLatitude = lastPoint.latitude;
        }
    }

    /**
     * Each edge contributes cross = x_i*y_j - x_j*y_i. The weighted coordinate sums divided by 3
     * times the total cross, which is six times the signed area, give the centre. For the unit
     * square both sums are 3 and the total cross is 2, so the centroid is (3/6, 3/6) = (0.5, 0.5).
     */
    public PixelPoint centroid(PixelPoint[] points) {
        double com_x = 0.0;
        double com_y = 0.0;
        double A = 0.0;
        for (int i = 0, j; i < points.length - 1; i = j ){
            j = i + 1;
            double threeteen = (-1) * (points[i].pixelY * points[j].pixelX - points[i].pixelX * points[j].pixelY);
            com_x += (points[i].pixelX + points[j].pixelX) * threeteen;
            com_y += (points[i].pixelY + points[j].pixelY) * threeteen;
            A +=threeteen;
        }
        A *=3.0;
        return new PixelPoint(com_x / A, com_y / A);
    }

    public String getLabel() {
        // Returns a new String copy, so a null label throws NullPointerException.
        return new String(label);
    }

    public boolean isPolygon() {
        return closed;
    }

    @Override
    public int compareTo(Object o) {
        return compareZIndex((Overlay2) o);
    }

    public double getLatitude() {
        return endLatitude;
    }
    public double getLongitude() {
        return endLongitude;
    }

    OverlayStyle getStyle() {
        return style;
    }

    float getStrokeWidth() {
        return style.strokeWidth;
    }

    float getTextSize() {
        return style.textSize;
    }

    List<GeoPoint> getGeoPoints() {
        return points;
    }

    static class OverlayStyle implements Comparable<Object> {
        Paint fillPaint;
        Paint strokePaint;
        Paint textFillPaint;
        Paint textStrokePaint;
        String name;
        /**
         * By default minLevel/maxLevel and textMinLevel/textMaxLevel span 0 to Float.MAX_VALUE.
         */
        float minLevel = 0;
        float maxLevel = Float.MAX_VALUE;
        float textMinLevel = 0;
        float textMaxLevel = Float.MAX_VALUE;
        float strokeWidth = 0f;
        float textSize = 23f;
        float offsetX = 0f;
        float offsetY = 23f;

        /**
         * Orders styles by name; a null name on this style throws NullPointerException.
         */
        public int compareTitle(OverlayStyle overlayStyle) {
            return name.compareTo(overlayStyle.name);
        }

        @Override
        public int compareTo(Object o) {
            return compareTitle((OverlayStyle) o);
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing Overlay2. setPoints creates
     * these to hold coordinates relative to the first vertex.
     */
    class PixelPoint {
        final double pixelX;
        final double pixelY;

        PixelPoint(double x, double y) {
            this.pixelX = x;
            this.pixelY = y;
        }
    }
}
