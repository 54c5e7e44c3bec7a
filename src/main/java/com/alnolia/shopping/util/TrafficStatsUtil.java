/*
 * Measures device-wide bytes received and sent per second by polling TrafficStats once a second on
 * a Handler while started, keeping the latest differences for the getters and an optional
 * listener. The Handler attaches to the Looper of the thread that first creates the shared
 * instance.
 */
package com.alnolia.shopping.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;

/***
 * 流量统计类，
 */
public class TrafficStatsUtil {

	private boolean isStart = false;

	private static TrafficStatsUtil mTrafficStatsUtil = null;

	private long lastRxBytes;
	private long lastTxBytes;

	private long detaRxBytes = -1;
	private long detaTxBytes = -1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				/***
				 * 每次处理求流量差
				 */
				long thisRxBytes = TrafficStats.getTotalRxBytes();
				// A difference needs a previous sample, so after start the first tick only records
				// totals and the deltas stay -1 until the next tick.
				if (lastRxBytes > 0) {
					detaRxBytes = thisRxBytes - lastRxBytes;
				}
				lastRxBytes = thisRxBytes;

				long thisTxBytes = TrafficStats.getTotalTxBytes();
				if (lastTxBytes > 0) {
					detaTxBytes = thisTxBytes - lastTxBytes;
				}
				lastTxBytes = thisTxBytes;

				if (isStart) {
					if (mTrafficStatsTimer != null) {
						mTrafficStatsTimer.notifySpeed(detaRxBytes, detaTxBytes);
					}
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}

	};

	public static TrafficStatsUtil getInstance() {
		if (mTrafficStatsUtil == null) {
			mTrafficStatsUtil = new TrafficStatsUtil();
		}
		return mTrafficStatsUtil;
	}

	private TrafficStatsUtil() {	
	}

	/**
	 * Calling before start begins polling as a side effect and returns -1.
	 */
	public long getRxBytes() {
		if (!isStart) {
			start();
			return -1;
		} else {
			return detaRxBytes;
		}
	}

	public long getTxBytes() {
		if (!isStart) {
			start();
			return -1;
		} else {
			return detaTxBytes;
		}
	}

	public void start() {
		isStart = true;
		// Clearing pending messages first keeps a repeated start from running two polling loops.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	public void stop() {
		isStart = false;
		mHandler.removeMessages(0);
		lastRxBytes = 0;
		lastTxBytes = 0;
		detaRxBytes = -1;
		detaTxBytes = -1;
	}

	private TrafficStatsTimer mTrafficStatsTimer = null;

	public void setTrafficStatsTimer(TrafficStatsTimer timer) {
		mTrafficStatsTimer = timer;
	}

	public interface TrafficStatsTimer {
		public void notifySpeed(long rxspeed, long txspeed);
	}

	/**
	 * From 1,000,000 bytes the value is shown in M, with one decimal below 100 (2,345,678 gives
	 * 2.3M/s) and a whole number above (150,000,000 gives 150M/s); from 1000 it is whole K (45,600
	 * gives 45K/s), and anything lower, including -1, gives 0K/s.
	 */
	public static String convertSpeedFormat(long speed) {
		String str = "0";
		String unit = "K";
		if (speed >= 1000000) {
			double t = (double) (speed) / 1000000d;
			if (t >= 100) {
				str = String.valueOf((int) t);
			} else if (t >= 10) {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				str = decimalFormat.format(t);// 0.0
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				str = decimalFormat.format(t);// 0.0
			}
			unit = "M";
		} else if (speed >= 1000) {
			double k = (double) (speed) / 1000d;
			str = String.valueOf((int) k);
			unit = "K";
		}

		return str + unit + "/s";
	}
}
