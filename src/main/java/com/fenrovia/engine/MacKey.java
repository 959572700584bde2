/*
 * Identifies a beacon by numeric MAC and SSID, ordering keys by MAC first and SSID second, with a
 * best signal value starting at the lowest finite double.
 */
package com.fenrovia.engine;

class MacKey implements Comparable<Object>{
		double bestRssi = -Double.MAX_VALUE;
		final String ssid;
		final long macValue;

		MacKey(long macValue, String ssid) {
			this.macValue = macValue;
			this.ssid = ssid;
		}
		/**
		 * Skips the separator at every third character of a 17-character BSSID and parses the 12
		 * remaining hex digits, so "01:23:45:67:89:ab" gives 0x0123456789ab.
		 */
		static long parseMac(String bssid) {
			String total = bssid.substring(0, 2) + bssid.substring(3, 5) + bssid.substring(6, 8) + bssid.substring(9, 11) + bssid.substring(12, 14) + bssid.substring(15, 17);
			return Long.valueOf(total, 16);
		}
		public int compareKey(MacKey k2) {
			if (macValue > k2.macValue)
				return 1;
			else if (macValue == k2.macValue)
				return ssid.compareTo(k2.ssid);
			else
				return -1;		
		}
		@Override
		public int compareTo(Object arg0) {
			return compareKey((MacKey)arg0);
		}
	}
