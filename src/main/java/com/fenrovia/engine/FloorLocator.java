/*
 * Picks the floor a device is on from a list of beacon readings and can override or replace that
 * choice using GPS fixes and map regions. The simple path scores floors from stored reference
 * signal levels and smooths the choice with per-floor weights kept in the FloorMap. The history
 * path ranks floors by beacon hits and head-to-head threshold comparisons, and keeps the previous
 * answer while a time-decayed confidence stays above 0.2. Thresholds and decision state are
 * static, so every instance and call shares them. When a SAILS object is set, locate also applies
 * region-label parameters and GPS floor-layer switching after the beacon result.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.fenrovia.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class FloorLocator {
	/**
	 * Rebuilt by the history path on each call, first set to the not-in-building text and then
	 * replaced by the per-floor ranking that rankCandidates writes.
	 */
	static String debugLog=null;

	/**
	 * isInBuilding stops scanning readings once the count of solid readings exceeds this and the
	 * weak count has reached minHitsHigh.
	 */
	static int minBeaconHits=1;

	/**
	 * Added to each smoothed reading before pickBetterCandidate compares it with its thresholds,
	 * so a reading counts as 15 dB stronger than measured.
	 */
	private static double rssiMargin=15.0;

	/**
	 * Fallback values that resetFreedomParameters copies back into the live thresholds below;
	 * setThresholds rewrites them.
	 */
	static int defaultMinHitsLow=2;
	static int defaultMinHitsHigh=3;
	static int defaultMinRssi=-98;
	/**
	 * Live thresholds read by isInBuilding; a region label in locate can replace them while the
	 * device is inside that region.
	 */
	static int minHitsLow=defaultMinHitsLow;
	static int minHitsHigh=defaultMinHitsHigh;
	static int softRssi=defaultMinRssi;
	/**
	 * In the history path, a lone candidate floor with this many hits or fewer is rejected when
	 * the floor lists at least this many access points.
	 */
	static int minCandidates=1;

	private static final int scanWindow = 4;
	private static final int fallbackRssi = -75;
	/**
	 * Any reading whose smoothed value is above this makes isInBuilding return true and clears the
	 * lock; resetFreedomParameters sets it back to fallbackRssi.
	 */
	private static int strongRssi=fallbackRssi;
	static int switchThreshold=5;

	/**
	 * Counts consecutive once-per-second checks in isInBuilding that meet the toggle condition for
	 * the current lock state.
	 */
	static int switchCounter=0;
	/**
	 * Both a reading and the floor's reference level must exceed this for the beacon to count as a
	 * hit.
	 */
	static int noiseRssi=-100;

	/**
	 * Flipped by isInBuilding after five consecutive qualifying checks; its value decides which
	 * condition advances switchCounter.
	 */
	static boolean floorLocked=false;
	static int lockCounter = 0;
	/**
	 * Limits the lock check to runs that are more than 1000 ms apart, so switchCounter counts
	 * seconds rather than calls.
	 */
	private static long lastCheckTime=0;

	/**
	 * Region whose label parameters were last applied; locate reapplies them only when the matched
	 * region differs from this one.
	 */
	private static LocationRegion activeRegion = null;
	/**
	 * Floor that locate puts into the result when SAILS mode 8192 is set.
	 */
	static MapDatabase defaultFloor=null;
	private static MapDatabase previousFloor=null;
	/**
	 * Trace tracker GPS value from before a region label overwrote it; locate restores it when the
	 * device is in none of the regions.
	 */
	private static double savedGpsValue=0.0;
	/**
	 * Selects locateSimple when true and locateWithHistory when false.
	 */
	static boolean useSimpleMode = true;
	/**
	 * Together with floorSwitchDelayMs this keeps GPS floor-layer switches at least 2000 ms apart.
	 */
	private static long lastFloorSwitchTime = System.currentTimeMillis();
	private static final long floorSwitchDelayMs=2000;
	/**
	 * Set when field 8 of a region label is non-blank and not "0", and cleared by
	 * resetFreedomParameters.
	 */
	private static boolean freedomMode = false;

	/**
	 * When null, locate returns the beacon result without any region or GPS handling.
	 */
	private SAILS sails = null;

	public FloorLocator() {
	}

	public FloorLocator(SAILS sails) {
		this.sails = sails;
	}

	/**
	 * Orders by score, highest first, and breaks ties by hit count, higher first; scores 0.5 and
	 * 0.5 with 3 and 5 hits put the 5-hit floor first.
	 */
	private static class ScoreComparator implements Comparator
	{
		public int compareByScore(Candidate aRecord, Candidate bRecord) {
			if (aRecord.score > bRecord.score)
				return -1;
			if (aRecord.score == bRecord.score)
				return bRecord.hitCount - aRecord.hitCount;
			return 1;
		}
		@Override
		public int compare(Object a, Object b){
			return compareByScore((Candidate) a, (Candidate) b);
		}

	}

	/**
	 * Orders by hit count, highest first, and breaks ties by score truncated to hundredths, so
	 * 0.456 and 0.459 count as equal.
	 */
	private static class CountComparator implements Comparator
	{
		public int compareByCount(Candidate aRecord, Candidate bRecord) {
			if (aRecord.hitCount > bRecord.hitCount)
				return -1;
			if (aRecord.hitCount < bRecord.hitCount)
				return 1;
			return (int)(bRecord.score*100) - (int)(aRecord.score*100);
		}
		@Override
		public int compare(Object a, Object b){
			return compareByCount((Candidate) a, (Candidate) b);
		}

	}

	/**
	 * One floor under evaluation: index is its position in the floors list, hitCount comes from
	 * rankCandidates and score from pickBetterCandidate.
	 */
	static class Candidate {
		final int index;
		final MapDatabase floor;
		int hitCount = 0;
		double score = 0;

		Candidate(int index, MapDatabase floor) {
			this.index = index;
			this.floor = floor;
		}
	}

	/**
	 * found false means no floor was chosen, and floor is then null. weight is 1.0 or the winning
	 * hit count, and confidence is read only by the history path.
	 */
	static class LocateResult {
		final int floorIndex;//engine floor index
		MapDatabase floor;
		private float confidence = 0;
		final float weight;
		final boolean found;
		MapDatabase alternateFloor=null;

		LocateResult(int floorIndex, MapDatabase floor, float weight, boolean found) {
			this.floorIndex = floorIndex;
			this.floor=floor;
			this.found = found;
			this.weight = weight;
		}

	}

	/**
	 * The history path's last choice, kept across calls so its confidence can decay or recover.
	 */
	private static LocateResult currentResult=null;
	private static LocateResult cachedResult=null;
	/**
	 * Used to measure the milliseconds between calls to locateWithHistory.
	 */
	private static long lastLocateTime=0;
	/**
	 * 3500 ms of elapsed time takes 1.0 off the confidence.
	 */
	private static int decayDivisor=3500;
	private static final double unusedWeight=0.5;
	private static final int unusedCount=5;
	private static int pendingCount=0;

	/**
	 * Scores each floor number from at most nine readings, taken in list order. Reading n is
	 * weighted 9-n, so the first counts 8 times and the ninth counts 0 times. Each floor that
	 * lists the beacon adds its stored level shifted by +100. Example: a first reading whose
	 * beacon has a stored level of -70 on floor 3 adds 30*8=240 to floor 3. The address index is
	 * built on first use.
	 */
	static SparseArray<Double> computeFloorScores(FloorMap floorMap, List<BeaconTrack> entries) {
		if(floorMap.signalTable==null)
			buildBeaconIndex(floorMap);
		SparseArray<Double> scoreMap = new SparseArray();

		int num=1;
		for(BeaconTrack entry: entries)
		{
			SparseArray<Double> signalRow = floorMap.signalTable.get(entry.beacon.address);
			if (signalRow != null) {

				for(int k=0;k<signalRow.size();++k)
				{
					int floorIndex = signalRow.keyAt(k);
                    // The shift maps -100 dBm to zero, so stronger stored levels give positive
                    // scores.
                    double signalStrength = (double)signalRow.valueAt(k)+100.0;

					// earlier entries weigh more
					signalStrength=signalStrength*(9-num);
					Double currentScore = scoreMap.get(floorIndex);
					// Stored levels below -100 would give a negative score and are treated as
					// zero.
					if (signalStrength < 0) signalStrength = 0;
					if (currentScore == null) scoreMap.put(floorIndex, signalStrength);
					else scoreMap.put(floorIndex, currentScore + signalStrength);
				}
			}
			// After the ninth reading num reaches 10 and the loop stops.
			num++;
			if(num>9)
				break;
		}
		return scoreMap;
	}

	/**
	 * Updates the fallback values as well, so a later resetFreedomParameters keeps these values
	 * rather than the built-in ones.
	 */
	static void setThresholds(int low, int high, int soft) {
		FloorLocator.minHitsLow = low;
		FloorLocator.minHitsHigh = high;
		FloorLocator.softRssi = soft;

        defaultMinHitsLow=low;
        defaultMinHitsHigh=high;
        defaultMinRssi=soft;
	}

	/**
	 * Clearing the index makes the next computeFloorScores rebuild it. Resetting loadTime restarts
	 * the decay clock used by locateSimple.
	 */
	static void resetState(SAILS sails) {
		sails.locationManager.building.signalTable = null;
		sails.locationManager.building.floorWeights = new SparseArray();
		sails.locationManager.building.loadTime = System.currentTimeMillis();
	}

	/**
	 * Lowest rung of the threshold ladder in pickBetterCandidate, which tests baseRssi+50 down to
	 * baseRssi in steps of 5.
	 */
	static int baseRssi=-100;
	/**
	 * Maps each beacon address to a table of floor number to that floor's stored peak level. If a
	 * floor lists the same address twice, the later entry wins.
	 */
	private static void buildBeaconIndex(FloorMap fmap) {
		if (fmap.signalTable != null)
			return;
		fmap.signalTable = new LongSparseArray<>();

		for (MapDatabase floor : fmap.floors) {
			for (Beacon ref : floor.beacons) {
				SparseArray<Double> levelMap = fmap.signalTable.get(ref.address);
				if (levelMap == null) {
					levelMap = new SparseArray<>();
					fmap.signalTable.put(ref.address, levelMap);
				}
				levelMap.put(floor.number, ref.maxHoldPower);
			}
		}
	}

	static boolean isFreedomMode() {
		return freedomMode;
	}

	/**
	 * Takes the floor with the highest raw score, then updates the persistent weights in
	 * fmap.floorWeights. That floor gains 1.5, capped at 9, and the others lose one per second
	 * since the previous call, down to zero. The floor with the highest weight is returned.
	 * Example: weights {1:4.0, 2:3.0}, raw winner 2 and one second elapsed give {1:3.0, 2:4.5}, so
	 * floor 2 wins.
	 */
	static LocateResult locateSimple(FloorMap fmap, List<BeaconTrack> entries)
    {
        if (!isInBuilding(fmap, entries))
            return new LocateResult(0, null,0.0f, false);

        SparseArray<Double> floorScores = computeFloorScores(fmap, entries);
        if (floorScores.size() == 0)
            return new LocateResult(0, null, 0.0f, false);

		int bestFloor=floorScores.keyAt(0);
		// MIN_VALUE is the smallest positive double, so a floor scoring exactly zero never
		// replaces the first key. If every floor scores zero, the first key stays.
		double bestScore=Double.MIN_VALUE;
		for (int i = 0; i < floorScores.size(); ++i) {
			double candScore = floorScores.valueAt(i);
			if (candScore > bestScore) {
				bestFloor = floorScores.keyAt(i);
				bestScore = candScore;
			}
		}

		double ts=(double)(System.currentTimeMillis())/1000.0;
		boolean f1=false;
		for(int i=0;i<fmap.floorWeights.size();++i)
		{
			double w=fmap.floorWeights.valueAt(i);
			int prev=fmap.floorWeights.keyAt(i);
			if(prev==bestFloor)
			{
				w=w+1.5;
				if(w>9)
					w=9.0;
				f1=true;
			}
			else
			{
				// other floors decay by the seconds since the last update
				double upd=ts;
				// loadTime is reset at the end of each call, so the decay covers only the time
				// since the previous call or resetState.
				double prevTime=(double)fmap.loadTime/1000.0;
				w=w-(upd-prevTime);
				if(w<0.0)
					w=0.0;
			}

			fmap.floorWeights.setValueAt(i, w);
		}

		if(!f1)
		{
			// A floor with no weight yet starts at 2.0 and has its map loaded. It is added after
			// the loop, so it is neither boosted nor decayed on this call.
			fmap.floorWeights.put(bestFloor,2.0);
			Iterator<MapDatabase> it1=fmap.floors.iterator();
			while(it1.hasNext()) {
				MapDatabase rec=it1.next();
				if(rec.number==bestFloor) {
					if (!rec.isLoaded()) {
						try {
							rec.loadAsync((Handler) null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// The final choice uses the smoothed weights, not the raw scores, so one noisy scan cannot
		// switch floors at once. On ties the earlier key wins.
		bestFloor=fmap.floorWeights.keyAt(0);
		bestScore=fmap.floorWeights.valueAt(0);
		for (int i = 0; i < fmap.floorWeights.size(); ++i) {
			if (bestScore < fmap.floorWeights.valueAt(i)) {
				bestFloor = fmap.floorWeights.keyAt(i);
				bestScore = fmap.floorWeights.valueAt(i);
			}
		}

		// index becomes the floor's position in the list. If no floor has that number, floor stays
		// null and index ends at the list size.
		int index=0;
		Iterator<MapDatabase> it = fmap.floors.iterator();
		MapDatabase floor=null;
		for (index=0;it.hasNext();++index)
		{
			MapDatabase rec = it.next();
			if(rec.number==bestFloor) {
				floor = rec;
				break;
			}
		}
		fmap.loadTime=System.currentTimeMillis();
        return new LocateResult(index, floor, 1.0f, true);
    }

	/**
	 * A forced floor short-circuits everything else. Otherwise floors are ranked by score. One
	 * candidate is returned directly unless it has too few hits. With two or more, the previous
	 * choice is kept while its confidence, reduced by elapsed time and raised when the evidence
	 * still agrees, stays above 0.2.
	 */
	static LocateResult locateWithHistory(FloorMap fmap, List<BeaconTrack> entries) {
		// On the first call lastLocateTime is 0, so the elapsed time is very large. It only
		// matters once currentResult exists.
		long elasped=System.currentTimeMillis()-lastLocateTime;
		lastLocateTime=System.currentTimeMillis();
		debugLog="NOT IN THIS BUILDING";
		if (!isInBuilding(fmap, entries)) {
			return new LocateResult(0, null, 0.0f, false);
		}

		if (fmap.getForcedFloor() != null) {
			int index=0;
			Iterator<MapDatabase> it = fmap.floors.iterator();
			// If the forced floor is not in the list, index ends at the list size.
			for (MapDatabase floor; it.hasNext(); ++index) {
				floor = it.next();
				if (floor == fmap.getForcedFloor())
					break;
			}
			return new LocateResult(index, fmap.getForcedFloor(),0.0f, true);
		}

		List<Candidate> ranked = rankCandidates(fmap,entries);
		Collections.sort(ranked, new ScoreComparator());

        if(currentResult!=null) {
			// Records the previous choice and its confidence before this call decides.
			debugLog += "Choose:"+floorLabel(currentResult.floor.number)+"\r\n";
			debugLog += "possiblity:"+Float.toString(Math.round(currentResult.confidence*100)/100.0f);
        }
		if (ranked.size() == 0)
        {
            return new LocateResult(0, null,0.0f, false);
        }
		if (ranked.size() == 1) {
			if(ranked.get(0).hitCount<=minCandidates) {
				// A single floor with few hits is accepted only when it lists fewer access points
				// than minCandidates.
				if (ranked.get(0).floor.wifiAps.size() >= minCandidates) {
					return new LocateResult(0, null, 0.0f, false);
				}
			}
			if(!ranked.get(0).floor.isLoaded())
			{
				try {
					ranked.get(0).floor.loadAsync((Handler) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentResult=new LocateResult(ranked.get(0).index, ranked.get(0).floor,1.0f, true);
			currentResult.confidence=1.0f;
			return currentResult;
		}

		// Loads the runner-up's map ahead of time so a later switch to it has data ready.
		if(!ranked.get(1).floor.isLoaded())
		{
			try {
				ranked.get(1).floor.loadAsync((Handler) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(currentResult==null) {
			// On the first decision the top-scored floor is taken at full confidence, with its hit
			// count as weight.
			currentResult=new LocateResult(ranked.get(0).index, ranked.get(0).floor,(float)ranked.get(0).hitCount,true);
			currentResult.confidence=1.0f;
			return currentResult;
		}
		else
		{
			// confidence decays with the time since the last call
			currentResult.confidence-=(float)elasped/decayDivisor;
			for(Candidate can: ranked){
				if(can.floor==currentResult.floor)
				{
					int count=can.hitCount;
					double w=can.score;
				}
			}
			// A tie or reversed order in hit counts between the two top-scored floors restores 0.6
			// of the decay.
			if(ranked.get(0).hitCount-ranked.get(1).hitCount<=0)
				currentResult.confidence+=(float)elasped*0.6/decayDivisor;

			// When the top floor is still the current one, twice the decay is added back. After
			// 1000 ms with tied hits this nets about -0.286+0.171+0.571=+0.457, and the total is
			// capped at 1.
			if(ranked.get(0).floor==currentResult.floor)
				currentResult.confidence+=(float)elasped*2/decayDivisor;
			if(currentResult.confidence>1.0f)
				currentResult.confidence=1.0f;
			// At or below 0.2 the choice moves to the top-scored floor and confidence restarts at
			// 1.
			if(currentResult.confidence>0.2) {
				return currentResult;
			}
			else {
				Collections.sort(ranked,new ScoreComparator());
				currentResult=new LocateResult(ranked.get(0).index, ranked.get(0).floor,(float)ranked.get(0).hitCount,true);
				currentResult.confidence=1.0f;
				return currentResult;
			}
		}
	}

	static boolean isFloorLocked()
	{
		return floorLocked;
	}

	/**
	 * Counts readings whose beacon appears in fmap.beacons: solid when both the stored and the
	 * smoothed level exceed noiseRssi, strong above strongRssi, weak above softRssi. Any strong
	 * reading means in-building and clears the lock. Otherwise at least minHitsHigh weak readings
	 * are needed. With the defaults, three readings above -98 are enough. The lock state never
	 * changes the return value.
	 */
	static boolean isInBuilding(FloorMap fmap, List<BeaconTrack> entries)
	{
		int solidBeaconCount=0;
		int weakBeaconCount=0;
		int fStrong=0;

		boolean bBuilding=false;
		for (BeaconTrack ref : entries) {
			// binarySearch requires fmap.beacons to be sorted by the same address comparator.
			int index = Collections.binarySearch(fmap.beacons,
					ref.beacon,
					new Beacon.BeaconAddressComparator());
			if (index < 0)
				continue;

			if (fmap.beacons.get(index).rssi > noiseRssi && ref.getSmoothedValue() > noiseRssi) {
				solidBeaconCount++;
			}
			if(ref.getSmoothedValue()>strongRssi) {
				fStrong++;
			}
			if(ref.getSmoothedValue()>softRssi)
				weakBeaconCount++;

			// After an early exit the counts cover only the readings seen so far. The weak count
			// has still reached minHitsHigh, which decides the result anyway.
			if ((solidBeaconCount>minBeaconHits)&&(weakBeaconCount>=minHitsHigh))
				break;
		}

		// toggle the lock after five consecutive one-second checks
		if ((System.currentTimeMillis() - lastCheckTime) > 1000) {
			lastCheckTime = System.currentTimeMillis();
			// While unlocked, checks with few weak readings advance the counter. While locked,
			// checks with many weak readings advance it. Any other check resets it, so the lock
			// flips only after five qualifying checks in a row.
			if ((!floorLocked && weakBeaconCount <= minHitsLow) || (floorLocked && weakBeaconCount >= minHitsHigh))
				switchCounter++;
			else
				switchCounter = 0;
			if (switchCounter >= 5) {
				floorLocked = !floorLocked;
				switchCounter = 0;
			}
		}
		if(fStrong!=0) {
			switchCounter=0;
			floorLocked = false;
			return true;
		}

		if(weakBeaconCount>=minHitsHigh) {
			bBuilding = true;
		}
		return bBuilding;
	}

	/**
	 * For each floor, hits counts readings at or above noiseRssi whose beacon the floor lists with
	 * a stored level above noiseRssi. The running best is then compared in turn with floors 1 to
	 * n-1 through pickBetterCandidate, which writes scores onto both floors it compares. The
	 * floors list must be non-empty. With one floor no comparison runs and its score stays 0.
	 */
	static List<Candidate> rankCandidates(FloorMap fmap, List<BeaconTrack> entries)
	{
		int index = 0;
		List<Candidate> ranked = new ArrayList<Candidate>();
		for (MapDatabase floor : fmap.floors) {
			int hits = 0;
			for (BeaconTrack ref : entries) {
				if (ref.getSmoothedValue()< noiseRssi)
					continue;
				int idx = Collections.binarySearch(floor.beacons, ref.beacon,
						new Beacon.BeaconAddressComparator());
				if (idx < 0)
					continue;
				if ( floor.beacons.get(idx).rssi > noiseRssi)
					hits += 1;
			}

			Candidate candidate = new Candidate(index, floor);
			candidate.hitCount = hits;
			ranked.add(candidate);
			index++;
		}

		FloorLocator.Candidate bestCand=ranked.get(0);

		Iterator<Candidate> it=ranked.iterator();
		int i=0;
		// The iterator only counts steps, and i selects the challenger, so floor 0 is never
		// compared with itself.
		while(it.hasNext()) {
			it.next();
			if(i==ranked.size()-1)
				break;
			else
				i++;
			FloorLocator.Candidate can=ranked.get(i);

			bestCand=pickBetterCandidate(bestCand, can, entries);
		}

		// Logs the gap between the winner's score and the best score of any other floor.
		double topPossible=bestCand.score;
		double floorCredit=0.0;
		debugLog="LEVEL2 MATCHED\r\n";
		for(i=0;i<ranked.size();i++)
		{
			if((ranked.get(i).score>floorCredit)&&(bestCand.floor!=ranked.get(i).floor))
			{
				floorCredit=ranked.get(i).score;
			}
			debugLog+=floorLabel(ranked.get(i).floor.number)+" mc:"+Integer.toString(ranked.get(i).hitCount)+" score:"+Double.toString(Math.round(ranked.get(i).score*100)/100.0)+"\r\n";
		}

		debugLog+="Difference:"+Double.toString(Math.round((topPossible-floorCredit)*100)/100.0)+"\r\n";

		return ranked;
	}

	/**
	 * Example labels: -2 gives "B02", -12 gives "B12", 0 gives "Lobby", 3 gives "F03", 12 gives
	 * "F12".
	 */
	private static String floorLabel(int level)
	{
		StringBuilder sb=new StringBuilder();

		if((level<=-10)) {
			sb.append("B");
			level=-level;
		}
		else if ((level>-10)&&(level<0)) {
			sb.append("B0");
			level = -level;
		}
		else if (level == 0) return "Lobby";
		else if ((level < 10)&&(level>0)) sb.append("F0");
		else if (level < 10) return null;
		else
			sb.append("F");
		sb.append(Integer.toString(level));
		return sb.toString();
	}

	/**
	 * For each reading at -115 or stronger, steps thresholds from -50 down to -100. At each
	 * threshold the reading plus margin reaches, a floor whose stored level meets it gets a hit,
	 * and a floor that meets it alone gets one more. Example: a -80 reading reaches thresholds -65
	 * and below. A floor storing -70 where the other floor lacks the beacon scores 7 thresholds
	 * times 2, which is 14.
	 */
	private static Candidate pickBetterCandidate(Candidate candidate1, Candidate candidate2, List<BeaconTrack> entries)
	{
		int cand1Hit=0;
		int cand2Hit=0;
		for(BeaconTrack ref2: entries)
		{
			if (ref2.getSmoothedValue()+rssiMargin< baseRssi)
				continue;
			int idx1 = Collections.binarySearch(candidate1.floor.beacons,
					ref2.beacon,
					new Beacon.BeaconAddressComparator());
			int idx2 = Collections.binarySearch(candidate2.floor.beacons,
					ref2.beacon,
					new Beacon.BeaconAddressComparator());
			// compare the two floors at rising signal thresholds
			for (int i = 50; i >= 0; i-=5) {
				if (ref2.getSmoothedValue()+rssiMargin < baseRssi + i)
					continue;

				int cur1 = idx1;
				int cur2 = idx2;
				if (cur1 >= 0) {
					if (candidate1.floor.beacons.get(cur1).rssi < baseRssi + i)
						cur1=-1;
					else
						cand1Hit++;
				}
				if (cur2 >= 0) {
					if (candidate2.floor.beacons.get(cur2).rssi < baseRssi + i) {
						cur2=-1;
					}
					else
						cand2Hit++;
				}
				if ((cur1>=0)&&(cur2>=0))
					continue;
				else if((cur1<0)&&(cur2<0))
					continue;

				// Only one side is non-negative here, so cur1>cur2 exactly when floor 1 qualified
				// alone.
				if(cur1>cur2)
					cand1Hit+=1;
				else
					cand2Hit+=1;
			}
		}
		// A floor with no hits in rankCandidates gets score zero no matter how the threshold
		// ladder went.
		if(candidate1.hitCount==0)
			cand1Hit=0;
		if(candidate2.hitCount==0)
			cand2Hit=0;
		// Scores are divided by the number of readings, so they are comparable across calls with
		// different reading counts.
		candidate1.score=(double)cand1Hit/entries.size();
		candidate2.score=(double)cand2Hit/entries.size();

		// Ties keep candidate1, the running best, so an earlier floor wins over an equally scored
		// later one.
		if(cand1Hit<cand2Hit) {
			return candidate2;
		}
		else {
			return candidate1;
		}
	}

	/**
	 * Takes the beacon result, then with SAILS set applies these overrides in order: mode 8192
	 * forces defaultFloor, and a fix inside a current-floor region in candidateRegionsB narrows
	 * traceTracker.maxAngle. Being inside a candidateRegionsC region applies its label parameters
	 * and returns early. The last steps are region or GPS floor-layer switching.
	 */
	public LocateResult locate(FloorMap fmap,
							   List<BeaconTrack> entries,
							   List<LocationRegion> regions) {

		LocateResult result = useSimpleMode? locateSimple(fmap, entries):locateWithHistory(fmap, entries);

		if (sails != null && sails.checkMode(8192)) {
			result.floor = defaultFloor;
			return result;
		}
		// freedom
		if (sails != null && sails.locationManager.candidateRegionsB.size() != 0 && !Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude())) {
			Iterator<LocationRegion> itr = sails.locationManager.candidateRegionsB.iterator();
			while (itr.hasNext()) {
				LocationRegion region = itr.next();
				// maxAngle ends at 0.5 if any region matches. Otherwise the last region checked
				// leaves it at 55.
				if (sails.getFloorNumber() == region.floorRecord.number && region.isInRegion(sails.getLongitude(), sails.getLatitude()) ) {
					sails.locationManager.traceTracker.maxAngle = 0.5f;
					break;
				} else {
					sails.locationManager.traceTracker.maxAngle = 55f;
				}
			}
		}

		if (sails != null && sails.locationManager.candidateRegionsC.size() != 0) {
			try {
				Iterator<LocationRegion> itr = sails.locationManager.candidateRegionsC.iterator();
				while (itr.hasNext()) {
					LocationRegion region = itr.next();
					if (sails.getFloorNumber() == region.floorRecord.number && !Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude()) && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {

						float locationThreshold = 0, minlow = 0, minhigh = 0, strongrssi = 0, softrssi = 0, defaultradius = 0, headingRotationThreshold = 0, gpstracerange = 0;
						boolean enableGPSForFreedom = false;
						// the label holds comma-separated parameters; a parse error stops reading further values
						if (region.label.length() != 0) {
							try {
								// Whitespace is removed first, so " 3 , ,5" yields fields "3", ""
								// and "5", and a blank field keeps its zero default.
								String label = region.label.replaceAll("\\s", "");
								String[] locationStr = label.split(",");
								int count = 0;
								for (String str : locationStr) {
									if (count == 0) {
										if (str.length() > 0 && !str.equals(" ")) {
											// Saves the current value only before the first region
											// match, since wasCalibrated is set true below and
											// blocks later saves.
											if (!sails.locationManager.wasCalibrated && !sails.locationManager.enabled)
												savedGpsValue = sails.locationManager.traceTracker.gpsValue;
											sails.locationManager.traceTracker.gpsValue = Float.parseFloat(str);
										}
									} else if (count == 1) {
										if (str.length() > 0 && !str.equals(" ")) {
											locationThreshold = Float.parseFloat(str);
										}
									} else if (count == 2) {
										if (str.length() > 0 && !str.equals(" ")) {
											gpstracerange = Float.parseFloat(str);
										}
									} else if (count == 3) {
										if (str.length() > 0 && !str.equals(" ")) {
											softrssi = Float.parseFloat(str);
										}
									} else if (count == 4) {
										if (str.length() > 0 && !str.equals(" ")) {
											minlow = Float.parseFloat(str);
										}
									} else if (count == 5) {
										if (str.length() > 0 && !str.equals(" ")) {
											minhigh = Float.parseFloat(str);
										}
									} else if (count == 6) {
										if (str.length() > 0 && !str.equals(" ")) {
											strongrssi = Float.parseFloat(str);
										}
									} else if (count == 7) {
										if (str.length() > 0 && !str.equals(" ")) {
											defaultradius = Float.parseFloat(str);
										}
									} else if (count == 8) {
										// Field 8 is a flag: any non-blank text other than "0"
										// enables it.
										if (str.length() > 0 && (!str.equals(" ") && !str.equals("0"))) {
											enableGPSForFreedom = true;
										}
									} else if (count == 9) { // heading rotation threshold
										if (str.length() > 0 && !str.equals(" ")) {
											headingRotationThreshold = Float.parseFloat(str);
										}
									}

									count++;
								}
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						// Other parameters are applied only on entering a different region.
						// Resetting first means fields left blank fall back to defaults rather
						// than to the previous region's values.
						if (activeRegion != region) {
							resetFreedomParameters();
							activeRegion = region;
							// set mode: Freedom
							Log.e("SAILS", "set freedom parameters");

							if (sails.locationManager.gpsLocation != null && locationThreshold != 0) {
								sails.locationManager.gpsLocation.accuracyThreshold = locationThreshold;
							}
							if (sails.mapView != null && sails.mapView.getRoutingManager() != null && gpstracerange != 0) {
								sails.mapView.getRoutingManager().isSetPathLockRange = true;
								sails.mapView.getRoutingManager().pathLockRange = gpstracerange;
							}
							// when value is not blank, it will update the value by the new one
							if (minlow != 0)
								minHitsLow = (int) minlow;
							if (minhigh != 0)
								minHitsHigh = (int) minhigh;
							if (softrssi != 0)
								softRssi = (int) softrssi;
							if (strongrssi != 0)
								strongRssi = (int) strongrssi;
							if (defaultradius != 0)
								sails.locationManager.positionFilter.defaultRadius = defaultradius;
							if (enableGPSForFreedom) {
								freedomMode = true;
							}
							if (headingRotationThreshold != 0) {
								sails.locationManager.headingFilter.turnLimit = headingRotationThreshold;
							}
							// Moves the position filter to the current fix and drops older
							// samples, so they do not pull the position back.
							sails.locationManager.positionFilter.setPosition(sails.getLatitude(), sails.getLongitude());
							sails.locationManager.positionFilter.expireSamples();
						}

						sails.locationManager.wasCalibrated = true;
						if (result != null && result.found) {
							Log.e("sails", "floor:" + result.floor.description);
							return result;
						} else {
							// When beacons found no floor, the region's floor is returned with
							// index 0.
							return new LocateResult(0, region.floorRecord, 1.0f, true);
						}
					}
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}

			// restore the value saved when entering a freedom region
			if ((sails.locationManager.wasCalibrated || sails.locationManager.enabled) && savedGpsValue != 0) {
				sails.locationManager.traceTracker.gpsValue = savedGpsValue;
				sails.locationManager.positionFilter.setPosition(sails.getLatitude(), sails.getLongitude());
				sails.locationManager.positionFilter.expireSamples();
			}

			// End of Freedom Mode
			resetFreedomParameters();
			sails.locationManager.wasCalibrated = false;
		}

		// floor switching
		if (sails != null && regions != null && regions.size() != 0) {
			String dirName = sails.getFloor();

			boolean bSetFloor = false;
			if (!Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude()) && sails.locationManager.defaultFloor != null) {
				Iterator<LocationRegion> itr = regions.iterator();
				while (itr.hasNext()) {
					LocationRegion region = itr.next();
					if (region.loadedFlag && sails.checkMode(2048) && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {
						if (!sails.locationManager.defaultFloor.dirName.equals(region.floorRecord.dirName) && System.currentTimeMillis() - lastFloorSwitchTime > floorSwitchDelayMs) {
							sails.setGPSFloorLayerInternal(region.floorRecord.dirName);
							bSetFloor = true;
							lastFloorSwitchTime = System.currentTimeMillis();
							break;
						}
					}
				}
				if (!bSetFloor) {
					itr = regions.iterator();
					while (itr.hasNext()) {
						LocationRegion region = itr.next();
						if (region.floorRecord.dirName.equals(dirName) && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {
							// A result that found no floor keeps its null floor.
							if (result.floor != null)
								result.floor = region.floorRecord;

							bSetFloor = true;
							break;
						}
					}
				}
			}

			// Only change the floor if there's a GPS floor layer set,
			// the current floor is different, and enough time has passed
			// since the last switch.
			if (!bSetFloor &&
					sails.gpsFloorLayerName.length() != 0 &&
					sails.locationManager.defaultFloor != null &&
					sails.checkMode(2048) &&
					!sails.locationManager.defaultFloor.dirName.equals(sails.gpsFloorLayerName) &&
					System.currentTimeMillis() - lastFloorSwitchTime > floorSwitchDelayMs) {

				sails.setGPSFloorLayerInternal(sails.gpsFloorLayerName);
				lastFloorSwitchTime = System.currentTimeMillis();
			}

		} else if (sails != null && sails.isUseGPS()) {
			double longitude = sails.getLongitude();
			double latitude = sails.getLatitude();
			if (sails.locationManager.defaultFloor != null
				&& !Double.isNaN(longitude) && !Double.isNaN(latitude)) {
				if(sails.mapView!=null) {
					GeoPoint geoPoint = new GeoPoint(latitude, longitude);
					if (sails.mapView.isInMap(geoPoint)) {
						return new LocateResult(0, sails.locationManager.defaultFloor, 1.0f, true);
					}

				}
			}
		}
		return result;
	}

	/**
	 * Puts back the built-in or fallback values that a region label may have replaced, and clears
	 * activeRegion so the next region match applies its label again. It reads sails without a null
	 * check, so it needs sails set. The trace tracker GPS value is restored separately in locate.
	 */
	public void resetFreedomParameters() {

		activeRegion = null; // empty region active
		// reset values

		if (sails.locationManager.gpsLocation != null) { // reset locationize threshold
			sails.locationManager.gpsLocation.accuracyThreshold = 35.0F;
		}

		if (sails.mapView != null && sails.mapView.getRoutingManager() != null) { // reset trace range
			sails.mapView.getRoutingManager().isSetPathLockRange = false;
			sails.mapView.getRoutingManager().pathLockRange = PathRoutingManager.defaultPathLockRange;
		}

		minHitsLow = defaultMinHitsLow;
		minHitsHigh = defaultMinHitsHigh;
		softRssi = defaultMinRssi;
		strongRssi = FloorLocator.fallbackRssi;

		if (sails.locationManager.positionFilter != null) { // reset default radius value
			sails.locationManager.positionFilter.defaultRadius = PositionTracker.defaultAccuracy;
		}

		sails.locationManager.headingFilter.turnLimit = 0;
		freedomMode = false;
    }

	public void setSails(SAILS sails) {
		this.sails = sails;
	}
}
