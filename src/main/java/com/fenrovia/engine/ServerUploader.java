/*
 * Sends a floor ID and x/y strings as a UTF-8 form POST to a fixed HTTP endpoint, tagged with the
 * device's Wi-Fi MAC address (colons removed) and the send time in milliseconds.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class ServerUploader {
	private static String serverUrl = "http://demo.example:8080/sails/gps/receive";
	private Context context;
	private final String macAddress;
	private final BasicHttpParams httpParams;

	ServerUploader(Context context)
	{
		this.context = context;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC address is read once, at construction.
		macAddress = wm.getConnectionInfo().getMacAddress().replace(":", "");
		this.httpParams = new BasicHttpParams();
		// Allows 10 s to connect and 20 s between reads, and does not follow redirects.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpClientParams.setRedirecting(httpParams, false);
	}

	/**
	 * Each call starts a new thread and returns at once. Failures are only printed, with no retry
	 * and no result passed back.
	 */
	void postLocation(final String floorId, final String x, final String y) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httppost = new HttpPost(serverUrl);

				httppost.setParams(httpParams);
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", macAddress));
				nameValuePairs.add(new BasicNameValuePair("x", x));
				nameValuePairs.add(new BasicNameValuePair("y", y));
				nameValuePairs.add(new BasicNameValuePair("floorId", floorId));
				nameValuePairs.add(new BasicNameValuePair("timestamp", Long.toString(System.currentTimeMillis())));
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					// A new client is built for each request and shares the timeouts set in the
					// constructor.
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.execute(httppost);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}).start();
	}

}
