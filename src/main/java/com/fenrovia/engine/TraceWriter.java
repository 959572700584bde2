/*
 * Collects lon/lat points in memory, each stamped with its creation time. It writes them as text
 * lines of time, Mercator pixel X and pixel Y at zoom 22, ending each line with CRLF. appendLast
 * adds only the newest point to a file, and writeAll rewrites the whole trace under a header.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class TraceWriter {
	private List<TraceEntry> entries = new ArrayList();
	String pattern;

	TraceWriter() {
		this.pattern = "hh:mm:ss.SSS";
	}

	void clear() {
		this.entries.clear();
	}

	void addPoint(double lon, double lat) {
		this.entries.add(new TraceEntry(lon, lat));
	}

	/**
	 * With no entries it opens the file and appends nothing; IO errors are ignored.
	 */
	void appendLast(File outFile) {
		StringBuilder builder = new StringBuilder();
		if (this.entries.size() > 0) {
			builder.append(this.entries.get(this.entries.size() - 1).format(this.pattern));
		}

		try {
			FileOutputStream out = new FileOutputStream(outFile, true);

			out.write(builder.toString().getBytes());
			out.close();
		} catch (IOException ex) {
		}
	}

	void writeAll(File outFile, String headerLine) {
		StringBuilder builder = new StringBuilder(headerLine + "\r\n");
		for (TraceEntry te : this.entries) {
			builder.append(te.format(this.pattern));
		}

		try {
			// Deleting the file first means the append below starts an empty file.
			outFile.delete();
			FileOutputStream out = new FileOutputStream(outFile, true);

			out.write(builder.toString().getBytes());
			out.close();
		} catch (IOException ex) {
		}
	}

	class TraceEntry {
		/**
		 * Records when the entry was created, not when it is written.
		 */
		final long createdAt = System.currentTimeMillis();
		final double longitude;
		final double latitude;

		TraceEntry(double lon, double lat) {
			// NaN coordinates are stored as 0.
			if (Double.isNaN(lon)) {
				lon = 0.0D;
			}

			if (Double.isNaN(lat)) {
				lat = 0.0D;
			}

			this.longitude = lon;
			this.latitude = lat;
		}

		StringBuilder format(String pattern) {
			// A new SimpleDateFormat is made on each call with the given pattern.
			DateFormat format = new SimpleDateFormat(pattern);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(this.createdAt);
			return new StringBuilder(
			        format.format(cal.getTime()) + "," + Double.toString(MercatorProjection.longitudeToPixelX(this.longitude, 22.0F)) + "," + Double.toString(MercatorProjection.latitudeToPixelY(this.latitude, 22.0F)) + "\r\n");
		}
	}
}
