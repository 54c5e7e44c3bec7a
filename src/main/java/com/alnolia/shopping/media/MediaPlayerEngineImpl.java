/*
 * Adapts android.media.MediaPlayer to MediaPlayerEngine, either for one source or for a
 * VideoSegmentListBean whose segments play back to back as one timeline. The class registers
 * itself as the platform player's listener and forwards each event to the engine listener. In
 * segment mode, completion and prepare are handled differently: finishing a non-final segment
 * loads the next one, and only the first prepare is reported. A segment switch goes through
 * playIndexUrl, which resets the player, loads the new URL, prepares it and sets
 * mIsPrepareOtherUrl; until onPrepared runs, start, pause and stop only record the wanted state.
 * Seeks and positions are translated between timeline and segment time using the bean's durations,
 * and mState is kept here rather than read from the player.
 */
package com.alnolia.shopping.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.VideoSegmentListBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerEngineImpl implements MediaPlayerEngine, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

	private static final String logTag = "MediaPlayerEngineImpl";
	
	/**
	 * Replaced by a fresh instance in release, so the engine remains usable after release.
	 */
	protected MediaPlayer mMediaPlayer = null;
	private String mDataSource = null;

	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	/**
	 * Set by this class before or after each player call; it is never read back from the player.
	 */
	protected int mState = MediaPlayerEngine.STATE_IDOL;

	/**
	 * Non-null means segment mode; start, stop, pause, seekTo, getCurrentPosition, getDuration,
	 * onCompletion and onPrepared all branch on it.
	 */
	private VideoSegmentListBean mVideoSegmentList;
	/**
	 * Index of the segment loaded into the player; it is -1 whenever no segment list is set.
	 */
	private int mIndex = -1;
	/**
	 * Offset inside the current segment that is still to be applied after it prepares; 0 means no
	 * seek is pending.
	 */
	private int mSeekToPosition = 0;
	/**
	 * Set after the first prepare in segment mode, so later prepares, which come from segment
	 * switches, are not reported to the listener again.
	 */
	private boolean mIsCalledPreparedListener = false;
	/**
	 * True from a segment switch until that segment's onPrepared; while it is set, start, pause
	 * and stop only record state and seekTo defers.
	 */
	private boolean mIsPrepareOtherUrl = false;
	/**
	 * Not cleared by resetSegmentList; setDataSourceByIndex uses these headers for segment URLs
	 * only when mSpecialUA is empty.
	 */
	private Map<String, String> mHeaders;
	/**
	 * When non-empty, it is sent as the only header, under User-Agent, with each segment URL.
	 */
	private String mSpecialUA;

	/**
	 * Points the player's display at the holder again whenever the surface is created or changed,
	 * so output follows the surface the view currently has.
	 */
	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("myLog", "surfaceDestroyed ... ");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("myLog", "surfaceCreated ... ");
			// A failing setDisplay is printed and ignored, so the surface callback never
			// propagates it.
			try {
				mMediaPlayer.setDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i("myLog", "surfaceChanged ... ");
			try {
				mMediaPlayer.setDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The view whose holder carries mCallback; it is tracked so the callback can be removed when
	 * the view changes or is cleared.
	 */
	private SurfaceView mCurrentSurfaceView = null;

	protected OnPreparedListener mOnPreparedListener = null;
	protected OnCompletionListener mOnCompletionListener = null;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	protected OnSeekCompleteListener mOnSeekCompleteListener = null;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	protected OnErrorListener mOnErrorListener = null;
	protected OnInfoListener mOnInfoListener = null;
	private OnVideoSectionOccurListener mOnVideoSectionOccurListener;

	/**
	 * The player is created at construction, so the methods below use mMediaPlayer without null
	 * checks.
	 */
	public MediaPlayerEngineImpl() {
		mMediaPlayer = getMediaPlayer();
	}

	/**
	 * Leaves segment mode and clears the pending seek, the switch flags and the user agent;
	 * mHeaders is kept.
	 */
	private void resetSegmentList(){
		mVideoSegmentList = null;
		mIndex = -1;
		mSeekToPosition = 0;
		mIsCalledPreparedListener = false;
		mIsPrepareOtherUrl = false;
		mSpecialUA = null;
	}
	
	/**
	 * Despite the name, it builds a new player on every call, wires this object as all seven of
	 * its listeners, and resets mState to idle as a side effect.
	 */
	protected MediaPlayer getMediaPlayer() {
		mState = STATE_IDOL;
		MediaPlayer mMediaPLayer = new MediaPlayer();
		mMediaPLayer.setOnPreparedListener(this);
		mMediaPLayer.setOnCompletionListener(this);
		mMediaPLayer.setOnBufferingUpdateListener(this);
		mMediaPLayer.setOnSeekCompleteListener(this);
		mMediaPLayer.setOnErrorListener(this);
		mMediaPLayer.setOnInfoListener(this);
		mMediaPLayer.setOnVideoSizeChangedListener(this);
		return mMediaPLayer;
	}

	/**
	 * Passing null detaches: the callback is removed and the display cleared, or nothing happens
	 * if no view was set. A different view takes over the callback, and the same view only
	 * reapplies its holder to the player.
	 */
	@Override
	public void setSurfaceView(SurfaceView surfaceView) {
		if (surfaceView == null) {
			if (mCurrentSurfaceView != null) {
				mCurrentSurfaceView.getHolder().removeCallback(mCallback);
				mCurrentSurfaceView = null;
				try {
					mMediaPlayer.setDisplay(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns here because the display was already cleared, and the code below applies
				// only to a non-null view.
				return;
			}
		} else {
			if (mCurrentSurfaceView != surfaceView) {
				if (mCurrentSurfaceView != null) {
					mCurrentSurfaceView.getHolder().removeCallback(mCallback);
				}
				surfaceView.getHolder().addCallback(mCallback);
				mCurrentSurfaceView = surfaceView;
			}
		}
		if (surfaceView != null) {
			try {
				mMediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Player exceptions are only printed and mState is left unchanged, so a rejected path shows up
	 * only in the log here. resetSegmentList then leaves segment mode.
	 */
	@Override
	public void setDataSource(Context context, String path) {
		mDataSource = path;
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clears any segment list so that later calls take the single-source branches.
		resetSegmentList();
	}

	/**
	 * The URI is read before the try block, so it must not be null.
	 */
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
		mDataSource = uri.toString();
		try {
			mMediaPlayer.setDataSource(context, uri, headers);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		resetSegmentList();
	}

	@Override
	public void setAvCodecOption(Map<String, String> options) {
	}

	/**
	 * Enters segment mode and loads segment 0 at once, which resets the player and sets mState to
	 * RESET. The segment is not prepared, so callers still call prepareAsync. If segment 0 has an
	 * empty URL, only an error is logged.
	 */
	@Override
	public void setDataSource(Map<String, String> headers, VideoSegmentListBean videoSegmentList) {
		Log.i(logTag, "setDataSource.....x1");
		resetSegmentList();
		mVideoSegmentList = videoSegmentList;
		mIndex = 0;
		mHeaders = headers;
		setDataSourceByIndex(mIndex);
	}
	
	/**
	 * Works like the headers overload, except that a non-empty specialUA becomes a lone User-Agent
	 * header. If specialUA is empty, mHeaders from an earlier call still applies.
	 */
	public void setDataSource(String specialUA, VideoSegmentListBean videoSegmentList) {
		resetSegmentList();
		mVideoSegmentList = videoSegmentList;
		mIndex = 0;
		mSpecialUA = specialUA;
		setDataSourceByIndex(mIndex);
	}

	/**
	 * mState becomes PREPARING even if the player call threw, because the exception is caught
	 * before that line.
	 */
	@Override
	public void prepareAsync() {
		Log.i(logTag, "prepareAsync.....1");
		try {
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// playIndexUrl overwrites this with the state it saved before the switch.
		mState = MediaPlayerEngine.STATE_PREPARING;
		Log.i(logTag, "prepareAsync.....2");
	}

	/**
	 * During a segment switch, only the state is recorded, and onPrepared starts the new segment
	 * once it is ready; in every other case the player is started at once.
	 */
	@Override
	public void start() {
		if (mVideoSegmentList == null) {
			mState = MediaPlayerEngine.STATE_STARTED;
			mMediaPlayer.start();
		} else {
			if (!mIsPrepareOtherUrl) {
				mState = MediaPlayerEngine.STATE_STARTED;
				mMediaPlayer.start();
			} else {
				mState = MediaPlayerEngine.STATE_STARTED;
			}
		}
	}

	/**
	 * Follows the same rule as start: during a switch, onPrepared applies the recorded stop after
	 * the new segment is ready.
	 */
	@Override
	public void stop() {
		if (mVideoSegmentList == null) {
			mState = MediaPlayerEngine.STATE_STOPED;
			mMediaPlayer.stop();
		} else {
			if (!mIsPrepareOtherUrl) {
				mState = MediaPlayerEngine.STATE_STOPED;
				mMediaPlayer.stop();
			} else {
				mState = MediaPlayerEngine.STATE_STOPED;
			}
		}
	}

	/**
	 * Follows the same rule as start: during a switch, onPrepared starts the segment and then
	 * pauses it.
	 */
	@Override
	public void pause() {
		if (mVideoSegmentList == null) {
			mState = MediaPlayerEngine.STATE_PAUSED;
			mMediaPlayer.pause();
		} else {
			if (!mIsPrepareOtherUrl) {
				mState = MediaPlayerEngine.STATE_PAUSED;
				mMediaPlayer.pause();
			} else {
				mState = MediaPlayerEngine.STATE_PAUSED;
			}
		}
	}

	/**
	 * PREPAR_OVER, STARTED and PAUSED count as playable; IDOL, PREPARING, STOPED, RESET and
	 * RELEASED do not.
	 */
	@Override
	public boolean isInPlaybackState() {
		return (mMediaPlayer != null && (mState == MediaPlayerEngine.STATE_PAUSED
				|| mState == MediaPlayerEngine.STATE_PREPAR_OVER || mState == MediaPlayerEngine.STATE_STARTED));
	}

	/**
	 * setDataSourceByIndex also calls this on each segment load, which is why playIndexUrl saves
	 * mState before the switch.
	 */
	@Override
	public void reset() {
		mState = MediaPlayerEngine.STATE_RESET;
		mMediaPlayer.reset();
	}

	/**
	 * The RELEASED state is overwritten at once, because getMediaPlayer sets mState to IDOL. The
	 * listeners and mCurrentSurfaceView are kept, but the new player has no display until
	 * setSurfaceView is called or the surface callback fires.
	 */
	@Override
	public void release() {
		mState = MediaPlayerEngine.STATE_RELEASED;
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		try {
			mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer = getMediaPlayer();
		resetSegmentList();
	}

	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	@Override
	public int getState() {
		return mState;
	}

	/**
	 * In segment mode, returns getDruationBeforeIndex(mIndex) plus the player's position. While a
	 * seek is pending, the pending offset is used instead, so the reported position jumps to the
	 * target at once. For example, a value of 10000 with 3000 pending gives 13000.
	 */
	@Override
	public int getCurrentPosition() {
		return mVideoSegmentList == null ? mMediaPlayer.getCurrentPosition()
				: mSeekToPosition <= 0 ? mVideoSegmentList.getDruationBeforeIndex(mIndex) + mMediaPlayer.getCurrentPosition() : mVideoSegmentList
						.getDruationBeforeIndex(mIndex) + mSeekToPosition;
	}

	/**
	 * In segment mode, reports the bean's getDruation, not the length of the segment loaded in the
	 * player.
	 */
	@Override
	public int getDuration() {
		return mVideoSegmentList == null ? mMediaPlayer.getDuration() : mVideoSegmentList.getDruation();
	}

	/**
	 * Resets the player and loads the URL at index. Headers are chosen in this order: a non-empty
	 * mSpecialUA as a lone User-Agent header, otherwise non-empty mHeaders, otherwise the plain
	 * URL. When the URL is empty, it returns false and leaves the player untouched.
	 */
	private boolean setDataSourceByIndex(int index) {
		Log.i(logTag, "setDataSourceByIndex.....1");
		boolean result = false;
		if (!TextUtils.isEmpty(mVideoSegmentList.getSegmentUrl(index))) {
			Log.i(logTag, "setDataSourceByIndex.....2");
			reset();
			try {
				if (!TextUtils.isEmpty(mSpecialUA)) {
					result = true;
					Log.i(logTag, "setDataSourceByIndex, set User-Agent DataSource mSpecialUA, " + "source = "
							+ mVideoSegmentList.getSegmentUrl(index));
					Uri videoPath = Uri.parse(mVideoSegmentList.getSegmentUrl(index));
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent", mSpecialUA);
					// mDataSource follows the current segment, so getDataSource reports the URL
					// that is loaded now.
					mDataSource = videoPath.toString();
					mMediaPlayer.setDataSource(BaseApplication.getContext(), videoPath, headers);
				} else if (mHeaders != null && mHeaders.size() > 0) {
					result = true;
					Log.i(logTag, "setDataSourceByIndex, set User-Agent DataSource headers, " + "source = "
							+ mVideoSegmentList.getSegmentUrl(index));
					Uri videoPath = Uri.parse(mVideoSegmentList.getSegmentUrl(index));
					mDataSource = videoPath.toString();
					mMediaPlayer.setDataSource(BaseApplication.getContext(), videoPath, mHeaders);
				} else {
					result = true;
					Log.i(logTag, "initMediaPlayer, UA = null, source = " + mVideoSegmentList.getSegmentUrl(index));
					mDataSource = mVideoSegmentList.getSegmentUrl(index);
					mMediaPlayer.setDataSource(mVideoSegmentList.getSegmentUrl(index));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = false;
			Log.e("MediaPlayerEngineImplsetDataSourceByIndex", "index = " + index + "; url is empty"
					+ "mVideoSegmentList.size = " + mVideoSegmentList.size());
		}
		return result;
	}

	/**
	 * If the next index is past the end, the increment is undone and false is returned. For
	 * example, with size 3 and mIndex 2, mIndex becomes 3, fails the bound check, and goes back to
	 * 2.
	 */
	private boolean playNextIndexUrl() {
		boolean result = false;
		mIndex += 1;
		if (mIndex >= 0 && mIndex < mVideoSegmentList.size()) {
			result = true;
			playIndexUrl(mIndex);
		} else {
			mIndex -= 1;
		}
		return result;
	}

	@Override
	public void setLooping(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	@Override
	public boolean isLooping() {
		return mMediaPlayer.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * In segment mode, getIndex picks the segment for msec, and msec minus that segment's
	 * getDruationBeforeIndex becomes the offset inside it. For example, msec 13000 with 10000
	 * before gives 3000. A different segment is loaded and onPrepared applies the offset. In the
	 * same segment, the seek happens now unless a prepare is running. A negative index ignores the
	 * seek.
	 */
	@Override
	public void seekTo(int msec) {
		if (mVideoSegmentList == null) {
			mMediaPlayer.seekTo(msec);
		} else {
			int index = mVideoSegmentList.getIndex(msec);
			if (index >= 0) {
				if (index != mIndex) {
					mIndex = index;
					int drationBeforeIndex = mVideoSegmentList.getDruationBeforeIndex(mIndex);
					mSeekToPosition = msec - drationBeforeIndex;
					playIndexUrl(mIndex);
				} else {
					int drationBeforeIndex = mVideoSegmentList.getDruationBeforeIndex(mIndex);
					mSeekToPosition = msec - drationBeforeIndex;
					if (MediaPlayerEngine.STATE_PREPARING != mState && !mIsPrepareOtherUrl) {
						mMediaPlayer.seekTo(mSeekToPosition);
						// Cleared so that getCurrentPosition reads the player again instead of the
						// target.
						mSeekToPosition = 0;
					}
				}
			}
		}
	}

	/**
	 * mState is saved because setDataSourceByIndex sets it to RESET and prepareAsync sets it to
	 * PREPARING. Restoring it lets onPrepared reapply STARTED, PAUSED or STOPED. If the URL is
	 * empty, nothing is changed, including mIndex.
	 */
	private void playIndexUrl(final int index) {
		int tmpState = mState;
		//setDataSourceByIndex,如果参数url均为空就直接报错
		if (setDataSourceByIndex(index)) {
			prepareAsync();
			// Set after prepareAsync has been called; onPrepared clears it when the segment is
			// ready.
			mIsPrepareOtherUrl = true;
			mState = tmpState;
			mIndex = index;
			Log.i("MediaPlayerEngineImplplayIndexUrl", "切换播放地址 index = " + index);
		}
	}

	@Override
	public void setAudioStreamType(int streamMusic) {
		mMediaPlayer.setAudioStreamType(streamMusic);
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
		mOnSeekCompleteListener = onSeekCompleteListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener onInfoListener) {
		mOnInfoListener = onInfoListener;
	}

	@Override
	public void setOnVideoSectionOccurListener(OnVideoSectionOccurListener onVideoSectionOccurListener) {
		mOnVideoSectionOccurListener = onVideoSectionOccurListener;
	}

	/**
	 * Caches the size for getVideoWidth and getVideoHeight before notifying the listener.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean result = false;
		if (mOnInfoListener != null) {
			result = mOnInfoListener.onInfo(this, what, extra);
		}
		return result;
	}

	/**
	 * mState is not changed here; any handling is left to the listener, and false is returned when
	 * none is set.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean result = false;
		if (mOnErrorListener != null) {
			result = mOnErrorListener.onError(this, what, extra);
		}
		return result;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	/**
	 * In segment mode, only the last segment reports completion, and earlier ones load the next
	 * segment with the current state kept. For example, with size 3, mIndex 0 or 1 advances, while
	 * mIndex 2 sets STOPED and notifies the listener.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mVideoSegmentList == null) {
			mState = MediaPlayerEngine.STATE_STOPED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(this);
			}
		} else {
			Log.i("MediaPlayerEngineImplonCompletion", "mIndex = " + mIndex + "; mVideoSegmentList.size() = "
					+ mVideoSegmentList.size());
			if (mIndex + 1 >= mVideoSegmentList.size()) {
				mState = MediaPlayerEngine.STATE_STOPED;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(this);
				}
			} else {
				playNextIndexUrl();
			}
		}
	}

	/**
	 * Only the first prepare of a source is reported, after the pending seek is applied. In a
	 * segment list, later prepares come from switches. Each applies the pending seek, starts the
	 * segment, then reapplies the state recorded during the switch. Any other recorded state
	 * leaves the segment playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(logTag, "onPrepared.....1");
		if (mVideoSegmentList == null) {
			Log.i(logTag, "onPrepared.....2");
			// In single-source mode, every prepare is reported; the first-prepare rule below
			// applies only to segment lists.
			mState = MediaPlayerEngine.STATE_PREPAR_OVER;
			if (mOnPreparedListener != null) {
				Log.i(logTag, "onPrepared.....3");
				mOnPreparedListener.onPrepared(this);
			}
		} else {
			Log.i(logTag, "onPrepared.....4");
			if (!mIsCalledPreparedListener) {
				Log.i(logTag, "onPrepared.....5");
				mState = MediaPlayerEngine.STATE_PREPAR_OVER;
				// A seek asked for while the first prepare ran may have switched segments.
				mIsPrepareOtherUrl = false;
				// A seek made before the first prepare finished is applied before the listener
				// hears of the prepare.
				if (mSeekToPosition > 0) {
					mMediaPlayer.seekTo(mSeekToPosition);
					mSeekToPosition = 0;
				}
				if (mOnPreparedListener != null) {
					Log.i(logTag, "onPrepared.....6");
					mOnPreparedListener.onPrepared(this);
				}
				mIsCalledPreparedListener = true;
			} else {
				if (mIndex >= 0) {
					Log.i(logTag, "onPrepared.....7");
					mIsPrepareOtherUrl = false;
					if (mSeekToPosition > 0) {
						mMediaPlayer.seekTo(mSeekToPosition);
						mSeekToPosition = 0;
					}
					// state requested while the next segment was preparing
					int tmpState = mState;
					// The segment is started first, so the pause or stop applied below acts on a
					// started player.
					mState = MediaPlayerEngine.STATE_STARTED;
					mMediaPlayer.start();

					switch (tmpState) {
					case MediaPlayerEngine.STATE_STARTED:
						// start multi video play
						mState = MediaPlayerEngine.STATE_STARTED;
						mMediaPlayer.start();
						break;
					case MediaPlayerEngine.STATE_PAUSED:
						// start and pause multi video play
						mState = MediaPlayerEngine.STATE_PAUSED;
						mMediaPlayer.pause();
						break;
					case MediaPlayerEngine.STATE_STOPED:
						// start and stop multi video play
						mState = MediaPlayerEngine.STATE_STOPED;
						mMediaPlayer.stop();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
