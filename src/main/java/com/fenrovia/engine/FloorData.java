/*
 * Holds one floor's path network as FloorNode objects linked by neighbor lists, and finds shortest
 * walking routes over it. computePaths is a Dijkstra search that writes its result into the nodes
 * themselves. After a run, following nextNode from any reached node walks back to the source.
 * Because the result lives in shared node fields, each new run overwrites the previous one.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

// path graph of one floor (path.xml nodes joined by its ways)
class FloorData {

    static class FloorNode {
        final int id;
        final double longitude;
        final double latitude;
        /**
         * The search follows these lists in one direction only, so a two-way path needs each node
         * listed in the other's neighbors.
         */
        List<FloorNode> neighbors = new ArrayList<>();
        FloorNode nextNode;     // next node towards the source of the last computePaths
        LocationRegion region;

        FloorNode(int id, double longitude, double latitude) {
            this.id = id;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        double getLongitude() {
            return longitude;
        }

        double getLatitude() {
            return latitude;
        }
    }

    // Dijkstra from source over the nodes: every reached node's nextNode leads back to source
    static void computePaths(List<FloorNode> nodes, FloorNode source, FloorNode target, boolean stopAtTarget) {
        final HashMap<FloorNode, Double> dist = new HashMap<>();
        // Clears the links from the previous run, so nodes the new run does not reach end with
        // null. The source also stays null.
        for (FloorNode n : nodes)
            n.nextNode = null;
        // Ordered by the distances in dist. A node is only added after its distance is put, so the
        // comparator never sees a missing entry.
        PriorityQueue<FloorNode> queue = new PriorityQueue<>(11, (a, b) -> Double.compare(dist.get(a), dist.get(b)));
        dist.put(source, 0.0);
        queue.add(source);
        while (!queue.isEmpty()) {
            FloorNode u = queue.poll();
            // The target's distance is final once it is polled. Stopping there leaves other nodes
            // possibly unreached or with longer-than-shortest links.
            if (stopAtTarget && u == target)
                break;
            for (FloorNode v : u.neighbors) {
                // The edge cost is the distance between the two nodes' coordinates from
                // SAILSLocationManager.vincentyDistance.
                double d = dist.get(u) + SAILSLocationManager.vincentyDistance(u.longitude, u.latitude, v.longitude, v.latitude);
                Double old = dist.get(v);
                if (old == null || d < old) {
                    // PriorityQueue does not reorder an element whose key changes, so v is removed
                    // and re-added after its distance shrinks. For example, with A-B 10, B-C 5 and
                    // A-C 20, C first gets 20 via A, then 15 via B, and its nextNode becomes B.
                    queue.remove(v);
                    dist.put(v, d);
                    v.nextNode = u;
                    queue.add(v);
                }
            }
        }
    }
}
