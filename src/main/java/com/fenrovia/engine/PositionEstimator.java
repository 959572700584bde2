/*
 * Turns Wi-Fi scan results into a floor choice and a position for the location manager. updateScan
 * keeps a key-sorted list of tracks with adjusted signal values, and matchBeacons averages several
 * scans per known building beacon and groups the tracks by floor. selectBest picks a group and
 * stores its index in bestIndex, which estimate then reads, so selectBest must run first. estimate
 * builds Apollonius circles from pairs of the group's first four beacons and walks a point toward
 * the best fit of all circles. It converts that point from zoom-22 pixels to latitude and
 * longitude and feeds it to the manager's position and heading filters.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PositionEstimator {
	SAILSLocationManager locationManager;
	/**
	 * Index of the floor group chosen by selectBest; estimate reads the group at this index, so it
	 * must be valid for the list later passed to estimate.
	 */
	int bestIndex;

	/**
	 * Each inner list names four positions within the chosen group that estimate turns into
	 * beacons; the default holds one list, 0 to 3.
	 */
	List<List<Integer>> groupIndices = defaultGroupIndices();
	/**
	 * Flat-earth bearing in degrees from point a to point b, measured clockwise from the y axis. x
	 * differences are shrunk by the cosine of yb, so y is treated as latitude. From (0,0) to
	 * (1,0), dx=1 and dy=0, so atan2 gives 90; results lie in (-180, 180].
	 */
	static double bearing(double xa, double ya, double xb, double yb) {
        double dx = (xb-xa) * Math.cos(Math.toRadians(yb));
        double dy = yb-ya;
        return Math.toDegrees(Math.atan2(dx, dy));
    }
	
	/**
	 * Filled by addIntersections, with one entry per pair of circles that meet.
	 */
	List<Intersection> candidates = new ArrayList<>();
	List<double[]> points = new ArrayList<double[]>();
	/**
	 * Cleared at the start of each estimate call and shared by every index list processed in it.
	 */
	List<RangeCircle> circles = new ArrayList<>();
	/**
	 * Interval passed to updateFromFix: 5 normally, 25 when the fix also set the heading.
	 */
	int updateInterval;
	/**
	 * Previous fix, used to detect movement and derive heading; it is seeded with the first fix,
	 * so that fix yields no heading.
	 */
	double lastLng;
	double lastLat;
	long lastFixTime;
	boolean hasStrongSignal = false;
	boolean triLocationEnabled = false;
    public boolean isReady = false;
	PositionEstimator(SAILSLocationManager manager) {
		this.locationManager = manager;
	}
	MapDatabase bestEstimate;
	/**
	 * False until the first estimate fix has seeded the position filter with setPosition; later
	 * fixes go through updateFromFix.
	 */
	boolean initialized = false;
	
	// Apollonius circle: points whose distances to the two beacons have the ratio sqrt(scale)
	class RangeCircle {
		double centerX;
		double centerY;
		double[] coords = new double[2];
		double radius;
		double diff;
		double scale;
		double centerDistance;
		float weight = 0.5f;
		/**
		 * Built from two beacons' pixel centres and their signal values, with scale = 10^(diff/5)
		 * because weight*10 is 5. Take beacon 1 at (0,0) with -60 and beacon 2 at (9,0) with -65.
		 * Then diff is 5, scale is 10, centre x is (9-0)/(1-10) = -1 and the radius is
		 * sqrt(10)/9*9 ≈ 3.16. The point x ≈ 2.16 lies 2.16 from beacon 1 and 6.84 from beacon 2.
		 */
		RangeCircle(double a1, double b1, double a2, double b2,double bw1,double bw2) {
			coords[0] = bw1;
			coords[1] = bw2;
			diff = bw1-bw2;
			centerDistance = Math.sqrt(Math.pow(a1-a2, 2) + Math.pow(b1-b2, 2));
			scale = Math.pow(10, diff/(weight*10));
			// Equal signals give scale 1, which would divide by zero below; nudging it to 1.0001
			// yields a very large circle instead.
			if(scale==1){
				scale=1.0001;
			}
			centerX = (a2 - a1 * scale) / (1 - scale);
			centerY = (b2 - b1 * scale) / (1 - scale);
			radius = Math.abs((Math.sqrt(scale) / (1 - scale)) * centerDistance);
		}
		
		/**
		 * Distance from (x, y) to the circle's edge, zero on the circle itself.
		 */
		double residual(double x,double y){
			double a = x - centerX, b = y - centerY;
			return Math.abs(Math.sqrt(a * a + b * b) - radius);
		}
	}
	/**
	 * One move of a search for the point with the least weighted root-mean-square residual over
	 * all circles. It samples that error at (px, py) and one pixel to either side on each axis,
	 * then takes forward and backward differences. Each axis steps by its forward difference
	 * divided by 30 times the second difference, one thirtieth of a Newton step. The return holds
	 * the new x and y plus the four differences, which estimate uses to test convergence.
	 */
	private double[] gradientStep(double px, double py, List<RangeCircle> circles) {
		double respx = 0,respxnext=0,respxpast=0,respynext=0,respypast=0,sigmaw2=0;
		int n=0;
		for(RangeCircle circle : circles) {
			// Weight grows with the strength of both signals
			int weight = 1;
			for (int k = 0; k < 2; k++) {
				if(circle.coords[k] >= -90 && circle.coords[k] <= -80) {
					weight *= 1;
				}
				else if(circle.coords[k] > -80 && circle.coords[k] <= -70) {
					weight *= 3;
				}
				else if(circle.coords[k] > -70 && circle.coords[k] <= -60) {
					weight *= 6;
				}
				else if(circle.coords[k] > -60 && circle.coords[k] <= -50) {
					weight *= 13;
				}
				else if(circle.coords[k] > -50 && circle.coords[k] <= -40) {
					weight *= 32;
				}
				else if(circle.coords[k] > -40 && circle.coords[k] <= -30) {
					weight *= 81;
				}
				else if(circle.coords[k] > -30 && circle.coords[k] <= -20) {
					weight *= 190;
				}
				else if(circle.coords[k] > -20 && circle.coords[k] <= -10) {
					weight *= 510;
				}
				else if(circle.coords[k] > -10 && circle.coords[k] <= 0) {
					weight *= 980;
				}
			}
			double resp = Math.pow(circle.residual(px, py), 2)*weight;
			double respnextx = Math.pow(circle.residual(px+1, py), 2)*weight;
			// Despite their names, respnexty holds the residual at px-1, resppastx the one at py+1
			// and resppasty the one at py-1; the sums below follow that order.
			double respnexty = Math.pow(circle.residual(px-1, py), 2)*weight;
			double resppastx = Math.pow(circle.residual(px, py+1), 2)*weight;
			double resppasty = Math.pow(circle.residual(px, py-1), 2)*weight;
			
			respx += resp;
			respxnext += respnextx;
			respxpast += respnexty;
			respynext += resppastx;
			respypast += resppasty;
			// n is the total weight; estimate always passes at least six circles, each weighing at
			// least 1, so n is positive.
			n+=weight;
		}
		double baseline = Math.sqrt(respx/n);
		double baselinenextx = Math.sqrt(respxnext/n);
		double baselinepastx = Math.sqrt(respxpast/n);
		double baselinenexty = Math.sqrt(respynext/n);
		double baselinepasty = Math.sqrt(respypast/n);
		// convx is the error rise from x to x+1 and convxpast the rise from x-1 to x; the y pair
		// works the same way.
		double convx = (baselinenextx - baseline)/1;
		double convxpast = (baseline - baselinepastx)/1;
		double convy = (baselinenexty - baseline)/1;
		double convypast = (baseline - baselinepasty)/1;
		double simulationBoundaryX = (convx - convxpast)*30/1;
		double simulationBoundaryY = (convy - convypast)*30/1;
		// Matching signs mean the point sits on a slope along that axis, while a sign change or
		// zero keeps that axis still. For example, convx 0.4 and convxpast 0.2 give a boundary of
		// 6 and move px by -0.4/6 ≈ -0.067 pixel.
		if(convx*convxpast>0 && convy*convypast>0 ) {
			px = px - (convx/simulationBoundaryX);
			py = py - (convy/simulationBoundaryY);
		}
		else if(convx*convxpast>0 && convy*convypast<=0 ) {
			px = px - (convx/simulationBoundaryX);
		}
		else if(convx*convxpast<=0 && convy*convypast>0 ) {
			py = py - (convy/simulationBoundaryY);
		}
		return new double[] {px,py,convx,convxpast,convy,convypast};
	}
	/**
	 * Crossing points of two circles, converted from zoom-22 pixels to longitude and latitude.
	 * addIntersections sets type 2 for two points and 1 for a tangent, where the second pair comes
	 * from pixel (0,0).
	 */
	class Intersection {
		byte type = 0;
		double lon1;
		double lat1;
		double lon2;
		double lat2;
		RangeCircle beacon1;
		RangeCircle beacon2;
	
		Intersection(double a, double b, double c, double d,RangeCircle beacon1, RangeCircle beacon2) {
			lon1 = MercatorProjection.pixelXToLongitude(a, 22);
			lat1 = MercatorProjection.pixelYToLatitude(b, 22);
			lon2 = MercatorProjection.pixelXToLongitude(c, 22);
			lat2 = MercatorProjection.pixelYToLatitude(d, 22);
			this.beacon1 = beacon1;
			this.beacon2 = beacon2;
			
		}
	
	}
	/**
	 * Orders tracks by distance, largest first. It never returns 0, so binarySearch with it always
	 * yields a negative insertion point.
	 */
	class ByLevelDesc implements Comparator<Object> {
		public int compare(Object arg0, Object arg1) {
			if (((BeaconTrack)arg0).distance > ((BeaconTrack)arg1).distance)
				return -1;
			else
				return 1;
		}
	}
	/**
	 * Orders tracks by smoothed value, largest first, and likewise never returns 0.
	 */
	static class ByWeightDesc implements Comparator<Object> {
		public int compare(Object arg0, Object arg1) {
			if (((BeaconTrack)arg0).getSmoothedValue() > ((BeaconTrack)arg1).getSmoothedValue())
				return -1;
			else
				return 1;
		}
	}
	/**
	 * updateScan keeps this list sorted by BeaconTrack.BeaconKeyComparator, and its binary
	 * searches depend on that order.
	 */
	List<BeaconTrack> scanned = new ArrayList<BeaconTrack>();
	List<List<BeaconTrack>> groups =  new ArrayList<List<BeaconTrack>>();

	
	/**
	 * Groups are checked in order. The first non-empty group whose first track's smoothed value
	 * exceeds -40 wins at once and places the manager's end position on that beacon, feeding the
	 * filter with interval 1. Failing that, the highest mean smoothed value wins, so averages of
	 * -70 and -65 pick the second group. If every group is empty, the earlier bestEstimate is
	 * returned.
	 */
	MapDatabase selectBest(List<List<BeaconTrack>> groups) {
		
		hasStrongSignal = false;
		double largestAverage = -Double.MAX_VALUE;
		if (groups.size() == 0)
			return null;
		for (int i = 0; i < groups.size(); i++) {
			double average = 0;
			if (groups.get(i).size() < 1)
				continue;
			if (groups.get(i).get(0).getSmoothedValue() > -40) {
				hasStrongSignal = true;
				bestIndex = i;
				bestEstimate = groups.get(i).get(0).beacon.floor;
				locationManager.endLatitude = groups.get(i).get(0).beacon.latitude;
				locationManager.endLongitude = groups.get(i).get(0).beacon.longitude;
				locationManager.positionFilter.updateFromFix(System.currentTimeMillis(), locationManager.endLatitude, locationManager.endLongitude, 1);
				break;
			}
			for (BeaconTrack entry : groups.get(i))
				average += entry.getSmoothedValue();
			average /= groups.get(i).size();
			
			if (average > largestAverage) {
				bestIndex = i;
				bestEstimate = groups.get(i).get(0).beacon.floor;
				largestAverage = average;
			}
			
		}
		return bestEstimate;
	}
	/**
	 * Finds where two circles cross using their radical axis, the line left after subtracting one
	 * circle's equation from the other. Putting that line into circle2's equation gives a
	 * quadratic in x. A negative discriminant returns false and adds nothing; zero adds one
	 * tangent point and a positive one adds two.
	 */
	boolean addIntersections(RangeCircle circle1, RangeCircle circle2) {
		if (circle1.centerY != circle2.centerY) { // Centres at different heights: the radical axis is y = slope * x + intercept
			double slope = (circle1.centerX - circle2.centerX) / (circle2.centerY - circle1.centerY);
			double intercept = (Math.pow(circle1.radius,2) - Math.pow(circle2.radius,2) + Math.pow(circle2.centerX,2) - Math.pow(circle1.centerX,2) + Math.pow(circle2.centerY,2) - Math.pow(circle1.centerY,2)) / (2 * (circle2.centerY - circle1.centerY));
			double a = Math.pow(slope, 2) + 1;
			double b = 2 * ((intercept * slope) - circle2.centerX - (circle2.centerY * slope));
			double c = Math.pow(circle2.centerX,2) + Math.pow(circle2.centerY,2) + Math.pow(intercept,2) - 2 * intercept * circle2.centerY - Math.pow(circle2.radius,2);
		
			double discriminant = Math.pow(b, 2) - (4 * a * c);
			double x1;
			double y1;
			double x2;
			double y2;
			if (discriminant >= 0) {
				x1 = (-b + Math.sqrt(discriminant)) / (2 * a);
				y1 = (slope * x1) + intercept;
				x2 = (-b - Math.sqrt(discriminant)) / (2 * a);
				y2 = (slope * x2) + intercept;
			} else {
				return false;
			}
			Intersection newIntersection;
			
			if (discriminant > 0) {
				newIntersection = new Intersection(x1,y1,x2,y2,circle1,circle2); // Intersects at 2 points.
				newIntersection.type = 2;
			} else {
				newIntersection = new Intersection(x1,y1,0,0,circle1,circle2);  // Tangent. Intersects at only one point.
				newIntersection.type = 1;
			}
			candidates.add(newIntersection);
			
		} else if (circle1.centerY == circle2.centerY) { // Centres at the same height: the radical axis is the vertical line x = const
			if (circle1.centerY != circle2.centerY) {
				return false;
			}
			// Equal centre heights make the radical axis vertical, so x comes directly from the
			// two equations and y from y^2 + a*y + b = 0 on circle1.
			double x = -( Math.pow(circle1.centerX, 2) - Math.pow(circle2.centerX, 2) - Math.pow(circle1.radius, 2) + Math.pow(circle2.radius, 2) ) / ( ( 2 * circle2.centerX ) - (2 * circle1.centerX) );
			double a = -2 * circle1.centerY;
			double b = Math.pow(x, 2) + Math.pow(circle1.centerX, 2) - ( 2 * circle1.centerX * x) + Math.pow(circle1.centerY,2) - Math.pow(circle1.radius, 2);
			double discriminant = Math.pow(a, 2) - 4 * b;
			double y1;
			double y2;
			if (discriminant >= 0 ) {
				y1 = ( -a + Math.sqrt(discriminant) ) / 2;
				y2 = ( -a - Math.sqrt(discriminant) ) / 2;
			} else {
				return false;
			}
			if (discriminant > 0) {
				Intersection newIntersection = new Intersection(x,y1,x,y2,circle1,circle2);
				newIntersection.type = 2;
				candidates.add(newIntersection);
			} else {
				Intersection newIntersection = new Intersection(x,y1,0,0,circle1,circle2); // Again add only one point.
				newIntersection.type = 1;
				candidates.add(newIntersection);
			}
		}
		return true;
	}
	
	/**
	 * Returns false for an empty scan or when no index list found enough tracks. Otherwise it
	 * returns whether any search produced a valid coordinate.
	 */
	boolean estimate(List<List<BeaconTrack>> scan) {
		circles.clear();
		updateInterval = 5;
		if (scan.size() == 0)
			return false;
		double offsetx = 0;
		double offsety = 0;
		int i = 0;
		boolean ready = false;
		for(List<Integer> indices : groupIndices) {
			// This index list is skipped unless the chosen group holds at least four tracks,
			// including its highest index.
			if (scan.get(bestIndex).size() < indices.size() || scan.get(bestIndex).size() < indices.get(3) + 1)
				continue;
			
			double beacon1x = scan.get(bestIndex).get(indices.get(0)).pixelX;
			double beacon1y = scan.get(bestIndex).get(indices.get(0)).pixelY;
			double beacon2x = scan.get(bestIndex).get(indices.get(1)).pixelX;
			double beacon2y = scan.get(bestIndex).get(indices.get(1)).pixelY;
			double beacon3x = scan.get(bestIndex).get(indices.get(2)).pixelX;
			double beacon3y = scan.get(bestIndex).get(indices.get(2)).pixelY;
			double beacon4x = scan.get(bestIndex).get(indices.get(3)).pixelX;
			double beacon4y = scan.get(bestIndex).get(indices.get(3)).pixelY;
			
			double weight1 = scan.get(bestIndex).get(indices.get(0)).getSmoothedValue();
			double weight2 = scan.get(bestIndex).get(indices.get(1)).getSmoothedValue();
			double weight3 = scan.get(bestIndex).get(indices.get(2)).getSmoothedValue();
			double weight4 = scan.get(bestIndex).get(indices.get(3)).getSmoothedValue();
			
			// Six circles, one per pair of the four beacons: the four around the cycle 1-2-3-4
			// plus the diagonals 1-3 and 2-4.
			RangeCircle circle1 = new RangeCircle(beacon1x,beacon1y,beacon2x,beacon2y,weight1,weight2);
			RangeCircle circle2 = new RangeCircle(beacon2x,beacon2y,beacon3x,beacon3y,weight2,weight3);
			RangeCircle circle3 = new RangeCircle(beacon3x,beacon3y,beacon4x,beacon4y,weight3,weight4);
			RangeCircle circle4 = new RangeCircle(beacon4x,beacon4y,beacon1x,beacon1y,weight4,weight1);
			RangeCircle circle5 = new RangeCircle(beacon1x,beacon1y,beacon3x,beacon3y,weight1,weight3);
			RangeCircle circle6 = new RangeCircle(beacon2x,beacon2y,beacon4x,beacon4y,weight2,weight4);
			circles.add(circle1);
			circles.add(circle2);
			circles.add(circle3);
			circles.add(circle4);
			circles.add(circle5);
			circles.add(circle6);

			// The search starts at the pixel centroid of the four beacons.
			double curx = (beacon1x+beacon2x+beacon3x+beacon4x)/4; 
			double cury = (beacon1y+beacon2y+beacon3y+beacon4y)/4;
			int t = 0;
			while (true) {
				double[] conv = gradientStep(curx,cury,circles);
				double convx = conv[2];
				double convxpast = conv[3];
				double convy = conv[4];
				double convypast = conv[5];
				// Stops when both axes bracket a minimum, when every difference is below 0.02, or
				// after 500 steps. The result counts only if it maps to longitude within ±180 and
				// latitude within ±90; otherwise the loop runs on until the step limit.
				if(convx*convxpast<=0 && convy*convypast<=0||Math.abs(convx)<0.02&&Math.abs(convxpast)<0.02&&Math.abs(convy)<0.02&&Math.abs(convypast)<0.02||t>500) {
					double buffer = MercatorProjection.pixelXToLongitude(curx, 22);
					double buffery= MercatorProjection.pixelYToLatitude(cury, 22);
					if(Math.abs(buffer)<180&&Math.abs(buffery)<90) {
						offsetx+=buffer;
						offsety+=buffery;
						i++;
						ready = true;
						break;
					}
					if (t > 500)
						break;
				}
				curx = conv[0];
				cury = conv[1];
				t++;
			}
		}
		if (i == 0)
			return false;
		// Averages the fixes from all index lists; with the default single list this is the one
		// fix.
		locationManager.endLatitude = offsety/i;
		locationManager.endLongitude = offsetx/i;
		if (!initialized) {
			lastLat = locationManager.endLatitude;
			lastLng = locationManager.endLongitude;
		}
		// Heading is taken from the move only if both coordinates changed and a step came within
		// the last 1500 ms.
		if ((lastLat != locationManager.endLatitude) && (lastLng != locationManager.endLongitude)) {
            if (System.currentTimeMillis() - locationManager.traceTracker.lastStepMs < 1500) {
                locationManager.headingFilter.heading = (float) SAILSLocationManager.bearingDegrees(lastLat, lastLng, locationManager.endLatitude, locationManager.endLongitude);
                updateInterval = 25;
            }
            lastLat = locationManager.endLatitude;
            lastLng = locationManager.endLongitude;
        }

		if ( ! initialized ) {
			locationManager.positionFilter.setPosition (locationManager.endLatitude, locationManager.endLongitude);
			initialized = true;
		}
		else {
			locationManager.positionFilter.updateFromFix(System.currentTimeMillis(), locationManager.endLatitude, locationManager.endLongitude, updateInterval);
		}
		
		return ready;
	}
	
	/**
	 * One index list naming a group's first four tracks.
	 */
	private static  List<List<Integer>> defaultGroupIndices() {
		List<List<Integer>> result = new ArrayList<>();
		List<Integer> l0 = new ArrayList<Integer>();
		l0.add(0);
		l0.add(1);
		l0.add(2);
		l0.add(3);
		result.add(l0);
		return result;
	}

	/**
	 * Beacons are found by MAC value with binarySearch, so building.beacons must be sorted by
	 * Beacon.KeyComparator; unknown MACs are dropped. Each distinct beacon gets its mean level
	 * over the scans that heard it, at most one reading per scan.
	 */
	List<List<BeaconTrack>> matchBeacons(List<List<ScanResult>> scan) {
		List<List<BeaconTrack>> lists = new ArrayList<List<BeaconTrack>>();
		
		List<Beacon> single = new ArrayList<Beacon>();
		for(List<ScanResult> s : scan) {
			for (ScanResult av : s) {
				long mac = BeaconTrack.parseHexId(av.BSSID);
				Beacon key = new Beacon();
				key.macValue = mac;
				int entry = Collections.binarySearch(locationManager.building.beacons, key, new Beacon.KeyComparator());
				if (entry < 0)
					continue;
				boolean found = false;
				// A beacon is added only once per MAC and SSID pair, however many scans heard it.
				for (Beacon k : single) 
					if (k.macValue == mac && k.ssid.equals(av.SSID))
						found = true;
				if (! found)
					single.add(locationManager.building.beacons.get(entry));
			}
		}
		
		outer: for(Beacon n : single) {
			int entry = Collections.binarySearch(locationManager.building.beacons, n, new Beacon.KeyComparator());
			double value = 0;
			int num = 0;
			for(List<ScanResult> scanList : scan) {
				for (ScanResult av : scanList) {
					long mac = BeaconTrack.parseHexId(av.BSSID);
					if (n.ssid.equals(av.SSID) && n.macValue == mac) {
						value += av.level;
						num++;
						break;
					}
				}
			}
			if (num == 0)
				continue;
			
			BeaconTrack track = new BeaconTrack(locationManager.building.beacons.get(entry));
			// A mean of -70 with btlePower -59 gives a distance of -70 + (-30 + 59) = -41.
			track.distance = (value / num + (-30-track.beacon.btlePower));
			boolean isNew = true;
			for (List<BeaconTrack> list : lists) {
				// A track joins the list whose first track shares its floor, placed so the list
				// stays in descending distance order; a floor without a list yet starts a new one.
				if (list.size() > 0 && track.beacon.floor == list.get(0).beacon.floor) {
					int index = Collections.binarySearch(list, track, new ByLevelDesc());
					isNew = false;
					list.add(index < 0 ? -index - 1 : index, track);
					continue outer;
				}
			}
			if (isNew) {
				List<BeaconTrack> buildingList = new ArrayList<BeaconTrack>();
				buildingList.add(track);
				lists.add(buildingList);
			}
		}
		return lists;
	}
	/**
	 * Each reading becomes level plus (-40 minus btlePower), so -70 with btlePower -59 gives -51.
	 * A known track takes this as a new raw value. An unknown MAC listed in the building is
	 * inserted at the insertion point, keeping scanned sorted.
	 */
	void updateScan(List<ScanResult> results) {
		for (ScanResult s : results) {
			long mac = BeaconTrack.parseHexId(s.BSSID);
			Beacon comparison = new Beacon();
			comparison.macValue = mac;
			comparison.ssid = s.SSID;
			BeaconTrack comp = new BeaconTrack(comparison);
			int index = Collections.binarySearch(scanned, comp, new BeaconTrack.BeaconKeyComparator());
			if (index >= 0) {
				
				double weight = ((-40) - scanned.get(index).beacon.btlePower) + (s.level); 
				scanned.get(index).setRawValue(weight);
			
			}
			else {
				int buildingIndex = Collections.binarySearch(locationManager.building.beacons, comparison, new Beacon.KeyComparator());
				if (buildingIndex >= 0) {
					double weight = ((-40) - locationManager.building.beacons.get(buildingIndex).btlePower) + (s.level); 
					BeaconTrack modification = new BeaconTrack(locationManager.building.beacons.get(buildingIndex));
					modification.setRawValue(weight);
					scanned.add(-index - 1, modification);
				}
			}
		}
	}

}
