/*
 * Drives the overlay UI laid over a shopping video: a bottom detail panel with recommend and price
 * views, a left product or topic list, a bottom prompt panel, and two modal dialogs (a menu and a
 * QR code). Key events, video clicks and prompt clicks all go through the same visibility checks.
 * Timed steps run through one handler: the recommend view, then the price view 5 s later, then
 * closing 10 s after that. Shared boolean flags record full-screen state, whether panels may be
 * shown, and deferred requests; later calls read and clear them. In types 0 and 2 the list view is
 * built lazily, so callers that touch it must run after setVideoFullScreen.
 */
package com.alnolia.shopping.media.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alnolia.shopping.R;
import com.alnolia.shopping.analyze.GoogleAnalyticsTool;
import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.handler.WeakHandler;
import com.alnolia.shopping.media.MediaPlayerEngine;
import com.alnolia.shopping.media.MediaPlayerManager;
import com.alnolia.shopping.util.QRCodeCreator;
import com.alnolia.shopping.util.UMessage;
import com.alnolia.shopping.view.CalvatixShoppingDetailsPanel;
import com.alnolia.shopping.view.CalvatixShoppingListView;
import com.alnolia.shopping.view.CalvatixShoppingPromptPanel;
import com.alnolia.shopping.view.CalvatixShoppingQRPopupView;
import com.alnolia.shopping.view.CalvatixShoppingRecommandPanel;
import com.alnolia.shopping.view.CalvatixShoppingVideoView;
import com.alnolia.shopping.view.ShoppingMenuPopupView;
import com.alnolia.shopping.widget.ScrollListView;

import java.util.List;

/**
 * @ClassName: CalvatixVideoUI
 * @Description: 沙发视频详情ui
 */
public class CalvatixVideoUI {
    /**
     * Message handler for the timed panel steps, holding the UI weakly. handleMessage returns
     * early only when the owner has been collected; the rest of its work goes through this outer
     * instance's fields and methods.
     */
    public class SFUIHandler extends WeakHandler<CalvatixVideoUI> {

        /**
         * Message codes. Sending 1 starts the chain 1, then 2 after 5000 ms, then 0 after 10000
         * ms. Starting at t=0, the price view appears at 5000 ms and the panel closes at 15000 ms
         * unless a key press, a scroll or a new show restarts the timers.
         */
        public static final int MSG_CLOSE_DETAIL_PANEL = 0;
        public static final int MSG_SHOW_RECOMMAND_PANEL = 1;
        public static final int MSG_SHOW_PRICE_PANEL = 2;

        public SFUIHandler(CalvatixVideoUI t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            CalvatixVideoUI ui = owner.get();
            if (ui != null) {
                switch (msg.what) {
                case MSG_CLOSE_DETAIL_PANEL:
                    showDetailPanel(false);
                    break;
                case MSG_SHOW_RECOMMAND_PANEL:
                    // A true result means the recommend view is now on screen, so the price view
                    // is queued. When it stays hidden in full screen with neither panel open, the
                    // down arrow is shown so the user can open the details by hand.
                    if (showRecommandPanel()) {
                        // 如果话出了推荐面板
                        sendEmptyMessageDelayed(MSG_SHOW_PRICE_PANEL, 5000);
                    } else if (isFull && !isShowingLeftListPanel()
                            && !isShowingDetalPanel()) {// 沒有刷出推荐面板且全屏
                        mPromptPanel.showDownForwardView(true);
                    }
                    // These prompts apply only in full screen. The main prompt is suppressed once
                    // the menu has been opened (hasShowMenuDlg). The left arrow also needs no
                    // dialog showing and a list view that exists.
                    if (isFull) {// 且全屏
                        if (!hasShowMenuDlg && !isShowingLeftListPanel()) {// 没有显示菜单且不在显示列表则显示主提示
                            mPromptPanel.show();
                        }
                        if (!isShowingLeftListPanel() && canShowPanel
                                && (mShoppingDialog == null || !mShoppingDialog.isShowing())
                                && (mQRDialog == null || !mQRDialog.isShowing())) {
                            // 则显示列表的提示
                            if (isLeftPanelInit) {
                                mPromptPanel.showLeftForwardView(true);
                            }
                        }
                    }
                    break;
                // Shows the price view; showPricePanel itself refuses after a forced dismiss or
                // outside full screen.
                case MSG_SHOW_PRICE_PANEL:
                    showPricePanel();
                    break;
                }
            }
        }
    }

    /**
     * Receives true right after the menu dialog is shown. It receives false only when the menu is
     * dismissed while the QR dialog is not showing, so going from menu to QR and back reports just
     * one open and one close.
     */
    public interface OnDialogShowListener {
        /**
         * 菜单出现或退出时回调
         * 
         * @param isShow
         */
        public void onDialogShow(boolean isShow);
    }

    /**
     * Receives the list position that was chosen, either from a touch click on an item or from
     * Enter on a focused item that differs from the current selection.
     */
    public interface OnListSelectedListener {
        /**
         * 当在list列表中进行选择时
         * 
         * @param position
         */
        public void onSelected(int position);
    }

    /**
     * Called by the menu's skip item (tag 2). It is dereferenced without a null check, so it must
     * be set before the menu can be opened.
     */
    public interface OnSkipOperationListener {
        public void onSkip();
    }

    /**
     * list中item点击回调
     */
    public interface OnVideoListClickListener {
        /**
         * Reports the clicked item's position and view; the list view created here calls it.
         */
        public void onClick(int pos, View view);
    }

    private static final String TAG = "CalvatixVideoUI";

    private OnDialogShowListener mOnDialogShowListener;

    private OnListSelectedListener mOnListSelectedListener;

    private OnSkipOperationListener mOnSkipOperationListener;

    private Context mContext;

    private RelativeLayout mRoot;

    private HomePlayTopicListBean mTopicListBean;

    /** 当前推荐信息 */
    private HomeShoppingPlayInfoBean mPlayInfoBean;

    /** list列表 */
    CalvatixShoppingListView mShoppingListView;

    /** 推荐信息的详情面板 */
    CalvatixShoppingDetailsPanel mDetailsPanel;

    /** 底部提示面板 */
    CalvatixShoppingPromptPanel mPromptPanel;

    /** 当前二维码 */
    private Bitmap mCurrentQRBmp;

    /**
     * Created during field initialisation, before the constructor body, so initViews can already
     * use it. All timers, deferred runnables and debounces share this one queue, and
     * showDetailPanel(false) and finishVideo clear it entirely.
     */
    private SFUIHandler mHandler = new SFUIHandler(this);

    /**
     * Screen type from the constructor: 0 home, 1 list, 2 collection. It picks the initial mode,
     * the analytics category in sendEvent and the menu variant (type 2).
     */
    private int mType = -1;

    /**
     * @param context
     * @param root
     * @param type
     *            首页沙发:0 列表沙发:1 收藏沙发:2
     */
    public CalvatixVideoUI(Context context, ViewGroup root, int type) {
        mContext = context;
        mRoot = (RelativeLayout) root;
        mType = type;
        // The flag fields further down have their initialisers applied before this body runs, so
        // the values initViews assigns are not overwritten.
        initViews(mType);
    }

    /**
     * Only type 1 starts with the list built. Types 1 and 2 start in full screen; type 0 starts
     * windowed and waits for setVideoFullScreen(true). Any other type keeps the defaults (not
     * full, no list).
     */
    private void initViews(int type) {
        if (type == 0) {// 首页沙发不需要列表
            isLeftPanelInit = false;
        } else if (type == 1) {
            isFull = true;
            isLeftPanelInit = true;
        } else if (type == 2) {
            isFull = true;
            isLeftPanelInit = false;
        }
        if (isLeftPanelInit) {
            initLeftView(type);
        }
        // 详情页面板
        mDetailsPanel = new CalvatixShoppingDetailsPanel(mContext);
        mDetailsPanel.setFocusable(false);
        mDetailsPanel.setOnRecommandScrollListener(mOnRecommandScrollListener);
        // The panel is 1920 units wide and 343 units tall, both scaled through getNumberHeight,
        // and anchored to the bottom. It starts INVISIBLE so that isShowingDetalPanel reports
        // false until a show call.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(StaticData.getInstance()
                .getNumberHeight(1920), StaticData.getInstance().getNumberHeight(
                343));
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDetailsPanel.setVisibility(View.INVISIBLE);
        // The empty listener makes the panel clickable, so touches on it are consumed instead of
        // reaching the video view behind it, where they would open the menu.
        mDetailsPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The detail panel is added before the prompt panel's init receives the same root, which
        // keeps the prompt views above it in z-order.
        mRoot.addView(mDetailsPanel, params2);

        // 底部提示面板
        mPromptPanel = new CalvatixShoppingPromptPanel();
        // The click listener is set before init. Its handler tells the two arrows apart by view id
        // (see mOnPromptClickListener).
        mPromptPanel.setOnClickListener(mOnPromptClickListener);
        mPromptPanel.init(mContext, mRoot);
    }

    /**
     * Builds the left list once per instance; isLeftPanelInit records that this has happened. It
     * is called from initViews for type 1, or lazily from setVideoFullScreen for the others.
     */
    private void initLeftView(int type) {
        // 列表,非首页才有
        mShoppingListView = new CalvatixShoppingListView(mContext);
        mShoppingListView.initView(type);
        mShoppingListView.setFocusable(false);
        mShoppingListView.setOnItemClickListener(mOnVideoListClickListener);
        mShoppingListView
                .setBackgroundResource(R.drawable.calvatix_shopping_video_left_bg);
        // The list is 1290 units wide, scaled through getNumberHeight, spans the full height and
        // is pinned to the left. It starts INVISIBLE, so isShowingLeftListPanel is false until
        // showLeftListPanel(true).
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(StaticData.getInstance()
                .getNumberHeight(1290),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mShoppingListView.setVisibility(View.INVISIBLE);
        mRoot.addView(mShoppingListView, params1);
    }

    /**
     * Dereferences the list view, so for types 0 and 2 it may only be called after
     * setVideoFullScreen has built the list.
     */
    public List<HomeShoppingPlayInfoBean> getCommodityList() {
        return mShoppingListView.getCommodityList();
    }

    /**
     * 弹出菜单面板
     */
    private void ShowShoppingMenuDlg() {
        // Does nothing if the menu is already open. mShoppingDialog is assigned only after the
        // item listener is built, and that listener reads the field at click time, by which point
        // it is set.
        if (mShoppingDialog == null || !mShoppingDialog.isShowing()) {
            // 菜单
            ShoppingMenuPopupView smpv = new ShoppingMenuPopupView(mContext);
            // Index 0 keeps Java's default value of 0, so the ids passed are {0, 1, 2, 3}.
            int[] catalogIds = new int[4];
            catalogIds[1] = 1;
            catalogIds[2] = 2;
            catalogIds[3] = 3;
            smpv.setCatalogIDs(catalogIds);
            smpv.initData(mPlayInfoBean, mType == 2);
            smpv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item's tag selects the action. Only tags 0 (buy) and 2 (skip) do
                    // anything here; other tags are ignored.
                    int id = (Integer) v.getTag();
                    switch (id) {
                    case 0:// 购买
                        if (canShowPanel) {
                            // Outside touch mode (remote or keys) the QR dialog opens on top of
                            // the menu. In touch mode the QR URL is opened directly with an
                            // ACTION_VIEW intent, which needs a current play-info bean.
                            if (!v.isInTouchMode()) {
                                ShowdQRCodeDlg();
                            } else {
                                Uri uri = Uri.parse(mPlayInfoBean.getQRurl());
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(it);
                            }
                            sendEvent(
                                    "购买按钮被点击",
                                    "isInTouchMode="
                                            + v.isInTouchMode());
                            // Dismissal happens after the QR dialog is shown. When onDismiss runs,
                            // mQRDialog is therefore already showing, and the prompt restore and
                            // the false callback are skipped until the QR dialog closes and
                            // reopens the menu.
                            mShoppingDialog.dismiss();
                        }
                        break;
                    case 2:// 跳过
                        // Skip fires the listener before dismissing, so the skip handler runs
                        // while the menu is still on screen.
                        mOnSkipOperationListener.onSkip();
                        mShoppingDialog.dismiss();
                        sendEvent(
                                "跳过按钮被点击",
                                "isInTouchMode="
                                        + v.isInTouchMode());
                        break;
                    default:
                        break;
                    }
                }
            });
            // The dialog is shown before its window is adjusted and its content set: centred
            // gravity, the menu view, and WRAP_CONTENT size.
            mShoppingDialog = new AlertDialog.Builder(mContext,
                    R.style.theme_video_shopping_dlg).create();
            mShoppingDialog.setCanceledOnTouchOutside(true);
            mShoppingDialog.show();
            WindowManager.LayoutParams layoutParams = mShoppingDialog.getWindow()
                    .getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            mShoppingDialog.getWindow().setAttributes(layoutParams);
            View smpvView = smpv.getView();
            // A click on the menu view's own background closes the dialog, in the same way as a
            // touch outside it.
            smpvView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mShoppingDialog != null && mShoppingDialog.isShowing()) {
                        mShoppingDialog.dismiss();
                    }
                }
            });
            mShoppingDialog.setContentView(smpvView);
            mShoppingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mShoppingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The field is cleared first, so the isShowing checks elsewhere see no menu
                    // and a new menu can be created.
                    mShoppingDialog = null;
                    // Playback resumes only when an engine exists, is in playback state and
                    // reports STATE_PAUSED.
                    if (MediaPlayerManager.getInstance().getMediaPlayerEngine() != null
                            && MediaPlayerManager.getInstance()
                                    .getMediaPlayerEngine()
                                    .isInPlaybackState()
                            && MediaPlayerManager.getInstance()
                                    .getMediaPlayerEngine().getState() == MediaPlayerEngine.STATE_PAUSED) {
                        MediaPlayerManager.getInstance().getMediaPlayerEngine()
                                .start();
                    }
                    // The on-screen prompts are restored only when the QR dialog is not taking
                    // over. This covers the arrows (in full screen, with panels allowed), the
                    // false callback and the loop prompt.
                    if (mQRDialog == null || !mQRDialog.isShowing()) {
                        // 且不再显示二维码 恢复
                        if (isFull && canShowPanel) {
                            if (!isShowingDetalPanel()) {
                                mPromptPanel.showDownForwardView(true);
                            }
                            if (!isShowingLeftListPanel() && isLeftPanelInit) {
                                mPromptPanel.showLeftForwardView(true);
                            }
                        }
                        if (mOnDialogShowListener != null) {
                            mOnDialogShowListener.onDialogShow(false);
                        }
                        mPromptPanel.showLoopPromptView(false, true);
                    }
                }
            });
            // The listener hears true and both arrows hide as soon as the menu is on screen,
            // whether it was opened by key or by touch.
            if (mOnDialogShowListener != null) {
                mOnDialogShowListener.onDialogShow(true);
            }
            mPromptPanel.showDownForwardView(false);
            mPromptPanel.showLeftForwardView(false);
            // The selection change is posted instead of run directly, so it runs after the current
            // message and the dialog show have finished.
            if (isShowingDetalPanel()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 如果在详情面板，就显示相应的ｔｉｔｌｅ状态
                        mDetailsPanel.setRecommandTextSelect(true);
                    }
                });
            }
        }
    }

    /**
     * If nothing is open, the full detail panel is shown. If only the recommend view is up, the
     * pending price timer is cancelled and the price view is forced at once. If the list is open,
     * the request is stored and replayed when the list is closed by Back, Left or a video click.
     */
    public void showLastDetailPanel() {
        if (!isShowingDetalPanel() && !isShowingLeftListPanel()
                && canShowPanel) {// 如果底栏和左侧面板都没有显示则直接显示底部栏
            showDetailPanel(true);
        } else if (isShowingDetalPanel() && isShowingRecommandPanel()
                && canShowPanel && !isShowingPricePanel()) {
            // 如果底栏的是属于推荐面板则刷新定时器并强制显示价格面板
            mHandler.removeMessages(CalvatixVideoUI.SFUIHandler.MSG_SHOW_PRICE_PANEL);
            showPricePanel();
        } else if (isShowingLeftListPanel() && canShowPanel) {
            needShowLastPanel = true;
        }
    }

    /**
     * The new bean is always stored. The list is refilled only on request and only when the list
     * view exists; a later lazy build calls fillTopicData with the stored bean.
     */
    public void setTopicListBean(HomePlayTopicListBean bean,
            boolean needRefreshData) {
        mTopicListBean = bean;
        if (needRefreshData && isLeftPanelInit) {
            fillTopicData();
        }
    }

    /**
     * 设置左侧列表的当前的播放推荐列表信息
     * 
     * @param playList
     * @param isAdd
     */
    public void setVideoListBean(List<HomeShoppingPlayInfoBean> playList,
            boolean isAdd) {
        // Needs the list view to exist. isAdd is passed through to the list's setData unchanged.
        mShoppingListView.setData(playList, isAdd);
    }

    /**
     * Like setVideoListBean, this needs the list view to already exist.
     */
    public void setOnScrollListener(ScrollListView.OnScrollListener l) {
        mShoppingListView.setOnScrollListener(l);
    }

    public void setTitle(String title) {
        if (mShoppingListView != null) {
            mShoppingListView.setTitle(title);
        }
    }

    /**
     * 填充专题内容(显示左侧专题列表)
     */
    public void fillTopicData() {
        // Needs both a bean and a built list; otherwise it does nothing and the later lazy build
        // fills the list.
        if (mTopicListBean != null && mShoppingListView != null) {
            mShoppingListView.setData(mTopicListBean);
            mShoppingListView.setTitle("专题列表");
        }
    }

    /**
     * 填充播放信息
     */
    public void fillPlayInfoData() {
        if (mPlayInfoBean != null) {
            // Rebuilds the QR bitmap that ShowdQRCodeDlg displays, using two values scaled through
            // getNumberHeight. When the bean is null the previous bitmap and texts are kept.
            mCurrentQRBmp = QRCodeCreator.create(mPlayInfoBean.getQRurl(),
                    StaticData.getInstance().getNumberHeight(600), StaticData
                            .getInstance().getNumberHeight(10));
            mDetailsPanel.setPriceContent(mPlayInfoBean.getPrice());
            mDetailsPanel.setRecommandContent(mPlayInfoBean.getContent());
            mDetailsPanel.setRecommandTitle(mPlayInfoBean.getTitle());
        }
    }

    /**
     * 更新播放节目信息
     */
    public void setPlayInfoBean() {
        // Refreshes from the bean already stored, for when its contents changed in place.
        if (mPlayInfoBean != null) {
            // 填充数据
            fillPlayInfoData();
        }
        // Clearing the forced-dismiss flag lets showPricePanel work again for the new item, since
        // Back or a video click sets it.
        forceDismissDetailPanel = false;
    }

    /**
     * 强制刷新
     * 
     * @param b
     */
    public void setPlayInfoBean(HomeShoppingPlayInfoBean b) {
        // A null bean is stored as-is: the panel keeps its old texts and bitmap, while the menu
        // and the touch buy path read the null field.
        mPlayInfoBean = b;
        if (mPlayInfoBean != null) {
            fillPlayInfoData();
        }
        forceDismissDetailPanel = false;
    }

    /**
     * 获取当前播放信息
     */
    public HomeShoppingPlayInfoBean getPlayInfoBean() {
        return mPlayInfoBean;
    }

    /**
     * 显示跳过提示
     */
    boolean needShowSkipDlg = false;

    /**
     * The skip prompt needs full screen. Otherwise the request is stored and the next
     * setVideoFullScreen call shows it and clears the flag.
     */
    public void showSkipDialog() {
        if (isFull) {
            mPromptPanel.showSkipPromptView(true, true);
        } else {
            needShowSkipDlg = true;
        }
    }

    /**
     * 当前播放推荐列表中配置的节目位置
     */
    int mCurrentListPos = 0;

    /**
     * 设置当前播放的推荐列表的位置
     * 
     * @param pos
     */
    public void setCurrenctPlayPos(int pos) {
        // Needs the list view to exist. The stored position is updated even when the selection is
        // unchanged.
        mCurrentListPos = pos;
        if (mShoppingListView.getSelection() != mCurrentListPos) {// 不想遭全部刷新...
            if (isShowingLeftListPanel()) {// 如果在列表面板中
                // The visible range comes back as [first, last]. A refresh happens only if the old
                // or the new selection lies in that range. With a range of {3,8}, moving from 2 to
                // 10 redraws nothing, while moving from 2 to 5 refreshes.
                int[] section = mShoppingListView.getScrollView()
                        .getVisibleItemSection(true);
                int p = mShoppingListView.getSelection();
                mShoppingListView.setSelectedSelection(mCurrentListPos);
                if (!(mCurrentListPos >= section[0] && mCurrentListPos <= section[1])
                        && !(p >= section[0] && p <= section[1])) {
                    // 不需要刷新
                } else {// 只刷新改号和后一个选中的item
                    mShoppingListView.getScrollView().refreshData(false);
                }
            } else {// 不在列表面板中
                mShoppingListView.setSelectedSelection(mCurrentListPos);
            }
        }
    }

    /***
     * 显示左侧列表
     */
    public void showLeftListPanel(boolean isShow) {
        // Does nothing before the list is built.
        if (mShoppingListView != null) {
            if (isShow) {// 显示列表
                // Visibility, z-order, focus and the slide-in animation are changed only when the
                // list was not already visible, so a repeated show does not replay the animation.
                if (mShoppingListView.getVisibility() != View.VISIBLE) {
                    mShoppingListView.setVisibility(View.VISIBLE);
                    mShoppingListView.bringToFront();
                    // The list's scroll view is handed focus directly, since the list itself was
                    // made non-focusable.
                    mShoppingListView.getScrollView().onFocusChanged(true, 0,
                            null);
                    Animation anim = AnimationUtils.loadAnimation(mContext,
                            R.anim.left_in);
                    mShoppingListView.setAnimation(anim);
                }
                // While the list is open, the left and down arrows and the main prompt are hidden.
                // The later hide branch brings them back.
                mPromptPanel.showLeftForwardView(false);
                mPromptPanel.close(true, false);
                mPromptPanel.showDownForwardView(false);
                // 调整焦点文字恢复
                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        // This is posted so that the visible range is read on a later message,
                        // after the list has become visible. The selection is refocused and
                        // refreshed only when it lies inside the range from
                        // getVisibleItemSection(true).
                        int[] section = mShoppingListView.getScrollView()
                                .getVisibleItemSection(true);
                        if (mShoppingListView.getSelection() < section[0]
                                || mShoppingListView.getSelection() > section[1]) {
                            // 这种情况就是点击后x后又重新进入焦点区域，就不需要刷新focus和恢复数据
                        } else {// 刷新焦点和
                            section = mShoppingListView.getScrollView()
                                    .getVisibleItemSection(false);
                            if (mShoppingListView.getSelection() < section[0]
                                    || mShoppingListView.getSelection() > section[1]) {
                                // 这种情况就是点击后x后又重新进入焦点区域，就不需要刷新focus和恢复数据
                            } else {// 刷新焦点和
                                mShoppingListView.getScrollView().setSelection(
                                        mShoppingListView.getSelection());
                            }
                            mShoppingListView.getScrollView().refreshData(false);
                        }
                        // Last, if the selection is outside the range from
                        // getVisibleItemSection(false), the list is scrolled so that it comes into
                        // view.
                        section = mShoppingListView.getScrollView()
                                .getVisibleItemSection(false);
                        if (mShoppingListView.getSelection() < section[0]
                                || mShoppingListView.getSelection() > section[1]) {
                            // 选中项不在可见区域时使其可见
                            mShoppingListView.getScrollView().setSelectionVisible(
                                    mShoppingListView.getSelection());
                        }
                    }
                };
                mHandler.post(task);
            } else {// 隐藏列表
                // Hidden lists become GONE, not INVISIBLE. Both states make isShowingLeftListPanel
                // false, and the left_out animation runs only on the first hide.
                if (mShoppingListView.getVisibility() != View.GONE) {
                    mShoppingListView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(mContext,
                            R.anim.left_out);
                    mShoppingListView.setAnimation(anim);
                }
                // The arrows are restored only when panels are allowed. The left arrow also needs
                // a built list, and the main prompt only shows if the menu has never been opened.
                if (canShowPanel) {
                    mPromptPanel.showLeftForwardView(isFull && isLeftPanelInit);
                    mPromptPanel.showDownForwardView(isFull);
                    if (isFull && !hasShowMenuDlg) {
                        mPromptPanel.show();
                    }
                }
            }
        }
    }

    /**
     * Remembered so that the deferred paths in dispatch and onVideoViewClicked can pass the same
     * time-up state back into requestShowUI.
     */
    private boolean isShowRecommandTimeUp = false;

    /**
     * Called when the UI may appear. needShowRecommand with isTimeUp restarts the timed chain
     * immediately; isTimeUp alone only records the state.
     */
    public void requestShowUI(boolean needShowRecommand, boolean isTimeUp) {
        isShowRecommandTimeUp = isTimeUp;
        if (isShowRecommandTimeUp && needShowRecommand) {
            // Removing the message before sending it keeps at most one recommend message queued
            // when calls are repeated.
            mHandler.removeMessages(CalvatixVideoUI.SFUIHandler.MSG_SHOW_RECOMMAND_PANEL);
            mHandler.sendEmptyMessage(CalvatixVideoUI.SFUIHandler.MSG_SHOW_RECOMMAND_PANEL);
        }
        // This sets the flag permanently until finishVideo. As a result, the canShowPanel term in
        // the check below is always true.
        canShowPanel = true;
        // The prompts are shown only in full screen, with the list closed and no menu or QR
        // dialog, so they never appear over another overlay.
        if (isFull && canShowPanel && !isShowingLeftListPanel()
                && (mShoppingDialog == null || !mShoppingDialog.isShowing())
                && (mQRDialog == null || !mQRDialog.isShowing())) {
            mPromptPanel.showDownForwardView(true);
            if (isLeftPanelInit) {
                mPromptPanel.showLeftForwardView(true);
            }
            if (!hasShowMenuDlg) {
                mPromptPanel.show();
            }
        }
    }

    /**
     * Non-null only while a menu created by ShowShoppingMenuDlg exists; its dismiss listener
     * clears it.
     */
    private AlertDialog mShoppingDialog = null;

    /**
     * 显示推荐专题面板
     */
    public boolean showRecommandPanel() {
        // Outside full screen, or with the list open, the request is saved in
        // needShowAfterFullScreen and false is returned. Closing the list later replays the
        // request through requestShowUI(true, ...).
        if (!isFull || isShowingLeftListPanel()) {// 获取推荐内容，延时到全屏状态
            needShowAfterFullScreen = true;
            return false;
        }
        boolean result = false;
        if (!isShowingDetalPanel() && canShowPanel) {
            if (mDetailsPanel.getVisibility() != View.VISIBLE) {
                mDetailsPanel.setVisibility(View.VISIBLE);
            }
            mDetailsPanel.bringToFront();
            // Only the recommend view is shown now. The price view stays hidden until
            // MSG_SHOW_PRICE_PANEL arrives 5 s later.
            mDetailsPanel.invisiblePriceView();
            mPromptPanel.showDownForwardView(false);
            mDetailsPanel.onShowRecommandPanel(true, true);
            needShowAfterFullScreen = false;
            result = true;
        }
        return result;
    }

    /**
     * 显示价格面板
     */
    public boolean showPricePanel() {
        // Returns false after a forced dismiss (Back or a video click while the panel was open)
        // until a setPlayInfoBean call clears the flag, and also outside full screen.
        if (forceDismissDetailPanel || !isFull) {
            return false;
        }
        if (mDetailsPanel.getVisibility() != View.VISIBLE) {
            mDetailsPanel.setVisibility(View.VISIBLE);
            mDetailsPanel.bringToFront();
        }
        mDetailsPanel.onShowPricePanel(true, true);
        // Each successful call queues its own close message 10 s ahead; it does not remove earlier
        // close messages.
        mHandler.sendEmptyMessageDelayed(
                CalvatixVideoUI.SFUIHandler.MSG_CLOSE_DETAIL_PANEL, 10000);
        return true;
    }

    /**
     * 如果有在显示底部面板则返回true,否则返回false
     * 
     * @return
     */
    private boolean isShowingDetalPanel() {
        // Measures the whole detail panel (recommend or price). The two checks below narrow this
        // to one sub-view.
        return mDetailsPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 如果有在显示推荐面板则返回true,否则返回false
     * 
     * @return
     */
    private boolean isShowingRecommandPanel() {
        return mDetailsPanel.getVisibility() == View.VISIBLE
                && mDetailsPanel.isShowingRecommandPanel();
    }

    /**
     * 判断当前是否显示件价格面板
     * 
     * @return
     */
    private boolean isShowingPricePanel() {
        return mDetailsPanel.getVisibility() == View.VISIBLE
                && mDetailsPanel.isShowingPricePanel();
    }

    /**
     * 如果有在显示左侧列表则返回true,否则返回false
     * 
     * @return
     */
    private boolean isShowingLeftListPanel() {
        // False while the list is not built, so this is safe to call in every mode.
        return mShoppingListView != null
                && mShoppingListView.getVisibility() == View.VISIBLE;
    }

    /* ----- 覆盖显示。。。。。。 ------ */
    public void showDetailPanel(boolean isShow) {
        // In windowed mode both show and hide are ignored. For that reason
        // setVideoFullScreen(false) hides the panel before clearing isFull.
        if (isFull) {
            if (isShow) {
                // Unlike the timed path, a manual open shows the recommend and price views
                // together, with no delay between them.
                if (mDetailsPanel.getVisibility() != View.VISIBLE) {
                    mDetailsPanel.bringToFront();
                    mDetailsPanel.setVisibility(View.VISIBLE);
                }
                mDetailsPanel.onShowRecommandPanel(true, false);
                mDetailsPanel.onShowPricePanel(true, false);

                Animation anim = AnimationUtils.loadAnimation(mContext,
                        R.anim.bottom_in);
                mDetailsPanel.setAnimation(anim);

                // When the root is the shopping video view, its timing is stopped while the user
                // looks at the details.
                if (mRoot != null && mRoot instanceof CalvatixShoppingVideoView) {
                    CalvatixShoppingVideoView v = (CalvatixShoppingVideoView) mRoot;
                    v.startTiming(false);
                }
                // The pending timed price step is dropped because the price view is already
                // visible. The panel then closes after 10 s unless a key press or a scroll
                // restarts that timer.
                mHandler.removeMessages(CalvatixVideoUI.SFUIHandler.MSG_SHOW_PRICE_PANEL);
                mHandler.sendEmptyMessageDelayed(
                        CalvatixVideoUI.SFUIHandler.MSG_CLOSE_DETAIL_PANEL, 10000);
                mPromptPanel.showDownForwardView(false);
            } else {
                if (mDetailsPanel.getVisibility() == View.VISIBLE) {
                    // isShowingPricePanel is read while the panel is still VISIBLE. After
                    // setVisibility(INVISIBLE) it would always be false.
                    mDetailsPanel.bringToFront();
                    // 调整显示详情还是价格
                    mDetailsPanel.visibleDetailView(isShowingPricePanel());
                    // 隐藏
                    Animation anim = AnimationUtils.loadAnimation(mContext,
                            R.anim.bottom_out);
                    mDetailsPanel.setAnimation(anim);
                    mDetailsPanel.setVisibility(View.INVISIBLE);
                }
                // Clears every pending message and runnable on the shared handler: the recommend,
                // price and close timers, and any scroll refresh or posted list-focus task.
                mHandler.removeCallbacksAndMessages(null);
                // The sub-views are reset 500 ms later, not at once. The down arrow comes back
                // only if no dialog or list appeared in the meantime.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDetailsPanel.onShowRecommandPanel(false, false);
                        mDetailsPanel.onShowPricePanel(false, false);
                        // 恢复
                        if ((mShoppingDialog == null || !mShoppingDialog
                                .isShowing())
                                && (mQRDialog == null || !mQRDialog
                                        .isShowing())
                                && !isShowingLeftListPanel()) {
                            mPromptPanel.showDownForwardView(isFull
                                    && canShowPanel);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * 退出视频时调用
     */
    public void finishVideo(HomeShoppingPlayInfoBean b) {
        // Resets the per-video state so the next video starts with panels disallowed and no
        // deferred requests.
        mDetailsPanel.clearDetailPanel();
        canShowPanel = false;
        needShowAfterFullScreen = false;
        isShowRecommandTimeUp = false;
        needShowLastPanel = false;
        // Works only while still in full screen; otherwise the panel keeps its visibility. The
        // delayed reset it posts is removed again by the final handler clear.
        showDetailPanel(false);
        // hasShowMenuDlg and the loop prompt are reset only when no dialog is open. With a dialog
        // still up, the main prompt stays suppressed.
        if (((mShoppingDialog == null || !mShoppingDialog.isShowing()) && (mQRDialog == null || !mQRDialog
                .isShowing()))) {
            hasShowMenuDlg = false;
            mPromptPanel.showLoopPromptView(false, false);
        }
        mPromptPanel.close(true, false);
        mPromptPanel.showDownForwardView(false);
        mPromptPanel.showLeftForwardView(false);
        mPromptPanel.showSkipPromptView(false, false);
        // Runs last, so the runnables queued by the calls above are discarded too.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles clicks on the prompt arrows by view id, mirroring the Down and Left keys in dispatch
     * but with touch-mode analytics labels.
     */
    public View.OnClickListener mOnPromptClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            // Blocked until requestShowUI has allowed panels. It closes an open list first,
            // because both overlays cover the same area.
            case 20010:// 显示底部面板
                if (!canShowPanel) {
                    break;
                }
                if (!isShowingDetalPanel()) {
                    if (isShowingLeftListPanel()) {
                        showLeftListPanel(false);
                    }
                    showDetailPanel(true);
                    sendEvent("底部视频详情被显示", "isInTouchMode="
                            + true);
                }
                break;
            // Unlike the bottom arrow, this does not check canShowPanel. It closes the detail
            // panel, then opens the list.
            case 20011:// 显示左侧面板
                if (isShowingDetalPanel()) {
                    showDetailPanel(false);
                }
                showLeftListPanel(true);
                sendEvent("左侧视频列表被显示", "isInTouchMode="
                        + true);
                break;
            }
        }
    };

    /**
     * Set when showLastDetailPanel is called while the list is open. Whichever path closes the
     * list next consumes it and reopens the detail panel.
     */
    boolean needShowLastPanel = false;

    /**
     * Set by showRecommandPanel when it had to defer. It is cleared by a successful
     * showRecommandPanel or by finishVideo.
     */
    boolean needShowAfterFullScreen = false;
    /**
     * Set when the user closes the detail panel by Back or a video click. It stops showPricePanel
     * until setPlayInfoBean clears it.
     */
    boolean forceDismissDetailPanel = false;
    /**
     * 点击完确定后就不再显示主提示
     */
    boolean hasShowMenuDlg = false;
    /**
     * True once the list view exists, either from the type in the constructor or from the lazy
     * build in setVideoFullScreen.
     */
    boolean isLeftPanelInit = false;
    /**
     * Mirrors the player's full-screen state, set by the constructor type or by
     * setVideoFullScreen. Most show paths check it first.
     */
    boolean isFull = false;
    /**
     * False until requestShowUI and again after finishVideo. While false, the detail panel, the
     * menu and most arrows stay hidden.
     */
    boolean canShowPanel = false;

    /**
     * 
     * @Description: 强制按键处理，主要处理几个层级果的菜单关闭
     * @param event
     * @return boolean
     */
    public boolean dispatch(KeyEvent event) {
        // Only key-down events are handled. A true return means the key was used here; false lets
        // the caller handle it.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int code = event.getKeyCode();
        switch (code) {
        // Back closes the topmost overlay one step at a time: first the detail panel, then the
        // list. Only when neither is open does it return false, so the host can leave.
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            // Marking the dismiss as forced stops the still-running price timer from reopening the
            // panel.
            if (isShowingDetalPanel()) {
                showDetailPanel(false);
                forceDismissDetailPanel = true;
                return true;
            }
            if (isShowingLeftListPanel()) {
                showLeftListPanel(false);
                if (isFull && canShowPanel) {
                    // After the list closes, a pending last-panel request takes priority over a
                    // deferred recommend request, and only one of them runs.
                    if (needShowLastPanel) {
                        needShowLastPanel = false;
                        requestShowUI(false, isShowRecommandTimeUp);
                        showDetailPanel(true);
                        return true;
                    }
                    if (needShowAfterFullScreen) {
                        requestShowUI(true, isShowRecommandTimeUp);
                        return true;
                    }
                }
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // With the list open, Down moves within the list.
            if (isShowingLeftListPanel()) {
                mShoppingListView.getScrollView().onKeyDown(event.getKeyCode(),
                        event);
                return true;
            }
            if (isShowingDetalPanel() && isShowingRecommandPanel()) {// 如果在详情面板，
                // 刷新底部面板
                mDetailsPanel.onKeyDown(event.getKeyCode(), event);
                // While the price view is up with a close pending, each key restarts the 10 s
                // countdown. It only resets the timer, and does not create one if none was
                // pending.
                if (isShowingPricePanel() && mHandler.hasMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL)) {
                    mHandler.removeMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL);
                    mHandler.sendEmptyMessageDelayed(SFUIHandler.MSG_CLOSE_DETAIL_PANEL, 10000);
                }
                return true;
            }
            // Otherwise Down opens the full detail panel when allowed. The key is consumed in
            // every case.
            if (canShowPanel && !isShowingDetalPanel()) {
                if (isShowingLeftListPanel()) {
                    showLeftListPanel(false);
                }
                showDetailPanel(true);
                sendEvent("底部视频详情被显示", "isInTouchMode="
                        + false);
            }
            return true;
        // Up is always consumed, so it never reaches the host, even when nothing here uses it.
        case KeyEvent.KEYCODE_DPAD_UP:// focu焦点移上
            if (isShowingLeftListPanel()) {
                mShoppingListView.getScrollView().onKeyDown(event.getKeyCode(),
                        event);
                return true;
            }
            if (isShowingDetalPanel() && isShowingRecommandPanel()) {// 如果在详情面板，
                // 刷新底部面板
                mDetailsPanel.onKeyDown(event.getKeyCode(), event);
                if (isShowingPricePanel() && mHandler.hasMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL)) {
                    mHandler.removeMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL);
                    mHandler.sendEmptyMessageDelayed(SFUIHandler.MSG_CLOSE_DETAIL_PANEL, 10000);
                }
                return true;
            }
            return true;
        // Left toggles the list. When it is open, it closes it exactly as Back does. When it is
        // closed, the detail panel is closed and the list opened.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (isShowingLeftListPanel()) {
                showLeftListPanel(false);
                if (isFull && canShowPanel) {
                    if (needShowLastPanel) {
                        needShowLastPanel = false;
                        requestShowUI(false, isShowRecommandTimeUp);
                        showDetailPanel(true);
                        return true;
                    }
                    if (needShowAfterFullScreen) {
                        requestShowUI(true, isShowRecommandTimeUp);
                        return true;
                    }
                }
                return true;
            }
            if (isShowingDetalPanel()) {
                showDetailPanel(false);
            }
            showLeftListPanel(true);
            sendEvent("左侧视频列表被显示", "isInTouchMode="
                    + false);
            return true;
        // Right is consumed without any action.
        case KeyEvent.KEYCODE_DPAD_RIGHT:

            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:// 确定键
        case KeyEvent.KEYCODE_ENTER:
            // With the list open, Enter commits the focused item. Nothing happens if it is already
            // the selection; otherwise the selection moves, the list refreshes and the listener
            // gets the new position.
            if (isShowingLeftListPanel()) {
                // 刷新底部面板信息
                if ((mShoppingListView != null && mShoppingListView
                        .getSelection() == mShoppingListView.getScrollView()
                        .getSelectedPosition()) || mShoppingListView == null) {
                } else {
                    mShoppingListView.setSelectedSelection(mShoppingListView
                            .getScrollView().getSelectedPosition());
                    mShoppingListView.getScrollView().refreshData(false);
                    if (mOnListSelectedListener != null) {
                        mOnListSelectedListener.onSelected(mShoppingListView
                                .getScrollView().getSelectedPosition());
                    }
                }
                return true;
            }
            // Outside the list, Enter opens the menu once panels are allowed. It also marks the
            // menu as seen, which hides the main prompt from then on.
            if ((mShoppingDialog == null || !mShoppingDialog.isShowing())
                    && canShowPanel) {
                ShowShoppingMenuDlg();
                hasShowMenuDlg = true;
                mPromptPanel.close(true, true);
                sendEvent("ok菜单被显示", "isInTouchMode="
                        + false);
            }
            return true;
        }
        return false;
    }

    /**
     * The analytics category comes from mType. A type other than 0, 1 or 2 sends a null category.
     */
    private void sendEvent(String act, String label) {
        String className = null;
        if (mType == 2) {
            className = "CalvatixCollectionAct";
        } else if (mType == 1) {
            className = "CalvatixListAct";
        } else if (mType == 0) {
            className = "CalvatixHomeAct";
        }
        GoogleAnalyticsTool.getInstance().sendEvent(className,
                act, label);
    }

    /**
     * A tap on the video first closes whatever overlay is open (detail panel, then list, as Back
     * does). It opens the menu only when nothing was closed.
     */
    public void onVideoViewClicked() {
        boolean hasClosed = false;
        if (isShowingDetalPanel()) {
            showDetailPanel(false);
            forceDismissDetailPanel = true;
            hasClosed = true;
        }
        if (isShowingLeftListPanel()) {
            showLeftListPanel(false);
            if (isFull && canShowPanel) {
                if (needShowLastPanel) {// 需要刷新底部面板
                    needShowLastPanel = false;
                    requestShowUI(false, isShowRecommandTimeUp);
                    showDetailPanel(true);
                } else if (needShowAfterFullScreen) {
                    requestShowUI(true, isShowRecommandTimeUp);
                }
            }
            hasClosed = true;
        }
        // hasClosed keeps a single tap from both closing an overlay and opening the menu.
        if (!hasClosed && (mShoppingDialog == null || !mShoppingDialog
                .isShowing()) && canShowPanel) {
            ShowShoppingMenuDlg();
            hasShowMenuDlg = true;
            mPromptPanel.close(true, true);
            sendEvent("ok菜单被显示", "isInTouchMode="
                    + true);
        }
    }

    /**
     * Leaving full screen closes the detail panel and clears all prompt views while isFull is
     * still true.
     */
    public void setVideoFullScreen(boolean isFull) {
        if (!isFull) {
            // Still in full screen here, or showDetailPanel would do nothing.
            showDetailPanel(false);
            mPromptPanel.close(false, false);
            mPromptPanel.showDownForwardView(false);
            mPromptPanel.showLeftForwardView(false);
            mPromptPanel.showSkipPromptView(false, false);
        }
        // Entering full screen with panels allowed and the list closed restores the arrows, plus
        // the main prompt if the menu has not been used yet.
        this.isFull = isFull;
        if (isFull && canShowPanel && !isShowingLeftListPanel()) {
            mPromptPanel.showDownForwardView(true);
            if (isLeftPanelInit) {
                mPromptPanel.showLeftForwardView(true);
            }
            if (!hasShowMenuDlg) {
                // 如果还沒有点击过菜单则可显示主提示
                mPromptPanel.show();
            }
        }
        // A skip prompt stored by showSkipDialog while windowed is shown on this call, whichever
        // way the flag changed, and then cleared.
        if (needShowSkipDlg) {
            mPromptPanel.showSkipPromptView(true, true);
            needShowSkipDlg = false;
        }
        // The first call builds the list for types 0 and 2 in either direction and fills it from
        // the stored topic bean. It then offers the left arrow if conditions allow.
        if (!isLeftPanelInit) {
            initLeftView(mType);
            fillTopicData();
            isLeftPanelInit = true;
            // 可以显示说明需要显示左侧列表的提供面板了
            if (isFull && canShowPanel && !isShowingLeftListPanel()) {
                mPromptPanel.showLeftForwardView(true);
            }
        }
    }

    public void setOnDialogShowListener(OnDialogShowListener l) {
        mOnDialogShowListener = l;
    }

    public void setOnListSelectedListener(OnListSelectedListener l) {
        mOnListSelectedListener = l;
    }

    public void setOnSkipOperationListener(OnSkipOperationListener l) {
        mOnSkipOperationListener = l;
    }

    /**
     * list列表点击
     */
    private OnVideoListClickListener mOnVideoListClickListener = new OnVideoListClickListener() {

        @Override
        public void onClick(int pos, View view) {
            // Touch selection refreshes the list and passes the raw clicked position to the
            // listener. Unlike Enter, it does not call setSelectedSelection here.
            if (mShoppingListView != null) {
                mShoppingListView.getScrollView().refreshData(false);
                if (mOnListSelectedListener != null) {
                    mOnListSelectedListener.onSelected(pos);
                }
            }
        }
    };

    /**
     * Debounces recommend-text scrolling. Each scroll event cancels and re-posts the refresh, so
     * scroll events at 0, 100 and 150 ms run it once, at 350 ms.
     */
    private CalvatixShoppingRecommandPanel.OnRecommandScrollListener mOnRecommandScrollListener = new CalvatixShoppingRecommandPanel.OnRecommandScrollListener() {

        @Override
        public void onScrolling() {
            mHandler.removeCallbacks(refreshRunable);
            mHandler.postDelayed(refreshRunable, 200);
        }
    };

    /**
     * After scrolling stops, the detail panel's 10 s close countdown restarts. This happens only
     * when both views are visible and a close is already pending.
     */
    Runnable refreshRunable = new Runnable() {

        @Override
        public void run() {
            if (isShowingDetalPanel() && isShowingRecommandPanel()
                    && isShowingPricePanel() && mHandler.hasMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL)) {
                mHandler.removeMessages(SFUIHandler.MSG_CLOSE_DETAIL_PANEL);
                mHandler.sendEmptyMessageDelayed(SFUIHandler.MSG_CLOSE_DETAIL_PANEL, 10000);
            }
        }
    };
    /**
     * Non-null only while a QR dialog exists. Its dismiss listener clears it, and the menu's
     * onDismiss reads it to decide whether to restore the prompts.
     */
    private AlertDialog mQRDialog = null;
    boolean isLoop = false;

    /**
     * 弹出二维码面板
     */
    private void ShowdQRCodeDlg() {
        if (mQRDialog == null || !mQRDialog.isShowing()) {
            // The bitmap is built only by fillPlayInfoData. Without a play-info bean, a toast is
            // shown and no dialog opens.
            if (mCurrentQRBmp == null) {
                UMessage.showLong(mContext, "未能获取二维码");
                return;
            }
            CalvatixShoppingQRPopupView sqrv = new CalvatixShoppingQRPopupView(
                    mContext);
            sqrv.setQRCodeBitmap(mCurrentQRBmp);
            // The close button and a click on the view background both dismiss the dialog.
            // Dismissal always passes through the listener below.
            sqrv.setOnCloseBtnClickListener(new CalvatixShoppingQRPopupView.onCloseBtnClickListener() {

                @Override
                public void onCloseClick() {
                    mQRDialog.dismiss();
                }
            });
            mQRDialog = new AlertDialog.Builder(mContext, R.style.theme_video_shopping_dlg)
                    .create();
            mQRDialog.setCanceledOnTouchOutside(true);
            mQRDialog.show();
            WindowManager.LayoutParams layoutParams = mQRDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            mQRDialog.getWindow().setAttributes(layoutParams);
            View smpvView = sqrv.getView();
            smpvView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mQRDialog != null && mQRDialog.isShowing()) {
                        mQRDialog.dismiss();
                    }
                }
            });
            mQRDialog.setContentView(smpvView);
            // The dialog covers a full 1920x1080 area, scaled through StaticData.
            mQRDialog.getWindow().setLayout(
                    StaticData.getInstance().getNumberWidth(1920),
                    StaticData.getInstance().getNumberHeight(1080));
            mQRDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field before reopening the menu is required. Otherwise the
                    // menu's later onDismiss would still see a QR dialog and skip the prompt
                    // restore.
                    mQRDialog = null;
                    ShowShoppingMenuDlg();
                }
            });
        }
    }

}
