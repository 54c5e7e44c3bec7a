package com.tmall.tool;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DNS-info SDK (not served by any registry): the app fires requestDNSInfo and
 * reads no answer, so this logs what it is handed.
 */
public class DNSManager {
	public DNSManager(Context context) {
	}

	public void requestDNSInfo(String packageName, String channel) {
		Log.d("DNSManager", "requestDNSInfo " + packageName + " " + channel);
	}
}
