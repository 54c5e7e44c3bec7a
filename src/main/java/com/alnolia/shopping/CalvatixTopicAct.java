/*
 * Shows the commodities of one topic, passed in as a serialized bean under DATA_TOPIC_BEAN, in a
 * horizontal scroll panel. onCreate wires the views and adapter, then initData either shows a
 * spinner and asks the shared media manager for the topic's list, or finishes at once. The
 * manager's callback stores the list in mHomePlayTopicListBean and sends a message to
 * TopicHandler, which fills the adapter or finishes when the list is empty. The topic's background
 * image downloads separately. A click on an item passes the whole list to CalvatixVideoAct.
 */
package com.alnolia.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alnolia.shopping.adapter.CalvatixShoppingTopicPanelAdapter;
import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.download.ICalvatixDownloader;
import com.alnolia.shopping.download.CalvatixDownloadManager;
import com.alnolia.shopping.media.manager.CalvatixShoppingMediaManager;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.view.RotateView;
import com.alnolia.shopping.view.SFHorizontalScrollView;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPanelPreference;

import java.lang.ref.WeakReference;

public class CalvatixTopicAct extends BaseActivity {

	public static final String DATA_TOPIC_BEAN = "data_topic_bean";

	private SFHorizontalScrollView mScrollView;
	private RotateView mRotateView;
	private CalvatixShoppingTopicPanelAdapter mAdapter;
	private HomePlayTopicListBean mHomePlayTopicListBean;
	private HomeSubCommodityBean mTopicBean;

	/**
	 * A null list is ignored and no message is sent; the isShowList and loadBitmap flags are not
	 * read here.
	 */
	CalvatixShoppingMediaManager.OnLoadTopicListOverListener mOnLoadTopicListOverListener = new CalvatixShoppingMediaManager.OnLoadTopicListOverListener() {

		@Override
		public void onLoadTopicListOver(
				HomePlayTopicListBean mListBean, boolean isShowList,
				boolean loadBitmap) {
			if (mListBean != null) {
				mHomePlayTopicListBean = mListBean;
				// Going through mHandler moves the UI work onto the thread that created the
				// handler, whichever thread the manager calls back on.
				mHandler.sendEmptyMessage(TopicHandler.ON_LOAD_DATA_SUCCEED);
			}
		}

	};

	/**
	 * Opens the whole topic list in CalvatixVideoAct, starting at the clicked item. Beans with an id
	 * of zero or less do nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view instanceof CalvatixHomeTopicPanelPreference) {
				CalvatixHomeTopicPanelPreference preference = (CalvatixHomeTopicPanelPreference) view;
				HomeShoppingPlayInfoBean playBean = preference
						.getCurrentBean();
				int beanId = playBean.getId();
				if (beanId > 0) {
					int position = 0;
					// A linear search finds the clicked id. For example, ids [7, 3, 9] and a click
					// on 9 stop the loop at position 2.
					for (position = 0; position < mHomePlayTopicListBean
							.getPlayInfoBeanList().size(); position++) {
						if (mHomePlayTopicListBean.getPlayInfoBeanList()
								.get(position).getId() == beanId) {
							break;
						}
					}
					// When no entry matches, the loop ends at size and playback falls back to the
					// first item.
					if (position == mHomePlayTopicListBean.getPlayInfoBeanList()
							.size()) {
						position = 0;
					}

					// Builds the structure CalvatixVideoAct's list mode reads: the topic title
					// becomes the config name and the beans become the list. That mode finishes if
					// the config or list is missing or empty.
					ListCacheBean listBean = new ListCacheBean();
					ListConfigBean configBean = new ListConfigBean();
					ListBean urlBean = new ListBean();
					configBean.setCname(mTopicBean.getTitle());
					urlBean.setBeans(mHomePlayTopicListBean.getPlayInfoBeanList());
					listBean.setConfigBean(configBean);
					listBean.setListBean(urlBean);
					Intent i = new Intent(CalvatixTopicAct.this,
							CalvatixVideoAct.class);
					// 1：按列表播放
					i.putExtra(CalvatixVideoAct.SHOPPING_PLAY_TYPE, 1);
					i.putExtra(CalvatixVideoAct.SHOPPING_PLAY_ITEM_LIST, listBean);
					// The position is range-checked again in CalvatixVideoAct.initData, so 0 is
					// always a usable fallback.
					i.putExtra(CalvatixVideoAct.SHOPPING_PLAY_LIST_POSITION, position);
					// False stops CalvatixVideoAct's scroll listener from fetching more pages; if
					// this extra is missing it defaults to true.
					i.putExtra(CalvatixVideoAct.NEED_LOAD_MORE, false);
					startActivity(i);

				}

			}
		}
	};

	/**
	 * Created during field initialization, so the handler is bound to the thread that constructs
	 * the activity.
	 */
	private TopicHandler mHandler = new TopicHandler(CalvatixTopicAct.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topic);

		mScrollView = (SFHorizontalScrollView) findViewById(R.id.topic_infos);
		mRotateView = (RotateView) findViewById(R.id.topic_loading);
		mBackGround = (ImageView) findViewById(R.id.topic_iv);
		
		StaticData.compactViewAuto(mScrollView);
		StaticData.compactViewAuto(mRotateView);

		// Item spacing is 48 units, scaled through StaticData's getNumberHeight.
		mScrollView.setSpacing(StaticData.getInstance().getNumberHeight(48));
		mAdapter = new CalvatixShoppingTopicPanelAdapter(this);
		mScrollView.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		mTopicBean = (HomeSubCommodityBean) getIntent().getSerializableExtra(DATA_TOPIC_BEAN);
		// An id of zero is accepted. Only a missing bean or a negative id ends the screen with a
		// toast.
		if (mTopicBean != null && mTopicBean.getId() >= 0) {
			mRotateView.setVisibility(View.VISIBLE);
			mRotateView.refreshRotate();
			// The panel is made invisible rather than gone, so it keeps its layout space while the
			// spinner runs.
			mScrollView.setVisibility(View.INVISIBLE);
			loadTopicData();
		} else {
			UMessage.show(this, "\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
			finish();
			return;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in loadTopicData, so the manager stops calling back into this
		// activity once it is destroyed.
		CalvatixShoppingMediaManager.getInstance().removeOnLoadTopicListOverListener(mOnLoadTopicListOverListener);
	}


	private void loadTopicData() {
		// The listener is registered before the request is made, so a reply that arrives quickly
		// still finds it.
		CalvatixShoppingMediaManager.getInstance()
				.addOnLoadTopicListOverListener(mOnLoadTopicListOverListener);
		CalvatixShoppingMediaManager.getInstance().getTopicBeanByEvent(
				mTopicBean.getId(), false, false);
		// The background download runs independently of the list load, and either may finish
		// first.
		setDownloadBackGroundPath(mTopicBean.getBackGroundImage());
	}
	

	/** 背景图片 */
	private ImageView mBackGround;

	/**
	 * Does nothing for a null or empty path.
	 */
	public void setDownloadBackGroundPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			// 下载专题的背景图片
			CalvatixDownloadManager.downloadImage(new ICalvatixDownloader<Bitmap>() {

				@Override
				public void onDownloadFinish(String path, final Bitmap t) {
					// The bitmap is applied only when the finished path equals the one this
					// downloader asked for. A callback for any other image is dropped.
					if (!TextUtils.isEmpty(path)
							&& path.equals(getDownlaodPath())) {
						// 图片下载成功之后赋值
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								mBackGround.setImageBitmap(t);
							}
						});
					}
				}

				// Download errors are ignored, and the background stays as it was.
				@Override
				public void onDownloadError(String path, String reason) {

				}

				@Override
				public String getDownlaodPath() {
					return path;
				}
			});
		}
	}
	

	private void onLoadTopicDataSucceed() {
		// A null bean, a null list and an empty list are all treated as failure: the screen shows
		// a toast and finishes.
		if (mHomePlayTopicListBean == null
				|| mHomePlayTopicListBean.getPlayInfoBeanList() == null
				|| mHomePlayTopicListBean.getPlayInfoBeanList().size() <= 0) {
			UMessage.show(CalvatixTopicAct.this, "\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
			finish();
		} else {
			mRotateView.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			mAdapter.setOnClickListener(mOnClickListener);
			mAdapter.setData(mHomePlayTopicListBean.getPlayInfoBeanList());
			// Focus moves to the panel 300 ms after the data is set, not straight away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.requestFocus();
				}
			}, 300);
		}
	}

	/**
	 * Sends ON_LOAD_DATA_SUCCEED to onLoadTopicDataSucceed and skips it when the weakly held
	 * activity reference has been cleared. Other message codes are ignored.
	 */
	class TopicHandler extends Handler {

		private static final int ON_LOAD_DATA_SUCCEED = 1;
		private WeakReference<CalvatixTopicAct> owner;

		public TopicHandler(CalvatixTopicAct mAct) {
			owner = new WeakReference<CalvatixTopicAct>(mAct);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CalvatixTopicAct mAct = owner.get();
			switch (msg.what) {
			case ON_LOAD_DATA_SUCCEED:
				if (mAct != null) {
					onLoadTopicDataSucceed();
				}
				break;
			}

		}

	}

}
