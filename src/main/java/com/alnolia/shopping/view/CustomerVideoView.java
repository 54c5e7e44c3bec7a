/*
 * Plays one video source, either a single path or a segment list, on this SurfaceView through the
 * shared engine from MediaPlayerManager, and reports progress to host listeners. A call to
 * initData clears per-source state and posts ON_MEDIA_INIT to mHandler, which opens the source and
 * posts a delayed prepare. When the engine reports it is prepared (after waiting for the surface
 * if needed), playback starts and an ON_MEDIA_PLAYING tick runs about once per second. Each tick
 * compares the position with the previous tick to detect stalls, which drive synthetic buffering
 * start and end callbacks, the remind listeners and the SuffocateHandler quality prompt. The
 * isRealsed flag gates the whole chain: after release runs, mHandler drops every message until
 * initData clears it.
 */
package com.alnolia.shopping.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.VideoSegmentListBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerEngineImpl;
import com.alnolia.shopping.media.MediaPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class CustomerVideoView extends SurfaceView
{
	/**
	 * Codes passed by setCallBack as the first argument of VideoPositionChangedListener.onChanged;
	 * with CALLBACK_INFO the second argument carries the engine's info code or a buffering code
	 * made up by the tick.
	 */
	public static final int CALLBACK_ERROR = 0;

	public static final int CALLBACK_COMPLETION = 1;

	public static final int CALLBACK_START = 2;

	public static final int CALLBACK_INFO = 3;

	public static final int CALLBACK_REMIND = 100;

	private static String TAG = "CustomerVideoView.videoplayer";

	/**
	 * Message codes for mHandler, in the order the startup chain uses them: init opens the source,
	 * prepare calls prepareAsync, start begins playback, and playing is the repeating monitor
	 * tick.
	 */
	private static final int ON_MEDIA_INIT = 1;

	private static final int ON_MEDIA_TO_PREPARE = 2;

	private static final int ON_MEDIA_START = 3;

	private static final int ON_MEDIA_PLAYING = 4;

	/**
	 * initData sets one of dataSource and mVideoSegmentListBean and clears the other;
	 * initMediaPlayer prefers dataSource when it is non-empty.
	 */
	private String dataSource;

	private String specialUA;

	/**
	 * Starts at -1 and gains one on every tick where checkPlayerSuffocate finds the position
	 * unchanged, so three stalled ticks make getDelaySec return 2; initData does not reset it.
	 */
	private int mDelaySec = -1;

	/**
	 * Lock and wait target shared by surfaceCreated and the waiting thread started in onPrepared.
	 */
	private Object m_bSurViewObj = null;

	private Context mContext;

	private boolean isSurfaceViewCreated = false;

	private boolean isErrorOccur = false;

	/**
	 * Set by release and cleared by initData; while set, mHandler ignores every message and the
	 * completion and info listeners do nothing.
	 */
	private boolean isRealsed = false;

	/**
	 * Remembers a host pause so ON_MEDIA_START can pause at once when preparation finishes after
	 * onPause.
	 */
	private boolean isOnpaused = false;

	/**
	 * Mode last applied by changeVideoSize, reused when the video size changes and when looping
	 * restarts the source.
	 */
	private boolean isFullSize = true;

	private boolean isLooping = false;
	private RemindEventListener mRemindLastEventListener;
	private RemindEventListener mRemindFrontEventListener;

	/**
	 * Working copies of the remind listeners' remindTime lists, refilled at ON_MEDIA_START;
	 * entries are removed when they fire or when negative, so each fires at most once per start.
	 */
	private ArrayList<Integer> remindLastList = new ArrayList<Integer>();
	private ArrayList<Integer> remindFrontList = new ArrayList<Integer>();

	private VideoSegmentListBean mVideoSegmentListBean;

	private MediaPlayerEngineImpl mMediaPlayerEngine;
	private SuffocateHandler sHandler = new SuffocateHandler();

	/**
	 * Surface size taken from surfaceChanged until both values are non-zero and kept after that,
	 * so it stays the baseline even after changeVideoSize changes the layout.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Fixed size for standard mode, used only when both values are positive.
	 */
	public int mSpecialVideoWidth = 0;
	public int mSpecialVideoHeight = 0;

	/**
	 * Box for full mode, used only when both values are non-zero; a -1 in either is replaced on
	 * first use by StaticData's getNumberWidth value for 1920 or 1080 and kept.
	 */
	public int mEnlargeVideoWidth = 0;
	public int mEnlargeVideoHeight = 0;

	public CustomerVideoView(Context context)
	{

		super(context);
		initVideoView(context);
	}

	public CustomerVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initVideoView(context);
	}

	public CustomerVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	/**
	 * Reports this class's name to accessibility services in place of the SurfaceView name.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(CustomerVideoView.class.getName());
	}

	/**
	 * Same class-name substitution for the accessibility node.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(CustomerVideoView.class.getName());
	}

	/**
	 * Runs from every constructor: registers the surface callback, creates the lock, and takes the
	 * shared engine from MediaPlayerManager, calling release on it before any source is given. The
	 * cast requires the manager to return a MediaPlayerEngineImpl.
	 */
	private void initVideoView(Context cnt)
	{
		Log.i(TAG, "initVideoView ... in");

		mContext = cnt;
		getHolder().addCallback(mSHCallback);
		if (m_bSurViewObj == null)
		{
			m_bSurViewObj = new Object();
		}

		if (mMediaPlayerEngine == null)
		{
			mMediaPlayerEngine = (MediaPlayerEngineImpl) MediaPlayerManager
					.getInstance().getMediaPlayerEngine();
		}
		mMediaPlayerEngine.release();

	}

	/**
	 * Overloads without fullSize start in standard mode; each delegates to initData, which also
	 * starts loading.
	 */
	public void setVideoPath(String path)
	{
		initData(path, null, "", false);
	}

	public void setVideoPath(String path, String specialUA)
	{
		initData(path, null, specialUA, false);
	}

	public void setVideoPath(String path, String specialUA, boolean fullSize)
	{
		initData(path, null, specialUA, fullSize);
	}

	public void setVideoPath(VideoSegmentListBean segmentListBean,
			String specialUA, boolean fullSize)
	{
		initData(null, segmentListBean, specialUA, fullSize);
	}

	/**
	 * The source is chosen first, so when both are empty CALLBACK_ERROR is reported and the
	 * current playback is left untouched. After that, release stops the old source, the surface is
	 * handed to the engine and per-source counters are cleared; isRealsed must be cleared before
	 * the message is posted because release sets it and mHandler drops messages while it is set.
	 */
	public void initData(String path, VideoSegmentListBean segmentListBean,
			String spUA, boolean fullSize)
	{
		if (!TextUtils.isEmpty(path))
		{
			dataSource = path;
			mVideoSegmentListBean = null;
		}
		else if (segmentListBean != null)
		{
			mVideoSegmentListBean = segmentListBean;
			dataSource = null;
		}
		else
		{
			setCallBack(CALLBACK_ERROR, 0);
			return;
		}

		release();
		mMediaPlayerEngine.setSurfaceView(this);

		specialUA = spUA;
		isFullSize = fullSize;
		beginTiming = false;
		isStartTiming = false;
		mTimingCnt = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		// With -1 the first monitor tick records the position instead of counting a stall.
		contrastTime = -1;
		isErrorOccur = false;
		isRealsed = false;
		mSuffocated = false;

		// Dropping pending messages discards any prepare or monitor tick left from the previous
		// source before the new init chain starts.
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(ON_MEDIA_INIT);
		}
	}
	
	/**
	 * Opens whichever source initData stored; returns false when there is neither a non-empty path
	 * nor a non-empty segment list, which ON_MEDIA_INIT reports as CALLBACK_ERROR.
	 */
	public boolean initMediaPlayer()
	{
		boolean ret = false;
		if (!TextUtils.isEmpty(dataSource))
		{
			Log.i(TAG, "initMediaPlayer  in, normal way");
			ret = initMediaPlayer(specialUA, dataSource);
		}
		else if (mVideoSegmentListBean != null
				&& mVideoSegmentListBean.getmListSegments() != null
				&& mVideoSegmentListBean.getmListSegments().size() > 0)
		{
			Log.i(TAG, "initMediaPlayer  in, VideoSegmentListBean way");
			ret = initMediaPlayer(specialUA, mVideoSegmentListBean);
		}

		return ret;
	}

	/**
	 * Resets the engine, hands it the segment list with a User-Agent header map (null when
	 * specialUA is empty) and attaches the listeners; unlike the path variant it does not request
	 * a relayout.
	 */
	public boolean initMediaPlayer(String specialUA,
			VideoSegmentListBean segmentListBean)
	{
		if (segmentListBean == null || mMediaPlayerEngine == null)
		{
			return false;
		}
		mMediaPlayerEngine.reset();
		mMediaPlayerEngine.setAudioStreamType(AudioManager.STREAM_MUSIC);
		Map<String, String> headers = null;
		if (!TextUtils.isEmpty(specialUA))
		{
			headers = new HashMap<String, String>();
			headers.put("User-Agent", specialUA);
		}
		mMediaPlayerEngine.setDataSource(headers, segmentListBean);
		setMediaPlayListeners();

		return true;
	}

	/**
	 * Opens the stored dataSource field, adding a User-Agent header only when specialUA is
	 * non-empty. Only IllegalArgumentException is caught, logged and turned into false; on success
	 * the listeners are attached and a relayout is requested.
	 */
	public boolean initMediaPlayer(String specialUA, String source)
	{
		mMediaPlayerEngine.reset();
		mMediaPlayerEngine.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try
		{
			if (!TextUtils.isEmpty(specialUA))
			{
				Log.i(TAG,
						"initMediaPlayer, set User-Agent DataSource , source = "
								+ dataSource);
				Map<String, String> headers = new HashMap<String, String>();
				Uri uri = Uri.parse(dataSource);
				headers.put("User-Agent", specialUA);
				mMediaPlayerEngine.setDataSource(BaseApplication.getContext(),
						uri, headers);
			}
			else
			{
				Log.i(TAG, "initMediaPlayer, source = " + dataSource);
				mMediaPlayerEngine.setDataSource(BaseApplication.getContext(),
						dataSource);
			}
			setMediaPlayListeners();
			requestLayout();
			invalidate();
			return true;
		}
		catch (IllegalArgumentException ex)
		{
			Log.e(TAG, "Unable to open content: " + dataSource, ex);
			return false;
		}
	}

	public void setSpecialVideoWidth(int width)
	{
		mSpecialVideoWidth = width;
	}

	public void setSpecialVideoHeight(int height)
	{
		mSpecialVideoHeight = height;
	}

	public void setEnlargeVideoWidth(int width)
	{
		mEnlargeVideoWidth = width;
	}

	public void setEnlargeVideoHeight(int height)
	{
		mEnlargeVideoHeight = height;
	}


	/**
	 * Writes the chosen size into the layout params. In full mode with an enlarge box, a video
	 * wider in proportion than the box fits the box width and keeps its aspect, otherwise the box
	 * is used as is: 1920x800 in 1920x1080 gives scales 1.0 and 1.35, so 1920x800, while 640x480
	 * gives 3.0 and 2.25 and fills 1920x1080. Without a box the baseline surface size is used.
	 * Standard mode uses the special size if set, else fits the video inside the baseline.
	 */
	public void changeVideoSize(boolean isFull)
	{
		// Nothing can be sized before the first surfaceChanged supplies the baseline.
		if (mSurfaceWidth == 0 || mSurfaceHeight == 0)
		{
			return;
		}
		int playWidth = 0;
		int playHeight = 0;
		if (isFull)
		{
			Log.i(TAG, "changeVideoSize ... full size,mVideoWidth=" + mVideoWidth + ",mVideoHeight=" + mVideoHeight);
			if (mEnlargeVideoWidth != 0 && mEnlargeVideoHeight != 0)
			{
				if (mEnlargeVideoWidth == -1)
				{
					mEnlargeVideoWidth = StaticData.getInstance()
							.getNumberWidth(1920);
				}
				if (mEnlargeVideoHeight == -1)
				{
					mEnlargeVideoHeight = StaticData.getInstance()
							.getNumberWidth(1080);
				}
				float scaleWidth = (float) mEnlargeVideoWidth / mVideoWidth;
				float scaleHeight = (float) mEnlargeVideoHeight / mVideoHeight;
				if (scaleWidth < scaleHeight)
				{
					playWidth = (int) (mVideoWidth * scaleWidth);
					playHeight = (int) (mVideoHeight * scaleWidth);
				}
				else
				{
					playWidth = mEnlargeVideoWidth;
					playHeight = mEnlargeVideoHeight;
				}

				if (playWidth > 0 && playHeight > 0)
				{
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.height = playHeight;
					lp.width = playWidth;
					setLayoutParams(lp);
				}
			}
			else
			{
				if (mSurfaceWidth > 0 && mSurfaceHeight > 0)
				{
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.height = mSurfaceHeight;
					lp.width = mSurfaceWidth;
					setLayoutParams(lp);
				}
			}
			isFullSize = true;
		}
		else
		{
			Log.i(TAG, "changeVideoSize ... standard size,mVideoWidth=" + mVideoWidth + ",mVideoHeight=" + mVideoHeight);
			if (mSpecialVideoWidth > 0 && mSpecialVideoHeight > 0)
			{
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.height = mSpecialVideoHeight;
				lp.width = mSpecialVideoWidth;
				setLayoutParams(lp);
			}
			else
			{
				// Without a reported video size nothing can be fitted, so this falls back to full
				// mode, which also leaves isFullSize true.
				if (mVideoWidth == 0 || mVideoHeight == 0)
				{
					changeVideoSize(true);
					return;
				}
				else
				{
					// The smaller scale keeps the whole picture inside the surface: a 1920x1080
					// surface and a 640x480 video give 3.0 and 2.25, so 1440x1080.
					float scaleWidth = (float) mSurfaceWidth / mVideoWidth;
					float scaleHeight = (float) mSurfaceHeight / mVideoHeight;
					float scale = Math.min(scaleWidth, scaleHeight);
					playWidth = (int) (mVideoWidth * scale);
					playHeight = (int) (mVideoHeight * scale);
					if (playWidth > 0 && playHeight > 0)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.height = playHeight;
						lp.width = playWidth;
						setLayoutParams(lp);
					}
				}
			}
			isFullSize = false;
		}
	}

	/**
	 * Attaches every engine callback this view handles; called after each setDataSource and undone
	 * by clearMediaPlayListeners before the engine is reset or released.
	 */
	private void setMediaPlayListeners()
	{
		Log.i(TAG, " setMediaPlayListeners in");
		if (mMediaPlayerEngine != null)
		{
			mMediaPlayerEngine
					.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayerEngine.setOnPreparedListener(mPreparedListener);
			mMediaPlayerEngine.setOnInfoListener(mInfoListener);
			mMediaPlayerEngine.setOnCompletionListener(mCompletionListener);
			mMediaPlayerEngine.setOnErrorListener(mErrorListener);
			mMediaPlayerEngine.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayerEngine.setOnSeekCompleteListener(mSeekCompleteListener);
		}
	}

	private void clearMediaPlayListeners()
	{
		Log.i(TAG, " clearMediaPlayListeners in");
		if (mMediaPlayerEngine != null)
		{
			mMediaPlayerEngine.setOnBufferingUpdateListener(null);
			mMediaPlayerEngine.setOnPreparedListener(null);
			mMediaPlayerEngine.setOnInfoListener(null);
			mMediaPlayerEngine.setOnCompletionListener(null);
			mMediaPlayerEngine.setOnErrorListener(null);
			mMediaPlayerEngine.setOnVideoSizeChangedListener(null);
			mMediaPlayerEngine.setOnSeekCompleteListener(null);
		}
	}

	/**
	 * Stores the decoded size and resizes in the current mode; zero sizes are ignored, and
	 * resizing waits until the surface baseline exists.
	 */
	private MediaPlayerEngine.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayerEngine.OnVideoSizeChangedListener()
	{

		@Override
		public void onVideoSizeChanged(MediaPlayerEngine mp, int... args)
		{
			Log.i(TAG, "onVideoSizeChanged ......width = " + args[0] + ", height ="
					+ args[1]);
			if (args[0] == 0 || args[1] == 0)
			{
				return;
			}
			mVideoWidth = args[0];
			mVideoHeight = args[1];

			if (mSurfaceWidth == 0 || mSurfaceHeight == 0)
			{
				return;
			}
			changeVideoSize(isFullSize);
			requestLayout();
		}

	};

	/**
	 * Enables counting for the front remind entries; while false each tick clears that count.
	 */
	public void startTiming(boolean isStartTiming)
	{
		this.isStartTiming = isStartTiming;
	}

	/**
	 * Detaches the listeners, stops and resets the engine without releasing it, then cancels the
	 * monitor tick and clears the SuffocateHandler counters. Unlike release it leaves isRealsed
	 * alone, so later messages are still handled.
	 */
	public void reset()
	{
		Log.i(TAG, "reset ... in");
		if (null != mMediaPlayerEngine)
		{
			if (mMediaPlayerEngine.getState() != MediaPlayerEngine.STATE_IDOL
					|| mMediaPlayerEngine.getState() != MediaPlayerEngine.STATE_RESET)
			{
				clearMediaPlayListeners();
				if (mMediaPlayerEngine.isPlaying())
				{
					mMediaPlayerEngine.stop();
				}
				mMediaPlayerEngine.reset();
			}
		}

		if (mHandler != null)
		{
			mHandler.removeMessages(ON_MEDIA_PLAYING);
		}
		resetSuffocateHandler();

		Log.i(TAG, "reset ... over");
	}

	/**
	 * Records the host pause even before playback is ready, so ON_MEDIA_START can honour it, and
	 * stops the monitor tick while paused.
	 */
	public void onPause()
	{
		isOnpaused = true;
		if (isInPlaybackState())
		{
			if (mMediaPlayerEngine.isPlaying())
			{
				mMediaPlayerEngine.pause();
			}
			mHandler.removeMessages(ON_MEDIA_PLAYING);
		}

	}

	/**
	 * Starts the engine whenever it is in a playback state, including after a pause made through
	 * pause, and restarts the tick; it does not emit CALLBACK_START. A duplicate tick collapses
	 * into one because each tick removes pending ticks before scheduling the next.
	 */
	public void onResume()
	{
		isOnpaused = false;
		if (isInPlaybackState())
		{
				mMediaPlayerEngine.start();
				mHandler.sendEmptyMessage(ON_MEDIA_PLAYING);
		}
	}

	/**
	 * Emits CALLBACK_START only when the engine was in a playback state; otherwise the call does
	 * nothing.
	 */
	public void start()
	{
		if (isInPlaybackState())
		{
			mMediaPlayerEngine.start();
			setCallBack(CALLBACK_START, 0);
		}
	}

	public void pause()
	{
		if (isInPlaybackState())
		{
			if (mMediaPlayerEngine.isPlaying())
			{
				mMediaPlayerEngine.pause();
			}
		}
	}

	/**
	 * Starts asynchronous preparation; the engine's prepared callback continues the chain through
	 * mPreparedListener.
	 */
	public void prepareToPlay()
	{
		if (mMediaPlayerEngine != null)
		{
			mMediaPlayerEngine.prepareAsync();
		}
	}

	/**
	 * -1 when no engine is held, otherwise the engine's own state code.
	 */
	public int getState()
	{
		return mMediaPlayerEngine != null ? mMediaPlayerEngine.getState() : -1;
	}

	/**
	 * 0 outside a playback state, which the monitor tick treats as unknown duration and so skips
	 * its checks.
	 */
	public int getDuration()
	{
		return isInPlaybackState() ? mMediaPlayerEngine.getDuration() : 0;
	}

	public int getCurrentPosition()
	{
		return isInPlaybackState() ? mMediaPlayerEngine.getCurrentPosition()
				: 0;
	}

	public void setLooping(boolean looping)
	{
		isLooping = looping;
	}

	public boolean isLooping()
	{
		return isLooping;
	}

	public int getDelaySec()
	{
		return mDelaySec;
	}

	/**
	 * Releases the engine only when it is not already idle, after detaching listeners, and sets
	 * isRealsed so mHandler ignores pending and later messages until initData runs again.
	 */
	public void release()
	{
		Log.i(TAG, "release ... in");
		if (mMediaPlayerEngine != null)
		{
			if (mMediaPlayerEngine.getState() != MediaPlayerEngine.STATE_IDOL)
			{
				Log.i(TAG,
						"release ... getState != MediaPlayerEngine.STATE_IDOL");
				clearMediaPlayListeners();
				mMediaPlayerEngine.release();
			}
			isRealsed = true;
		}

		if (mHandler != null)
		{
			mHandler.removeMessages(ON_MEDIA_PLAYING);
		}
		resetSuffocateHandler();

		Log.i(TAG, "release ... over");
	}

	/**
	 * Seeks only when prepared, started or paused; in any other state the request is dropped
	 * without notice.
	 */
	public void seekTo(int msec)
	{
		Log.e(TAG, "seekTo ... in");
		boolean canSeek = false;
		int state = mMediaPlayerEngine.getState();
		switch(state)
		{
			case MediaPlayerEngine.STATE_PREPAR_OVER:
			case MediaPlayerEngine.STATE_STARTED:
			case MediaPlayerEngine.STATE_PAUSED:
				canSeek = true;
				break;
		}
		if (canSeek) 
		{
			Log.i(TAG, "seekTo ... canSeek = true, getDuration()="+getDuration()+",msec="+msec);
			mMediaPlayerEngine.seekTo(msec);
			
		}
		
	}

	/**
	 * False once an error is recorded, even if the engine state is prepared, started or paused;
	 * start, pause, onPause, onResume, isPlaying and the position getters all depend on it.
	 */
	public boolean isInPlaybackState()
	{
		return (!isErrorOccur && mMediaPlayerEngine != null && (mMediaPlayerEngine
				.getState() == MediaPlayerEngine.STATE_PAUSED
				|| mMediaPlayerEngine.getState() == MediaPlayerEngine.STATE_PREPAR_OVER || mMediaPlayerEngine
				.getState() == MediaPlayerEngine.STATE_STARTED));
	}

	public boolean isPlaying()
	{
		return isInPlaybackState() && mMediaPlayerEngine.isPlaying();
	}

	public void setRemindLastEventListener(RemindEventListener l)
	{
		mRemindLastEventListener = l;
	}

	public void setRemindFrontEventListener(RemindEventListener l)
	{
		mRemindFrontEventListener = l;
	}

	/**
	 * Host listener carrying its own thresholds, copied at each start. For the last-remind
	 * listener a value is remaining time in getDuration units; for the front listener it is a
	 * count of non-stalled ticks.
	 */
	public static abstract class RemindEventListener
	{
		public ArrayList<Integer> remindTime;

		public abstract void onRemind(int remainTime);
	}

	/**
	 * Receives a CALLBACK_ code and, for CALLBACK_INFO, the info code.
	 */
	public interface VideoPositionChangedListener
	{
		void onChanged(int posi, int what);
	}

	private VideoPositionChangedListener mVideoPositionChangedListener;

	public void setVideoPositionChangedListener(VideoPositionChangedListener l)
	{
		mVideoPositionChangedListener = l;
	}

	private void setCallBack(int posi, int what)
	{
		Log.i(TAG, "CustomerVideoView.....setCallBack");
		if (mVideoPositionChangedListener != null)
		{
			Log.i(TAG, "setCallBack, onChanged posi=" + posi + ",what="+ what);
			mVideoPositionChangedListener.onChanged(posi, what);
		}
	}

	/**
	 * Without looping it releases first, which blocks further messages, then reports
	 * CALLBACK_ERROR if an error was recorded and CALLBACK_COMPLETION otherwise. With looping it
	 * reports completion and restarts through initData, preferring the segment list over the path,
	 * so the full init and prepare chain runs again.
	 */
	private MediaPlayerEngine.OnCompletionListener mCompletionListener = new MediaPlayerEngine.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayerEngine mp)
		{
			if (!isRealsed)
			{
				if (!isLooping())
				{
					release();
					if (isErrorOccur)
					{
						setCallBack(CALLBACK_ERROR, 0);
					}
					else
					{
						setCallBack(CALLBACK_COMPLETION, 0);
					}
				}
				else
				{
					setCallBack(CALLBACK_COMPLETION, 0);

					if (mVideoSegmentListBean != null
							&& mVideoSegmentListBean.getmListSegments() != null
							&& mVideoSegmentListBean.getmListSegments().size() > 0)
					{
						initData(null, mVideoSegmentListBean, specialUA,
								isFullSize);

					}
					else if (!TextUtils.isEmpty(dataSource))
					{
						initData(dataSource, null, specialUA, isFullSize);
					}

				}
			}
		}
	};

	/**
	 * MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED are always recorded; any other code is
	 * recorded only when the engine is not in STATE_RESET. The result is true only in that reset
	 * case. Once recorded, isInPlaybackState turns false and onCompletion reports CALLBACK_ERROR.
	 */
	private MediaPlayerEngine.OnErrorListener mErrorListener = new MediaPlayerEngine.OnErrorListener()
	{

		@Override
		public boolean onError(MediaPlayerEngine mp, int what, int extra)
		{
			Log.e(TAG, "Error: what=" + what + ",extra=" + extra);
			boolean result = true;
			switch (what)
			{
			// unknown error or server died
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.e(TAG, "onVideoSizeChanged ......MEDIA_ERROR_UNKNOWN || MEDIA_ERROR_SERVER_DIED");
				isErrorOccur = true;
				break;
			default:
				break;
			}

			if (mp.getState() == MediaPlayerEngine.STATE_RESET)
			{
				Log.e(TAG, "onError ......default: what = MediaPlayerEngine.STATE_RESET");
			}
			else
			{
				Log.e(TAG, "onError ......default: isErrorOccur = true");
				isErrorOccur = true;
				result = false;
			}

			return result;
		}
	};

	private MediaPlayerEngine.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayerEngine.OnBufferingUpdateListener()
	{

		@Override
		public void onBufferingUpdate(MediaPlayerEngine mp, int percent)
		{
		}
	};

	private MediaPlayerEngine.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayerEngine.OnSeekCompleteListener()
	{

		@Override
		public void onSeekComplete(MediaPlayerEngine mp)
		{

		}
	};

	/**
	 * After release nothing is forwarded and false is returned; otherwise codes other than the two
	 * buffering codes reach the host as CALLBACK_INFO with the code as second argument.
	 */
	private MediaPlayerEngine.OnInfoListener mInfoListener = new MediaPlayerEngine.OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayerEngine mp, int what, int extra)
		{
			Log.i(TAG, "onInfo .. what = " + what + " , extra = " + extra);
			boolean result = false;
			if (!isRealsed && mHandler != null)
			{
				result = true;
				switch (what)
				{
				// buffering start / end are reported by the playing loop instead
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					break;
				default:
					setCallBack(CALLBACK_INFO, what);
					break;
				}
			}

			return result;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{

		// Takes the new size only while the baseline is incomplete, so resizes caused by
		// changeVideoSize do not move it.
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
			if (mSurfaceWidth == 0 || mSurfaceHeight == 0)
			{
				mSurfaceWidth = w;
				mSurfaceHeight = h;
			}

			Log.i(TAG, "SurfaceHolder.Callback ... surfaceChanged  in,w=" + w
					+ ",h=" + h);
		}

		// The flag is set before notifying under the lock; the waiter rechecks it while holding
		// the same lock, so the notification cannot fall between its check and its wait.
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.i(TAG, "SurfaceHolder.Callback ... surfaceCreated  in");
			isSurfaceViewCreated = true;

			if (m_bSurViewObj != null)
			{
				synchronized (m_bSurViewObj)
				{
					m_bSurViewObj.notifyAll();
				}
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.i(TAG, "SurfaceHolder.Callback ... surfaceDestroyed  in");
			isSurfaceViewCreated = false;
		}
	};

	private MediaPlayerEngine.OnPreparedListener mPreparedListener = new MediaPlayerEngine.OnPreparedListener()
	{

		@Override
		public void onPrepared(MediaPlayerEngine mp)
		{
			if (isSurfaceViewCreated == false)
			{
				// wait for the surface before starting playback
				Thread mThread;
				mThread = new Thread()
				{
					@Override
					public void run()
					{
						synchronized (m_bSurViewObj)
						{
							try
							{
								while (m_bSurViewObj != null && !isSurfaceViewCreated)
								{
									m_bSurViewObj.wait();
								}
							}
							catch (InterruptedException e)
							{
								Log.e(TAG,
										"m_bSurViewObj.wait(),InterruptedException ="
												+ e.getCause());
								e.printStackTrace();
							}

						}
						// Posting to mHandler moves the start back onto the handler's thread
						// instead of driving the engine from this worker thread.
						mHandler.sendEmptyMessage(ON_MEDIA_START);
					}
				};
				mThread.start();
			}
			else
			{
				mHandler.sendEmptyMessage(ON_MEDIA_START);
			}
		}
	};

	/**
	 * Set through startTiming; gates the front-remind tick counting.
	 */
	boolean isStartTiming = false;
	/**
	 * Drives the startup chain and the monitor tick, and drops every message while isRealsed is
	 * set.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (isRealsed || mHandler == null)
			{
				return;
			}

			switch (msg.what)
			{
			case ON_MEDIA_INIT:
			{
				Log.i(TAG, "handleMessage->ON_MEDIA_INIT");
				if (!initMediaPlayer())
				{
					setCallBack(CALLBACK_ERROR, 0);
				}
				else
				{
					mHandler.removeMessages(ON_MEDIA_TO_PREPARE);
					// A 100 ms delay separates opening the source from prepareAsync; removing a
					// pending prepare first keeps only one queued.
					mHandler.sendEmptyMessageDelayed(ON_MEDIA_TO_PREPARE, 100);
				}
			}
				break;
			case ON_MEDIA_TO_PREPARE:
			{
				Log.i(TAG, "handleMessage->ON_MEDIA_TO_PREPARE");
				prepareToPlay();
			}
				break;
			case ON_MEDIA_START:
			{
				Log.i(TAG, "handleMessage->ON_MEDIA_START");
				// Starts playback, refreshes the remind lists from the listeners (a list stays as
				// it was when its listener's list is missing or empty), pauses at once if the host
				// paused meanwhile, and starts the monitor.
				start();
				if (mRemindLastEventListener != null
						&& mRemindLastEventListener.remindTime != null
						&& mRemindLastEventListener.remindTime.size() > 0
						&& remindLastList != null)
				{
					remindLastList.clear();
					remindLastList.addAll(mRemindLastEventListener.remindTime);
				}
				if (mRemindFrontEventListener != null
						&& mRemindFrontEventListener.remindTime != null
						&& mRemindFrontEventListener.remindTime.size() > 0
						&& remindFrontList != null)
				{
					remindFrontList.clear();
					remindFrontList
							.addAll(mRemindFrontEventListener.remindTime);
				}
				if (isOnpaused)
				{
					pause();
				}
				mHandler.sendEmptyMessage(ON_MEDIA_PLAYING);
			}

				break;
			case ON_MEDIA_PLAYING:
			{
				// Returning without rescheduling ends the loop; it resumes only through onResume
				// or a new ON_MEDIA_START.
				if (!isInPlaybackState())
				{
					return;
				}

				// Checks run only with a known duration, when not paused and before the end;
				// otherwise the tick just reschedules, so a paused video keeps the loop alive
				// without counting stalls.
				if (getDuration()!=0 && getState() != MediaPlayerEngine.STATE_PAUSED && getCurrentPosition() < getDuration())
				{
					Log.i(TAG, "handleMessage->ON_MEDIA_PLAYING, STATE_PAUSED = false,getCurrentPosition()="+getCurrentPosition()+",getDuration()="+getDuration());
					if (getDuration() != 0) {
						// ret is true when the position equals the previous tick's, meaning
						// playback made no progress for about a second.
						boolean ret = checkPlayerSuffocate(getCurrentPosition());
						if (remindLastList != null && remindLastList.size() > 0)
						{
							// Fires each last-remind entry once the remaining time drops to it:
							// duration 60000, position 50000 and entry 10000 give 10000 <= 10000,
							// so onRemind(10000) runs and the entry is removed. The index steps
							// back after a removal so the next entry is not skipped; entries not
							// below the duration never fire.
							for (int i = 0; i < remindLastList.size(); i++)
							{
								if (remindLastList.get(i) < 0)
								{
									remindLastList.remove(i--);
								}
								else
								{
									int duration = getDuration();
									int currentTime = getCurrentPosition();
									if (currentTime > 0
											&& duration > currentTime
											&& duration > remindLastList.get(i)
											&& duration - currentTime <= remindLastList
													.get(i))
									{
										if (mRemindLastEventListener != null)
										{
											mRemindLastEventListener
													.onRemind(duration
															- currentTime);
											remindLastList.remove(i--);
										}
									}
								}
							}
						}

						if (remindFrontList != null
								&& remindFrontList.size() > 0)
						{
							boolean counted = false;
							// mTimingCnt counts non-stalled ticks, at most one per tick through
							// counted, and an entry fires onRemind(entry) when the count reaches
							// it, so entry 5 fires on the fifth non-stalled tick after timing
							// begins. When timing is off or the position is past the duration the
							// count is cleared and the scan stops.
							for (int i = 0; i < remindFrontList.size(); i++)
							{
								if (remindFrontList.get(i) < 0)
								{
									remindFrontList.remove(i--);
								}
								else
								{
									int duration = getDuration();
									int currentTime = getCurrentPosition();
									if (isStartTiming && duration > 0
											&& currentTime <= duration)
									{
										if (!beginTiming)
										{
											mTimingCnt = 0;
											beginTiming = true;
										}
										if (!ret && !counted)
										{
											mTimingCnt++;
											counted = true;
										}
										if (mTimingCnt >= remindFrontList
												.get(i))
										{
											if (mRemindFrontEventListener != null)
											{
												mRemindFrontEventListener
														.onRemind(remindFrontList
																.get(i));
												remindFrontList.remove(i--);
											}
										}
									}
									else
									{
										beginTiming = false;
										mTimingCnt = 0;
										break;
									}
								}
							}
						}
						// 701 / 702: buffering start / end
						if (ret && !mSuffocated)
						{
							// mSuffocated turns the per-tick result into edge events: buffering
							// start on the first stalled tick, buffering end on the first moving
							// tick after it.
							Log.i(TAG,
									"handleMessage->ON_MEDIA_PLAYING, START Buffering");
							setCallBack(CALLBACK_INFO, MediaPlayer.MEDIA_INFO_BUFFERING_START);
							mSuffocated = true;
						}
						else if (!ret && mSuffocated)
						{
							Log.i(TAG,
									"handleMessage->ON_MEDIA_PLAYING, END Buffering");
							setCallBack(CALLBACK_INFO, MediaPlayer.MEDIA_INFO_BUFFERING_END);
							mSuffocated = false;
						}

						// The quality rule runs only when someone listens for its prompt.
						if (mVideoSuffocateListener!=null) 
						{
							checkShowQualityRule(ret);
						}
					}
					
					
				}
				// Removing first keeps a single tick pending even when onResume or ON_MEDIA_START
				// posted another.
				mHandler.removeMessages(ON_MEDIA_PLAYING);
				mHandler.sendEmptyMessageDelayed(ON_MEDIA_PLAYING, 1000);
			}
				return;
			default:
				break;
			}

		}

	};

	/**
	 * beginTiming marks that front-remind counting is under way; mTimingCnt holds its tick count.
	 */
	private boolean beginTiming = false;
	private int mTimingCnt = 0;

	/**
	 * True while a buffering-start callback has been sent without its matching end.
	 */
	private boolean mSuffocated = false;

	/**
	 * Consecutive stalled ticks seen by checkShowQualityRule; cleared on the first moving tick.
	 */
	private int contrastsec = 0;

	/**
	 * Position seen on the previous tick, compared by checkPlayerSuffocate.
	 */
	private int contrastTime = -1;

	/**
	 * Feeds one tick into SuffocateHandler. The 5th consecutive stalled tick marks a stall point
	 * and starts the count; later stalled ticks each add one, except the 10th, which posts the
	 * prompt directly. Moving ticks add one only once counting has started. After the prompt has
	 * been shown each call just clears the counters, because reset leaves showFinished set.
	 */
	private boolean checkShowQualityRule(boolean isSuffocated)
	{
		if (sHandler == null || (mHandler == null && sHandler.showFinished))
		{
			return false;
		}

		if (!sHandler.showFinished)
		{

			if (isSuffocated == true)
			{
				contrastsec++;

				if (contrastsec == SuffocateHandler.ONE_SUFFOCATE_ARRIVAL)
				{
					sHandler.sendMessage(sHandler.obtainMessage(
							SuffocateHandler.ON_COUNT_SUFFOCATE_INCREASE, SuffocateHandler.SET_SUFFOCATE_POINT, 0));
				}
				else if (contrastsec == SuffocateHandler.TEN_SECOND_ARRIVAL)
				{
					sHandler.removeMessages(SuffocateHandler.ON_SHOW_QUALITY_PROMPT);
					sHandler.sendEmptyMessage(SuffocateHandler.ON_SHOW_QUALITY_PROMPT);
				}
				else if (contrastsec > SuffocateHandler.ONE_SUFFOCATE_ARRIVAL)
				{
					sHandler.sendEmptyMessage(SuffocateHandler.ON_COUNT_SUFFOCATE_INCREASE);
				}
			}
			else
			{
				if (sHandler.countStarted == true)
				{
					sHandler.sendEmptyMessage(SuffocateHandler.ON_COUNT_SUFFOCATE_INCREASE);
				}
				contrastsec = 0;
			}
		}
		else
		{
			sHandler.reset();
		}

		return true;
	}

	public void resetSuffocateHandler()
	{
		if (sHandler != null)
		{
			sHandler.reset();
		}
	}

	/**
	 * Equal positions on consecutive ticks mean a stall and bump mDelaySec; a different position
	 * is stored for the next tick. Positions 4000 then 4000 give true on the second tick.
	 */
	private boolean checkPlayerSuffocate(int time)
	{
		boolean suffocated = false;
		if (contrastTime == time)
		{
			mDelaySec++;
			suffocated = true;
		}
		else
		{
			contrastTime = time;
			suffocated = false;
		}
		return suffocated;
	}

	/**
	 * Receives true when the quality prompt rule fires.
	 */
	public abstract interface VideoSuffocateListener
	{
		void onSuffocate(boolean suffocated);
	}

	private VideoSuffocateListener mVideoSuffocateListener;

	public void setVideoSuffocateListener(VideoSuffocateListener l)
	{
		this.mVideoSuffocateListener = l;
	}

	/**
	 * count rises by one per tick once the first stall point is set, and suffQueue holds the
	 * wall-clock times of stall points. A third stall point arriving while count is under 30 posts
	 * the prompt. When count reaches 30 with two points, the window slides by dropping the first
	 * point and subtracting the seconds between the two points from count; reaching 30 with fewer
	 * than two points starts over.
	 */
	public class SuffocateHandler extends Handler
	{
		/**
		 * arg1 flag marking a tick as a new stall point; the other values are tick thresholds: 5
		 * consecutive stalled ticks make a point, 10 post the prompt directly, 30 is the counting
		 * window.
		 */
		public static final int SET_SUFFOCATE_POINT = 1;
		public static final int ONE_SUFFOCATE_ARRIVAL = 5;
		public static final int TEN_SECOND_ARRIVAL = 10;
		public static final int ONE_MINUTE_ARRIVAL = 30;

		public static final int ON_COUNT_SUFFOCATE_INCREASE = 22;
		public static final int ON_SHOW_QUALITY_PROMPT = 23;

		public boolean countStarted = false;
		public int count = 0;
		private Queue<Long> suffQueue = new LinkedList<Long>();
		public boolean showFinished = false;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ON_COUNT_SUFFOCATE_INCREASE:
				countStarted = true;
				count++;
				if (count >= ONE_MINUTE_ARRIVAL)
				{
					if (suffQueue.size() >= 3)
					{
						sHandler.removeMessages(ON_SHOW_QUALITY_PROMPT);
						sHandler.sendEmptyMessage(ON_SHOW_QUALITY_PROMPT);
						break;
					}
					else if (suffQueue.size() < 3 && suffQueue.size() > 1)
					{
						// Points at 0 s and 12 s with count 30 give dif 12 and count 18, under 30,
						// so counting carries on from the second point.
						long firstSuffPointTime = suffQueue.poll(), secondSuffPointTime = suffQueue
								.peek();
						int dif = (int) ((secondSuffPointTime - firstSuffPointTime) / 1000);
						count -= dif;
						if (count >= ONE_MINUTE_ARRIVAL)
						{
							sHandler.removeMessages(ON_SHOW_QUALITY_PROMPT);
							sHandler.sendEmptyMessage(ON_SHOW_QUALITY_PROMPT);
							break;
						}
					}
					else
					{
						reset();
						break;
					}
				}
				// A new point is queued while fewer than two are held or the window is full;
				// otherwise it is the third inside the window and triggers the prompt.
				if (msg.arg1 == SET_SUFFOCATE_POINT)
				{
					if (count >= ONE_MINUTE_ARRIVAL
							|| suffQueue.size() < 2)
					{
						suffQueue.offer(System.currentTimeMillis());
						break;
					}
					else
					{

						sHandler.removeMessages(ON_SHOW_QUALITY_PROMPT);
						sHandler.sendEmptyMessage(ON_SHOW_QUALITY_PROMPT);
						break;
					}

				}


				break;
			case ON_SHOW_QUALITY_PROMPT:
				showFinished = true;
				if (mVideoSuffocateListener != null)
				{
					mVideoSuffocateListener.onSuffocate(true);
				}
				reset();
				break;
			}
		}

		/**
		 * Clears counting and stall points but leaves showFinished as it is.
		 */
		public void reset()
		{
			countStarted = false;
			suffQueue.clear();
			count = 0;
		}
	}

}
