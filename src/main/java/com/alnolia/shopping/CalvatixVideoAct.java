/*
 * Full-screen video player for shopping items that runs in one of two modes, chosen by the
 * SHOPPING_PLAY_TYPE extra. Mode 1 plays a list from a ListCacheBean, starting at a given
 * position, and unless NEED_LOAD_MORE is false it fetches further pages of PAGE_SIZE items as the
 * list nears its end. Mode 2 takes a single item, asks the shared media manager for its full
 * details, and starts playback when the reply with the matching id arrives. Any other type, or
 * missing data, shows a toast and finishes before a view is built. onStop stops playback, onResume
 * restarts it, and onDestroy tears the view down.
 */
package com.alnolia.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.db.CollectionDB;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.media.manager.CalvatixShoppingMediaManager;
import com.alnolia.shopping.task.ListTask;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.view.CalvatixShoppingVideoView;
import com.alnolia.shopping.widget.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CalvatixVideoAct extends BaseActivity {

	/**
	 * Used both as the page size of the load-more request and in the paging arithmetic in
	 * onScroll.
	 */
	private static final int PAGE_SIZE = 50;

	public static final String SHOPPING_PLAY_ITEM_LIST = "shopping_play_item_list";
	public static final String SHOPPING_PLAY_LIST_POSITION = "shopping_play_list_position";

	public static final String SHOPPING_PLAY_TYPE = "shopping_play_type";
	public static final String SHOPPING_PLAY_SIMPLE_ITEM = "shopping_play_simple_item";
	
	public static final String NEED_LOAD_MORE = "need_load_more";

	/** 1：按列表播放，2：播放单个商品 */
	public int mPlayType = -1;

	/** 视频控制容器 */
	private CalvatixShoppingVideoView mShoppingVideoView;

	/**
	 * Set in onCreate only in list mode. In single-item mode it stays false, so onScroll never
	 * pages.
	 */
	private boolean needLoadMore = false;

	/**
	 * Starting index into the list, read from the intent and clamped in initData.
	 */
	private int mCurrentPlayPosition = 0;
	private HomeShoppingPlayInfoBean mCurrentPlayInfoBean;
	private ListCacheBean mCacheBean;
	private Handler mHandler = new Handler();
	/**
	 * Set by onStop, so onResume restarts playback only after a real stop and not on the first
	 * resume after onCreate.
	 */
	boolean isPause = false;

	/**
	 * Only a reply whose id matches the current item is used. The bean is replaced, then playback
	 * starts on the main thread through mHandler.
	 */
	private CalvatixShoppingMediaManager.OnLoadSimpleCommodityOverListener mOnLoadSimpleCommodityOverListener = new CalvatixShoppingMediaManager.OnLoadSimpleCommodityOverListener() {

		@Override
		public void onLoadSimpleCommodityOver(int id,
				HomeShoppingPlayInfoBean mBean) {
			if (id == mCurrentPlayInfoBean.getId()) {
				mCurrentPlayInfoBean = mBean;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mShoppingVideoView.startPlay(mCurrentPlayInfoBean);
						CollectionDB mCollectionDB = new CollectionDB();
						// Only an item already in the collection has its stored entry refreshed
						// with the new details; items not in the collection are not added.
						if (mCollectionDB.isCollected(String.valueOf(mCurrentPlayInfoBean.getId()))) {
							mCollectionDB.update(mCurrentPlayInfoBean);
						}
					}
				});
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent mIntent = getIntent();
		mPlayType = mIntent.getIntExtra(SHOPPING_PLAY_TYPE, -1);
		boolean finishAct = false;
		if (mPlayType == 1) {
			mCacheBean = (ListCacheBean) mIntent.getSerializableExtra(SHOPPING_PLAY_ITEM_LIST);
			// Paging defaults to on when the extra is missing; CalvatixTopicAct passes false.
			needLoadMore = mIntent.getBooleanExtra(NEED_LOAD_MORE, true);
			// List mode needs a config bean and a non-empty list; otherwise the activity finishes.
			if (mCacheBean == null || mCacheBean.getConfigBean() == null
					|| mCacheBean.getListBean() == null
					|| mCacheBean.getListBean().getBeans().size() <= 0)
				finishAct = true;
			// Read without a range check here; initData resets an out-of-range value to 0.
			mCurrentPlayPosition = mIntent.getIntExtra(SHOPPING_PLAY_LIST_POSITION, 0);
		}else if (mPlayType == 2) {
			mCurrentPlayInfoBean = (HomeShoppingPlayInfoBean) mIntent.getSerializableExtra(SHOPPING_PLAY_SIMPLE_ITEM);
			if (mCurrentPlayInfoBean == null)
				finishAct = true;

		}else
			finishAct = true;
		
		if (finishAct) {
			UMessage.showLong(this, "\u6570\u636e\u64ad\u653e\u51fa\u9519\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5");
			finish();
		} else {
			initView();
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPause) {
			if(mShoppingVideoView != null)
				mShoppingVideoView.startPlay();
		}
		isPause = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mShoppingVideoView != null)
			mShoppingVideoView.stopPlay(false);
		isPause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mShoppingVideoView != null)
		mShoppingVideoView.destoryVideo();
		// The manager keeps one commodity listener; the one set in initData goes with this screen.
		if (mPlayType == 2)
			CalvatixShoppingMediaManager.getInstance().setOnLoadSimpleCommodityOverListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 视频控件未处理的返回键，释放播放页面
		boolean result = false;
		// Only key-down actions are offered to the video view. If it consumes one, the activity's
		// default handling is skipped.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			result = mShoppingVideoView.dispatch(event);
		}
		if (result) {
			return true;
		} else {
			// A back or escape key the video view did not consume releases the player before the
			// key is passed to the default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(mShoppingVideoView != null)
			    mShoppingVideoView.release();
			} 
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes straight to the video view, in place of the activity's own dispatch.
		return mShoppingVideoView.dispatchTouchEvent(ev);
	}
	
	private ScrollListView.OnScrollListener mOnScrollListener = new ScrollListView.OnScrollListener() {

		@Override
		public void onScrollOver() {
		}

		@Override
		public void onScroll(int currentLine, int totalLine) {
			if (!needLoadMore) {
				return;
			}
			if(mCacheBean == null){
				return ;
			}
			ListBean mListBean = mCacheBean.getListBean();
			if(mListBean == null || mListBean.isLoadingMore()){
				return;
			}
			// Example: with a total of 120 and current page 2, 2*50=100 is below 120, so page 3
			// can still be fetched. At page 3, 150 reaches 120 and paging stops.
			int totalCount = mListBean.getTotal();
			int curretpage = mListBean.getCurrentPage();
			int lastPageIndex = curretpage * PAGE_SIZE;
			if(lastPageIndex>= totalCount){
				return;
			}
			// 剩余不足25行时加载下一页
			if (totalLine - currentLine < 25) {
				// Requests page current+1 with the same query params as the config bean.
				ListTask task = new ListTask(PAGE_SIZE, curretpage + 1,mCacheBean.getConfigBean().getParams());
				HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
							@Override
							public void onGetData(Object resultObject) {
								ListBean mBean = (ListBean) resultObject;
								final ListBean mListBean = mCacheBean.getListBean();
								if (mListBean != null) {
									// Null entries are dropped from the page before it goes to the
									// video view.
									final List<HomeShoppingPlayInfoBean> homeShoppingPlayInfoBeans = new ArrayList<HomeShoppingPlayInfoBean>();
									for(HomeShoppingPlayInfoBean bean: mBean.getBeans()){
										if(bean != null)
											homeShoppingPlayInfoBeans.add(bean);
									}
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// The page counter, the video view's data and the
											// loading flag all change together on the main thread.
											mListBean.setCurrentPage(mListBean.getCurrentPage() + 1);
											mShoppingVideoView.setData(homeShoppingPlayInfoBeans, true);
											mListBean.setLoadingMore(false);
										}
									});
								}
							}
							
							@Override
							public void onError(String reason) {
								ListBean mListBean = mCacheBean.getListBean();
								if(mListBean != null){
									mListBean.setLoadingMore(false);
								}
							}
						}, task);
				// The flag is set right after sending, so further scroll events return early while
				// the request is in flight.
				mListBean.setLoadingMore(true);
			}
		}
	};

	/**
	 * The video view is built in code and becomes the whole content view, filling the window.
	 */
	private void initView() {
		mShoppingVideoView = new CalvatixShoppingVideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mShoppingVideoView.initView(this, mPlayType);
		setContentView(mShoppingVideoView,params);
	}

	private void initData() {
		if (mPlayType == 1) {
			// Out-of-range start positions fall back to the first item. For example, 5 in a 3-item
			// list becomes 0.
			if (mCurrentPlayPosition < 0
					|| mCurrentPlayPosition >= mCacheBean.getListBean().getBeans().size())
				mCurrentPlayPosition = 0;
			mShoppingVideoView.setOnScrollListener(mOnScrollListener);
			mShoppingVideoView.startPlay(mCacheBean.getListBean().getBeans(), mCacheBean.getConfigBean().getCname(), mCurrentPlayPosition);
		} else if (mPlayType == 2) {
			if (mCurrentPlayInfoBean == null)
				return;
			// Sets the manager's single commodity listener before the request so the reply can be
			// matched. onDestroy clears it in this mode.
			CalvatixShoppingMediaManager.getInstance().setOnLoadSimpleCommodityOverListener(mOnLoadSimpleCommodityOverListener);
			CalvatixShoppingMediaManager.getInstance().getSimpleCommodityById(mCurrentPlayInfoBean.getId());

		}
		// Clicks on the video view are forwarded to its own onVideoViewClicked in both modes.
		mShoppingVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShoppingVideoView.onVideoViewClicked();
			}
		});

	}
}
