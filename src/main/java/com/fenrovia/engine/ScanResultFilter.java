/*
 * Selects Wi-Fi scan results by SSID, BSSID and BSSID-prefix rules. It keeps results matched by an
 * ADD_IN rule and by no FILTER_OUT rule, then orders them strongest first.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ScanResultFilter {
	static final int FILTER_OUT = 0;
	static final int ADD_IN = 1;
	
	List<ScanRule> rules = new ArrayList<>();
	/**
	 * Sorts by descending level, so -40 dBm comes before -70 dBm. The subtraction cannot overflow
	 * for values in the dBm range.
	 */
	Comparator<ScanResult> levelComparator = new Comparator<ScanResult>() {
		public int compare(ScanResult a, ScanResult b) {
			return b.level - a.level;
		}
	};

	static String typeName(int v) {
		switch (v) {
		case FILTER_OUT:
			return "FILTER_OUT";
		case ADD_IN:
			return "ADD_IN";
		}
		return "NULL";
	}

	ScanResultFilter addRule(long bssid, String ssid, String bssidPrefix, int action) {
		rules.add(new ScanRule(bssid, ssid, bssidPrefix, action));
		return this;
	}
	
	List<ScanResult> filterAll(List<ScanResult> list) {
		List<ScanResult> tempList = applyRules(list);
		Collections.sort(tempList, levelComparator);
		return tempList;
	}
	
	/**
	 * Returns the n strongest results, or all of them when fewer than n pass; a longer list is cut
	 * with a subList view.
	 */
	List<ScanResult> filterTop(List<ScanResult> list, int n) {
		List<ScanResult> tempList = applyRules(list);
		Collections.sort(tempList, levelComparator);
		
		if (tempList.size() < n)
			return tempList;
		else 
			return tempList.subList(0, n);
	}
	
	/**
	 * A null ssid, a null bssidPrefix or a zero bssid acts as a wildcard, and every other
	 * condition of a rule must hold. The BSSID is parsed with MacKey.parseMac for each rule
	 * checked, and the prefix is compared with its first 8 characters.
	 */
	List<ScanResult> applyRules(List<ScanResult> list) {
		List<ScanResult> tempList = new ArrayList<>();
		for (ScanResult r : list) {
			for (ScanRule f : rules)
				if (f.action == ADD_IN
						&& (f.ssid == null || r.SSID.equals(f.ssid))
						&& (f.bssid == 0 || f.bssid == MacKey.parseMac(r.BSSID))
						&& (f.bssidPrefix == null || r.BSSID.substring(0, 8).equals(f.bssidPrefix))) {
					tempList.add(r);
					break;
				}
		}
		for (ScanResult r : new ArrayList<>(tempList)) {
			for (ScanRule f : rules) {
				if (f.action == FILTER_OUT
						&& (f.ssid == null || r.SSID.equals(f.ssid))
						&& (f.bssid == 0 || f.bssid == MacKey.parseMac(r.BSSID))
						&& (f.bssidPrefix == null || r.BSSID.substring(0, 8).equals(f.bssidPrefix))) {
					tempList.remove(r);
					break;
				}
			}
		}
		return tempList;
	}
	
	
	class ScanRule {
		private final String ssid;
		private final long bssid;
		private final int action;
		private final String bssidPrefix;
		ScanRule(long bssid, String ssid, String bssidPrefix, int action) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.bssidPrefix = bssidPrefix;
			this.action = action;
		}
	}
}
