/*
 * Groups position estimates by density. setPoints makes one Point per estimate, and cluster marks
 * each as noise (-1) or a positive cluster id, based on its neighbors within radius meters.
 * getMainCluster then keeps the largest cluster. estimateRadius may set radius from the estimates
 * beforehand. Labels and visited flags are changed in place on the Points held in the points list.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PointClusterer {
	private SAILSLocationManager m;
	private float radius = 1; // min distance between 2 nearest point
	private int minPoints = 3; // minimum matched points
	List<Point> points = new ArrayList<>();

	PointClusterer(SAILSLocationManager m) {
		this.m = m;
	}


	/**
	 * Collects every point within radius of the given one, kept ordered by index. Since compareTo
	 * never returns 0, pos is always negative, and each match is inserted at its ordered slot.
	 */
	private List<Point> neighborsOf(Point point) {
		List<Point> nearBy = new ArrayList<>();
		for (Point p : points) {
			double distance = m.distanceMeters(point.lat, point.lon, 
					p.lat, p.lon);
			if (distance <= radius) {
				int pos = Collections.binarySearch(nearBy, p);
				if (pos < 0)
					nearBy.add(-pos - 1, p);
			}
		}
		return nearBy;
	}

	/**
	 * Labels the core point and its neighbors. It also labels the neighbors of any neighbor that
	 * itself has at least minPoints neighbors. Positive ids are kept, while noise (-1) and
	 * unassigned (0) points take the new id.
	 */
	private void expandCluster(Point point, List<Point> nearbyPoints, int newClusterId) {
		point.setClusterId(newClusterId);
		for (Point p : nearbyPoints) {
			if (!p.visited) {
				p.visited = true;
				List<Point> temp = neighborsOf(p);
				if (temp.size() >= minPoints) {
					for (Point t : temp) {
						if (t.clusterId <= 0)
							t.setClusterId(newClusterId);
					}
				}
			}
			if (p.clusterId <= 0)
				p.setClusterId(newClusterId);
		}
	}

	float getRadius() {
		return radius;
	}

	class Point implements Comparable<Object> {
		List<Fingerprint> neighbors;
		boolean visited = false;
		int clusterId = 0;
		double lat, lon;
		int index;

		Point(double lat, double lon, int index) {
			this.lat = lat;
			this.lon = lon;
			this.index = index;
		}

		public int compareTo(Object obj) {
			Point p = (Point)obj ;
			if (this.index > p.index) return 1;
			return -1;
		}

		void setClusterId(int id) {
			this.clusterId = id;
		}

	}

	void setPoints(List<Fingerprint.Estimate> estimates) {
		points.clear();
		int index = 0;
		for (Fingerprint.Estimate e : estimates) {
			Point p = new Point(e.latitude, e.longitude, index);
			p.neighbors = e.neighbors;
			points.add(p);
			index ++;
		}
	}

	/**
	 * Counts the members of each positive cluster id and keeps the first id with the highest
	 * count. If no cluster formed, max keeps cluster()'s return value, which no point carries, so
	 * the list is empty.
	 */
	List<Point> getMainCluster() {
		List<Point> list = new ArrayList<>();
		int max = cluster();
		int best = 0;
		for (Point c : getPoints()) {
			if (c.clusterId <= 0)
				continue;
			int count = 0;
			for (Point p : getPoints()) {
				if (p.clusterId == c.clusterId)
					count++;
			}
			if (count > best) {
				best = count;
				max = c.clusterId;
			}
		}
		for (Point p : getPoints()) {
			if (p.clusterId == max)
				list.add(p);
		}
		return list;
	}

	/**
	 * Picks the neighbors list shared by reference by the most estimates, then sets radius to
	 * minPoints + 1 times its average spacing. Example: a first-to-last distance of 6 m over 8
	 * fingerprints gives 0.75, and times 4 that is 3. An empty list leaves radius unchanged, and
	 * the chosen neighbors list must hold at least one fingerprint.
	 */
	void estimateRadius(List<Fingerprint.Estimate> list) {
		List<Fingerprint> maxNeighbor = null;
		int maxSize = -Integer.MAX_VALUE;
		for (Fingerprint.Estimate e : list) {
			int count = 0;
			for (Fingerprint.Estimate check : list) {
				if (e.neighbors == check.neighbors)
					count	++;
			}
			if (count > maxSize) {
				maxSize = count;
				maxNeighbor = e.neighbors;
			}
		}
		if (maxNeighbor != null) {
			double lat1 = maxNeighbor.get(0).latitude;
			double lon1 = maxNeighbor.get(0).longitude;
			double lat2 = maxNeighbor.get(maxNeighbor.size() - 1).latitude;
			double lon2 = maxNeighbor.get(maxNeighbor.size() - 1).longitude;
			double dist = m.distanceMeters(lat1, lon1, lat2, lon2) / maxNeighbor.size();
			radius = (float) Math.round((minPoints + 1) * dist);
		}
	}

	List<Point> getPoints() {
		return points;
	}

	/**
	 * Returns the highest id issued, which is the number of clusters this call started, or
	 * Integer.MAX_VALUE for no points. A point with fewer than minPoints neighbors becomes noise
	 * unless already labelled. A denser point starts a new cluster or spreads its existing id.
	 */
	int cluster() {
		if (points.isEmpty())
			return Integer.MAX_VALUE; // error

		boolean allProcessed = false;
		int clusterId = 0;

		while (!allProcessed) {
			for (Point point : points) {
				if (!point.visited) {
					point.visited = true;
					List<Point> nearBy = neighborsOf(point);
					if (nearBy.size() < minPoints) {
						if (point.clusterId <= 0)
							point.setClusterId(-1); // -1 means noise
					} else {
						if (point.clusterId <= 0) {
							clusterId ++;
							expandCluster(point, nearBy, clusterId);
						} else {
							expandCluster(point, nearBy, point.clusterId);
						}
					}
					allProcessed = true;
				}
			}
		}
		return clusterId;
	}
}
