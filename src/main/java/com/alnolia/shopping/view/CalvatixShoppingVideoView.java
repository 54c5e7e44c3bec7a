/*
 * Hosts a full-size video surface, a black loading backdrop and a centred spinning indicator, and
 * drives playback in one of three modes: a topic bean with its play list, a selectable commodity
 * list, or a single commodity. Each start call records the mode in currentType and sends
 * ON_REQUEST_PLAY_NEXT to mHandler. The handler picks an entry that has a video URL, asks
 * PageUriRequistPlayUrl to resolve it, then sets the video path and arms a prepare timeout when
 * the answer arrives. Position and error callbacks from CustomerVideoView cancel that timeout,
 * toggle loading, or advance playSeriesPostion and request the next entry. initView must run
 * before the other methods, because most of them use the views it creates without a null check.
 */
package com.alnolia.shopping.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.bean.PlayUrlBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.http.PageUriRequistPlayUrl;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.media.ui.CalvatixVideoUI;
import com.alnolia.shopping.setting.SettingConfig;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.util.Utils;
import com.alnolia.shopping.view.preference.CalvatixHomeVideoPreference;
import com.alnolia.shopping.widget.HorizontalHomeModuleLinear;
import com.alnolia.shopping.widget.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横版播放器
 */
public class CalvatixShoppingVideoView extends RelativeLayout {
	public static final int MENU_DIALOG_CLICK_ITEM_COLLECTION = 3;
	public static final int MENU_DIALOG_CLICK_ITEM_PLAY = 1;
	public static final int MENU_DIALOG_CLICK_ITEM_SHOPPING = 0;
	public static final int MENU_DIALOG_CLICK_ITEM_SKIP = 2;

	/** 请求播放解析 */
	private static final int MSG_PLAY_SHOPPING_URL = 1;

	/** 准备超时未播放提示 */
	private static final int MSG_PLAY_PREPARE_TOO_LONG = 3;

	/** 请求播放下一条 */
	private static final int ON_REQUEST_PLAY_NEXT = 0;

	/** 普通播放准备超时时间 10 (10S) */
	private static final int PREPARED_TOO_LONG_PROMPT_TIME_NORMAL = 10;

	/** 加载大图播放准备超时时间 6 (6S) */
	private static final int PREPARED_TOO_LONG_PROMPT_TIME_LOADING_BMP = 6;

	/** 选集播放 */
	public static final int TYPE_COMMODITY_LIST_PLAY = 1;

	/** 简单商品播放 */
	public static final int TYPE_SIMPLE_COMMODITY_PLAY = 2;

	/** 专题+列表播放 */
	public static final int TYPE_TOPIC_LIST_PLAY = 0;

	private HomePlayTopicListBean mTopicListBean;
	/**
	 * Item for single-commodity mode; resetData does not clear it, so it keeps its last value
	 * until the next single-commodity start.
	 */
	private HomeShoppingPlayInfoBean mPlayInfoBean;
	private PageUriRequistPlayUrl mPlayUrlRequister = new PageUriRequistPlayUrl();
	/**
	 * Written in the resolve callback before MSG_PLAY_SHOPPING_URL is sent, so the handler can
	 * read it whenever msg.obj is non-null; a non-null value also gates the stat report when
	 * playback starts.
	 */
	private PlayUrlBean mPlayUrlBean = null;
	private Context mContext;
	private CustomerVideoView mVideoView;
	private RotateView mRotateView;
	private CalvatixVideoUI mCalvatixVideoUI;
	private boolean isFull = false;// 标记当前是否全屏播放

	/**
	 * Set by stopPlay and cleared by the start methods. While it is true, failures do not chain to
	 * the next entry, no prepare timeout is armed, and a video that starts is held paused.
	 */
	private boolean isPause = false;// 标记播放状态

	/**
	 * One of the TYPE_ constants, or -1 after resetData; the handler and the callbacks branch on
	 * it, so with -1 an ON_REQUEST_PLAY_NEXT message does nothing.
	 */
	private int currentType = -1;
	/**
	 * Index of the current entry in the active list; failure, skip or completion adds one, and
	 * getProperPlayInfoBeanPosition then moves it to a playable entry.
	 */
	private int playSeriesPostion = 0;

	public CalvatixShoppingVideoView(Context context) {
		super(context);
	}

	public CalvatixShoppingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalvatixShoppingVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * @param context
	 * @param type 0:专题页面播放 1：播放其他类型
	 */
	public void initView(Context context, int type) {
		setBackgroundColor(Color.BLACK);
		setFocusable(false);
		mContext = context;

		mVideoView = new CustomerVideoView(context);
		mVideoView.setVideoPositionChangedListener(mVideoPositionChangedListener);
		// The head/tail skip listener is installed only when auto skip is enabled; showSuffocate
		// posts the change, so it takes effect after initView returns.
		if (SettingConfig.isSkipHeadTailAuto(context)) {
			showSuffocate(true);
		} else {
			showSuffocate(false);
		}

		mVideoView.setFocusable(false);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(params1);
		addView(mVideoView, params1);

		// Added after the video view with the same full-parent params, so when visible it covers
		// the video while loading.
		playLoadingBg = new ImageView(context);
		playLoadingBg.setBackgroundColor(Color.BLACK);
		playLoadingBg.setFocusable(false);
		addView(playLoadingBg, params1);

		mRotateView = new RotateView(context);
		mRotateView.setShowSpeed(true);
		mRotateView.setFocusable(false);
		mRotateView.setShowSpeed(false);
		// Starts at the small size; setRotateViewState switches it between the small and the large
		// size.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(40), StaticData.getInstance().getNumberHeight(40));
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(mRotateView, params2);
		mRotateView.setVisibility(INVISIBLE);

		mCalvatixVideoUI = new CalvatixVideoUI(context, this, type);
		mCalvatixVideoUI.setOnDialogShowListener(mOnDialogShowListener);
		mCalvatixVideoUI.setOnListSelectedListener(mOnListSelectedListener);
		mCalvatixVideoUI.setOnSkipOperationListener(mOnSkipOperationListener);

		// Hides both the indicator and the backdrop, so an idle view shows only its black
		// background.
		onShowLoading(false, false);

		// Any type other than 0 starts in full-screen mode, which affects indicator size, timeout
		// toasts and which surface size changeSurfaceViewSize stores.
		if (type != 0) {
			isFull = true;
		}
	}

	/**
	 * Key events go straight to the UI layer, and its answer says whether they were consumed.
	 */
	public boolean dispatch(KeyEvent event) {
		return mCalvatixVideoUI.dispatch(event);
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void onVideoViewClicked() {
		mCalvatixVideoUI.onVideoViewClicked();
	}

	/**
	 * Ends the bitmap-loading phase begun by resetVideo; a video that the START callback held
	 * paused during that phase resumes here.
	 */
	public void finishLoad() {
		isLoadBitmap = false;
		if (mVideoView.isInPlaybackState() && mVideoView.getState() == MediaPlayerEngine.STATE_PAUSED) {
			mVideoView.start();
		}
	}

	private ImageView playLoadingBg;

	/**
	 * Leaves mPlayInfoBean and the UI lists untouched; each caller follows it with
	 * onVideoViewReset.
	 */
	private void resetData() {
		currentType = -1;
		playSeriesPostion = 0;

		mTopicListBean = null;
		mPlayUrlBean = null;
	}

	public void release() {
		if (mVideoView != null) {
			mVideoView.release();
		}
	}

	public void resetVideo() {
		if (mVideoView != null) {
			// A playing video is only paused so it can resume later; in any other state the view
			// is reset.
			if (mVideoView.isInPlaybackState() && mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.reset();
			}
		}
		// Dropping queued messages stops a pending next-entry request or prepare timeout from
		// firing after the reset.
		mHandler.removeCallbacksAndMessages(null);
		mCalvatixVideoUI.finishVideo(null);
		// While this is true, the next START callback pauses the video and calls
		// OnVideoBufferOverListener instead of letting it play.
		isLoadBitmap = true;
	}

	/**
	 * 设置全屏播放
	 * 
	 * @param isFull
	 */
	public void setVideoFullScreen(boolean isFull) {
		this.isFull = isFull;
		setRotateViewState(isFull);
		mCalvatixVideoUI.setVideoFullScreen(isFull);
		// Timing starts only if a video is already in playback state; leaving full screen always
		// stops it.
		if (isFull && mVideoView != null && mVideoView.isInPlaybackState()) {
			startTiming(true);
		} else if (!isFull) {
			startTiming(false);
		}
	}

	/**
	 * 开始或停止计时
	 * 
	 * @param start
	 */
	public void startTiming(boolean start) {
		if (mVideoView != null) {
			mVideoView.startTiming(start);
		}
	}

	/**
	 * 开始播放，专题+列表
	 * 
	 * @param bean
	 * @param needRefreshData
	 */
	public void startPlay(HomePlayTopicListBean bean, boolean needRefreshData) {
		resetData();
		onVideoViewReset();

		mTopicListBean = bean;
		currentType = TYPE_TOPIC_LIST_PLAY;
		mCalvatixVideoUI.setTopicListBean(bean, needRefreshData);
		// playSeriesPostion is 0 after resetData, so the handler searches the topic's play list
		// from its first entry.
		mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
		isPause = false;
	}

	/**
	 * 应用商城-（选集播放）
	 * 
	 * @param playList
	 *            播放列表
	 * @param title
	 *            标题
	 * @param pos
	 *            选择位置
	 */
	public void startPlay(List<HomeShoppingPlayInfoBean> playList, String title, int pos) {
		resetData();
		onVideoViewReset();

		playSeriesPostion = pos;

		currentType = TYPE_COMMODITY_LIST_PLAY;

		setData(playList, false);
		mCalvatixVideoUI.setTitle(title);

		changeSurfaceViewSize(StaticData.getInstance().getNumberWidth(1920), -1);

		// The position travels as msg.obj so the handler can tell an explicit choice from a plain
		// advance and try that exact index first.
		mHandler.sendMessage(mHandler.obtainMessage(ON_REQUEST_PLAY_NEXT, new Integer(playSeriesPostion)));
		isPause = false;
	}

	/**
	 * 开始播放，指定播放一个商品
	 * 
	 * @param playInfoBean
	 */
	public void startPlay(HomeShoppingPlayInfoBean playInfoBean) {
		resetData();
		onVideoViewReset();

		mPlayInfoBean = playInfoBean;
		currentType = TYPE_SIMPLE_COMMODITY_PLAY;

		changeSurfaceViewSize(StaticData.getInstance().getNumberWidth(1920), -1);

		// The handler requests mPlayInfoBean with needReConfirm 1, or shows a toast if the bean or
		// its video URL is empty.
		mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
		isPause = false;
	}

	/**
	 * 播放
	 */
	public void startPlay() {
		// A paused video resumes through the shared MediaPlayerManager engine, and a playing one
		// is left alone; outside playback state the view is reset and the current mode requests
		// its entry again from playSeriesPostion.
		isPause = false;

		if (mVideoView != null) {
			if (mVideoView.isInPlaybackState()) {
				if (mVideoView.getState() == MediaPlayerEngine.STATE_PAUSED) {
					MediaPlayerManager.getInstance().getMediaPlayerEngine().start();
				}
			} else {
				onVideoViewReset();
				mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
			}
		}
	}

	public void setData(List<HomeShoppingPlayInfoBean> playList, boolean isAdd) {
		mCalvatixVideoUI.setVideoListBean(playList, isAdd);
	}

	/**
	 * Unlike resetVideo it always resets and leaves isLoadBitmap unchanged.
	 */
	public void destoryVideo() {
		if (mVideoView != null) {
			mVideoView.reset();
		}
		mHandler.removeCallbacksAndMessages(null);
		mCalvatixVideoUI.finishVideo(null);
	}

	public void setOnScrollListener(ScrollListView.OnScrollListener l) {
		mCalvatixVideoUI.setOnScrollListener(l);
	}

	/**
	 * 停止播放
	 * 
	 * @param isDisplacement
	 *            位移
	 */
	public void stopPlay(boolean isDisplacement) {
		// Only topic mode without displacement releases the video view; every other case pauses a
		// playing video. isPause is set in all cases.
		if (isDisplacement) {
			if (mVideoView != null) {
				if (mVideoView.isInPlaybackState() && mVideoView.isPlaying()) {
					mVideoView.pause();
				}
			}
		} else {
			if (currentType == TYPE_TOPIC_LIST_PLAY) {
				mVideoView.release();
			} else {
				if (mVideoView != null) {
					if (mVideoView.isInPlaybackState() && mVideoView.isPlaying()) {
						mVideoView.pause();
					}
				}
			}
		}
		isPause = true;
	}

	/** 局部旋转放大效果 */
	boolean isEnlargeRotateView = false;

	/** 
	 * 
	 * switch ENLARGE to
	 * 
	 * @param isEnlarge
	 */
	public void setRotateViewState(boolean isEnlarge) {
		// The spinner is stopped before its params change and restarted with refreshRotate after
		// them. The large size uses getNumberHeight(140) for both sides and the small one
		// getNumberWidth(40); isEnlargeRotateView records which size is current.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRotateView.getLayoutParams();

		mRotateView.stopRotate();
		if (isEnlarge) {
			params.width = StaticData.getInstance().getNumberHeight(140);
			params.height = StaticData.getInstance().getNumberHeight(140);
			isEnlargeRotateView = true;
		} else {
			params.width = StaticData.getInstance().getNumberWidth(40);
			params.height = StaticData.getInstance().getNumberWidth(40);
			isEnlargeRotateView = false;
		}
		mRotateView.setLayoutParams(params);
		mRotateView.refreshRotate();
	}

	/** 缓冲加载图片 */
	private boolean isLoadBitmap = false;

	/**
	 * 显示或隐藏加载进度和背景
	 * 
	 * @param showLoading
	 * @param showBG
	 */
	private void onShowLoading(boolean showLoading, boolean showBG) {
		// Each visibility change is guarded so a view already in the wanted state is left alone.
		if (showLoading) {
			if (mRotateView.getVisibility() != VISIBLE) {
				mRotateView.setVisibility(VISIBLE);
				mRotateView.refreshRotate();
			}

			// When shown, the indicator is resized only if its size disagrees with isFull: large
			// in full screen, small otherwise.
			if (!isFull) {
				// NOT FULL --> check if ENLARGE (Y)
				if (isEnlargeRotateView) {
					setRotateViewState(false);
				}
			} else {
				// FULL --> check if ENLARGE (N)
				if (!isEnlargeRotateView) {
					setRotateViewState(true);
				}
			}
		} else {
			if (mRotateView.getVisibility() != GONE) {
				mRotateView.setVisibility(GONE);
			}
		}

		if (showBG) {
			if (playLoadingBg.getVisibility() != VISIBLE) {
				playLoadingBg.setVisibility(VISIBLE);
			}
		} else {
			if (playLoadingBg.getVisibility() != GONE) {
				playLoadingBg.setVisibility(GONE);
			}
		}
	}

	/**
	 * Runs through mHandler, so the listener changes on the handler's thread once the current
	 * message is done.
	 */
	public void showSuffocate(final boolean isShow) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isShow) {
					mVideoView.setVideoSuffocateListener(mVideoSuffocateListener);
				} else {
					mVideoView.setVideoSuffocateListener(null);
				}
			}
		});
	}

	private CustomerVideoView.VideoSuffocateListener mVideoSuffocateListener = new CustomerVideoView.VideoSuffocateListener() {

		@Override
		public void onSuffocate(boolean needShow) {
			// The stored auto-skip setting is switched off once the dialog is shown; the listener
			// itself stays installed.
			if (needShow) {
				mCalvatixVideoUI.showSkipDialog();
				SettingConfig.setSkipHeadTailAuto(mContext, false);
			}
		}
	};

	/**
	 * 发起解析播放录
	 * 
	 * @param bean
	 * @param needReConfirm
	 */
	public void onRequestPlayUrl( final HomeShoppingPlayInfoBean bean,  final int needReConfirm) {
		// Every path ends in a MSG_PLAY_SHOPPING_URL message whose obj is the bean on success and
		// null for a null bean, an empty video URL or a failed request. needReConfirm travels in
		// arg1, except on the null-bean path.
		if(bean==null) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_PLAY_SHOPPING_URL, null));
			return;
		}
		if (!TextUtils.isEmpty(bean.getVideoUrl())) {
			mPlayUrlRequister.requistPlayUri(bean.getVideoUrl(),
					new PageUriRequistPlayUrl.OnPlayUrlRequistListener() {

						@Override
						public void onRequistSuccessed(String pageUri,
								PlayUrlBean pub) {
							mPlayUrlBean = pub;
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_PLAY_SHOPPING_URL, needReConfirm, 0, bean));
						}

						@Override
						public void onRequistFailed(String pageUri) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_PLAY_SHOPPING_URL, needReConfirm, 0, null));
						}
					});
		}else {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_PLAY_SHOPPING_URL, needReConfirm, 0, null));
		}
	}

	/**
	 * Returns the first index from pos onward whose entry has a video URL, wrapping to search
	 * 0..pos-1, or -1 for an empty list or no playable entry; a pos outside the list becomes 0.
	 * Example: four entries with URLs only at index 1, pos 2, so the scan of 2 and 3 fails, wraps,
	 * skips 0 and returns 1.
	 */
	public int getProperPlayInfoBeanPosition(List<HomeShoppingPlayInfoBean> beans, int pos) {
		if (beans == null || beans.size() <= 0) {
			return -1;
		}
		if (pos < 0) {
			pos = 0;
		}
		if (pos >= beans.size()) {
			pos = 0;
		}
		int i = pos;
		for (; i < beans.size(); i++) {
			HomeShoppingPlayInfoBean b = beans.get(i);
			if (!TextUtils.isEmpty(b.getVideoUrl())) {
				return i;
			}
		}
		// If the first loop did not return, i equals the list size, so the second pass starts at 0
		// and stops before pos.
		if (i == beans.size()) {
			i = 0;
		}
		// 从头查找到起始位置之前
		for (; i < pos; i++) {
			HomeShoppingPlayInfoBean b = beans.get(i);
			if (!TextUtils.isEmpty(b.getVideoUrl())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unlike getProperPlayInfoBeanPosition it never searches: an index out of range or an entry
	 * without a video URL gives null.
	 */
	public HomeShoppingPlayInfoBean getCurrentPlayInfoBeanPosition(List<HomeShoppingPlayInfoBean> beans, int pos) {
		if (beans == null || beans.size() <= 0) {
			return null;
		}
		if (pos >= 0 && pos < beans.size()) {
			HomeShoppingPlayInfoBean b = beans.get(pos);
			if (!TextUtils.isEmpty(b.getVideoUrl())) {
				return b;
			}
		}
		return null;
	}

	/**
	 * In full screen the size is stored as the enlarged size, otherwise as the special size, and
	 * the view then applies the one that fits isFull; any exception is printed and swallowed.
	 */
	public void changeSurfaceViewSize(int videoWidth, int videoHeight) {
		try {
			if (isFull) {
				mVideoView.setEnlargeVideoWidth(videoWidth);
				mVideoView.setEnlargeVideoHeight(videoHeight);
			} else {
				mVideoView.setSpecialVideoWidth(videoWidth);
				mVideoView.setSpecialVideoHeight(videoHeight);
			}
			mVideoView.changeVideoSize(isFull);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int TIME_SHOW_NEXT_LAST_PLAY_TOAST1 = 5000;

	/**
	 * 最后阶段提示
	 */
	private final CustomerVideoView.RemindEventListener mVideoLastPlayerTimer = new CustomerVideoView.RemindEventListener() {
		{
			// TIME_SHOW_NEXT_LAST_PLAY_TOAST1 is the only remind time in this listener; on it the
			// last detail panel is shown. Both remind listeners are attached again whenever a new
			// path is set.
			remindTime = new ArrayList<Integer>();
			remindTime.add(TIME_SHOW_NEXT_LAST_PLAY_TOAST1);
		}

		@Override
		public void onRemind(int lastTime) {
			mCalvatixVideoUI.showLastDetailPanel();
		}
	};

	public final int TIME_SHOW_NEXT_FRONT_PLAY_TOAST1 = 10;

	/**
	 * 提前提示下一个
	 */
	private final CustomerVideoView.RemindEventListener mVideoFrontPlayerTimer = new CustomerVideoView.RemindEventListener() {
		{
			// TIME_SHOW_NEXT_FRONT_PLAY_TOAST1 is the only remind time here; on it the UI is asked
			// to show itself.
			remindTime = new ArrayList<Integer>();
			remindTime.add(TIME_SHOW_NEXT_FRONT_PLAY_TOAST1);
		}

		@Override
		public void onRemind(int lastTime) {
			mCalvatixVideoUI.requestShowUI(true, true);
		}
	};

	// 视频位置改变的监听
	private CustomerVideoView.VideoPositionChangedListener mVideoPositionChangedListener = new CustomerVideoView.VideoPositionChangedListener() {

		@Override
		public void onChanged(int posi, int what) {
			// posi is the callback kind, and what carries the MediaPlayer info code for
			// CALLBACK_INFO.
			switch (posi) {
			case CustomerVideoView.CALLBACK_COMPLETION:
				if (mVideoView.isLooping()) {
					// 循环播放时只结束当前视频
					mCalvatixVideoUI.finishVideo(null);
					mCalvatixVideoUI.setPlayInfoBean();
					break;
				}
			// A completion without looping has no break and falls into this branch, so it ends the
			// same way as an error, minus the error toasts.
			case CustomerVideoView.CALLBACK_ERROR:
				// Single-commodity mode ends the hosting Activity when the context is one; the
				// list modes reset, add one to playSeriesPostion and request the next entry unless
				// paused.
				if (currentType == TYPE_SIMPLE_COMMODITY_PLAY) {
					if (mContext instanceof Activity) {
						Activity a = (Activity) mContext;
						a.finish();
						if (posi == CustomerVideoView.CALLBACK_ERROR) {
							UMessage.showLong(mContext, "视频资源获取失败");
						}
					}
				} else {
					mCalvatixVideoUI.finishVideo(null);
					onVideoViewReset();
					playSeriesPostion++;
					if (!isPause) {
						mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
						if (posi == CustomerVideoView.CALLBACK_ERROR) {
							UMessage.showLong(mContext, "视频资源获取失败，为您播放下一个视频");
						}
					}
				}
				break;
			case CustomerVideoView.CALLBACK_START:
				if (getParent() instanceof CalvatixHomeVideoPreference) {
					CalvatixHomeVideoPreference p = (CalvatixHomeVideoPreference) getParent();
					if (p.getParent() instanceof HorizontalHomeModuleLinear) {
						HorizontalHomeModuleLinear parent = (HorizontalHomeModuleLinear) p.getParent();
					}
				}

				// Playback has begun, so loading is hidden and the pending prepare timeout is
				// cancelled.
				onShowLoading(false, false);
				mHandler.removeMessages(MSG_PLAY_PREPARE_TOO_LONG);

				// During the bitmap-loading phase the video is paused at once and the buffer-over
				// listener is told; finishLoad resumes it later.
				if (isLoadBitmap) {
					mVideoView.pause();
					mOnVideoBufferOverListener.onBuffered();
					break;
				}

				// When paused, a view outside playback state stops here; otherwise the video is
				// paused, and the stat report and UI steps below still run.
				if (isPause) {
					if (!mVideoView.isInPlaybackState()) {
						break;
					}

					mVideoView.pause();
				}

				if (mPlayUrlBean != null) {
					if (mCalvatixVideoUI.getPlayInfoBean() != null && !TextUtils.isEmpty(mCalvatixVideoUI.getPlayInfoBean().getStatUrl())) {
						Utils.VeryCDAnalyticsTask(mCalvatixVideoUI.getPlayInfoBean().getStatUrl());
					}
				}

				mCalvatixVideoUI.requestShowUI(false, false);
				if (isFull) {
					startTiming(true);
				}
				break;
			// Buffering toggles the indicator only and leaves the backdrop as it is.
			case CustomerVideoView.CALLBACK_INFO:
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					onShowLoading(true, false);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					onShowLoading(false, false);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 重置VideoView组件
	 */
	private void onVideoViewReset() {
		// Called before each new request so the previous stream is stopped; reset is followed by
		// hiding and showing the view again.
		mVideoView.reset();
		mVideoView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
	}

	/** 处理请求下一集 */
	private Handler mHandler = new Handler() {
		// The Handler is built with no looper argument, so it uses the looper of the thread that
		// constructs this view, and results from the resolve callbacks are applied on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached only if no START callback cancelled it within the delay. A toast appears
			// only in full screen, and in topic mode during bitmap loading the given text is
			// suppressed.
			case MSG_PLAY_PREPARE_TOO_LONG:
				if (isFull) {
					if (msg.obj != null) {
						if (currentType != TYPE_TOPIC_LIST_PLAY || !isLoadBitmap) {
							String error = (String) msg.obj;
							UMessage.showLong(mContext, error);
						}
					} else {
						UMessage.showLong(mContext, "视频获取失败");
					}

				}
				// The list modes reset and move to the next index; single-commodity mode ends the
				// Activity instead.
				if (currentType != TYPE_SIMPLE_COMMODITY_PLAY) {
					mVideoView.reset();
					playSeriesPostion++;
					mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
				} else {
					if (mContext instanceof Activity) {
						Activity a = (Activity) mContext;
						a.finish();
					}
				}
				break;

			case ON_REQUEST_PLAY_NEXT:
				if (currentType == TYPE_TOPIC_LIST_PLAY) {

					// If no entry has a URL the position becomes -1 and the view just shows
					// loading with the backdrop.
					playSeriesPostion = getProperPlayInfoBeanPosition(mTopicListBean.getPlayInfoBeanList(), playSeriesPostion);
					HomeShoppingPlayInfoBean b = playSeriesPostion < 0 ? null : mTopicListBean.getPlayInfoBeanList().get(playSeriesPostion);
					if (b == null) {
						onShowLoading(true, true);
					} else {
						onRequestPlayUrl(b, -1);
					}
				}
				else if (currentType == TYPE_COMMODITY_LIST_PLAY) {
					int needReConfirm = -1;
					HomeShoppingPlayInfoBean b = null;
					// Example: obj is 3 and entry 3 has no URL, so a toast appears and the search
					// from 3 picks the next playable index, wrapping if needed; only an exact hit
					// sets needReConfirm to 1.
					if (msg.obj != null) {
						int pos = (Integer) msg.obj;
						b = getCurrentPlayInfoBeanPosition(mCalvatixVideoUI.getCommodityList(), pos);
						if (b == null) {
							UMessage.showLong(mContext, "视频获取失败，为您播放下一个可播放视频");
							playSeriesPostion = getProperPlayInfoBeanPosition(mCalvatixVideoUI.getCommodityList(), pos);
							b = playSeriesPostion < 0 ? null : mCalvatixVideoUI.getCommodityList().get(playSeriesPostion);
						} else {
							needReConfirm = 1;
							playSeriesPostion = pos;
						}
					} else {
						playSeriesPostion = getProperPlayInfoBeanPosition(mCalvatixVideoUI.getCommodityList(), playSeriesPostion);
						b = playSeriesPostion < 0 ? null : mCalvatixVideoUI.getCommodityList().get(playSeriesPostion);
					}
					// When no entry is playable, nothing is requested and the current position is
					// not passed to the UI.
					if (b != null) {
						mCalvatixVideoUI.setCurrenctPlayPos(playSeriesPostion);
						onRequestPlayUrl(b, needReConfirm);
					}
				} else if (currentType == TYPE_SIMPLE_COMMODITY_PLAY) {
					if (mPlayInfoBean == null || TextUtils.isEmpty(mPlayInfoBean.getVideoUrl())) {
						UMessage.showLong(mContext, "视频获取失败");
					} else {
						onRequestPlayUrl(mPlayInfoBean, 1);
					}
				}
				break;

			case MSG_PLAY_SHOPPING_URL:
				// The prepare timeout is 10 × 1000 = 10000 ms normally and 6 × 1000 = 6000 ms
				// during bitmap loading.
				long timeDelay = PREPARED_TOO_LONG_PROMPT_TIME_NORMAL * 1000;
				if (isLoadBitmap) {
					timeDelay = PREPARED_TOO_LONG_PROMPT_TIME_LOADING_BMP * 1000;
				}
				if (currentType == TYPE_TOPIC_LIST_PLAY) {
					if (msg.obj != null) {
						HomeShoppingPlayInfoBean bean = (HomeShoppingPlayInfoBean) msg.obj;
						mCalvatixVideoUI.setPlayInfoBean(bean);
						// A segment list takes priority over the single URL; only the segment path
						// passes isFull, while the single URL passes true.
						if (mPlayUrlBean.getVideoSegmentList() != null) {
							mVideoView.setVideoPath(mPlayUrlBean.getVideoSegmentList(), null, isFull);
						} else {
							mVideoView.setVideoPath(mPlayUrlBean.getVideoUrl(), null, true);
						}
						// Any older timeout is removed first so only the newest path is timed; a
						// paused view gets no timeout.
						mHandler.removeMessages(MSG_PLAY_PREPARE_TOO_LONG);
						if (!isPause) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_PREPARE_TOO_LONG, 0, 0,
									"视频获取失败，为您播放下一个可播放视频"), timeDelay);
						}
						mVideoView.setRemindLastEventListener(mVideoLastPlayerTimer);
						mVideoView.setRemindFrontEventListener(mVideoFrontPlayerTimer);
						onShowLoading(true, true);
					} else {
						// Resolution failed, so topic mode quietly moves on to the next index.
						playSeriesPostion++;
						mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
					}
				} else if (currentType == TYPE_COMMODITY_LIST_PLAY) {
					if (msg.obj != null) {
						HomeShoppingPlayInfoBean bean = (HomeShoppingPlayInfoBean) msg.obj;
						mCalvatixVideoUI.setPlayInfoBean(bean);
						if (mPlayUrlBean.getVideoSegmentList() != null) {
							mVideoView.setVideoPath(mPlayUrlBean.getVideoSegmentList(), null, isFull);
						} else {
							// Unlike the other modes, an empty resolved URL is caught here and
							// skipped with a toast before any path is set.
							if (TextUtils.isEmpty(mPlayUrlBean.getVideoUrl())) {
								UMessage.showLong(mContext, "视频获取失败，为您播放下一个可播放视频");
								playSeriesPostion++;
								mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
								break;
							} else {
								mVideoView.setVideoPath(mPlayUrlBean.getVideoUrl(), null, true);
							}
						}
						mHandler.removeMessages(MSG_PLAY_PREPARE_TOO_LONG);
						if (!isPause) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_PREPARE_TOO_LONG, 0, 0,
									"视频获取失败，为您播放下一个可播放视频"), timeDelay);
						}
						mVideoView.setRemindLastEventListener(mVideoLastPlayerTimer);
						mVideoView.setRemindFrontEventListener(mVideoFrontPlayerTimer);
						onShowLoading(true, true);
					} else {
						UMessage.showLong(mContext, "视频获取失败，为您播放下一个可播放视频");
						playSeriesPostion++;
						mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
					}
				} else if (currentType == TYPE_SIMPLE_COMMODITY_PLAY) {
					// Single-commodity mode has nothing to fall back to, so a failed resolve ends
					// the Activity below.
					if (msg.obj != null) {
						HomeShoppingPlayInfoBean bean = (HomeShoppingPlayInfoBean) msg.obj;
						mCalvatixVideoUI.setPlayInfoBean(bean);
						if (mPlayUrlBean.getVideoSegmentList() != null) {
							mVideoView.setVideoPath(mPlayUrlBean.getVideoSegmentList(), null, isFull);
						} else {
							mVideoView.setVideoPath(mPlayUrlBean.getVideoUrl(), null, true);
						}
						mHandler.removeMessages(MSG_PLAY_PREPARE_TOO_LONG);
						if (!isPause) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_PREPARE_TOO_LONG, 0, 0,
									"视频获取失败"), timeDelay);
						}
						mVideoView.setRemindLastEventListener(mVideoLastPlayerTimer);
						mVideoView.setRemindFrontEventListener(mVideoFrontPlayerTimer);

						onShowLoading(true, true);
					} else {
						UMessage.showLong(mContext, "视频获取失败");
						if (mContext instanceof Activity) {
							Activity a = (Activity) mContext;
							a.finish();
						}
					}
				}
				break;
			}
		};
	};

	/**
	 * 播放列表中的某一个商品项被选中较为播放
	 * <p>
	 * 此设置提供给业务使用者，用于自身interface调用。当本组件内部处理选中的回调时，回调到UI组件，由UI组件转有业务调用
	 * </p>
	 * 
	 * @param l
	 */
	public void setOnListSelectedListener(CalvatixVideoUI.OnListSelectedListener l) {
		// Receives the topic-mode selections passed on by mOnListSelectedListener; commodity-list
		// selections are played here instead.
		mOnListSelectedTransListener = l;
	}

	/**
	 * Called from the START callback during the bitmap-loading phase, after the video has been
	 * paused.
	 */
	public void setOnVideoBufferOverListener(OnVideoBufferOverListener l) {
		mOnVideoBufferOverListener = l;
	}

	public interface OnVideoBufferOverListener {
		public void onBuffered();
	}

	/**
	 * 当列表中的项选中的回调
	 */
	private CalvatixVideoUI.OnListSelectedListener mOnListSelectedTransListener;
	/**
	 * Set only through setOnVideoBufferOverListener.
	 */
	private OnVideoBufferOverListener mOnVideoBufferOverListener;

	/**
	 * 显示Dialog的回调，用于处理时候有Dialog显示
	 */
	private CalvatixVideoUI.OnDialogShowListener mOnDialogShowListener = new CalvatixVideoUI.OnDialogShowListener() {

		// While a dialog is open the current video loops, so its completion takes the looping
		// branch of the position listener and does not advance the list.
		@Override
		public void onDialogShow(boolean isShowing) {
			if (isShowing) {
				mVideoView.setLooping(true);
			} else {
				mVideoView.setLooping(false);
			}
		}
	};

	private CalvatixVideoUI.OnSkipOperationListener mOnSkipOperationListener = new CalvatixVideoUI.OnSkipOperationListener() {

		@Override
		public void onSkip() {
			// A skip counts only while a video is in playback state; the handler then turns the
			// incremented index into the next playable entry.
			if (mVideoView != null) {
				if (mVideoView.isInPlaybackState()) {
					onVideoViewReset();
					mCalvatixVideoUI.finishVideo(null);
					playSeriesPostion++;
					mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
				}
			}
		}
	};

	/**
	 * 列表被选中的回调监听
	 */
	private CalvatixVideoUI.OnListSelectedListener mOnListSelectedListener = new CalvatixVideoUI.OnListSelectedListener() {

		@Override
		public void onSelected(int index) {
			// Topic mode checks the index against the topic list, not the play list, and hands it
			// to the external listener instead of starting playback here.
			if (currentType == TYPE_TOPIC_LIST_PLAY) {
				List<HomeSubCommodityBean> list = mTopicListBean.getTopicList();
				if (index < 0 || index >= list.size()) {
					return;
				}
				onVideoViewReset();
				onShowLoading(true, true);
				mCalvatixVideoUI.finishVideo(null);
				mOnListSelectedTransListener.onSelected(index);
			} else if (currentType == TYPE_COMMODITY_LIST_PLAY) {
				if (index < 0 || index >= mCalvatixVideoUI.getCommodityList().size()) {
					return;
				}
				onVideoViewReset();
				onShowLoading(true, true);
				mCalvatixVideoUI.finishVideo(null);
				playSeriesPostion = index;
				mHandler.sendEmptyMessage(ON_REQUEST_PLAY_NEXT);
			}
		}

	};

}
