/*
 * Shows a splash image, loads the home screen's data in the background, then builds and reveals
 * the home layout. Once the splash view finishes drawing, HomeHandler starts config, commodity and
 * library checks plus a 1500 ms timer. Each callback ORs bits into dataState and initState and
 * calls start(). When all three data bits are in, start() queues the view build. When initState
 * also holds the timer and view bits, it swaps the splash for the home content and schedules the
 * self-update and plugin steps 500 ms later. The handler, focus listener and catalog share the
 * activity's view fields, which stay null until the build step runs.
 */
package com.alnolia.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnolia.shopping.adapter.CalvatixShoppingHomeCatalogAdapter;
import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.HomeCommodityBeans;
import com.alnolia.shopping.data.HomeCommodityCheck;
import com.alnolia.shopping.data.HomeConfigCheck;
import com.alnolia.shopping.data.LibParserCheck;
import com.alnolia.shopping.data.CalvatixPluginManager;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.data.StaticData.ConvertMode;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.media.manager.CalvatixShoppingMediaManager;
import com.alnolia.shopping.setting.SettingConfig;
import com.alnolia.shopping.util.UPreference;
import com.alnolia.shopping.util.Utils;
import com.alnolia.shopping.view.CustomerImageView;
import com.alnolia.shopping.view.CustomerImageView.OnfinishDrawListener;
import com.alnolia.shopping.view.FocusView;
import com.alnolia.shopping.view.IFocusable;
import com.alnolia.shopping.view.SFHorizontalScrollView;
import com.alnolia.shopping.view.CalvatixHomeEnlargeImageView;
import com.alnolia.shopping.view.preference.ICalvatixPreference;
import com.alnolia.shopping.view.preference.CalvatixHomeCatalogPreference;
import com.alnolia.shopping.widget.HorizontalHomeModuleLinear;
import com.alnolia.shopping.widget.HorizontalScrollLinear;
import com.alnolia.shopping.widget.HorizontalScrollLinear.OnScrollChanged;
import com.calvatix.splash.SplashManager;
import com.calvatix.update.CalvatixUpdateManager;
import com.tmall.tool.DNSManager;

import java.lang.ref.WeakReference;

public class CalvatixHomeAct extends BaseActivity {
	/**
	 * Message codes handled by HomeHandler, in the order the startup sequence normally sends them.
	 */
	private static final int INIT_UPDATE_DATA = 0;
	private static final int DELAY_CHECK_UPDATE = 1;
	private static final int DELAY_CHECK_ADV = 2;
	private static final int INIT_ACTIVITY_VIEW = 3;

	/**
	 * Bit set of finished data loads: 1 commodities, 2 library check, 4 config; the value 7 means
	 * all three are in.
	 */
	int dataState = 0;
	/**
	 * Bit set of readiness steps: 1 commodities, 2 splash timer, 4 views built, 8 library check,
	 * 0x10 config; the value 0x1F means all five are done.
	 */
	int initState;

	private RelativeLayout mHomeRoot;
	public HomeCommodityBeans mHomeCommodityBeans;
	public ConfigBean mConfigBean;

	public RelativeLayout rlRoot;
	public HorizontalScrollLinear mScrollLinear;
	HorizontalHomeModuleLinear mCenterLinear;

	public FocusView mFocusView;
	public CalvatixHomeEnlargeImageView mTopicEnlargeLoadingView;
	/**
	 * Static, so it is shared by every instance and outlives the activity that created it;
	 * onDestroy only flags it as destroyed.
	 */
	private static CalvatixPluginManager mCalvatixPluginManager;
	private SFHorizontalScrollView mCatalogView;
	private CalvatixShoppingHomeCatalogAdapter mCatalogAdapter;
	/**
	 * Stops channel playback, then opens the list screen at the clicked catalog position; if
	 * config has not arrived, playback is stopped but nothing is launched.
	 */
	private OnClickListener mOnCatalogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CalvatixHomeCatalogPreference p = (CalvatixHomeCatalogPreference) v;
			if (mCenterLinear != null) {
				mCenterLinear.stopChannelPlay();
			}
			Intent intent = new Intent(CalvatixHomeAct.this, CalvatixListAct.class);
			if (mConfigBean != null) {
				intent.putExtra("config_list", mConfigBean);
				intent.putExtra("config_postion", p.getPos());
				startActivity(intent);
			}

		}

	};
	private boolean dataFinish = false;

	/**
	 * Passes each new horizontal scroll offset to the module strip.
	 */
	HorizontalScrollLinear.OnScrollChanged mOnScrollChanged = new OnScrollChanged() {

		@Override
		public void onChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
			if (mCenterLinear != null) {

				mCenterLinear.setCurrentDistance(scrollX);
			}

		}

	};
	CustomerImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_temp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT); // 设置view的背景为透明

		mHomeRoot = (RelativeLayout) findViewById(R.id.calvatix_home_temp_view);
		iv = (CustomerImageView) mHomeRoot.findViewById(R.id.app_image_view);
		// The splash's finished draw sends INIT_UPDATE_DATA, so data loading waits until the
		// splash is on screen.
		iv.setOnfinishDrawListener(mOnfinishDrawListener);
		iv.setNeedCall(true);

		// The SplashManager bitmap is used when there is one; when it returns null, the bundled
		// loading image is shown instead.
		SplashManager mSplashManager = new SplashManager(CalvatixHomeAct.this, Utils.getAppChannelName(CalvatixHomeAct.this));
		mSplashManager.update();
		Bitmap bitmap = mSplashManager.getSplash();
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.calvatix_shopping_loading_bg);
		}

	}

	/**
	 * Inflates the home layout at index 0 of the root so it sits beneath the splash image, and
	 * keeps it invisible until switchMode(false).
	 */
	private void initView() {

		rlRoot = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.layout_home_act, null);
		mHomeRoot.addView(rlRoot, 0);

		mScrollLinear = (HorizontalScrollLinear) rlRoot.findViewById(R.id.calvatix_home_center_fragment_parent);
		mScrollLinear.setOnScrollChanged(mOnScrollChanged);
		mCatalogView = (SFHorizontalScrollView) findViewById(R.id.catalog_infos);
		mCatalogView.setFocusDrawable(null, 0, 1.0f);
		mCatalogView.setOnFocusChangeListener(mOnFocusChangeListener);
		mCatalogView.setOnItemKeyUpListener(mOnItemKeyUpListener);
		mFocusView = (FocusView) rlRoot.findViewById(R.id.calvatix_home_focus_view);

		StaticData.compatViews(findViewById(R.id.calvatix_home_root_view), null, ConvertMode.COMPUTE_BY_HEIGHT);

		mCenterLinear = new HorizontalHomeModuleLinear(getBaseContext());
		mCenterLinear.init(mAct);
		mScrollLinear.addView(mCenterLinear, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTopicEnlargeLoadingView = (CalvatixHomeEnlargeImageView) rlRoot.findViewById(R.id.calvatix_home_topic_iv);
		mTopicEnlargeLoadingView.setVisibility(View.INVISIBLE);
		rlRoot.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes the screen size from the splash view and stores it for later launches. If the view
	 * reports 0 because it is not laid out, the stored values are used instead, defaulting to 1280
	 * by 720 on a first run.
	 */
	private void initStaticData() {
		int screenWidth = iv.getWidth();
		int screenHeight = iv.getHeight();
		if (screenWidth == 0) {
			screenWidth = UPreference.getInt(CalvatixHomeAct.this, "screenWidth", 1280);
		} else {
			UPreference.putInt(CalvatixHomeAct.this, "screenWidth", screenWidth);
		}
		if (screenHeight == 0) {
			screenHeight = UPreference.getInt(CalvatixHomeAct.this, "screenHeight", 720);
		} else {
			UPreference.putInt(CalvatixHomeAct.this, "screenHeight", screenHeight);
		}
		StaticData.getInstance();
	}

	/**
	 * Needs mCatalogView from initView. The click listener and entries are set only when config
	 * holds a non-empty list; otherwise the adapter stays empty.
	 */
	private void initData() {

		mCatalogAdapter = new CalvatixShoppingHomeCatalogAdapter(this);
		mCatalogView.setAdapter(mCatalogAdapter);
		if (mConfigBean != null && mConfigBean.getListConfigBean() != null && mConfigBean.getListConfigBean().size() > 0) {
			mCatalogAdapter.setOnClickListener(mOnCatalogClickListener);
			mCatalogAdapter.setData(mConfigBean.getListConfigBean());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Playback resumes here and stops in onStop; both are skipped until the build step has created
	 * mCenterLinear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mCenterLinear != null) {
			mCenterLinear.startChannelPlay();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mCenterLinear != null) {

			mCenterLinear.stopChannelPlay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCalvatixPluginManager != null) {
			mCalvatixPluginManager.setDestory(true);
		}
		CalvatixShoppingMediaManager.getInstance().clearOnLoadTopicListOverListener();
	}

	/**
	 * Called after every bit change; the first data-complete call triggers the build, and a later
	 * call reveals the home.
	 */
	final void start() {
		if ((dataState & 0xFF) == 7) {
			// dataFinish keeps INIT_ACTIVITY_VIEW from being queued more than once.
			if (!dataFinish) {
				dataFinish = true;
				mHomeHandler.sendEmptyMessage(INIT_ACTIVITY_VIEW);
			} else {
				// Example: the timer fires at 1500 ms while config is still loading, setting bit
				// 2. Config then arrives and its start() call queues the build, whose own start()
				// call completes 0x1F. If the timer fires last, its start() call completes 0x1F
				// instead.
				if ((initState & 0xFF) == 0x1F && iv != null) {
					switchMode(false);
					SettingConfig.setSkipHeadTailAuto(mAct, true);

					UPreference.putBoolean(mContext, "checkUpdate", true);
					if (UPreference.getBoolean(mContext, "checkUpdate", false)) {
						mHomeHandler.sendEmptyMessageDelayed(DELAY_CHECK_UPDATE, 500);
					}
					// The plugin manager is created on the handler 500 ms after the home is
					// revealed.
					mHomeHandler.sendEmptyMessageDelayed(DELAY_CHECK_ADV, 500);
				}
			}
		}

	}

	/**
	 * Passing true shows the splash and hides the home; false does the reverse. The false branch
	 * does not check iv or rlRoot for null, so it needs the view build to have run first.
	 */
	private void switchMode(boolean isCover) {
		if (isCover) {
			if (iv != null) {
				if (iv.getVisibility() != View.VISIBLE) {
					iv.setVisibility(View.VISIBLE);
				}
				if (rlRoot.getVisibility() != View.INVISIBLE) {
					rlRoot.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (iv.getVisibility() != View.INVISIBLE) {
				iv.setVisibility(View.INVISIBLE);
			}
			if (rlRoot.getVisibility() != View.VISIBLE) {
				rlRoot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued or delayed messages do not keep it
	 * reachable; messages that arrive after it is collected are ignored.
	 */
	public static class HomeHandler extends Handler {
		private WeakReference<CalvatixHomeAct> owner = null;

		public HomeHandler(CalvatixHomeAct mAct) {
			owner = new WeakReference<CalvatixHomeAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			final CalvatixHomeAct mAct = owner.get();
			if (mAct != null) {
				if (msg.what == INIT_UPDATE_DATA) {
					// The three checks are independent; their callbacks may finish in any order
					// because each only ORs its own bits.
					HomeConfigCheck.checkConfigData(new HomeConfigCheck.OnCheckFinishListener() {
						@Override
						public void onCheckFinish(ConfigBean mConfigBean) {
							mAct.mConfigBean = mConfigBean;
							mAct.dataState |= 4;
							mAct.initState |= 0x10;
							mAct.start();
						}
					});
					HomeCommodityCheck.checkCommodityData(new HomeCommodityCheck.OnCheckFinishListener() {
						@Override
						public void onCheckFinish(HomeCommodityBeans commodityBeans) {
							mAct.mHomeCommodityBeans = commodityBeans;
							mAct.initState |= 1;
							mAct.dataState |= 1;
							mAct.start();
						}
					});
					LibParserCheck.checkLibUpdate(new LibParserCheck.OnCheckFinishListener() {
						@Override
						public void onUpdateFinish() {
							mAct.initState |= 8;
							mAct.dataState |= 2;
							mAct.start();
						}
					});
					// Sets a minimum splash time: bit 2 is set 1500 ms after loading starts, and
					// only while the splash view exists.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mAct.iv != null) {
								mAct.initState |= 2;
								mAct.start();
							}
						}
					}, 1500);
					new DNSManager(mAct.getApplicationContext()).requestDNSInfo(
							mAct.getApplicationContext().getPackageName(), Utils.getAppChannelName(mAct.getBaseContext()));
				} else if (msg.what == DELAY_CHECK_UPDATE) {
					mAct.updateSelf();
				} else if (msg.what == DELAY_CHECK_ADV) {
					// Replaces the shared static plugin manager with a new one each time this
					// message is handled.
					mCalvatixPluginManager = new CalvatixPluginManager();
					mCalvatixPluginManager.init(mAct, mAct.getPackageName(), Utils.getAppChannelName(mAct.getBaseContext()));
				} else if (msg.what == INIT_ACTIVITY_VIEW) {
					// Static data comes first, then the views, then the catalog data, because each
					// step uses what the previous one set up.
					mAct.initStaticData();
					mAct.initView();
					mAct.initData();
					mAct.initState |= 4;
					mAct.start();

					// The focus request is posted so it runs after this message has been handled,
					// once the new views are attached.
					post(new Runnable() {
						@Override
						public void run() {
							mAct.mCenterLinear.videoRequestFocus();
						}
					});
				}
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// mCenterLinear only exists once the home view has been built
		return mCenterLinear != null && mCenterLinear.isFullScreen() ? mCenterLinear.dispatchTouchEvent(ev)
				: mScrollLinear != null ? mScrollLinear.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	long lastBackTime = 0;

	public View mFocus = null;
	public View mLastFocus = null;
	/**
	 * In non-touch mode, the focus frame follows whichever ICalvatixPreference gains focus. For
	 * any other view, the frame is removed.
	 */
	public OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {

				if (v instanceof ICalvatixPreference && !v.isInTouchMode()) {
					ICalvatixPreference preference = (ICalvatixPreference) v;
					mFocusView.moveFocus(preference.getSelectedRect());
				} else {
					// When focus leaves a preference for an IFocusable view, that preference is
					// remembered so the catalog's up key can return to it.
					if (v instanceof IFocusable && mFocus instanceof ICalvatixPreference && !v.isInTouchMode()) {
						mLastFocus = mFocus;
					}
					mFocusView.removeFocus();
				}

				mFocus = v;
			}
			// Runs on both focus gain and loss. It relies on initView having set mCenterLinear and
			// mScrollLinear, which holds because the listener is only attached there.
			mCenterLinear.setCurrentDistance(mScrollLinear.getScrollX());
		}

	};

	/**
	 * Configures the shared update manager with the language, update URL and channel from
	 * resources before starting the update.
	 */
	public void updateSelf() {
		CalvatixUpdateManager manager = CalvatixUpdateManager.getInstance(this);
		manager.setLanguage(getResources().getString(R.string.app_language));
		manager.setUpdateUrl(HttpConfig.SELF_UPDATE_URL);
		manager.setChannel(getResources().getString(R.string.channel_name));

		manager.update(true, true, null);
	}

	/**
	 * Moves focus from the catalog back to the remembered preference; if there is none, the key
	 * does nothing.
	 */
	private SFHorizontalScrollView.OnItemKeyUpListener mOnItemKeyUpListener = new SFHorizontalScrollView.OnItemKeyUpListener() {

		@Override
		public void onUpClick() {
			if (mLastFocus != null) {
				mLastFocus.requestFocus();
			}
		}
	};
	private OnfinishDrawListener mOnfinishDrawListener = new OnfinishDrawListener() {

		@Override
		public void onfinishDraw() {
			mHomeHandler.sendEmptyMessage(INIT_UPDATE_DATA);
		}
	};
	/**
	 * Created along with the instance, so it exists before onCreate and the splash draw listener
	 * can use it.
	 */
	private HomeHandler mHomeHandler = new HomeHandler(this);
}
