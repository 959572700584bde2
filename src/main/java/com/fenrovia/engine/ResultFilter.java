/*
 * Filters beacon tracks by rules in two passes. A track is kept only if some ADD_IN rule matches
 * it, then dropped if any FILTER_OUT rule matches. Input order is preserved.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

class ResultFilter {
    static final int FILTER_OUT = 0;
    static final int ADD_IN = 1;
    List<FilterRule> rules = new ArrayList<>();

    /**
     * Maps an action code to its name, and any other value to the string NULL.
     */
    static String typeName(int v) {
        switch (v) {
        case FILTER_OUT:
            return "FILTER_OUT";
        case ADD_IN:
            return "ADD_IN";
        }
        return "NULL";
    }

    ResultFilter addRule(long id, String prefix, int action) {
        rules.add(new FilterRule(id, prefix, action));
        return this;
    }

    List<BeaconTrack> filterAll(List<BeaconTrack> list) {

        return applyRules(list);
    }

    /**
     * Returns at most n tracks; when more remain, the result is a subList view of the newly built
     * list.
     */
    List<BeaconTrack> filterTop(List<BeaconTrack> list, int n) {
        List<BeaconTrack> tempList = applyRules(list);

        if (tempList.size() < n)
            return tempList;
        else
            return tempList.subList(0, n);
    }

    /**
     * A zero id or null prefix matches any beacon. A prefix is compared with the first 8
     * characters of the MAC, so a MAC shorter than 8 characters throws.
     */
    List<BeaconTrack> applyRules(List<BeaconTrack> list) {
        List<BeaconTrack> tempList = new ArrayList<>();
        for (BeaconTrack r : list) {
            for (FilterRule f : rules)
                if (f.action == ADD_IN
                        && (f.id == 0 || f.id == r.beacon.address)
                        && (f.prefix == null || r.beacon.mac.substring(0, 8).equals(f.prefix))) {
                    tempList.add(r);
                    break;
                }
        }
        // Iterates a copy so that removing from tempList does not disturb the loop.
        for (BeaconTrack r : new ArrayList<>(tempList)) {
            for (FilterRule f : rules) {
                if (f.action == FILTER_OUT
                        && (f.id == 0 || f.id == r.beacon.address)
                        && (f.prefix == null || r.beacon.mac.substring(0, 8).equals(f.prefix))) {
                    tempList.remove(r);
                    break;
                }
            }
        }
        return tempList;
    }


    class FilterRule {
        private final String prefix;
        private final int action;
        private final long id;
        FilterRule(long id, String prefix, int action) {
            this.id = id;
            this.prefix = prefix;
            this.action = action;
        }
    }
}
