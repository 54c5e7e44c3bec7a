/*
 * Checks a seek made after prepareAsync but before preparation completes, on a stream split into
 * two 60000 ms segments. Seeking to 70000 falls 10000 ms into the second segment. After 2 s of
 * looper time, the engine is playing and reports a position past 70000, so the seek was kept and
 * the position counts across the whole stream.
 */
package com.alnolia.shopping.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnolia.shopping.Device;
import com.alnolia.shopping.bean.VideoSegmentListBean;
import com.alnolia.shopping.bean.VideoSegmentUrlBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** The engine playing a stream in segments, as the play info gives them. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerEngineImplTest {

	@Test
	public void resumeInALaterSegmentBeforeTheFirstPreparePlaysFromThere() {
		new Device(); // every stream is a minute long
		VideoSegmentListBean list = new VideoSegmentListBean();
		list.setmListSegments(new ArrayList<VideoSegmentUrlBean>());
		for (int i = 1; i <= 2; i++) {
			VideoSegmentUrlBean segment = new VideoSegmentUrlBean();
			segment.setUrl("http://127.0.0.1/stream/1057-" + i + ".mp4");
			// Each segment lasts 60000 ms, so the total set below is 120000.
			segment.setDru(60000);
			list.add(segment);
		}
		list.setDruation(120000);
		MediaPlayerEngineImpl engine = new MediaPlayerEngineImpl();
		// Starting on prepared makes isPlaying true without a separate start call.
		engine.setOnPreparedListener(mp -> mp.start());
		// The cast picks the overload that takes a header map and a segment list; no headers are
		// given.
		engine.setDataSource((Map<String, String>) null, list);
		engine.prepareAsync();
		// 70000 - 60000 = 10000 ms into the second segment.
		engine.seekTo(70000);
		// Two seconds of looper time let preparation, the seek and playback run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(engine.isPlaying());
		// A reading above 70000 counts from the start of the whole stream; a position within the
		// segment alone would be near 10000.
		assertTrue(engine.getCurrentPosition() > 70000);
	}
}
