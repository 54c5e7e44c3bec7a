/*
 * Declares the playback contract used by the media package. An engine takes a single path, a URI
 * with headers, or a list of video segments played as one. Callers drive it through prepareAsync,
 * start, pause, stop, reset and release, and it reports events through the nested callback
 * interfaces. Each callback passes the engine itself back, not a platform player. getState reports
 * one of the integer state constants, which implementations keep themselves.
 */
package com.alnolia.shopping.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import com.alnolia.shopping.bean.VideoSegmentListBean;

import java.util.Map;

public interface MediaPlayerEngine {
	/**
	 * States are plain ints from 0 to 7 and are compared with ==, so any new constant needs its
	 * own value and must be added to the checks that test states.
	 */
	public final static int STATE_IDOL = 0;
	public final static int STATE_PREPARING = 1;
	public final static int STATE_PREPAR_OVER = 2;
	public final static int STATE_STARTED = 3;
	public final static int STATE_PAUSED = 4;
	public final static int STATE_STOPED = 5;
	public final static int STATE_RELEASED = 6;
	public final static int STATE_RESET = 7;

	public interface OnCompletionListener {
		public void onCompletion(MediaPlayerEngine mp);
	}

	/**
	 * The varargs carry the width first and then the height; the implementation always passes
	 * exactly those two values.
	 */
	public interface OnVideoSizeChangedListener {
		//first is width, second is height
		public void onVideoSizeChanged(MediaPlayerEngine mp, int... size);
	}

	public interface OnErrorListener {
		/**
		 * The implementation hands this return value back to the platform player as the result of
		 * its own onError; with no listener set it returns false.
		 */
		public boolean onError(MediaPlayerEngine mp, int what, int extra);
	}

	public interface OnPreparedListener {
		public void onPrepared(MediaPlayerEngine mp);
	}

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(MediaPlayerEngine mp, int percent);
	}

	public interface OnInfoListener {
		/**
		 * As with onError, the result goes back to the platform player, and it is false when no
		 * listener is set.
		 */
		public boolean onInfo(MediaPlayerEngine mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(MediaPlayerEngine mp);
	}

	public interface OnVideoSectionOccurListener {
		public void onOccur(MediaPlayerEngine mp);
	}

	public void setSurfaceView(SurfaceView surfaceView);

	public void setDataSource(Context context, String path);
	
	public void setDataSource(Context context, Uri uri, Map<String, String> headers);

	/**
	 * Plays the segments back to back as one timeline, so seekTo, getCurrentPosition and
	 * getDuration work in timeline milliseconds instead of per segment.
	 */
	public void setDataSource(Map<String, String> headers, VideoSegmentListBean videoSegmentList);
	
	public void setAvCodecOption(Map<String, String> options);

	public void prepareAsync();

	public void start();

	public void stop();

	public void pause();

	/**
	 * True only in the prepared, started or paused states, so it is the check to make before
	 * seeking or querying the position.
	 */
	public boolean isInPlaybackState();

	public void reset();

	public void release();

	public int getVideoWidth();

	public int getVideoHeight();

	public String getDataSource();

	public int getState();

	public int getDuration();

	public int getCurrentPosition();

	public void setLooping(boolean looping);

	public boolean isLooping();

	public boolean isPlaying();

	public void setVolume(float leftVolume, float rightVolume);

	/**
	 * When a segment list is set, msec is timeline time and may cause a switch to another segment.
	 */
	public void seekTo(int msec);

	/**
	 * Takes an audio stream type constant and passes it straight to the platform player.
	 */
	public void setAudioStreamType(int streamMusic);

	public void setOnPreparedListener(OnPreparedListener onPreparedListener);

	public void setOnCompletionListener(OnCompletionListener onCompletionListener);

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

	public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

	public void setOnErrorListener(OnErrorListener onErrorListener);

	public void setOnInfoListener(OnInfoListener onInfoListener);

	public void setOnVideoSectionOccurListener(OnVideoSectionOccurListener onVideoSectionOccurListener);
}
