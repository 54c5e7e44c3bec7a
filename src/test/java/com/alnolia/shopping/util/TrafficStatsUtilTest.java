package com.alnolia.shopping.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

/** The download speed the loading view shows, sampled once a second. */
@RunWith(RobolectricTestRunner.class)
public class TrafficStatsUtilTest {

	@Test
	public void restartCountsNothingFromTheStoppedTime() {
		TrafficStatsUtil traffic = TrafficStatsUtil.getInstance();
		ShadowTrafficStats.setTotalRxBytes(1000);
		traffic.start();
		shadowOf(Looper.getMainLooper()).idle();
		traffic.stop();
		ShadowTrafficStats.setTotalRxBytes(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowTrafficStats.setTotalRxBytes(900000);
		traffic.start();
		shadowOf(Looper.getMainLooper()).idle();
		// the first sample after a restart only sets the baseline
		assertEquals(-1, traffic.getRxBytes());
	}
}
