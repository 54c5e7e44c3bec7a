/*
 * Wraps a video view in a home tile that switches between a 640 by 360 scaled box and full-screen
 * width. setChannelCommodityBean picks a channel and asks the shared media manager for its topic
 * list. The manager answers through the registered listener. That listener keeps only lists whose
 * id matches the current channel and, while canStart is set, sends one of three message codes to
 * mHandler, which starts playback of the stored list. Choosing an entry in the video's list makes
 * that entry the current channel and requests it without showing a list; the answer is merged into
 * the stored list and replayed. Key events reach the video view only in full screen.
 */
package com.alnolia.shopping.view.preference;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.media.manager.CalvatixShoppingMediaManager;
import com.alnolia.shopping.media.ui.CalvatixVideoUI;
import com.alnolia.shopping.view.CalvatixShoppingVideoView;

import java.util.List;

public class CalvatixHomeVideoPreference extends RelativeLayout implements
        ICalvatixPreference {
    private static final String TAG = "CalvatixHomeVideoPreference";
    private Context mContext;
    private CalvatixShoppingVideoView mVideoView;
    private boolean isFullScreen = false;
    private HomePlayTopicListBean mCurrentTopicListBean;
    private HomeSubCommodityBean mCurrentChannelBean;
    public final static int PLAY_TOPIC_WITH_CURRENT_EVENT = 0;
    public final static int PLAY_TOPIC_WITH_SWITCH_TOPIC = 1;
    public final static int PLAY_TOPIC_WITH_LOAD_BITMAP = 2;
    
    /**
     * Set when a channel arrives with hasBitmap and cleared by finishLoad. While it is set,
     * requestTopicData sends its request.
     */
    boolean isLoadingBitmap = false;
    /**
     * Cleared only by a stop that is not a displacement, and set again by startChannelPlay. While
     * it is false, arriving lists are still stored or merged, but playback is not started.
     */
    boolean canStart = true;

    public CalvatixHomeVideoPreference(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public CalvatixHomeVideoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    /**
     * Both constructors call this. Each call registers the listener with the media manager
     * singleton.
     */
    public void initView(Context context) {
        mVideoView = new CalvatixShoppingVideoView(context);
        mVideoView.initView(context, 0);
        mVideoView.setOnListSelectedListener(mOnListSelectedListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(640),
                StaticData.getInstance().getNumberHeight(360));
        addView(mVideoView, params);
        initData();
    }

    public void initData() {
        CalvatixShoppingMediaManager.getInstance().addOnLoadTopicListOverListener(
                mOnLoadTopicListOverListener);
    }
    
    /**
     * Outside full screen it returns false and does not pass the event on.
     */
    public boolean dispatch(KeyEvent event) {
    	boolean ret = false;
    	if(isFullScreen){
    		ret = mVideoView.dispatch(event);
    	}
    	return ret;
    }

    /**
     * Width becomes 1920 scaled width units and the height fills the parent, with zero margins.
     * The surface is resized to the same values so it fills the enlarged view.
     */
    public void showFullScreen() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView
                .getLayoutParams();
        params.width = StaticData.getInstance().getNumberWidth(1920);
        params.height = LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        params.leftMargin = 0;
        mVideoView.setLayoutParams(params);
        mVideoView.setVideoFullScreen(true);
        mVideoView.changeSurfaceViewSize(StaticData.getInstance()
                .getNumberWidth(1920), LayoutParams.MATCH_PARENT);
        isFullScreen = true;
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnPreferenceSelectedListener(ICalvatixPreference.OnItemListener listener) {
        
    }

    @Override
    public void processClick() {
        
    }

    @Override
    public void processSelected() {
        
    }
    
    public void setOnVideoBufferOverListener(CalvatixShoppingVideoView.OnVideoBufferOverListener listener) {
        mVideoView.setOnVideoBufferOverListener(listener);
    }
    
    /**
     * Restores the 640 by 360 size that initView sets, for both the layout and the surface.
     */
    public void hiddenFullScreen() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params.width = StaticData.getInstance().getNumberHeight(640);
        params.height = StaticData.getInstance().getNumberHeight(360);
        mVideoView.setLayoutParams(params);
        mVideoView.setVideoFullScreen(false);
        mVideoView.changeSurfaceViewSize(StaticData.getInstance().getNumberHeight(640), StaticData.getInstance().getNumberHeight(360));
        isFullScreen = false;
    }
    
    /**
     * With hasBitmap, the request is deferred: the video is reset and isLoadingBitmap is set, so a
     * later requestTopicData asks with loadBitmap true. Otherwise the request goes out now, with
     * the list shown and no bitmap load. If the bean is null and hasBitmap is false, the bean is
     * only stored.
     */
    public void setChannelCommodityBean(HomeSubCommodityBean bean, boolean hasBitmap) {
        mCurrentChannelBean = bean;
        if (hasBitmap) {
            isLoadingBitmap = true;
            mVideoView.resetVideo();
        } else if (mCurrentChannelBean != null){
            CalvatixShoppingMediaManager.getInstance().getTopicBeanByEvent(mCurrentChannelBean.getId(), true, false);
        }
    }
    
    
    public void onVideoViewClicked() {
        mVideoView.onVideoViewClicked();
    }
    
    public void requestTopicData() {
        if (isLoadingBitmap && mCurrentChannelBean != null) {
            CalvatixShoppingMediaManager.getInstance().getTopicBeanByEvent(mCurrentChannelBean.getId(), true, true);
        }
    }
    
    public void finishLoad(){
        mVideoView.finishLoad();
        isLoadingBitmap = false;
    }
    
    public void startChannelPlay() {
        canStart = true;
        if(mVideoView != null){
        	mVideoView.startPlay();
        }
    }
    
    /**
     * A displacement stop leaves canStart set, so lists that arrive later still start playback.
     */
    public void stopChannelPlay(boolean isDisplacement) {
        if(!isDisplacement){
        	canStart =false;
        }
        if(mVideoView != null){
        	mVideoView.stopPlay(isDisplacement);
        }
        
    }
    
    /**
     * The tile's on-screen bounds are widened by 42 pixels on every side, with no allowance for
     * zoom.
     */
    @Override
    public Rect getSelectedRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int padding = 42;
        return new Rect(location[0] - padding, location[1] - padding,
                location[0] + getWidth() + padding, location[1] + getHeight()
                        + padding);
    }
    
    
    
    CalvatixShoppingMediaManager.OnLoadTopicListOverListener mOnLoadTopicListOverListener =
            new CalvatixShoppingMediaManager.OnLoadTopicListOverListener(){

        @Override
        public void onLoadTopicListOver(HomePlayTopicListBean mListBean,
                boolean isShowList, boolean loadBitmap) {
            // Matching by id drops answers meant for a channel that is no longer current.
            if (mListBean != null && mListBean.getId() == mCurrentChannelBean.getId()) {
                // A shown list replaces the stored one. Otherwise the answer is merged by topic id
                // into the list already stored, so a list must have arrived earlier through this
                // branch.
                if (isShowList) {
                    mCurrentTopicListBean = mListBean;
                    if (canStart) {
                        if (!loadBitmap) {
                            mHandler.sendEmptyMessage(PLAY_TOPIC_WITH_CURRENT_EVENT);
                        } else {
                            mHandler.sendEmptyMessage(PLAY_TOPIC_WITH_LOAD_BITMAP);
                        }
                    }
                } else {
                    mCurrentTopicListBean.mergeBeanByTopicID(mListBean);
                    if (canStart) {
                        mHandler.sendEmptyMessage(PLAY_TOPIC_WITH_SWITCH_TOPIC);
                    }
                }
            } 
        }
        
    };
    
    /**
     * An index outside the stored list, or a null entry, is ignored.
     */
    private CalvatixVideoUI.OnListSelectedListener mOnListSelectedListener =
            new CalvatixVideoUI.OnListSelectedListener() {

                @Override
                public void onSelected(int index) {
                    List<HomeSubCommodityBean> list = mCurrentTopicListBean
                            .getTopicList();
                    if (index >= 0 && index < list.size()) {
                        HomeSubCommodityBean bean = list.get(index);
                        if (bean != null) {
                            mCurrentChannelBean = bean;
                            CalvatixShoppingMediaManager.getInstance()
                                    .getTopicBeanByEvent(
                                            mCurrentChannelBean.getId(), false, false);
                        }
                    }

                }
            };
    
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this view, so
     * listener callbacks reach the video view on that thread. CURRENT_EVENT and LOAD_BITMAP both
     * play with true, while SWITCH_TOPIC plays with false.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PLAY_TOPIC_WITH_CURRENT_EVENT:
                mVideoView.startPlay(mCurrentTopicListBean, true);
                break;
            case PLAY_TOPIC_WITH_SWITCH_TOPIC:
                mVideoView.startPlay(mCurrentTopicListBean, false);
                break;
            case PLAY_TOPIC_WITH_LOAD_BITMAP:
                mVideoView.startPlay(mCurrentTopicListBean, true);
                break;
            }
        }
    };
    
    /**
     * Widens the bounds by 105 scaled units left and right, which is more than the topic tile's
     * 65.
     */
    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        outRect.left -= StaticData.getInstance().getNumberHeight(105);
        outRect.right += StaticData.getInstance().getNumberHeight(105);
    }

}
