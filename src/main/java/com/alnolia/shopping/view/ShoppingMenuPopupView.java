/*
 * Builds a horizontal bar of four square image buttons (pay, play/pause, skip and collect) and
 * handles their clicks; the caller places the bar through getView. initData matches the play/pause
 * and collect images to the shared media player engine and the collection database, and shows or
 * hides skip. Clicks on pay, play/pause and skip go to one outside listener, play/pause first
 * toggling playback. Collect toggles the item's stored state and is handled here alone. Buttons
 * are told apart by the fixed ids 20010 to 20013.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.db.CollectionDB;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class ShoppingMenuPopupView {
    /**
     * Buttons in the order added (pay, play/pause, skip, collect); setCatalogIDs matches array
     * entries to this order.
     */
    private List<ImageView> mImageViewItems = new ArrayList<ImageView>();
    /**
     * Item the collect button acts on; stored by initData and may be null.
     */
    private HomeShoppingPlayInfoBean mPlayInfoBean;
    private Context mContext;
    private LinearLayout mRoot;
    /**
     * Receives the pay, play/pause and skip clicks.
     */
    private View.OnClickListener listener;
    ImageView payBtn, skipBtn, collectionBtn, playOrStopBtn;
    /**
     * Read by initData and changed by the collect click.
     */
    private CollectionDB mCollectionDB = new CollectionDB();

    public ShoppingMenuPopupView(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        mRoot = new LinearLayout(mContext);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.setBackgroundResource(R.drawable.calvatix_shopping_menu_bg);
        mRoot.setFocusable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mRoot.setLayoutParams(params);

        // Each button is 234 scaled units square and focusable, with an 8-unit left margin after
        // the first and a shared selector background. The ids set here drive the click switch.
        payBtn = new ImageView(mContext);
        payBtn.setId(20010);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(234),
                StaticData.getInstance().getNumberHeight(234));
        payBtn.setLayoutParams(btnParams);
        payBtn.setFocusable(true);
        payBtn.setImageResource(R.drawable.calvatix_shopping_menu_pay_btn);
        payBtn.setBackgroundResource(R.drawable.selector_shopping_btn);
        payBtn.setOnClickListener(mOnClickListener);
        mImageViewItems.add(payBtn);
        mRoot.addView(payBtn);

        playOrStopBtn = new ImageView(mContext);
        playOrStopBtn.setId(20011);
        LinearLayout.LayoutParams btnParams1 = new LinearLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(234),
                StaticData.getInstance().getNumberHeight(234));
        btnParams1.leftMargin = StaticData.getInstance().getNumberHeight(8);
        playOrStopBtn.setLayoutParams(btnParams1);
        playOrStopBtn.setFocusable(true);
        // Image level picks the picture: 1 while paused, 0 while playing or with no playback.
        playOrStopBtn.setImageResource(R.drawable.play_or_stop_level);
        playOrStopBtn.setBackgroundResource(R.drawable.selector_shopping_btn);
        playOrStopBtn.setOnClickListener(mOnClickListener);
        mImageViewItems.add(playOrStopBtn);
        mRoot.addView(playOrStopBtn);

        skipBtn = new ImageView(mContext);
        skipBtn.setId(20012);
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(234),
                StaticData.getInstance().getNumberHeight(234));
        btnParams2.leftMargin = StaticData.getInstance().getNumberHeight(8);
        skipBtn.setLayoutParams(btnParams2);
        skipBtn.setFocusable(true);
        skipBtn.setImageResource(R.drawable.calvatix_shopping_menu_skip_btn);
        skipBtn.setBackgroundResource(R.drawable.selector_shopping_btn);
        skipBtn.setOnClickListener(mOnClickListener);
        mImageViewItems.add(skipBtn);
        mRoot.addView(skipBtn);

        collectionBtn = new ImageView(mContext);
        collectionBtn.setId(20013);
        LinearLayout.LayoutParams btnParams3 = new LinearLayout.LayoutParams(
                StaticData.getInstance().getNumberHeight(234),
                StaticData.getInstance().getNumberHeight(234));
        btnParams3.leftMargin = StaticData.getInstance().getNumberHeight(8);
        collectionBtn.setLayoutParams(btnParams3);
        collectionBtn.setFocusable(true);
        // Level 1 shows the item as collected, 0 as not.
        collectionBtn.setImageResource(R.drawable.play_collect_level);
        collectionBtn.setBackgroundResource(R.drawable.selector_shopping_btn);
        collectionBtn.setOnClickListener(mOnClickListener);
        mImageViewItems.add(collectionBtn);
        mRoot.addView(collectionBtn);
    }

    /**
     * Only a known playback state changes the play image: playing gives 0 and paused gives 1. Any
     * other state within playback leaves the image as it was, and no engine or no playback gives
     * 0. A null item leaves the collect image unchanged but is still stored, which makes collect
     * clicks do nothing. The visibility checks skip setting a value already in place.
     */
    public void initData(HomeShoppingPlayInfoBean playInfoBean, boolean needDisAbleSkip) {
        mPlayInfoBean = playInfoBean;
        if (MediaPlayerManager.getInstance().getMediaPlayerEngine() != null
                && MediaPlayerManager.getInstance().getMediaPlayerEngine()
                        .isInPlaybackState()) {
            if (MediaPlayerManager.getInstance()
                    .getMediaPlayerEngine()
                    .isPlaying()) {
                playOrStopBtn.setImageLevel(0);
            } else if (MediaPlayerManager.getInstance()
                    .getMediaPlayerEngine()
                    .getState() == MediaPlayerEngine.STATE_PAUSED) {
                playOrStopBtn.setImageLevel(1);
            }
        } else {
            playOrStopBtn.setImageLevel(0);
        }
        if (playInfoBean != null) {
            // The item's id as a string is the key, the same one the collect click uses.
            if (mCollectionDB.isCollected(String.valueOf(playInfoBean.getId()))) {
                collectionBtn.setImageLevel(1);
            } else {
                collectionBtn.setImageLevel(0);
            }
        }
        if (needDisAbleSkip) {
            if (skipBtn.getVisibility() != View.GONE) {
                skipBtn.setVisibility(View.GONE);
            }
        } else {
            if (skipBtn.getVisibility() != View.VISIBLE) {
                skipBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tags button i with ids[i]; for example, two ids tag pay and play/pause and hide skip and
     * collect. This method never shows a hidden button again, and a null array throws.
     */
    public void setCatalogIDs(int[] ids) {
        for (int i = 0; i < mImageViewItems.size(); i++) {
            ImageView iv = mImageViewItems.get(i);
            if (i < ids.length) {
                iv.setTag(new Integer(ids[i]));
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        listener = l;
    }

    public View getView() {
        return mRoot;
    }

    int index = 0;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 20010:
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    break;
                case 20011:
                    if (playOrStopBtn != null) {
                        // Mirrors initData: pause when playing, start when paused, otherwise only
                        // reset the image to 0. The listener is told in every case.
                        if (MediaPlayerManager.getInstance()
                                .getMediaPlayerEngine() != null
                                && MediaPlayerManager.getInstance()
                                        .getMediaPlayerEngine().isInPlaybackState()) {
                            if (MediaPlayerManager.getInstance()
                                    .getMediaPlayerEngine().isPlaying()) {
                                MediaPlayerManager.getInstance()
                                        .getMediaPlayerEngine().pause();
                                playOrStopBtn.setImageLevel(1);
                            } else if (MediaPlayerManager.getInstance()
                                    .getMediaPlayerEngine().getState() == MediaPlayerEngine.STATE_PAUSED) {
                                MediaPlayerManager.getInstance()
                                        .getMediaPlayerEngine().start();
                                playOrStopBtn.setImageLevel(0);
                            }
                        } else {
                            playOrStopBtn.setImageLevel(0);
                        }
                    }
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    break;
                case 20012:
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    break;
                case 20013:
                    // Deletes the item if stored, else inserts it. The image changes only when the
                    // database call returns true, so a failed call leaves it showing the stored
                    // state. The outside listener is not told.
                    if (collectionBtn != null && mPlayInfoBean != null) {
                        if (mCollectionDB.isCollected(String
                                .valueOf(mPlayInfoBean.getId()))) {
                            if (mCollectionDB.delete(String
                                    .valueOf(mPlayInfoBean.getId()))) {
                                collectionBtn.setImageLevel(0);
                            }
                        } else if (mCollectionDB.insert(mPlayInfoBean)) {
                            collectionBtn.setImageLevel(1);
                        }
                    }
                    break;
            }
        }
    };
}
