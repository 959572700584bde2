/*
 * Holds one position with its floor and finds which of that floor's region polygons contain it.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Internal location data
 */
public class LocationData {
    // position
    public double longitude;
    public double latitude;
    public long timestamp;
    public int floorNumber;
    public String floorName;

    /**
     * return all regions where current position is in
     */
    public List<LocationRegion> getInRegions(SAILS sails) {
        // Returns null when the floor has no regions, but an empty list when regions exist and
        // none contains the point.
        List<LocationRegion> allRegions = sails.getLocationRegionList(floorName);
        if (allRegions == null || allRegions.size() == 0) {
            return null;
        }

        List<LocationRegion> inRegions = new ArrayList<>();
        for (LocationRegion i : allRegions) {
            if (i.isInRegion(longitude, latitude)) {
                inRegions.add(i);
            }
        }

        // Ascending area puts the smallest, innermost containing region first.
        Collections.sort(inRegions, new Comparator() {
            public int compareByArea(LocationRegion a, LocationRegion b) {
                double areaa = a.getArea();
                double areab = b.getArea();
                return (areaa == areab) ? 0 : ((areaa > areab) ? 1 : -1);
            }

            @Override
            public int compare(Object left, Object right) {
                return compareByArea((LocationRegion) left, (LocationRegion) right);
            }
        });
        return inRegions;
    }
}
