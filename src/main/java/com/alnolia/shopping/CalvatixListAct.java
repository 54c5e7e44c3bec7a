/*
 * Builds a full-screen list page entirely in code: a left column of channel names inside a
 * ScrollView with up and down arrows, a right two-column item grid driven by CalvatixListAdapter
 * wrapped in ScrollListViewAdapter, a page counter and two loading spinners. The channel
 * configuration comes from the launching intent or, when that is absent or empty, from a
 * ListConfigTask request, and createOptions turns each entry into a focusable TextView plus a
 * matching ListCacheBean. Clicking a channel sets mCurrentBean and calls loadingList, which serves
 * the cached ListBean or fetches page 1, while scrolling near the end of the grid fetches later
 * pages of PAGE_SIZE items. Results are applied on the main thread through mHandler, and
 * mCacheList, mCurrentBean and each ListBean's page number and loading flag are the state shared
 * by the click, scroll, selection and focus listeners.
 */
package com.alnolia.shopping;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnolia.shopping.adapter.ScrollListViewAdapter;
import com.alnolia.shopping.adapter.ScrollListViewAdapter.OnSelectedChangeListener;
import com.alnolia.shopping.adapter.CalvatixListAdapter;
import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.bean.ListCacheBean;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.task.ListConfigTask;
import com.alnolia.shopping.task.ListTask;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.view.RotateView;
import com.alnolia.shopping.view.preference.CalvatixListItemPreference;
import com.alnolia.shopping.widget.ScrollListView;
import com.alnolia.shopping.widget.ScrollListView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页
 * 
 */
public class CalvatixListAct extends BaseActivity{
    
    /**
     * Root of the view tree. initView builds it and onCreate passes it to setContentView.
     */
    private RelativeLayout mRoot;
    
    /**
     * Channel configuration read from the intent extra CALVATIX_CONFIG_LIST. When it is null or
     * has no list entries, loadingConfig requests the configuration over the network instead.
     */
    private ConfigBean mConfigBean;
    
    /**
     * Channel entries used by createOptions, taken either from mConfigBean or from the ConfigBean
     * in the network response.
     */
    private List<ListConfigBean> mConfigList;
    
    /**
     * One ListCacheBean per channel, in the same order as mConfigList, rebuilt by createOptions.
     * Every loader and listener finds a channel's data by scanning this list with isCurrentBean.
     */
    private List<ListCacheBean> mCacheList;
    
    /**
     * Channel whose TextView was clicked last. It stays null until the first click, and the
     * listeners skip their work while it is null.
     */
    private ListConfigBean mCurrentBean;
    
    /**
     * Vertical column holding one TextView per channel, each 100 scaled units tall. The arrow
     * check multiplies the first row's height by the child count, so it relies on all rows being
     * the same height.
     */
    private LinearLayout mOptionsLinear;
    
    /**
     * Scrolls the channel column. Its bounds are also used by dispatchTouchEvent to decide whether
     * a touch started inside the column.
     */
    private ScrollView mScrollView;
    
    private ImageView upForwardArrow, downForwardArrow;
    
    /**
     * Item adapter, created once on the first non-null initData call and reused for later channels
     * and pages.
     */
    private CalvatixListAdapter mListAdapter;
    
    /**
     * Grid wrapper that lays the item adapter out in two columns and reports the selected position
     * used for the page counter.
     */
    private ScrollListViewAdapter mListViewAdapter;
    
    private ScrollListView mScrollListView;
    
    /**
     * Shows the current row over the total row count, or nothing when changePage is given row 0 or
     * a row past the total.
     */
    private TextView mPageView;
    
    /**
     * mRotateView1 is centered and shown while the channel configuration loads. mRotateView2 is
     * shown while a channel's first page loads.
     */
    private RotateView mRotateView1, mRotateView2;
    
    /**
     * Intent extra keys read in onCreate: the serialized ConfigBean and the index of the channel
     * to open first.
     */
    public static final String CALVATIX_CONFIG_LIST = "config_list";
    
    public static final String CALVATIX_CONFIG_POSTION = "config_postion";
    
    /**
     * Number of items asked for in each ListTask. It is also used with the server total to decide
     * whether another page exists.
     */
    private static final int PAGE_SIZE = 50;
    
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread. Every
     * network callback touches views only through it.
     */
    private Handler mHandler = new Handler();
    /**
     * 是否在down时，才需要进行touch事件的处理
     */
    private boolean needCheckArrow = false;

    /**
     * Order matters here: the extras are read first, initView must build the views before
     * setContentView uses mRoot, and loadingConfig comes last because its runnables use
     * mRotateView1 and mOptionsLinear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mConfigBean = (ConfigBean) intent.getSerializableExtra(CALVATIX_CONFIG_LIST);
        // Index of the channel to select once the column exists. It defaults to 0 when the extra
        // is missing.
        int pos = intent.getIntExtra(CALVATIX_CONFIG_POSTION, 0);
        initView();
        setContentView(mRoot);
        loadingConfig(pos);
    }
    
    /**
     * Creates every view in code and sizes it through StaticData's getNumberWidth, getNumberHeight
     * and getFontSize scaling of design units. The ids 20009 to 20013 exist so that the
     * RelativeLayout rules can place views below or to the right of one another. Any Throwable is
     * printed and swallowed, which can leave the layout partly built.
     */
    private void initView() {
        try {
            mRoot = new RelativeLayout(this);
            // 左侧列的背景
            RelativeLayout mListLayout = new RelativeLayout(this);
            // The right-hand grid is placed RIGHT_OF this id, so the left column's 300-unit width
            // decides where the grid starts.
            mListLayout.setId(20009);
            mListLayout.setBackgroundResource(R.drawable.calvatix_shopping_catalog_list_bg);
            RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(300),
                    LayoutParams.MATCH_PARENT);
            param0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mRoot.addView(mListLayout, param0);
            // LOGO
            ImageView mLogo = new ImageView(this);
            mLogo.setId(20010);
            mLogo.setScaleType(ScaleType.FIT_XY);
            mLogo.setImageResource(R.drawable.calvatix_shopping_logo);
            RelativeLayout.LayoutParams mLogoParams = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(261),
                    StaticData.getInstance().getNumberHeight(68));
            mLogoParams.leftMargin = StaticData.getInstance().getNumberHeight(18);
            mLogoParams.topMargin = StaticData.getInstance().getNumberHeight(30);
            mListLayout.addView(mLogo, mLogoParams);
            // 向上的箭头
            upForwardArrow = new ImageView(this);
            upForwardArrow.setId(20011);
            upForwardArrow.setScaleType(ScaleType.FIT_XY);
            upForwardArrow.setImageResource(R.drawable.calvatix_shopping_list_up_arrow);
            RelativeLayout.LayoutParams upArrowParams = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(69),
                    StaticData.getInstance().getNumberHeight(24));
            // The arrow sits under the logo (id 20010), the ScrollView under this arrow (id
            // 20011), and the down arrow under the ScrollView (id 20012), giving a fixed vertical
            // stack.
            upArrowParams.addRule(RelativeLayout.BELOW, 20010);
            upArrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            upArrowParams.topMargin = StaticData.getInstance().getNumberWidth(26);
            // The arrow starts hidden and is shown later by showArrow. INVISIBLE keeps its space,
            // so the ScrollView below it never shifts position.
            upForwardArrow.setVisibility(View.INVISIBLE);
            mListLayout.addView(upForwardArrow, upArrowParams);
            // 创建ScrollView，使左侧列表能滚动
            mScrollView = new ScrollView(this);
            mScrollView.setVerticalScrollBarEnabled(false);
            mScrollView.setId(20012);
            RelativeLayout.LayoutParams mScrollViewParams = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(300),
                    StaticData.getInstance().getNumberWidth(800));
            mScrollViewParams.addRule(RelativeLayout.BELOW, 20011);
            mScrollViewParams.topMargin = StaticData.getInstance()
                    .getNumberHeight(25);
            mListLayout.addView(mScrollView, mScrollViewParams);
            // 左侧列表线性布局
            mOptionsLinear = new LinearLayout(this);
            mOptionsLinear.setOrientation(LinearLayout.VERTICAL);
            // The channel column is the ScrollView's only child, since a ScrollView holds a single
            // direct child.
            mScrollView.addView(mOptionsLinear);
            // 向下的箭头
            downForwardArrow = new ImageView(this);
            downForwardArrow.setId(20013);
            downForwardArrow.setScaleType(ScaleType.FIT_XY);
            downForwardArrow.setImageResource(R.drawable.calvatix_shopping_list_down_arrow);
            RelativeLayout.LayoutParams downArrowParams = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(69),
                    StaticData.getInstance().getNumberHeight(24));
            downArrowParams.addRule(RelativeLayout.BELOW, 20012);
            downArrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            downArrowParams.topMargin = StaticData.getInstance().getNumberWidth(27);
            downForwardArrow.setVisibility(View.INVISIBLE);
            mListLayout.addView(downForwardArrow, downArrowParams);
            // 在右侧创建一个ListView，并加入到布局当中
            // 页码
            mPageView = new TextView(this);
            mPageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(50.0F));
            RelativeLayout.LayoutParams mPageParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mPageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mPageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mPageParams.topMargin = StaticData.getInstance().getNumberHeight(20);
            mPageParams.rightMargin = StaticData.getInstance().getNumberWidth(70);
            mRoot.addView(mPageView, mPageParams);
            // 创建右侧ScrollListView
            mScrollListView = new ScrollListView(this);
            mScrollListView.setOnScrollListener(mOnScrollListener);
            // Both prepare counts are set to 0 here, before the adapter is attached in initData.
            mScrollListView.setTopPrepareViewCount(0);
            mScrollListView.setBottomPrepareViewCount(0);
            RelativeLayout.LayoutParams mScrollListViewParams = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(1200 + 300 + 56),
                    LayoutParams.MATCH_PARENT);
            mScrollListViewParams.addRule(RelativeLayout.RIGHT_OF, 20009);
            mScrollListViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mScrollListViewParams.leftMargin = StaticData.getInstance().getNumberWidth(32);
            // The 105-unit top margin leaves room above the grid for the page counter, which is
            // aligned to the top right.
            mScrollListViewParams.topMargin = StaticData.getInstance().getNumberHeight(105);
            mScrollListViewParams.rightMargin = StaticData.getInstance().getNumberWidth(32);
            mRoot.addView(mScrollListView, mScrollListViewParams);
            // 创建第一个加载菊花
            mRotateView1 = new RotateView(this);
            mRotateView1.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams mRotateView1Params = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(120),
                    StaticData.getInstance().getNumberWidth(120));
            mRotateView1Params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRoot.addView(mRotateView1, mRotateView1Params);
            // 创建第二个加载菊花
            mRotateView2 = new RotateView(this);
            mRotateView2.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams mRotateView2Params = new RelativeLayout.LayoutParams(
                    StaticData.getInstance().getNumberWidth(120),
                    StaticData.getInstance().getNumberWidth(120));
            mRotateView2Params.addRule(RelativeLayout.CENTER_VERTICAL);
            mRotateView2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The second spinner is vertically centered and offset 1020 + 30 = 1050 design units
            // from the left edge, over the grid rather than the channel column.
            mRotateView2Params.leftMargin = StaticData.getInstance().getNumberWidth(1020 + 30);
            mRoot.addView(mRotateView2, mRotateView2Params);
            // 设置背景
            mRoot.setBackgroundResource(R.drawable.calvatix_shopping_list_bg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On the first call with non-null data, builds both adapters, wires the item click, selection
     * and focus listeners, and attaches the grid. Later calls replace the items when isAdd is
     * false (a channel switch) or append them when it is true (the next page). Null data is
     * ignored. Flag URLs are passed only on that first creation, and only when the config holds a
     * non-empty list.
     */
    private void initData(List<HomeShoppingPlayInfoBean> data,
            boolean isAdd) {
        if(data != null) {
            if (mListAdapter == null) {
                mListAdapter = new CalvatixListAdapter(this);
                mListAdapter.setData(data);
                if(mConfigBean != null &&
                        mConfigBean.getFlagBean() != null &&
                        mConfigBean.getFlagBean().getItemFlagUrlList() != null &&
                        mConfigBean.getFlagBean().getItemFlagUrlList().size() > 0) {
                    mListAdapter.setFlagList(mConfigBean.getFlagBean().getItemFlagUrlList());
                }
                mListAdapter.setOnItemClickListener(mOnClickListenerOfListItem);
                mListViewAdapter = new ScrollListViewAdapter(mContext);  
                mListViewAdapter.setAdapter(mListAdapter);
                mListViewAdapter.setNumColumns(2);  
                // Each grid cell is 740 + 38 = 778 by 330 + 40 = 370 design units, and both values
                // are scaled with getNumberHeight.
                int columnWidth = StaticData.getInstance().getNumberHeight(740 + 38);  
                int columnHeight = StaticData.getInstance().getNumberHeight(330 + 40);
                mListViewAdapter.setColumnWidth(columnWidth);
                mListViewAdapter.setColumnHeight(columnHeight);
                mListViewAdapter.setOnSelectedChangeListener(mOnSelectedChangeListener);
                mScrollListView.setAdapter(mListViewAdapter);
                // Making the grid focusable lets D-pad focus move into it. The focus listener then
                // refreshes the page counter.
                mScrollListView.setFocusable(true);
                mScrollListView.setOnFocusChangeListener(mOnFocusChangeListener);
            } else if (!isAdd){
                mListAdapter.setData(data);
            } else {
                mListAdapter.addData(data);
            }
        }
    }
    
    /**
     * 是否显示上下箭头
     * 
     * @param upForward
     * @param downForward
     */
    private void showArrow(boolean upForward, boolean downForward) {
        // Sets each arrow to VISIBLE or INVISIBLE, and only calls setVisibility when the state
        // actually changes. Nothing happens if initView failed before creating either arrow.
        if (upForwardArrow != null && downForwardArrow != null) {
            if (upForward) {
                if (upForwardArrow.getVisibility() != View.VISIBLE) {
                    upForwardArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (upForwardArrow.getVisibility() != View.INVISIBLE) {
                    upForwardArrow.setVisibility(View.INVISIBLE);
                }
            }
            if (downForward) {
                if (downForwardArrow.getVisibility() != View.VISIBLE) {
                    downForwardArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (downForwardArrow.getVisibility() != View.INVISIBLE) {
                    downForwardArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    /**
     * 检查箭头的runable
     */
    Runnable mCheckArrowRunable = new Runnable() {
        
        // Works out which arrows to show from measured heights, so it has to run after layout;
        // checkArrow delays it by 100 ms for that reason. Content height is the first row's height
        // times the row count, and 10 scaled units is the tolerance for "at the top" and "at the
        // bottom". Example with 100-pixel rows, 12 channels and an 800-pixel viewport, giving 1200
        // of content: at scrollY 0 only the down arrow shows; at 200 the gap 1200-200-800=200 is
        // above 10, so both show; at 400 the gap is 0, so only the up arrow shows. Content that
        // fits the viewport, or an empty column, hides both arrows.
        @Override
        public void run() {
                if (mOptionsLinear.getChildCount() > 0) {
                    int childHeight = mOptionsLinear.getChildAt(0).getMeasuredHeight();
                    int scrollViewHeight = mScrollView.getMeasuredHeight();
                    int linearViewHeight = childHeight * mOptionsLinear.getChildCount();
                    int scrollY = mScrollView.getScrollY();
                    if (linearViewHeight > scrollViewHeight) {
                        if (scrollY <= StaticData.getInstance().getNumberHeight(10)) {
                            // 接近顶部
                            showArrow(false, true);
                        } else if (scrollY > 0) {
                            // 已离开顶部，判断是否接近底部
                            if (linearViewHeight - scrollY - scrollViewHeight > StaticData.getInstance()
                                    .getNumberHeight(10)) {
                                showArrow(true, true);
                            } else {
                                showArrow(true, false);
                            }
                        }
                    } else {
                        showArrow(false, false);
                    }
                } else {
                    showArrow(false, false);
                }
        }
    };
    
    /**
     * Tracks touches that start inside the channel ScrollView and re-checks the arrows once when
     * that gesture ends, because a fling or drag changes scrollY without any focus change. The
     * event is always passed to super, so normal delivery is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if(needCheckArrow) {
                checkArrow();
                needCheckArrow = false;
            }
            break;
        case MotionEvent.ACTION_DOWN:
            // The touch point is compared with the ScrollView's getLeft, getTop, getRight and
            // getBottom, which are relative to its parent layout.
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Rect rect = new Rect();
            int l = mScrollView.getLeft();
            int r = mScrollView.getRight();
            int t = mScrollView.getTop();
            int b = mScrollView.getBottom();
            rect.set(l, t, r, b);
            if (rect.contains(x, y)) {
                needCheckArrow = true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载频道信息
     */
    private void loadingConfig(final int pos) {
        if(mConfigBean != null && 
                mConfigBean.getListConfigBean() != null &&
                mConfigBean.getListConfigBean().size() > 0) {
            mConfigList = mConfigBean.getListConfigBean();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRotateView1.setVisibility(View.INVISIBLE);
                    createOptions();
                    if(mOptionsLinear.getChildCount() > 0) {
                        // requestFocus gives the row its focused colors, and performClick runs the
                        // row's click listener, which selects it and starts loadingList.
                        mOptionsLinear.getChildAt(pos).requestFocus();
                        mOptionsLinear.getChildAt(pos).performClick();
                    }
                }
            });
        } else {
            mRotateView1.setVisibility(View.VISIBLE);
            ListConfigTask task = new ListConfigTask();
            HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
                @Override
                public void onGetData(Object resultObject) {
                    // mConfigList is assigned inside the callback, but it is only read by
                    // createOptions inside the runnable posted below.
                    mConfigList = ((ConfigBean) resultObject).getListConfigBean();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRotateView1.setVisibility(View.INVISIBLE);
                            createOptions();
                            if(mOptionsLinear.getChildCount() > 0) {
                                mOptionsLinear.getChildAt(pos).requestFocus();
                                mOptionsLinear.getChildAt(pos).performClick();
                            }
                        }
                    });
                }
                
                @Override
                public void onError(String reason) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRotateView1.setVisibility(View.INVISIBLE);
                            UMessage.show(CalvatixListAct.this, "数据加载失败，请稍后尝试");
                            // Without a channel list the page has nothing to show, so a failed
                            // configuration request closes the activity after the message.
                            finish();
                        }
                    });
                }
                
            }, task);
        }
       
    }
    
    /**
     * 加载频道列表
     * 
     * @param bean
     */
    private void loadingList(final ListConfigBean bean) {
        if(bean != null) {
            // Row 0 makes changePage clear the counter, so it stays empty until the grid reports a
            // selection or gains focus.
            changePage(0,0);
            ListBean lb = null; 
            // mCacheList exists here because this method is only reached from the row click
            // listeners that createOptions sets up after building the list.
            for (ListCacheBean lcb : mCacheList) {
                if(lcb != null && lcb.isCurrentBean(bean)) {
                    lb = lcb.getListBean();
                    break;
                }
            }
            if(lb == null) {
                mRotateView2.setVisibility(View.VISIBLE);
                if(mListAdapter != null) {
                    // Clearing first keeps the previous channel's items out of view while the new
                    // request is pending.
                    mListAdapter.clearData();
                }
                
                // Pages are numbered from 1, matching the currentPage + 1 used when scrolling
                // loads more.
                ListTask task = new ListTask(PAGE_SIZE, 1, bean.getParams());
                HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
                    @Override
                    public void onGetData(Object resultObject) {
                        ListBean listBean = (ListBean) resultObject;
                        if(listBean != null) {
                            listBean.setCurrentPage(1);
                            listBean.setLoadingMore(false);
                            for (ListCacheBean lcb : mCacheList) {
                                if(lcb != null && lcb.isCurrentBean(bean)) {
                                    lcb.setListBean(listBean);
                                    break;
                                }
                            }
                            // The adapter gets a copy without null items, while the cache keeps
                            // the response's own list, which later pages append to.
                            final List<HomeShoppingPlayInfoBean> data = new ArrayList<HomeShoppingPlayInfoBean>();
                            for(HomeShoppingPlayInfoBean b : listBean.getBeans()) {
                                if(b != null) {
                                    data.add(b);
                                }
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRotateView2.setVisibility(View.INVISIBLE);
                                    // Shown only if the user is still on the channel that asked
                                    // for it; the cache entry above keeps it for later.
                                    if(mCurrentBean.equals(bean)) {
                                        initData(data, false);
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UMessage.show(CalvatixListAct.this, "数据加载失败，请稍后尝试");
                                    mRotateView2.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(String reason) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UMessage.show(CalvatixListAct.this, "数据加载失败，请稍后尝试");
                                mRotateView2.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }, task);
            } else {
                // Cached path: the same null filtering as a fresh response, with no request and no
                // spinner.
                List<HomeShoppingPlayInfoBean> data = new ArrayList<HomeShoppingPlayInfoBean>();
                for(HomeShoppingPlayInfoBean b : lb.getBeans()) {
                    if(b != null) {
                        data.add(b);
                    }
                }
                initData(data, false);
            }
           
        }
    }
    
    /**
     * 创建左侧栏
     */
    private void createOptions() {
        if(mConfigList != null && mConfigList.size() != 0) {
            // A new cache list replaces any earlier one, so lists cached before a rebuild are
            // dropped and requests still in flight search the new list.
            mCacheList = new ArrayList<ListCacheBean>();
            mOptionsLinear.removeAllViews();
            int n = 0;
            for(final ListConfigBean lcb : mConfigList) {
                n++;
                mCacheList.add(new ListCacheBean(lcb));
                final TextView mTv = new TextView(this);
                // Ids start at 1001 for the first channel. The click handler passes the id to
                // setNextFocusLeftId, so pressing left from the grid returns focus to the selected
                // channel.
                mTv.setId(n + 1000);
                mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(42.0F));
                mTv.setTextColor(getResources().getColor(R.color.white_opacity_50pct));
                mTv.setBackgroundColor(Color.TRANSPARENT);
                mTv.setGravity(Gravity.CENTER);
                mTv.setSingleLine(true);
                mTv.setText(lcb.getCname());
                mTv.setFocusable(true);
                mTv.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            mTv.setBackgroundColor(0xFF6D57C0);
                            mTv.setTextColor(Color.WHITE);
                        } else {
                            if(mTv.isSelected()) {
                                mTv.setBackgroundColor(0xFF44318B);
                                mTv.setTextColor(0xFF6D57C0);
                            } else {
                                mTv.setBackgroundColor(Color.TRANSPARENT);
                                mTv.setTextColor(getResources().getColor(R.color.white_opacity_50pct));
                            }
                        }
                        checkArrow();
                    }
                });
                mTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the row that is already selected does nothing, so pressing it
                        // again does not reload its list.
                        if(!v.isSelected()) {
                            for(int i = 0; i < mOptionsLinear.getChildCount(); i ++) {
                                View view = mOptionsLinear.getChildAt(i);
                                if(view != null && view instanceof TextView) {
                                    TextView tv = ((TextView)view);
                                    tv.setSelected(false);
                                    tv.setBackgroundColor(Color.TRANSPARENT);
                                    tv.setTextColor(getResources().getColor(R.color.white_opacity_50pct));
                                }
                            }
                            mTv.setSelected(true);
                            mTv.setBackgroundColor(0xFF6D57C0);
                            mTv.setTextColor(0xFFFFFFFF);
                            // mCurrentBean must be set before loadingList, because loadingList's
                            // posted runnable compares the requesting channel with mCurrentBean
                            // before showing results.
                            mCurrentBean = lcb;
                            loadingList(lcb);
                            mScrollListView.setNextFocusLeftId(mTv.getId());
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        StaticData.getInstance().getNumberHeight(100));
                mOptionsLinear.addView(mTv, params);
            }  
            checkArrow();
        } else {
            UMessage.show(this, "数据加载失败，请稍后尝试");
            finish();
        }
    }
    
    /**
     * Opens CalvatixVideoAct for the clicked grid item. The item view is mapped back to its
     * position in the adapter, and the extras carry the current channel's whole cache entry, that
     * position and play type 1. Clicks that map to a negative position, or come while no cache
     * entry matches the current channel, are ignored.
     */
    private OnClickListener mOnClickListenerOfListItem = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CalvatixListItemPreference) {
                CalvatixListItemPreference p = (CalvatixListItemPreference) v;
                int pos = mListAdapter.getPostionByPreference(p);
                if (pos >= 0) {
                    ListCacheBean b = null;
                    for(ListCacheBean lcb : mCacheList) {
                        if(lcb != null && lcb.isCurrentBean(mCurrentBean)) {
                            b = lcb;
                            break;
                        }
                    }
                    if(b != null) {
                        Intent intent = new Intent(CalvatixListAct.this, CalvatixVideoAct.class);
                        intent.putExtra("shopping_play_type", 1);
                        intent.putExtra("shopping_play_item_list", b);
                        intent.putExtra("shopping_play_list_position", pos);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * 检查箭头
     */
    private void checkArrow() {
        mHandler.removeCallbacks(mCheckArrowRunable);  
        mHandler.postDelayed(mCheckArrowRunable, 100);
    }
    
    /**
     * 选择改变时
     */
    private OnSelectedChangeListener mOnSelectedChangeListener = new OnSelectedChangeListener() {
        // Updates the page counter when the grid selection moves. With two columns the total row
        // count is the ceiling of total / 2, and the current row is selectedPosition / 2 + 1.
        // Example: a server total of 101 gives 51 rows, and position 6 gives row 4, shown as
        // "4/51". The total comes from the server count, not from the number of items loaded so
        // far.
        @Override
        public void onSelectedChange(int selectedPosition) {
            if(mCurrentBean != null) {
                int total;
                ListBean lb = null;
                for (ListCacheBean lcb : mCacheList) {
                    if (lcb != null && lcb.isCurrentBean(mCurrentBean)) {
                        lb = lcb.getListBean();
                        break;
                    }
                }
                if (lb != null) {
                    total = lb.getTotal();
                    int totalLine = total / 2;
                    if(total %2 > 0) {
                        totalLine ++;
                    }
                    int currentLine = selectedPosition / 2 + 1;
                    changePage(currentLine, totalLine);
                }
            }
        }
    };
    
    /**
     * Applies the same row arithmetic when the grid gains focus, using the adapter's remembered
     * selection so the counter reappears after focus returns from the channel column. Losing focus
     * leaves the counter unchanged.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus && mListViewAdapter != null && mCurrentBean != null) {
                int currentLine = mListViewAdapter.getSelectedPosition() / 2 + 1;
                ListBean lb = null;
                for (ListCacheBean lcb : mCacheList) {
                    if (lcb != null && lcb.isCurrentBean(mCurrentBean)) {
                        lb = lcb.getListBean();
                        break;
                    }
                }
                if (lb != null) {
                    int total = lb.getTotal();
                    int totalLine = total / 2;
                    if(total %2 > 0) {
                        totalLine ++;
                    }
                    changePage(currentLine, totalLine);
                }
            }
        }
    };
    
    /**
     * Loads the next page when total minus index falls to 12 or less. The request is sent only if
     * the current channel's cache entry exists, no request for it is in flight, and currentPage *
     * PAGE_SIZE is below the server total. Example: with a total of 120, page 2 gives 100 < 120,
     * so page 3 is requested; after page 3, 150 is not below 120 and loading stops.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        
        @Override
        public void onScrollOver() {
            
        }
        
        @Override
        public void onScroll(int index, int total) {
            
            if(((total - index) * 2) < 25) {
                // The channel is captured now so that responses are filed under the channel that
                // asked for them, even if the user switches channels before the response arrives.
                final ListConfigBean bean = mCurrentBean;
                if(bean != null) {
                    // 得到当前的list对象
                    ListBean lb = null; 
                    for (ListCacheBean lcb : mCacheList) {
                        if(lcb != null && lcb.isCurrentBean(bean)) {
                            lb = lcb.getListBean();
                            break;
                        }
                    }
                    if(lb != null && !lb.isLoadingMore()) {
                        int totalInt = lb.getTotal();
                        int currentPage = lb.getCurrentPage();
                        if (currentPage * PAGE_SIZE < totalInt) {
                            ListTask task = new ListTask(PAGE_SIZE, currentPage + 1, bean.getParams());
                            HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
                                @Override
                                public void onGetData(Object resultObject) {
                                    ListBean listBean = (ListBean) resultObject;
                                    // 得到当前的list对象
                                    ListBean lb = null; 
                                    for (ListCacheBean lcb : mCacheList) {
                                        if(lcb != null && lcb.isCurrentBean(bean)) {
                                            lb = lcb.getListBean();
                                            break;
                                        }
                                    }
                                    if(lb != null) {
                                        final ListBean cached = lb;
                                        
                                        final List<HomeShoppingPlayInfoBean> data = new ArrayList<HomeShoppingPlayInfoBean>();
                                        for(HomeShoppingPlayInfoBean b : listBean.getBeans()) {
                                            if(b != null) {
                                                data.add(b);
                                            }
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cached.setLoadingMore(false);
                                                cached.setCurrentPage(cached.getCurrentPage() + 1);
                                                // The cache entry receives the response's whole
                                                // list, while the grid receives the copy without
                                                // null items.
                                                cached.getBeans().addAll(listBean.getBeans());
                                                // The cache entry is extended on the UI thread, which
                                                // also reads it, but items are appended to the visible
                                                // grid only if the user is still on the channel that
                                                // asked for them. Switching back later shows the full
                                                // cached list.
                                                if(mCurrentBean.equals(bean)) {
                                                    initData(data, true);
                                                }
                                            }
                                        });
                                    } 
                                }
                                @Override
                                public void onError(String reason) {
                                    // Clearing the flag on error lets a later scroll event request
                                    // the same page again.
                                    ListBean lb = null; 
                                    for (ListCacheBean lcb : mCacheList) {
                                        if(lcb != null && lcb.isCurrentBean(bean)) {
                                            lb = lcb.getListBean();
                                            break;
                                        }
                                    }
                                    if(lb != null) {
                                        lb.setLoadingMore(false);
                                    }
                                }
                            }, task);
                            // Marks this channel as loading right after the request is sent, so
                            // further scroll events skip it until the success runnable or the
                            // error callback clears the flag.
                            lb.setLoadingMore(true);
                        }
                    }
                }
            }
           
        }
    };
    
    /**
     * 改变页码
     * 
     * @param currentLine
     * @param totalLine
     */
    private void changePage(int currentLine, int totalLine) {
        if (currentLine == 0) {
            mPageView.setText("");
        } else if (currentLine <= totalLine) {
            SpannableString ss = new SpannableString(
                    currentLine + "/" + totalLine);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, String
                    .valueOf(currentLine).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFFC9A1FF), String.valueOf(
                    currentLine).length(),
                    ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mPageView.setText(ss);
        } else {
            mPageView.setText("");
        }
    }
}
