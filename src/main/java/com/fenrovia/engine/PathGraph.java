/*
 * Holds the building-wide path network, where each MatchedRegion wraps one floor's FloorNode
 * together with that floor. It finds shortest routes from a source over the links between these
 * nodes. link is a Dijkstra search that writes its answer into the nodes' next fields. The edge
 * cost is the distance between the wrapped nodes' coordinates. Each run clears the previous run's
 * answer first, so only one result is held at a time.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

// path graph of the whole building: the floors' path nodes, joined across floors by the transfer regions
class PathGraph {

    static class MatchedRegion {
        final int id;
        final MapDatabase floor;
        final FloorData.FloorNode node;
        List<MatchedRegion> links = new ArrayList<>();
        MatchedRegion next;     // next node towards the source of the last link()
        /**
         * Taken from node.region when the object is built. A later change to the node's region is
         * not reflected here.
         */
        LocationRegion belongsRegion;

        MatchedRegion(FloorData.FloorNode node, MapDatabase floor) {
            this.node = node;
            this.id = node.id;
            this.floor = floor;
            this.belongsRegion = node.region;
        }

        double getLongitude() {
            return node.longitude;
        }

        double getLatitude() {
            return node.latitude;
        }
    }

    /**
     * Uses only the coordinates, so a link between floors costs the horizontal distance between
     * its two nodes.
     */
    static double cost(MatchedRegion a, MatchedRegion b) {
        return SAILSLocationManager.vincentyDistance(a.getLongitude(), a.getLatitude(), b.getLongitude(), b.getLatitude());
    }

    // Dijkstra from source: every reached node's next leads back to source (source.next is null)
    static void link(List<MatchedRegion> nodes, MatchedRegion source, MatchedRegion target, boolean useOutline) {
        final HashMap<MatchedRegion, Double> dist = new HashMap<>();
        for (MatchedRegion n : nodes)
            n.next = null;
        // With no source the nodes are still cleared above, so a caller sees no route rather than
        // a stale one.
        if (source == null)
            return;
        source.next = null;
        PriorityQueue<MatchedRegion> queue = new PriorityQueue<>(11, (a, b) -> Double.compare(dist.get(a), dist.get(b)));
        dist.put(source, 0.0);
        queue.add(source);
        while (!queue.isEmpty()) {
            MatchedRegion u = queue.poll();
            for (MatchedRegion v : u.links) {
                // Null entries in a links list are tolerated. Skipping the source means it is
                // never given a next.
                if (v == null || v == source)
                    continue;
                double d = dist.get(u) + cost(u, v);
                Double old = dist.get(v);
                if (old == null || d < old) {
                    // Removed and re-added so the queue orders v by its new, shorter distance.
                    // Unlike FloorData.computePaths, the search never stops early.
                    queue.remove(v);
                    dist.put(v, d);
                    v.next = u;
                    queue.add(v);
                }
            }
        }
    }
}
