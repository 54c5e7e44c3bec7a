/*
 * Shows the user's saved shopping items from CollectionDB in a three-column scrolling grid, with a
 * button that toggles a delete mode and an empty-state message when nothing is saved. The layout
 * is built in code when the activity is created. The list adapters are created later, by the
 * loading runnable on the first resume. Later resumes and successful deletions post the update
 * runnable instead, and both runnables reread the whole collection before adjusting delete mode
 * and the empty state. In normal mode an item click opens CalvatixVideoAct; in delete mode it
 * removes the item, and Back or Escape leaves delete mode before leaving the screen.
 */
package com.alnolia.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.adapter.ScrollListViewAdapter;
import com.alnolia.shopping.adapter.CalvatixCollectionListAdapter;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.data.StaticData;
import com.alnolia.shopping.db.CollectionDB;
import com.alnolia.shopping.view.preference.CalvatixCollectionItemPreference;
import com.alnolia.shopping.widget.ScrollListView;

import java.util.List;

public class CalvatixCollectionAct extends BaseActivity {

	private RelativeLayout mRoot;
	/**
	 * Set in onCreate and cleared by the first onResume, so only the first resume after creation
	 * takes the full loading path.
	 */
	private boolean isFirstStart = false;
	private CalvatixCollectionListAdapter mListAdapter;
	private ScrollListViewAdapter mListViewAdapter;
	private DeleteBtn mDeleteBtn;
	private ScrollListView mScrollListView;
	private RelativeLayout mToastLinear;

	/**
	 * Every refresh calls queryAll on this, and item clicks in delete mode delete through it
	 * directly.
	 */
	private CollectionDB mCollectionDB = new CollectionDB();

	/**
	 * Runnables posted here are queued and run after the current lifecycle or click callback has
	 * returned, not inline.
	 */
	private Handler mHandler = new Handler();

	/**
	 * First load: creates the adapters through initData if they do not exist yet, otherwise only
	 * replaces the data.
	 */
	private Runnable mLoadingDataRunnable = new Runnable() {

		@Override
		public void run() {
			List<HomeShoppingPlayInfoBean> data = loadData();
			if (mListAdapter == null) {
				initData(data);
			} else {
				mListAdapter.setData(data);
			}
			// Focus goes to the grid only when it has items to focus.
			if (data.size() > 0) {
				mScrollListView.requestFocus();
			}
			// Runs last so the button and empty message match the data just read; with zero items
			// this also clears the adapter.
			changeEmptyMode(data.size() == 0);
		}
	};

	/**
	 * Refresh used after a deletion or a return to the screen; it does nothing until the loading
	 * runnable has created the adapters.
	 */
	private Runnable mUpdateDataRunnable = new Runnable() {

		@Override
		public void run() {
			if (mListAdapter != null) {
				List<HomeShoppingPlayInfoBean> data = loadData();
				// When the last item is gone, delete mode is switched off first, so the button is
				// back in its normal mode before changeEmptyMode hides it.
				if (data.size() == 0) {
					changeDeleteMode(false);
					mListAdapter.setData(data);
				} else {
					// Keeps the selection in range: with 4 items and position 3 selected, deleting
					// one leaves size 3, so the selection moves to index 2, the new last item.
					int selectedPosition = mListViewAdapter.getSelectedPosition();
					if (selectedPosition >= data.size()) {
						mListViewAdapter.setSelectedPosition(data.size() - 1);
					}
					// The data is swapped without the adapter's invalidation, and the grid is then
					// refreshed through refreshData(true).
					mListAdapter.setDataWithoutInvalidated(data);
					mScrollListView.refreshData(true);
				}
				changeEmptyMode(data.size() == 0);
			}
		}
	};

	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks from any view that is not an item preference are ignored.
			if (v instanceof CalvatixCollectionItemPreference) {
				CalvatixCollectionItemPreference preference = (CalvatixCollectionItemPreference) v;
				HomeShoppingPlayInfoBean hspib = preference.getBean();
				if (mListAdapter != null) {
					if (mListAdapter.isDeleteMode()) {
						// The refresh is posted only when the bean exists and the database reports
						// the delete succeeded; rows are keyed by the bean id as a string.
						if (hspib != null && mCollectionDB.delete(String.valueOf(hspib.getId()))) {
							mHandler.post(mUpdateDataRunnable);
						}
					} else {
						Intent intent = new Intent(CalvatixCollectionAct.this, CalvatixVideoAct.class);
						// Play type 2 and the clicked bean are the extras CalvatixVideoAct
						// receives from this screen.
						intent.putExtra("shopping_play_type", 2);
						intent.putExtra("shopping_play_simple_item", hspib);
						startActivity(intent);
					}
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setContentView, because mRoot is created there.
		initView();
		setContentView(mRoot);
		isFirstStart = true;
	}

	private void initView() {
		// All sizes go through StaticData's width, height and font scaling instead of fixed
		// pixels.
		mRoot = new RelativeLayout(this);
		mRoot.setBackgroundResource(R.drawable.calvatix_shopping_list_bg);

		ImageView mIcon = new ImageView(this);
		// The fixed id lets the title label be placed RIGHT_OF this icon. DeleteBtn reuses the
		// same id, which does not clash because RelativeLayout rules resolve only among a layout's
		// own children.
		mIcon.setId(10001);
		mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		mIcon.setImageResource(R.drawable.calvatix_shopping_collection_icon);

		RelativeLayout.LayoutParams mIconParams = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberWidth(51),
				StaticData.getInstance().getNumberHeight(50));
		mIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mIconParams.leftMargin = StaticData.getInstance().getNumberWidth(42);
		mIconParams.topMargin = StaticData.getInstance().getNumberHeight(48);
		mRoot.addView(mIcon, mIconParams);

		TextView mLabel = new TextView(this);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(56));
		mLabel.setTextColor(0xff8989b2);
		mLabel.setText("收藏");
		mLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams mLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				StaticData.getInstance().getNumberHeight(146));
		mLabelParams.addRule(RelativeLayout.RIGHT_OF, 10001);
		mLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mLabelParams.leftMargin = StaticData.getInstance().getNumberWidth(22);
		mRoot.addView(mLabel, mLabelParams);

		mDeleteBtn = new DeleteBtn(this);
		RelativeLayout.LayoutParams mDeleteBtnParams = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberWidth(324),
				StaticData.getInstance().getNumberHeight(102));
		mDeleteBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mDeleteBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mDeleteBtnParams.topMargin = StaticData.getInstance().getNumberHeight(18);
		mDeleteBtnParams.rightMargin = StaticData.getInstance().getNumberWidth(64);
		mRoot.addView(mDeleteBtn, mDeleteBtnParams);

		mScrollListView = new ScrollListView(this);
		mScrollListView.setTopPrepareViewCount(0);
		mScrollListView.setBottomPrepareViewCount(0);
		RelativeLayout.LayoutParams mScrollParams = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberWidth(1878),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mScrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mScrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mScrollParams.topMargin = StaticData.getInstance().getNumberHeight(138);
		mRoot.addView(mScrollListView, mScrollParams);

		// Empty-state overlay, hidden until changeEmptyMode shows it; it is added after the grid,
		// so it draws on top of it.
		mToastLinear = new RelativeLayout(this);
		mToastLinear.setVisibility(View.INVISIBLE);
		mRoot.addView(mToastLinear, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageView mToastIcon = new ImageView(this);
		mToastIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		mToastIcon.setImageResource(R.drawable.calvatix_shopping_collection_toast_icon);
		RelativeLayout.LayoutParams mToastIconParams = new RelativeLayout.LayoutParams(StaticData.getInstance().getNumberWidth(120),
				StaticData.getInstance().getNumberWidth(120));
		mToastIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mToastIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mToastIconParams.topMargin = StaticData.getInstance().getNumberHeight(336);
		mToastLinear.addView(mToastIcon, mToastIconParams);

		TextView mToastLabel = new TextView(this);
		mToastLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(50));
		mToastLabel.setTextColor(0xffffffff);
		mToastLabel.setText("空空如也，赶快去收藏喜爱的商品吧。");
		RelativeLayout.LayoutParams mToastLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mToastLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mToastLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mToastLabelParams.topMargin = StaticData.getInstance().getNumberHeight(506);
		mToastLinear.addView(mToastLabel, mToastLabelParams);
	}

	/**
	 * Called once, from the loading runnable. It wraps the item adapter in a ScrollListViewAdapter
	 * with 3 columns of scaled 626 by 320 cells. The delete button's listener is attached only
	 * here, so the button does nothing before the first load.
	 */
	private void initData(List<HomeShoppingPlayInfoBean> data) {
		mListAdapter = new CalvatixCollectionListAdapter(this);
		mListAdapter.setData(data);
		mListAdapter.setOnClickListener(mOnItemClickListener);
		mListViewAdapter = new ScrollListViewAdapter(this);
		mListViewAdapter.setAdapter(mListAdapter);
		mListViewAdapter.setNumColumns(3);
		int columnWidth = StaticData.getInstance().getNumberWidth(626);
		int columnHeight = StaticData.getInstance().getNumberHeight(320);
		mListViewAdapter.setColumnWidth(columnWidth);
		mListViewAdapter.setColumnHeight(columnHeight);
		mScrollListView.setAdapter(mListViewAdapter);
		mScrollListView.setFocusable(true);

		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListAdapter != null) {
					// Entering delete mode also moves focus to the grid, so an item can be picked
					// for deletion right away.
					if (mListAdapter.isDeleteMode()) {
						changeDeleteMode(false);
					} else {
						changeDeleteMode(true);
						if (mScrollListView != null) {
							mScrollListView.requestFocus();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume loads and builds the grid. Later resumes, such as returning from the
		// video screen, only refresh it, which also picks up changes made elsewhere.
		if (isFirstStart) {
			mHandler.post(mLoadingDataRunnable);
		} else {
			mHandler.post(mUpdateDataRunnable);
		}
		isFirstStart = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Escape are consumed only while delete mode is on; otherwise the default key
		// handling proceeds.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				if (mListAdapter != null && mListAdapter.isDeleteMode()) {
					changeDeleteMode(false);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private List<HomeShoppingPlayInfoBean> loadData() {
		return mCollectionDB.queryAll();
	}

	/**
	 * Button mode 1 means delete mode and 0 means normal. This assumes mListAdapter exists, which
	 * holds for every caller here because each one checks for it first.
	 */
	private void changeDeleteMode(boolean isDeleteMode) {
		mDeleteBtn.changeMode(isDeleteMode ? 1 : 0);
		mListAdapter.setDeleteMode(isDeleteMode);
		if (mScrollListView != null) {
			// Leaving delete mode walks two levels of the grid's children, keeps the selected
			// state of any selected item, and hides its delete panel; entering delete mode needs
			// no walk.
			if (!isDeleteMode) {
				for (int i = 0; i < mScrollListView.getChildCount(); i++) {
					View view = mScrollListView.getChildAt(i);
					if (view != null && view instanceof ViewGroup) {
						ViewGroup vg = (ViewGroup) view;
						for (int j = 0; j < vg.getChildCount(); j++) {
							View v = vg.getChildAt(j);
							if (v instanceof CalvatixCollectionItemPreference) {
								CalvatixCollectionItemPreference preference = (CalvatixCollectionItemPreference) v;
								if (preference.isSelected()) {
									preference.holdSelectedState();
									preference.hiddenDeletePanel();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Empty hides the delete button, shows the message and clears any adapter data; non-empty does
	 * the reverse.
	 */
	private void changeEmptyMode(boolean isEmpty) {
		if (isEmpty) {
			mDeleteBtn.setVisibility(View.INVISIBLE);
			mToastLinear.setVisibility(View.VISIBLE);
			if (mListAdapter != null) {
				mListAdapter.clearData();
			}
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mToastLinear.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Focusable button with a selector background; its icon and label follow the mode passed to
	 * changeMode.
	 */
	class DeleteBtn extends RelativeLayout {

		private ImageView mIcon;
		private TextView mLabel;

		public DeleteBtn(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setFocusable(true);
			setBackgroundResource(R.drawable.selector_collection_delete_btn_bg);
			mIcon = new ImageView(context);
			mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			mIcon.setId(10001);
			RelativeLayout.LayoutParams mIconParams = new RelativeLayout.LayoutParams(
					StaticData.getInstance().getNumberWidth(50), StaticData.getInstance().getNumberWidth(50));
			mIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mIconParams.leftMargin = StaticData.getInstance().getNumberWidth(30);
			addView(mIcon, mIconParams);

			mLabel = new TextView(context);
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(48));
			mLabel.setTextColor(0xffffffff);
			RelativeLayout.LayoutParams mLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mLabelParams.addRule(RelativeLayout.RIGHT_OF, 10001);
			mLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mLabelParams.leftMargin = StaticData.getInstance().getNumberWidth(17);
			addView(mLabel, mLabelParams);

			// Starts in mode 0, the normal, not-deleting state.
			changeMode(0);
		}

		/**
		 * Mode 0 shows "删除收藏" (delete favourites) and mode 1 shows "完成删除" (finish deleting); any
		 * other value leaves the button unchanged.
		 */
		public void changeMode(int mode) {
			switch (mode) {
			case 0:
				mIcon.setImageResource(R.drawable.calvatix_shopping_collection_delete_btn_icon);
				mLabel.setText("删除收藏");
				break;
			case 1:
				mIcon.setImageResource(R.drawable.calvatix_shopping_collection_delete_over_btn_icon);
				mLabel.setText("完成删除");
				break;
			default:
				break;
			}
		}
	}
}
