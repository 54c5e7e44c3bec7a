/*
 * Builds a vertical list with a title, an up-arrow image, a ScrollListView and a down-arrow image.
 * The arrows change drawable level when the list reports that it has reached its top or bottom.
 * The constructors add nothing, so callers must call initView(type) first. That lays out the
 * children and calls initData, which attaches a topic adapter for type 0 or a commodity adapter
 * for any other type. Selection, data and click-listener calls go to whichever adapter exists, and
 * the topic adapter wins if both do.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.adapter.CalvatixShoppingCommoditysAdapter;
import com.alnolia.shopping.adapter.CalvatixShoppingTopicListAdapter;
import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.media.ui.CalvatixVideoUI;
import com.alnolia.shopping.widget.ScrollListView;

import java.util.List;

public class CalvatixShoppingListView extends RelativeLayout {

    private Context mContext;

    private CalvatixShoppingTopicListAdapter mTopicAdapter;

    private CalvatixShoppingCommoditysAdapter mCommodityAdapter;

    // 滚动列表
    private ScrollListView mScrollListView;

    // 向上滚动指界Image
    ImageView upwardView;

    // 顶部 主题
    TextView mTitle;

    ImageView downwardView;

    public CalvatixShoppingListView(Context context) {
        super(context);
        mContext = context;
    }

    public CalvatixShoppingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CalvatixShoppingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * type must be 0 or 1. For any other value scrollParams stays null and the addRule call below
     * throws a NullPointerException.
     */
    public void initView(int type) {

        // 标题
        mTitle = new TextView(mContext);
        // The three ids chain the children: the up arrow is placed below the title, and the list
        // below the up arrow.
        mTitle.setId(0x4e2a);
        mTitle.setFocusable(false);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, StaticData.getInstance()
                .getNumberHeight(110));
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.leftMargin = StaticData.getInstance().getNumberHeight(44);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(38f));

        addView(mTitle, titleParams);

        upwardView = new ImageView(mContext);
        upwardView.setScaleType(ImageView.ScaleType.FIT_XY);
        upwardView.setImageResource(R.drawable.play_left_list_upforward_level);
        upwardView.setId(0x4e2b);
        upwardView.setFocusable(false);
        LayoutParams upwardParams = new LayoutParams(StaticData.getInstance().getNumberHeight(66),
                StaticData.getInstance().getNumberHeight(35));
        upwardParams.leftMargin = StaticData.getInstance().getNumberHeight(188);
        upwardParams.addRule(BELOW, 0x4e2a);
        addView(upwardView, upwardParams);

        // 列表View
        mScrollListView = new ScrollListView(mContext);
        mScrollListView.setNeedFocus(false);
        mScrollListView.setId(0x4e2c);
        mScrollListView.setFocusable(true);
        LayoutParams scrollParams = null;
        if (type == 0) {
            // The type 0 width adds 16 raw pixels on top of the scaled 604.
            scrollParams = new LayoutParams(StaticData.getInstance().getNumberHeight(604) + 16,
                    StaticData.getInstance().getNumberHeight(840));
        } else if (type == 1) {
            scrollParams = new LayoutParams(StaticData.getInstance().getNumberHeight(654),
                    StaticData.getInstance().getNumberHeight(864));
        }
        scrollParams.addRule(BELOW, 0x4e2b);
        // Only the topic layout gets the extra scaled top margin of 20.
        if (type == 0) {
            scrollParams.topMargin = StaticData.getInstance().getNumberHeight(20);
        }
        addView(mScrollListView, scrollParams);

        // 向下滚动指界Image
        downwardView = new ImageView(mContext);
        downwardView.setScaleType(ImageView.ScaleType.FIT_XY);
        downwardView.setFocusable(false);
        downwardView.setImageResource(R.drawable.play_left_list_downforward_level);
        LayoutParams downwardParams = new LayoutParams(StaticData.getInstance().getNumberHeight(66),
                StaticData.getInstance().getNumberHeight(35));
        downwardParams.leftMargin = StaticData.getInstance().getNumberHeight(188);
        // The down arrow is pinned to the parent's bottom rather than placed below the list, so
        // the list height and this margin together decide whether the two overlap.
        downwardParams.addRule(ALIGN_PARENT_BOTTOM);
        downwardParams.bottomMargin = StaticData.getInstance().getNumberHeight(20);
        addView(downwardView, downwardParams);
        initData(type);

    }

    // Scroll View 监听事件
    onFullScrollListener mOnFullScrollListener = new onFullScrollListener() {

        @Override
        public void onFullScroll(boolean isTopFullScroll, boolean isBottomFullScroll) {
            // The flags are inverted so an arrow shows level 0 only while the list has not reached
            // that end. For example, onFullScroll(true, false) makes the up arrow level 1 and the
            // down arrow level 0.
            changeForwardState(!isTopFullScroll, !isBottomFullScroll);
        }
    };

    // 暴露接口
    public ScrollListView getScrollView() {
        return mScrollListView;
    }

    // 获取选中的选项
    public int getSelection() {
    	if(mTopicAdapter != null){
    		return mTopicAdapter.getCurrentPostion();
    	}else if(mCommodityAdapter != null){
    		return mCommodityAdapter.getCurrentPostion();
    	}
        // Returns 0 when initView has not created either adapter yet.
        return 0;
    }

    // 设置选中的选项
    public void setSelectedSelection(int pos) {
    	if(mTopicAdapter != null){
    		mTopicAdapter.setCurrentPostion(pos);
    	}else if(mCommodityAdapter != null){
    		mCommodityAdapter.setCurrentPostion(pos);
    	}
    }

    // 设置标题内容
    public void setTitle(String title) {
        // A null or empty title is shown as blank.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText("");
        }
    }

    // 初始化数据列表adapter
    public void initData(int type) {
        // Every type other than 0 creates the commodity adapter, although initView itself only
        // accepts 0 and 1.
        if (type == 0) {
            mTopicAdapter = new CalvatixShoppingTopicListAdapter(mContext);
            mScrollListView.setAdapter(mTopicAdapter);
        } else {
            mCommodityAdapter = new CalvatixShoppingCommoditysAdapter(mContext);
            mScrollListView.setAdapter(mCommodityAdapter);
        }
        mScrollListView.setFocusable(true);
        mScrollListView.setTopPrepareViewCount(2);
        mScrollListView.setBottomPrepareViewCount(2);
        mScrollListView.setFullScrollListener(mOnFullScrollListener);
        // Both arrows start at level 1 until the list sends its first full-scroll report.
        changeForwardState(false, false);
    }

    // 设置专题数据源
    public void setData(HomePlayTopicListBean bean) {
        // Every entry whose id matches the bean's id moves to the front of the bean's own list,
        // and position 0 is then selected. For example, ids [5, 7, 9] with bean id 9 become [9, 5,
        // 7].
        List<HomeSubCommodityBean> list = bean.getTopicList();
        if (mTopicAdapter != null) {
            // After a match moves to index 0, the earlier items shift right by one, so index i now
            // holds an item already checked and continuing at i + 1 skips nothing. With several
            // matches, the last one found ends up first.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == bean.getId()) {
                    HomeSubCommodityBean b = list.get(i);
                    list.remove(b);
                    list.add(0, b);
                }
            }
            mTopicAdapter.setData(list);
            mTopicAdapter.setCurrentPostion(0);
        }
    }

    // 设置剧集或有效选择碎片数据源
    public void setData(List<HomeShoppingPlayInfoBean> playList, boolean isAdd) {
        if (mCommodityAdapter != null) {
            // isAdd appends to the current list and false replaces it. Nothing happens when only
            // the topic adapter exists.
            if (isAdd) {
                mCommodityAdapter.addData(playList);
            } else {
                mCommodityAdapter.setData(playList);
            }

        }
    }

    public void onRequestFirstChildFocus() {
        View selectedView = mScrollListView.getSelectedView();
        View firstView = mScrollListView.getChildAt(0);
        if (selectedView != null && firstView != null) {
            if (selectedView != firstView) {
                // Selection moves back by exactly one position, not to the first row. A selection
                // at position 5 that is not the first child becomes 4.
                mScrollListView.setSelectedPosition(mScrollListView.getSelectedPosition() - 1);
            }
        }
        mScrollListView.requestFocus();
    }

    // 监听向上向下滚动监听接口
    public interface onFullScrollListener {
        public abstract void onFullScroll(boolean isTopFullScroll, boolean isBottomFullScroll);
    }

    /**
     * true sets level 0 and false sets level 1. The level is only written when it differs from the
     * current one. Both arrow drawables come from initView, so this needs initView to have run.
     */
    public void changeForwardState(boolean showTopVisible, boolean showBottomVisible) {
        // 改变显示向上滚动Image状态
        if (upwardView != null) {
            if (showTopVisible) {
                if (upwardView.getDrawable().getLevel() != 0) {
                    upwardView.setImageLevel(0);
                }
            } else {
                if (upwardView.getDrawable().getLevel() != 1) {
                    upwardView.setImageLevel(1);
                }
            }
        }
        if (downwardView != null) {
            if (showBottomVisible) {
                if (downwardView.getDrawable().getLevel() != 0) {
                    downwardView.setImageLevel(0);
                }
            } else {
                if (downwardView.getDrawable().getLevel() != 1) {
                    downwardView.setImageLevel(1);
                }
            }
        }
    }
    
    public List<HomeShoppingPlayInfoBean> getCommodityList(){
    	// Needs the commodity adapter, so it only works after initView with a type other than 0.
    	return mCommodityAdapter.getList(); 
    }
    
    public void setOnItemClickListener(CalvatixVideoUI.OnVideoListClickListener l){
    	// Only one adapter receives the listener, and the topic adapter is chosen first.
    	if(mTopicAdapter != null){
    		mTopicAdapter.setOnItemClickListener(l);
    	}else if(mCommodityAdapter != null){
    		mCommodityAdapter.setOnItemClickListener(l);
    	}
    }
    
    public void setOnScrollListener(ScrollListView.OnScrollListener l){
    	// mScrollListView exists only after initView, so this must be called after it.
    	mScrollListView.setOnScrollListener(l);
    }
}
