/*
 * Decides which floor of a building the device is on from a Wi-Fi scan. locate first requires
 * minMatches access points known to the building and honours a forced floor. Otherwise it ranks
 * floors by the match counts and pairwise scores from scoreFloors. A static lastResult carries a
 * possibility that decays with elapsed time over timeWindow, so the previous floor is kept until
 * another floor clearly wins. Results therefore depend on the order and timing of calls, and
 * debugLog is rebuilt on each call.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class WifiFloorLocator {
	static int minMatches = 1; // min Wifi access points needed
	static int minBeacons = 1;
	static int maxFloorCount = 5;
	static String debugLog;
	static int minRssi = -95; // min accepting signal strength
	/**
	 * Base level for pickBetter: readings below -70 are ignored, and stronger ones count at 10 dB
	 * steps up to -20.
	 */
	static int levelFloor = -70;
	private static Result cachedResult;
	private static Result lastResult;
	private static MapDatabase lastFloor;
	private static int timeWindow = 7000; // score estimate time period in milliseconds
	private static int unusedCount = 0;
	private static final double scoreStep = 0.5;
	private static long lastScanTime;
	private static final int maxSearchSize = 4;
	private static final int maxBeacons = 5; 

	static class Result {
		MapDatabase hintFloor = null;
		private float possibility = 0;
		final int floorIndex;
		final MapDatabase floor;
		final float score;
		final boolean found;

		Result(int index, MapDatabase map, float score, boolean found) {
			this.floorIndex = index;
			this.floor = map;
			this.found = found;
			this.score = score;
		}
	}

	/**
	 * Tries to detect the best-suited floor-map given its ranked score of each
	 * floor
	 *
	 * @return The detection result, marked as not found if no floor matches
	 */
	static Result locate(FloorMap fmap, List<ScanResult> scanResult) {
		// Time since the previous call. On the first call lastScanTime is 0, but lastResult is
		// then still null, so dur goes unused.
		long dur = System.currentTimeMillis() - lastScanTime;;
		lastScanTime = System.currentTimeMillis();
		debugLog = "NOT IN THIS BUILDING";
		boolean enoughWifi = hasEnoughWifi(fmap, scanResult);
		if (!enoughWifi) {
			Log.i("WiFi Not in this building", Boolean.toString(enoughWifi));
			return new Result(0, null, 0, false);
		}
		// Force floor, return without scoring
		if (fmap.getForcedFloor() != null) {
			int index = 0;
			for (MapDatabase f : fmap.floors) {
				if (f == fmap.getForcedFloor()) break;
				index++;
			}
			return new Result(index, fmap.getForcedFloor(), 0, true);
		}
		List<Candidate> candidates = scoreFloors(fmap, scanResult);
		Collections.sort(candidates, new ScoreComparator());

		if (lastResult != null) {
			debugLog += "Choose:" + floorName(lastResult.floor.number) + "\r\n";
			debugLog += "possiblity:"
					+ Float.toString(Math.round(lastResult.possibility * 100f) / 100f);
		}
		if (candidates.size() == 0) {
			return new Result(0, null, 0, false);
		} else if (candidates.size() == 1) {
			// A lone candidate needs more than minBeacons matches, so at least two with the
			// default of 1, unless its floor records fewer than minBeacons access points.
			if (candidates.get(0).matchCount <= minBeacons && candidates.get(0).floor.wifiAps.size() >= minBeacons) {
				return new Result(0, null, 0, false);
			}
			// Starts a background load with no callback handler; a failure is printed and the
			// result is still returned.
			if (!candidates.get(0).floor.isLoaded()) {
				try {
					candidates.get(0).floor.loadAsync((Handler) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastResult = new Result(candidates.get(0).index, candidates.get(0).floor, 1.0f, true);
			lastResult.possibility = 1.0f;
			return lastResult;
		} else {
			if (!candidates.get(1).floor.isLoaded()) {
				try {
					candidates.get(1).floor.loadAsync((Handler) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// First decision: take the top floor with full confidence, or 0.3 when its score leads
			// by less than 0.3, as with 0.5 against 0.3.
			if (lastResult == null) {
				lastResult = new Result(candidates.get(0).index, candidates.get(0).floor, candidates.get(0).matchCount, true);
				lastResult.possibility = 1;
				if (candidates.get(0).score - candidates.get(1).score < 0.3)
					lastResult.possibility = 0.3f;
				return lastResult;
			} else {
				// Decays confidence by elapsed time: 3500 ms since the last scan removes 0.5.
				lastResult.possibility -= dur / (float) timeWindow;
				double lastCount = 0;
				for (Candidate cand : candidates) {
					if (cand.floor == lastResult.floor) {
						lastCount = cand.matchCount;
						lastCount = cand.score;
					}
				}
				// Too close to call when the top two scores are within 0.06 or the runner-up has
				// more than 3 extra matches. In that case the decay is undone and the previous
				// floor is kept.
				if (Math.abs(candidates.get(0).score - candidates.get(1).score) < 0.06 ||
						candidates.get(1).matchCount - candidates.get(0).matchCount > 3) {
					lastResult.possibility += dur / (float) timeWindow;
					return lastResult;
				} else {
					// Support for the previous floor adds back twice the decay, a net gain of
					// dur/timeWindow.
					if (candidates.get(0).floor == lastResult.floor || lastCount >= candidates.get(0).score) {
						lastResult.possibility += (dur * 2) / (float) timeWindow;
					}
					if (lastResult.possibility > 1) {
						lastResult.possibility = 1;
					}
					// Keeps the previous floor while confidence is above 0.2. From 1 with no
					// support, a 7000 ms gap drops it to 0, and the top candidate replaces it at
					// full confidence.
					if (lastResult.possibility > 0.2) {
						return lastResult;
					}
					Collections.sort(candidates, new ScoreComparator());
					lastResult = new Result(candidates.get(0).index, candidates.get(0).floor, candidates.get(0).matchCount, true);
					lastResult.possibility = 1;
					return lastResult;
				}
			}
		}
	}

	/**
	 * Compares floors a and b on access points heard at or above levelFloor. For each 10 dB step
	 * from levelFloor+50 down to levelFloor that both the reading and a floor's bestRssi reach,
	 * bigger counts a hit only A records and smaller one only B records. Example: a -45 reading
	 * that only A records, with bestRssi -40, clears -50, -60 and -70, adding 3 to bigger. Each
	 * score is that count over the floor's matchCount, or 0 when matchCount is 0. Scores are
	 * written onto both candidates, and a tie returns a.
	 */
	private static Candidate pickBetter (Candidate a, Candidate b, List<ScanResult> scanResult) {
		int bigger = 0;
		int smaller = 0;
		for (ScanResult r : scanResult) {
			if (r.level < levelFloor)
				continue;
			int posA = -1, posB = -1, posTA, posTB;
			MacKey m = new MacKey(MacKey.parseMac(r.BSSID), r.SSID);
			posA = Collections.binarySearch(a.floor.wifiAps, m);
			posB = Collections.binarySearch(b.floor.wifiAps, m);
			for (int lv = 50; lv >= 0; lv -= 10) {
				if (r.level >= levelFloor + lv) {
					posTA = posA;
					posTB = posB;
					if (posTA >= 0 && a.floor.wifiAps.get(posTA).bestRssi < levelFloor + lv)
						posTA = -1;
					if (posTB >= 0 && b.floor.wifiAps.get(posTB).bestRssi < levelFloor + lv)
						posTB = -1;
					if (posTA < 0 || posTB < 0) {
						if (posTA >= 0 || posTB >= 0) {
							// Exactly one position is non-negative here, so posTA > posTB means
							// only A holds the access point.
							if (posTA > posTB) {
								bigger ++;
							} else {
								smaller ++ ;
							}
						}
					}
				}
			}
		}
		int countA = a.matchCount ;
		int countB = b.matchCount;
		if (countA == 0) {
			countA = 1;
			bigger = 0;
		}

		if (countB == 0) {
			countB = 1;
			smaller = 0 ;
		}
		a.score = bigger / (double) countA;
		b.score = smaller / (double) countB;

		if (bigger < smaller)
			return b;
		else return a;
	}

	/**
	 * Formats floor numbers as labels: -12 gives B12, -3 gives B03, 0 gives Lobby, 4 gives F04 and
	 * 12 gives F12.
	 */
	private static String floorName(int f) {
		return (f <= -10) ? ("B" + Integer.toString(-f)) : (f > -10 && f < 0) ? ("B0" + Integer.toString(-f))
				: (f == 0) ? "Lobby" : (f < 10 && f > 0) ? ("F0" + Integer.toString(f)) : (f >= 10) ? ("F" + Integer.toString(f)) : null;
	}

	/**
	 * True once minMatches scan results match a building zone whose recorded bestRssi and live
	 * level both exceed minRssi. It stops early at that point, and an empty scan gives false while
	 * minMatches is positive.
	 */
	static boolean hasEnoughWifi(FloorMap f, List<ScanResult> scanResult) {
		int matches = 0;

		for (ScanResult r : scanResult) {
			int pos = Collections.binarySearch(f.zones, 
					new MacKey(MacKey.parseMac(r.BSSID), r.SSID));
			if (pos < 0) continue;
			if (f.zones.get(pos).bestRssi > minRssi && r.level > minRssi) {
				matches ++ ;
			}
			if (matches >= minMatches)
				break;
		}
		return (matches >= minMatches);
	}

	static boolean hasEnoughBeacons(FloorMap f, List<ScanResult> scanResult) {
		int matches = 0;
		for (ScanResult r : scanResult) {
			Beacon b = new Beacon();
			b.macValue = MacKey.parseMac(r.BSSID);
			b.ssid = r.SSID;
			b.rssi = r.level;
			int pos = Collections.binarySearch(f.nearbyBeacons, 
					b, new Beacon.BeaconComparator());
			if (pos < 0) continue;
			if (f.nearbyBeacons.get(pos).rssi > minRssi && r.level > minRssi) {
				matches ++ ;
			}
			if (matches >= minMatches)
				break;
		}
		return (matches >= minMatches);
	}

	/**
	 * For each floor in fmap order, counts the scan results at or above minRssi that its wifiAps
	 * records with bestRssi above minRssi. It then runs pickBetter with the running winner against
	 * each next floor, so n floors get n-1 comparisons. Candidates are returned in floor order,
	 * and locate sorts them.
	 */
	static List<Candidate> scoreFloors(FloorMap f, List<ScanResult> scanResult) {
		List<Candidate> candidates = new ArrayList<>();
		// match each floor with the wifi scan result
		int index = 0;
		for (MapDatabase fm : f.floors) {
			Candidate c = new Candidate(index, fm);
			index ++;
			int matchCount = 0;
			for (ScanResult r : scanResult) {
				int pos;
				if (r.level < minRssi)
					continue;
				MacKey temp = new MacKey(MacKey.parseMac(r.BSSID), r.SSID);
				pos = Collections.binarySearch(fm.wifiAps, temp);
				if (pos >= 0) {
					if (fm.wifiAps.get(pos).bestRssi > minRssi)
						matchCount++;
				}
			}
			c.matchCount = matchCount;
			candidates.add(c);
		}
		Candidate bigger = candidates.get(0);
		int idx = 0;
		for (Candidate cand : candidates) {
			if (idx == candidates.size() - 1)
				break;
			idx++;
			bigger = pickBetter(bigger, candidates.get(idx), scanResult);
		}
		debugLog = "LEVEL2 MATCHED\r\n";
		for (int i = 0; i < candidates.size(); i++) {
			debugLog += floorName(candidates.get(i).floor.number) 
					+ " mc:" + Integer.toString(candidates.get(i).matchCount) 
					+ " score:" + Double.toString(Math.round(candidates.get(i).score * 100d) / 100d) + "\r\n";
		}
		return candidates;
	}

	private static class Candidate  {
		int matchCount = 0;
		double score = 0;
		final int index ;
		final MapDatabase floor;
		Candidate(int i, MapDatabase f) {
			index = i;
			floor = f;
		}
	}

	/**
	 * Highest score first; equal scores put the higher match count first.
	 */
	private static class ScoreComparator implements Comparator<Candidate>  {
		public int compare(Candidate c1, Candidate c2) {
			if (c1.score > c2.score)
				return -1;
			else if (c1.score == c2.score)
				return c2.matchCount - c1.matchCount; // bigger to smaller
			else
				return 1;
		}
	}
	private static class CountComparator implements Comparator<Candidate>  {
		public int compare(Candidate c1, Candidate c2) {
			if (c1.matchCount > c2.matchCount)
				return -1;
			else if (c1.matchCount < c2.matchCount)
				return 1;
			else
				return (int)(c2.score * 100) - (int)(c1.score * 100) ; // bigger to smaller
		}
	}

}
