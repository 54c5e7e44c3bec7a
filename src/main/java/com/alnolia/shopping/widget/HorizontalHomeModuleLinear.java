/*
 * Builds a scrollable home panel inside a RelativeLayout from CalvatixHomeAct's commodity data,
 * placing every tile by numeric view ids and then wiring D-pad focus between those ids. init must
 * run first: it stores the activity, and initData picks topic mode, calls initView, binds the
 * beans and listeners, removes empty trailing tiles and sets focus targets. Clicking a small topic
 * tile fades in the activity's loading overlay; when the fade ends, a WeakHandler message requests
 * data and makes the video full screen, and the video's buffered callback fades the overlay out
 * again. While the video is full screen, touch and key events go to it first; otherwise two back
 * presses within two seconds finish the activity. The horizontal offset passed to
 * setCurrentDistance decides whether the channel video plays and where the full-screen video sits.
 */
package com.alnolia.shopping.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.CalvatixCollectionAct;
import com.alnolia.shopping.CalvatixHomeAct;
import com.alnolia.shopping.CalvatixListAct;
import com.alnolia.shopping.CalvatixTopicAct;
import com.alnolia.shopping.analyze.GoogleAnalyticsTool;
import com.alnolia.shopping.bean.HomeCommodityBeans;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.handler.WeakHandler;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.view.CalvatixShoppingVideoView;
import com.alnolia.shopping.view.preference.CatalogAndCollcetionPreference;
import com.alnolia.shopping.view.preference.ICalvatixPreference;
import com.alnolia.shopping.view.preference.CalvatixHomeTopicPreference;
import com.alnolia.shopping.view.preference.CalvatixHomeVideoPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen module. It holds a video tile, catalog and collection tiles, an optional large topic
 * tile and a 2 x 6 grid of topic tiles between fixed-width spacers, all filled from CalvatixHomeAct's
 * data. It also drives full-screen video, the double-back exit and the loading overlay fades.
 */
public class HorizontalHomeModuleLinear extends RelativeLayout {
    /**
     * Message codes handled by MyHandler. Together they form the overlay chain: fade-in end, then
     * buffered video, then fade-out end.
     */
    private static final int MSG_SCALE_OUT_ANIMATION_FINISH = 0;
    private static final int MSG_START_ALPHA_ANIMATION = 1;
    private static final int MSG_FINISH_ANIMATION = 2;
    /**
     * mTotalSize is computed once, when the fields are set, from 2 x 6 = 12 tiles. The layout and
     * focus code steps between columns by a fixed 2 ids, which matches mNumRow only while it is 2.
     */
    private int mNumRow = 2;
    private int mNumColumn = 6;
    private int mTotalSize = mNumRow * mNumColumn;

    /**
     * Created by initView, so these are null until init has run.
     */
    CalvatixHomeVideoPreference mVideoPreference;
    CatalogAndCollcetionPreference mCatalogPreference;
    CatalogAndCollcetionPreference mCollectionPreference;

    /**
     * Created only when initView gets hasTopic true; in the other mode it stays null, and every
     * use of it is guarded by hasTopicMode.
     */
    private CalvatixHomeTopicPreference mEnlargeTopicPreference;

    /**
     * Set by init from the activity's base context. initView and initData build views with it, so
     * both need init to have run first.
     */
    private Context mContext;
    private CalvatixHomeAct mHomeAct;


    /**
     * Changed only by fullChannelVideoSurface. It decides whether touch and key events go to the
     * video tile first.
     */
    private boolean isFullScreen = false;

    /**
     * Grid tiles in creation order, so the tile at index i has id 20015 + i. Tiles removed in
     * initData stay in this list.
     */
    private List<CalvatixHomeTopicPreference> mPreferenceList = new ArrayList<CalvatixHomeTopicPreference>();

    /**
     * Recomputed by initData before initView runs, so the starting value is not used for layout.
     */
    private boolean hasTopicMode = true;

    public HorizontalHomeModuleLinear(Context context) {
        super(context);
    }

    public HorizontalHomeModuleLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalHomeModuleLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ids used here and looked up elsewhere: 20010 left spacer, 20011 video, 20012 catalog, 20013
     * collection, 20014 large topic, 20015 to 20026 grid tiles, 20100 middle spacer, 20101 right
     * spacer. Every size passes through StaticData.getNumberHeight, so all numbers below are in
     * design units before scaling.
     */
    public void initView(boolean hasTopic) {

        // A blank 120-unit column on the left; the catalog tile and the restored video tile are
        // placed right of it.
        View leftView = new View(mContext);
        leftView.setId(20010);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(120),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftView, params1);


        // Video tile 602 x 338 at x 120, y 122. It is built from the activity rather than
        // mContext.
        mVideoPreference = new CalvatixHomeVideoPreference(mHomeAct);
        mVideoPreference.setId(20011);
        mVideoPreference.setFocusable(true);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(602),
                StaticData.getInstance().getNumberHeight(338));
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.leftMargin = StaticData.getInstance().getNumberHeight(120);
        params2.topMargin = StaticData.getInstance().getNumberHeight(122);
        addView(mVideoPreference, params2);

        // Placed at top 470 = 122 (video top) + 338 (video height) + 10 (gap), so it sits just
        // below the video tile.
        mCatalogPreference = new CatalogAndCollcetionPreference(mContext);
        mCatalogPreference.setId(20012);
        mCatalogPreference.setFocusable(true);
        mCatalogPreference.initView(mContext);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(296),
                StaticData.getInstance().getNumberHeight(338));
        params3.addRule(RelativeLayout.RIGHT_OF, 20010);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.topMargin = StaticData.getInstance().getNumberHeight(470);
        addView(mCatalogPreference, params3);

        // Right of the catalog tile with a 10 gap and aligned to its bottom. Catalog and
        // collection together span 296 + 10 + 296 = 602, the video tile's width.
        mCollectionPreference = new CatalogAndCollcetionPreference(mContext);
        mCollectionPreference.setFocusable(true);
        mCollectionPreference.setId(20013);
        mCollectionPreference.initView(mContext);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(296),
                StaticData.getInstance().getNumberHeight(338));
        params4.addRule(RelativeLayout.RIGHT_OF, 20012);
        params4.addRule(RelativeLayout.ALIGN_BOTTOM, 20012);
        params4.leftMargin = StaticData.getInstance().getNumberHeight(10);
        addView(mCollectionPreference, params4);

        if (hasTopic) {
            // The large tile is 686 = 338 + 10 + 338 tall. Aligned to the collection tile's
            // bottom, it spans y 122 to 808, the full height of the video and button rows, at x
            // 732 = 120 + 296 + 10 + 296 + 10.
            mEnlargeTopicPreference = new CalvatixHomeTopicPreference(mContext);
            mEnlargeTopicPreference.initView(mContext, true);
            mEnlargeTopicPreference.setFocusable(true);
            mEnlargeTopicPreference.setId(20014);
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(338),
                    StaticData.getInstance().getNumberHeight(686));
            mEnlargeTopicPreference.setEnlargePercent(1.1f);

            mEnlargeTopicPreference.setDefaultImageResource(R.drawable.calvatix_shopping_default_enlarge_bg);

            params5.addRule(RelativeLayout.RIGHT_OF, 20013);
            params5.addRule(RelativeLayout.ALIGN_BOTTOM, 20013);
            params5.leftMargin = StaticData.getInstance().getNumberHeight(10);
            addView(mEnlargeTopicPreference, params5);
        }

        // A 10-unit gap column. The first grid column is anchored to it, so it must follow
        // whichever tile is rightmost in the left block.
        View middleView = new View(mContext);
        middleView.setId(20100);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(10),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!hasTopic) {
            params6.addRule(RelativeLayout.RIGHT_OF, 20013
            );
        }
        else {
            params6.addRule(RelativeLayout.RIGHT_OF, 20014);
        }
        addView(middleView, params6);

        // Tiles fill column by column. An even i starts a new column at top 122 and an odd i goes
        // below tile i - 1. Every i from 2 on sits right of tile i - 2. For example, i = 5 (id
        // 20020) lies right of 20018 and below 20019.
        for (int i = 0; i < mTotalSize; i++) {
            CalvatixHomeTopicPreference p = new CalvatixHomeTopicPreference(mContext);
            p.initView(mContext, false);
            p.setFocusable(true);
            p.setId(i + 20015);
            p.setEnlargePercent(1.1f);
            p.setDefaultImageResource(R.drawable.calvatix_shopping_default_enlarge_bg);
            // A tile not yet added to a parent normally has no layout params, so the 338 x 338
            // fallback is what usually applies.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();

            if (params == null) {
                params = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(338),
                        StaticData.getInstance().getNumberHeight(338));
            }


            // The first column (i = 0 and 1) is placed against the middle spacer, with no extra
            // left margin.
            if (i < mNumRow) {
                params.addRule(RelativeLayout.RIGHT_OF, 20100);
            }
            else {
                params.addRule(RelativeLayout.RIGHT_OF, i + 20015 - 2);
                params.leftMargin = StaticData.getInstance().getNumberHeight(10);
            }

            if (i % mNumRow == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = StaticData.getInstance().getNumberHeight(122);
            }
            else {
                params.addRule(RelativeLayout.BELOW, i + 20015 - 1);
                params.topMargin = StaticData.getInstance().getNumberHeight(10);
            }

            addView(p, params);
            mPreferenceList.add(p);

        }


        View rightView = new View(mContext);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberHeight(120),
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Anchored to the last tile's id, 20026 with 12 tiles; initData moves it to the last tile
        // kept.
        params7.addRule(RelativeLayout.RIGHT_OF, mTotalSize + 20015 - 1);
        // initData re-anchors this spacer by id 20101 after trimming, so the panel ends at the
        // last tile that is kept.
        rightView.setId(20101);
        addView(rightView, params7);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Returns the activity's shared focus listener, so it needs init to have set mHomeAct.
     */
    public OnFocusChangeListener getOnFocusLintener() {
        return mHomeAct.mOnFocusChangeListener;
    }

    /**
     * Does nothing until initView has created the video tile.
     */
    public void videoRequestFocus() {
        if (mVideoPreference != null) {
            mVideoPreference.requestFocus();
        }
    }

    /**
     * Only a CalvatixHomeAct is taken, and mContext is read from it. initData then builds and fills
     * the views, so this must run before the other methods that touch the tiles.
     */
    public void init(Activity act) {
        if (act != null && act instanceof CalvatixHomeAct) {
            mHomeAct = (CalvatixHomeAct) act;
        }
        mContext = mHomeAct.getBaseContext();
        initData();
    }

    /**
     * Reads the channel bean, the big-topic list and the sub-topic list from the activity. The
     * sub-topic list alone decides the outcome: if it is null, a long toast is shown and the
     * activity finishes, with no views built.
     */
    public void initData() {
        HomeCommodityBeans mCommodityBean = null;
        HomeSubCommodityBean homeChannelCommodityBean = null;
        List<HomeSubCommodityBean> homeBigTopicCommodityBean = null;
        List<HomeSubCommodityBean> homeSubCommodityBeans = null;
        if (mHomeAct != null) {
            mCommodityBean = mHomeAct.mHomeCommodityBeans;
            if (mCommodityBean != null) {

                homeChannelCommodityBean = mCommodityBean.getHomeChannelCommodityBean();
                homeBigTopicCommodityBean = mCommodityBean.getBigTopicCommodityBean();
                homeSubCommodityBeans = mCommodityBean.getHomeSubCommodityBeans();
            }
        }

        if (homeSubCommodityBeans != null) {
            // Topic mode needs a non-empty big-topic list whose first bean is of type "event".
            // Only element 0 is ever used.
            if (homeBigTopicCommodityBean != null && homeBigTopicCommodityBean.size() > 0 && homeBigTopicCommodityBean.get(0).getType().equals("event")) {
                hasTopicMode = true;
            }
            else {
                hasTopicMode = false;
            }
            // The views are built here, after the mode is known, because the layout and ids of the
            // left block depend on it. The setters below rely on the views that initView creates.
            initView(hasTopicMode);
            mVideoPreference.setOnFocusChangeListener(mHomeAct.mOnFocusChangeListener);
            mVideoPreference.setChannelCommodityBean(homeChannelCommodityBean, false);
            mVideoPreference.setOnClickListener(mOnClickListener);
            mVideoPreference.setOnVideoBufferOverListener(mOnVideoBufferOverListener);

            mCatalogPreference.setEnlargePercent(1.1f);
            mCatalogPreference.setDefaultBgColor(0xfff88239);
            mCatalogPreference.setTitle(mContext.getString(R.string.string_home_catalog_btn_text));

            mCatalogPreference
                    .setIcon(R.drawable.calvatix_shopping_home_catalog_imageview);
            mCatalogPreference.setOnFocusChangeListener(mHomeAct.mOnFocusChangeListener);
            mCatalogPreference.setOnClickListener(mOnClickListener);

            mCollectionPreference.setEnlargePercent(1.1f);
            mCollectionPreference.setDefaultBgColor(0xff01b188);
            mCollectionPreference.setTitle(mContext.getString(R.string.string_home_collection_btn_text));
            mCollectionPreference
                    .setIcon(R.drawable.calvatix_shopping_home_collection_imageview);
            mCollectionPreference.setOnFocusChangeListener(mHomeAct.mOnFocusChangeListener);
            mCollectionPreference.setOnClickListener(mOnClickListener);

            int beanIndex = 0;
            List<String> mTopicFlagUrlList = null;
            // Flag URLs are used only when the config carries a non-empty list. Each bean's
            // tipsType is used as an index into it.
            if (mHomeAct != null && mHomeAct.mConfigBean != null && mHomeAct.mConfigBean.getFlagBean() != null && mHomeAct.mConfigBean.getFlagBean().getTopicFlagUrlList() != null && mHomeAct.mConfigBean.getFlagBean().getTopicFlagUrlList().size() > 0) {
                mTopicFlagUrlList = mHomeAct.mConfigBean.getFlagBean().getTopicFlagUrlList();

            }
            for (int i = 0; i < mPreferenceList.size(); i++) {
                CalvatixHomeTopicPreference p = mPreferenceList.get(i);
                // beanIndex is shared across all tiles. Each tile takes the next bean of type "event" with
                // an id above 0, and every bean passed over is used up. With beans [event 5,
                // other, event 0, event 7], tile 0 gets 5, tile 1 gets 7 and the rest get nothing.
                while (beanIndex < homeSubCommodityBeans.size()) {
                    if (homeSubCommodityBeans.get(beanIndex).getType().equals("event") && homeSubCommodityBeans.get(beanIndex).getId() > 0) {
                        p.setTopicBean(homeSubCommodityBeans.get(beanIndex));
                        p.setOnClickListener(mOnClickListener);
                        p.setOnFocusChangeListener(getOnFocusLintener());

                        // A tipsType at or past the end of the flag list leaves the tile without a
                        // flag. With 3 URLs, tipsType 3 gets none.
                        if (mTopicFlagUrlList != null) {
                            int flagNum = homeSubCommodityBeans.get(beanIndex).getTipsType();
                            if (flagNum < mTopicFlagUrlList.size()) {
                                p.setFlagUrl(mTopicFlagUrlList
                                        .get(flagNum));
                            }
                        }
                        // The index is advanced before the break, so the next tile starts
                        // searching after the bean just used.
                        beanIndex++;
                        break;
                    }
                    beanIndex++;
                }

            }

            // When hasTopicMode is true, the list was checked as non-empty earlier in this call,
            // so get(0) is present.
            if (hasTopicMode) {
                mEnlargeTopicPreference.setTopicBean(homeBigTopicCommodityBean.get(0));
                mEnlargeTopicPreference.setOnFocusChangeListener(mHomeAct.mOnFocusChangeListener);
                mEnlargeTopicPreference.setOnClickListener(mOnClickListener);
                if (mTopicFlagUrlList != null) {
                    int flagNum = homeBigTopicCommodityBean.get(0).getTipsType();
                    if (flagNum < mTopicFlagUrlList.size()) {
                        mEnlargeTopicPreference.setFlagUrl(mTopicFlagUrlList
                                .get(flagNum));
                    }
                }
            }

            // Drop trailing tiles that received no topic
            for (int i = mPreferenceList.size() - 1; i >= 0; i--) {
                // Walks from the last tile back and stops at the first tile that holds a topic id
                // above 0. For example, with 5 usable beans, tiles 20020 to 20026 are removed and
                // spacer 20101 moves right of 20019.
                CalvatixHomeTopicPreference p = mPreferenceList.get(i);
                if (p.getTopicId() > 0) {
                    ((RelativeLayout.LayoutParams) findViewById(20101).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, p.getId());
                    break;
                }
                else {
                    removeView(p);
                }
            }

            // Runs after trimming, so the findViewById checks in initFocusId see only the tiles
            // still attached.
            initFocusId(hasTopicMode);

        }
        else {
            UMessage.showLong(mContext, "数据获取失败，请稍后再试");
            mHomeAct.finish();
        }

    }

    /**
     * Sets explicit D-pad targets by id. The video tile goes down to the catalog, and the catalog
     * goes right to the collection. Moving right from the left block goes to the large tile in
     * topic mode, or else to the top-left (20015) or bottom-left (20016) grid tile.
     */
    public void initFocusId(boolean hasTopic) {

        mVideoPreference.setNextFocusDownId(20012);
        mCatalogPreference.setNextFocusRightId(20013);

        if (hasTopic) {
            mVideoPreference.setNextFocusRightId(20014);
            mCollectionPreference.setNextFocusRightId(20014);
            mEnlargeTopicPreference.setNextFocusLeftId(20011);
        }
        else {
            mVideoPreference.setNextFocusRightId(20015);
            mCollectionPreference.setNextFocusRightId(20016);
        }

        for (int i = 0; i < mPreferenceList.size(); i++) {

            // In the first grid column, left leads back to the left block and right leads to the
            // tile one column over (two ids higher).
            if (mPreferenceList.get(i).getId() == 20015) {
                if (!hasTopic) {
                    mPreferenceList.get(i).setNextFocusLeftId(20011);
                }
                else {
                    mPreferenceList.get(i).setNextFocusLeftId(20014);
                }
                mPreferenceList.get(i).setNextFocusRightId(20017);
            }
            else if (mPreferenceList.get(i).getId() == 20016) {
                if (!hasTopic) {
                    mPreferenceList.get(i).setNextFocusLeftId(20013);
                }
                else {
                    mPreferenceList.get(i).setNextFocusLeftId(20014);
                }
                mPreferenceList.get(i).setNextFocusRightId(20018);
            }
            else {
                // Other tiles link two ids away, one column left or right, but only when that view
                // is still attached. Tile 20019 links left to 20017, and links right to 20021 only
                // if 20021 was kept.
                if (findViewById(i + 20015 - 2) != null) {
                    mPreferenceList.get(i).setNextFocusLeftId(i + 20015 - 2);
                }
                if (findViewById(i + 20015 + 2) != null) {
                    mPreferenceList.get(i).setNextFocusRightId(i + 20015 + 2);
                }
            }
            mPreferenceList.get(i).setOnKeyListener(mOnKeyListener);

        }
    }

    /**
     * Always returns false, so the normal focus search still runs after this listener.
     */
    OnKeyListener mOnKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    // Acts only on the first grid column, in topic mode, and only after the panel
                    // has scrolled (distance not 0).
                    case KeyEvent.KEYCODE_DPAD_LEFT:

                        // Moving left from the first tile column scrolls back and focuses the large topic
                        if (distance != 0 && (v.getId() == 20016 || v.getId() == 20015) && hasTopicMode) {


                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Scrolls the activity's container back to the start and moves
                                    // its focus frame onto the large tile.
                                    mHomeAct.mScrollLinear.smoothScrollTo(0, 0, 0);

                                    Rect rect = new Rect();
                                    // The tile's bounds (x 732 to 1070, y 122 to 808) are grown on
                                    // each side by half of 10% of the tile's size, matching the
                                    // 1.1 enlarge factor, plus 42. For a scaled width of 338 that
                                    // adds (int) 16.9 = 16, plus 42.
                                    rect.left = StaticData.getInstance().getNumberHeight(732) - (int) (StaticData.getInstance().getNumberHeight(338) * 0.1 / 2) - 42;
                                    rect.top = StaticData.getInstance().getNumberHeight(122) - (int) (StaticData.getInstance().getNumberHeight(686) * 0.1 / 2) - 42;
                                    rect.right = StaticData.getInstance().getNumberHeight(1070) + (int) (StaticData.getInstance().getNumberHeight(338) * 0.1 / 2) + 42;
                                    rect.bottom = StaticData.getInstance().getNumberHeight(808) + (int) (StaticData.getInstance().getNumberHeight(686) * 0.1 / 2) + 42;

                                    mHomeAct.mFocusView.smoothScrollRectByDur(rect, 0);

                                    // Posted from inside the first runnable, so requestFocus runs
                                    // only after the scroll and the frame move.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mEnlargeTopicPreference.requestFocus();
                                        }
                                    });


                                }
                            });


                        }

                        break;
                }

            }

            return false;
        }
    };

    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always show
     * the exit hint.
     */
    long lastBackTime = 0;

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Views that do not implement ICalvatixPreference are ignored.
            if (v instanceof ICalvatixPreference) {


                if (v == mVideoPreference) {

                    // The first click goes full screen. When already full screen, only touch-mode
                    // clicks are passed on to the video view.
                    if (!isFullScreen) {
                        fullChannelVideoSurface(true);
                    }
                    else {
                        if (v.isInTouchMode()) {
                            mVideoPreference.onVideoViewClicked();
                        }
                    }
                }
                else if (v instanceof CalvatixHomeTopicPreference) {

                    // Tested by identity first, because the large tile is also a
                    // CalvatixHomeTopicPreference.
                    if (v == mEnlargeTopicPreference) {
                        Intent intent = new Intent(mHomeAct, CalvatixTopicAct.class);
                        if (mHomeAct != null) {
                            intent.putExtra("data_topic_bean", mEnlargeTopicPreference.getTopicBean());
                        }
                        mHomeAct.startActivity(intent);
                        GoogleAnalyticsTool.getInstance().sendEvent("CalvatixHomeAct",
                                "首页大标题被点击", "isInTouchMode=" + v.isInTouchMode());
                    }
                    else {

                        CalvatixHomeTopicPreference shtp = (CalvatixHomeTopicPreference) v;
                        Bitmap bmp = shtp.getBackgroundImageBitMap();
                        // The tile's background bitmap may not have loaded yet; a default drawable
                        // is shown in its place.
                        if (bmp == null) {
                            mHomeAct.mTopicEnlargeLoadingView.setTopicRescource(R.drawable.calvatix_shopping_home_topic_default_bg);
                        }
                        else {
                            mHomeAct.mTopicEnlargeLoadingView.setTopicBitmap(shtp.getBackgroundImageBitMap());
                        }
                        mHomeAct.mTopicEnlargeLoadingView.setTopicText(shtp.getTopicTitle());
                        mVideoPreference.setChannelCommodityBean(shtp.getTopicBean(), true);

                        // The fade-in's end posts MSG_SCALE_OUT_ANIMATION_FINISH, which requests
                        // data and makes the video full screen.
                        startAlphaInAnimation();
                    }
                }
                else if (v instanceof CatalogAndCollcetionPreference) {
                    // Playback is stopped before either button opens its activity.
                    mVideoPreference.stopChannelPlay(false);

                    if (v == mCatalogPreference) {
                        Intent intent = new Intent(mHomeAct, CalvatixListAct.class);
                        if (mHomeAct != null && mHomeAct.mConfigBean != null) {
                            intent.putExtra("config_list", mHomeAct.mConfigBean);
                        }
                        mHomeAct.startActivity(intent);
                        GoogleAnalyticsTool.getInstance().sendEvent("CalvatixHomeAct",
                                "首页分类按钮被点击", "isInTouchMode=" + v.isInTouchMode());


                    }
                    else if (v == mCollectionPreference) {
                        Intent intent = new Intent(mHomeAct, CalvatixCollectionAct.class);
                        mHomeAct.startActivity(intent);
                        GoogleAnalyticsTool.getInstance().sendEvent("CalvatixHomeAct",
                                "首页收藏按钮被点击", "isInTouchMode=" + v.isInTouchMode());
                    }
                }
            }

        }
    };

    /**
     * Last horizontal offset from setCurrentDistance. It sets the full-screen video's left margin,
     * gates playback in checkDisplacement, and enables the left-key jump when not 0.
     */
    int distance = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // In full screen, touches go only to the video tile, and none reach the other tiles.
        if (isFullScreen) {
            return mVideoPreference.dispatchTouchEvent(ev);
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean isHandle = false;

        // In full screen, the video tile sees each key first. If it does not use the key, back or
        // escape on key-down leaves full screen, and any other key goes to the default dispatch.
        if (isFullScreen) {
            if (mVideoPreference.dispatch(event)) {
                isHandle = true;
            }
            else {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_ESCAPE:
                            if (isFullScreen) {
                                // If the loading overlay is still showing, it is faded out here,
                                // because no buffered callback may come after leaving.
                                if (mHomeAct.mTopicEnlargeLoadingView.getVisibility() == View.VISIBLE) {
                                    mHandler.sendEmptyMessage(MSG_START_ALPHA_ANIMATION);
                                }
                                fullChannelVideoSurface(false);
                                // Re-checks the scroll offset so playback resumes only if the tile
                                // is still within view.
                                checkDisplacement();
                                isHandle = true;
                            }
                            break;
                        default:
                            break;
                    }

                }
                if (!isHandle) {
                    return super.dispatchKeyEvent(event);
                }

            }
        }
        else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        long thisBackTime = System.currentTimeMillis();

                        // A second back press within two seconds exits
                        if (thisBackTime - lastBackTime < 2000) {
                            // Playback is paused before the activity finishes.
                            if (MediaPlayerManager.getInstance().getMediaPlayerEngine().isPlaying()) {
                                MediaPlayerManager.getInstance().getMediaPlayerEngine().pause();
                            }
                            mHomeAct.finish();
                        }
                        else {
                            if (mContext != null) {
                                UMessage.show(mContext, mHomeAct.getString(R.string.string_exit));
                            }
                        }
                        // Updated on every press. Presses at 0 and 1500 ms exit; presses at 0 and
                        // 2500 ms show the hint again and restart the window at 2500.
                        lastBackTime = thisBackTime;
                        isHandle = true;
                        break;
                    default:
                        break;
                }
            }
            if (!isHandle) {
                return super.dispatchKeyEvent(event);
            }
        }

        return isHandle;
    }

    /**
     * Switches the video tile between a full-screen layout and its home-panel layout, and flips
     * isFullScreen to match.
     */
    private void fullChannelVideoSurface(boolean full) {

        if (full) {
            isFullScreen = true;
            // Raised above its siblings so the full-size video draws over the tiles.
            mVideoPreference.bringToFront();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(StaticData.getInstance()
                    .getNumberWidth(1920),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = 0;
            // Offsetting by the scroll distance places the 1920-wide video over the visible part
            // of the scrolled panel.
            params.leftMargin = distance;

            mVideoPreference.setLayoutParams(params);
            mVideoPreference.showFullScreen();
            showActFocusView(false);
        }
        else {
            isFullScreen = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(StaticData.getInstance()
                    .getNumberHeight(602),
                    StaticData.getInstance().getNumberHeight(338));
            // Right of the 120-wide left spacer gives the same x as the ALIGN_PARENT_LEFT plus
            // leftMargin 120 set in initView.
            params.addRule(RelativeLayout.RIGHT_OF, 20010);
            params.topMargin = StaticData.getInstance().getNumberHeight(122);
            mVideoPreference.setLayoutParams(params);
            mVideoPreference.hiddenFullScreen();
            showActFocusView(true);
            // Raises the focused tile again so the video, which was brought to front, does not
            // stay drawn over it.
            if (mHomeAct.mFocus != null && !(mHomeAct.mFocus instanceof CalvatixHomeVideoPreference)) {
                mHomeAct.mFocus.bringToFront();
            }
        }

    }


    /**
     * Playback is re-checked only when the offset actually changes.
     */
    public void setCurrentDistance(int distance) {
        if (this.distance != distance) {
            this.distance = distance;
            checkDisplacement();
        }

    }

    /**
     * Beyond 105 scaled units of scroll the video stops; at or below it the video plays. With no
     * scaling, 200 stops and 50 plays.
     */
    private void checkDisplacement() {
        if (distance > StaticData.getInstance().getNumberHeight(105)) {
            mVideoPreference.stopChannelPlay(true);
        }
        else {
            mVideoPreference.startChannelPlay();
        }
    }


    /**
     * INVISIBLE keeps the frame's layout space. Visibility is only set when it differs from the
     * current value.
     */
    public void showActFocusView(boolean isShow) {
        if (mHomeAct.mFocusView != null) {
            if (isShow) {
                if (mHomeAct.mFocusView.getVisibility() != View.VISIBLE) {
                    mHomeAct.mFocusView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (mHomeAct.mFocusView.getVisibility() != View.INVISIBLE) {
                    mHomeAct.mFocusView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing until initView has created the video tile, as with the two wrappers below.
     */
    public void startChannelPlay() {
        if (mVideoPreference != null) {
            mVideoPreference.startChannelPlay();
        }
    }

    public void stopChannelPlay() {
        if (mVideoPreference != null) {
            mVideoPreference.stopChannelPlay(false);
        }
    }

    public void videoRequestData() {
        if (mVideoPreference != null) {
            mVideoPreference.requestTopicData();
        }
    }

    private Rect mBounds = null;

    /**
     * Fires when the video has buffered. The message fades the loading overlay out.
     */
    CalvatixShoppingVideoView.OnVideoBufferOverListener mOnVideoBufferOverListener = new CalvatixShoppingVideoView.OnVideoBufferOverListener() {
        @Override
        public void onBuffered() {
            mHandler.sendEmptyMessage(MSG_START_ALPHA_ANIMATION);

        }
    };


    /**
     * Shows and raises the overlay, then runs a 1500 ms fade from 0 to 1 that holds its final
     * alpha.
     */
    public void startAlphaInAnimation() {

        if (mHomeAct.mTopicEnlargeLoadingView.getVisibility() != View.VISIBLE) {
            mHomeAct.mTopicEnlargeLoadingView.setVisibility(View.VISIBLE);
        }
        mHomeAct.mTopicEnlargeLoadingView.bringToFront();
        mHomeAct.mTopicEnlargeLoadingView.startAnimation(getAlphaInAnimation());
    }

    /**
     * A 1000 ms fade from 1 to 0. When it ends, a message calls finishAnimation.
     */
    public void startAlphaOutAnimation() {
        mHomeAct.mTopicEnlargeLoadingView.startAnimation(getAlphaOutAnimation());
    }

    /**
     * Hides the overlay and clears the held animation, so the next fade-in starts from a plain
     * view. It then tells the video tile that loading is done.
     */
    public void finishAnimation() {
        if (mHomeAct.mTopicEnlargeLoadingView.getVisibility() != View.INVISIBLE) {
            mHomeAct.mTopicEnlargeLoadingView.setVisibility(View.INVISIBLE);
        }
        mHomeAct.mTopicEnlargeLoadingView.clearAnimation();
        mVideoPreference.finishLoad();
    }

    /**
     * Reaches the module through WeakHandler's owner reference and drops any message once the
     * module is gone.
     */
    static class MyHandler extends WeakHandler<HorizontalHomeModuleLinear> {

        public MyHandler(HorizontalHomeModuleLinear t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            HorizontalHomeModuleLinear obj = owner.get();

            if (obj != null) {
                switch (msg.what) {
                    case MSG_SCALE_OUT_ANIMATION_FINISH:

                        obj.videoRequestData();
                        obj.fullChannelVideoSurface(true);
                        break;

                    case MSG_START_ALPHA_ANIMATION:
                        obj.startAlphaOutAnimation();
                        break;

                    case MSG_FINISH_ANIMATION:
                        obj.finishAnimation();
                        break;
                }
            }
        }
    }

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Each call makes a new animation, with a listener that posts the next step of the overlay
     * chain through mHandler.
     */
    private Animation getAlphaOutAnimation() {

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(MSG_FINISH_ANIMATION);
            }
        });
        return animation;
    }

    private Animation getAlphaInAnimation() {

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setFillAfter(true);
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(MSG_SCALE_OUT_ANIMATION_FINISH);
            }
        });
        return animation;
    }

    // Shifts the selected rect so that it lies inside the module bounds
    public Rect limitRect(Rect mSelectedRect) {
        // A null input is returned as it is, and null bounds give null.
        if (mSelectedRect == null) {
            return mSelectedRect;
        }

        Rect mBounds = getModuleLinearRect();
        if (mBounds == null) {
            return null;
        }

        // A rect as wide or as tall as the bounds cannot fit, so it is returned unshifted.
        if (mSelectedRect.width() >= mBounds.width() || mSelectedRect.height() >= mBounds.height()) {
            return mSelectedRect;
        }

        int dx;
        int dy;

        // Each side that overflows shifts the rect back while keeping its size, and the passed
        // rect itself is changed. With bounds right 1916, a rect from 1800 to 1950 becomes 1766 to
        // 1916.
        if (mSelectedRect.left < mBounds.left) {
            dx = mBounds.left - mSelectedRect.left;
            mSelectedRect.left = mBounds.left;
            mSelectedRect.right += dx;
        }

        if (mSelectedRect.top < mBounds.top) {
            dy = mBounds.top - mSelectedRect.top;
            mSelectedRect.top = mBounds.top;
            mSelectedRect.bottom += dy;
        }

        if (mSelectedRect.right > mBounds.right) {
            dx = mSelectedRect.right - mBounds.right;
            mSelectedRect.right = mBounds.right;
            mSelectedRect.left -= dx;
        }

        if (mSelectedRect.bottom > mBounds.bottom) {
            dy = mSelectedRect.bottom - mBounds.bottom;
            mSelectedRect.bottom = mBounds.bottom;
            mSelectedRect.top -= dy;
        }

        return mSelectedRect;
    }

    /**
     * The bounds are cached in the mBounds field after the first successful computation. If
     * getNumberHeight returns its input, they are (4, 0, 1916, 1080).
     */
    private Rect getModuleLinearRect() {
        if (mBounds != null) {
            return mBounds;
        }

        int left = StaticData.getInstance().getNumberHeight(65) - StaticData.getInstance().getNumberHeight(18) - 43;
        int top = 0;
        int right = StaticData.getInstance().getNumberHeight(1495) + StaticData.getInstance().getNumberHeight(360) + StaticData.getInstance().getNumberHeight(18) + 43;
        int bottom = StaticData.getInstance().getNumberHeight(1080);

        // top is always 0, so this tests only whether left computed to 0. That case returns null
        // and is not cached.
        if (left == 0 && top == 0) {
            return null;
        }

        mBounds = new Rect(left, top, right, bottom);

        return mBounds;
    }

}
