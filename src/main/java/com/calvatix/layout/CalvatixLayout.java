/*
 * Scales pixel sizes laid out for a reference screen, 1280 by 720 by default, to the real display,
 * using separate width and height ratios. One shared instance reads the display size from the
 * first context it gets, and resetContext refreshes it. The static compact methods walk a view
 * tree and rewrite margins, fixed sizes, padding and text size in place: compact uses the width
 * ratio horizontally and the height ratio vertically, while compactWidth uses the width ratio for
 * all but text. Every call scales the current values, so running it twice on one tree scales them
 * twice, e.g. 10 at ratio 1.5 becomes 15, then 22.
 */
package com.calvatix.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CalvatixLayout {

	private static CalvatixLayout mSingleton = null;
	/**
	 * Weak, so the singleton does not keep the context reachable; the screen size is copied out at
	 * construction instead.
	 */
	private WeakReference<Context> mContext;

	/**
	 * Public, and overwritten with the display's pixel size by the constructor and resetContext.
	 */
	public float screenWidth = 1280;
	public float screenHeight = 720;

	private float mStandardScreenWidth = 1280;
	private float mStandardScreenHeight = 720;

	private CalvatixLayout(Context context) {
		mContext = new WeakReference<Context>(context);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * The context is read only on the first call; later contexts are ignored until resetContext.
	 */
	public static CalvatixLayout getInstance(Context context) {
		if (mSingleton == null) {
			mSingleton = new CalvatixLayout(context);

		}
		return mSingleton;
	}

	/**
	 * Rereads the display's pixel size from the given context; does nothing before getInstance has
	 * created the singleton.
	 */
	public void resetContext(Context context) {
		if (mSingleton != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
	}

	/**
	 * Sets the reference size that the display size is divided by; both ratios change at once.
	 */
	public void setStandardedScreenPix(int w, int h) {
		mStandardScreenWidth = w;
		mStandardScreenHeight = h;
	}

	/**
	 * A 1920-pixel-wide display gives 1920 / 1280 = 1.5, so 20 becomes 30.
	 */
	private float computeWidth(float oldWidth) {
		return computeSize(oldWidth, screenWidth / mStandardScreenWidth);
	}

	private float computeHeight(float oldHeight) {
		return computeSize(oldHeight, screenHeight / mStandardScreenHeight);
	}

	private float computeSize(float val, float scale) {
		return val * scale;
	}

	public float getNumberWidth(float number) {
		return computeWidth(number);
	}

	/**
	 * The int forms truncate: 15 at ratio 1.5 gives 22.5, returned as 22.
	 */
	public int getNumberWidth(int number) {
		return (int) computeWidth(number);
	}

	public int getNumberHeight(int number) {
		return (int) computeHeight(number);
	}

	public float getNumberHeight(float number) {
		return computeHeight(number);
	}

	/**
	 * Font sizes follow the height ratio, e.g. 24 on a 1080-high display becomes 24 * 1080 / 720 =
	 * 36.
	 */
	public float getFontSize(float fontSize) {
		return computeHeight(fontSize);
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	public float getWidthScale() {
		return screenWidth / mStandardScreenWidth;
	}

	public float getHeightScale() {
		return screenHeight / mStandardScreenHeight;
	}

	/**
	 * Scales the view itself first, then recurses into each child, covering the whole subtree.
	 */
	public static void compact(View view) {
		if (view == null)
			return;
		if (view instanceof ViewGroup) {
			compactView(view);
			ViewGroup group = (ViewGroup) view;
			for (int index = 0; index < group.getChildCount(); index++) {
				compact(group.getChildAt(index));
			}
		} else {
			compactView(view);
		}
	}

	public static void compactWidth(View view) {
		if (view == null)
			return;
		if (view instanceof ViewGroup) {
			compactViewByWidth(view);
			ViewGroup group = (ViewGroup) view;

			for (int index = 0; index < group.getChildCount(); index++) {
				compactWidth(group.getChildAt(index));
			}

		} else {
			compactViewByWidth(view);
		}
	}

	/**
	 * Margins and padding use width for left and right and height for top and bottom.
	 */
	public static void compactView(View view) {
		if(view != null){
			LayoutParams laps = view.getLayoutParams();
			if (laps instanceof MarginLayoutParams) {			
				((MarginLayoutParams) laps).leftMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
						((MarginLayoutParams) laps).leftMargin);
				((MarginLayoutParams) laps).rightMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
						((MarginLayoutParams) laps).rightMargin);
				((MarginLayoutParams) laps).topMargin = CalvatixLayout.getInstance(view.getContext()).getNumberHeight(
						((MarginLayoutParams) laps).topMargin);
				((MarginLayoutParams) laps).bottomMargin = CalvatixLayout.getInstance(view.getContext()).getNumberHeight(
						((MarginLayoutParams) laps).bottomMargin);
			}
			if (laps instanceof LayoutParams) {
				// MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, so they are left
				// unchanged.
				if (laps.height != LayoutParams.MATCH_PARENT && laps.height != LayoutParams.WRAP_CONTENT) {
					laps.height = CalvatixLayout.getInstance(view.getContext()).getNumberHeight(
							laps.height);
				}
				if (laps.width != LayoutParams.MATCH_PARENT && laps.width != LayoutParams.WRAP_CONTENT) {
					laps.width = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
							laps.width);
				}
			}
			// Setting the params again makes the view pick up the edited margins and size.
			if(laps != null)
				view.setLayoutParams(laps);
			view.setPadding(CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingLeft()),
					CalvatixLayout.getInstance(view.getContext()).getNumberHeight(view.getPaddingTop()),
					CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingRight()),
					CalvatixLayout.getInstance(view.getContext()).getNumberHeight(view.getPaddingBottom()));
			// getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid a
			// second density conversion.
			if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, CalvatixLayout.getInstance(view.getContext())
						.getFontSize(((TextView) view).getTextSize()));
			}
		}
	}

	/**
	 * Expects a non-null view, which compactWidth checks; every margin, size and padding uses the
	 * width ratio so shapes keep their proportions, while text still goes through getFontSize and
	 * the height ratio.
	 */
	public static void compactViewByWidth(View view) {
		LayoutParams laps = view.getLayoutParams();
		if (laps instanceof MarginLayoutParams) {
			((MarginLayoutParams) laps).leftMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
					((MarginLayoutParams) laps).leftMargin);
			((MarginLayoutParams) laps).rightMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
					((MarginLayoutParams) laps).rightMargin);
			((MarginLayoutParams) laps).topMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
					((MarginLayoutParams) laps).topMargin);
			((MarginLayoutParams) laps).bottomMargin = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
					((MarginLayoutParams) laps).bottomMargin);
		}
		if (laps instanceof LayoutParams) {
			if (laps.height != LayoutParams.MATCH_PARENT && laps.height != LayoutParams.WRAP_CONTENT) {
				laps.height = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
						laps.height);
			}
			if (laps.width != LayoutParams.MATCH_PARENT && laps.width != LayoutParams.WRAP_CONTENT) {
				laps.width = CalvatixLayout.getInstance(view.getContext()).getNumberWidth(
						laps.width);
			}
		}
		if(laps != null)
			view.setLayoutParams(laps);

		view.setPadding(CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingLeft()),
				CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingTop()),
				CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingRight()),
				CalvatixLayout.getInstance(view.getContext()).getNumberWidth(view.getPaddingBottom()));
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, CalvatixLayout.getInstance(view.getContext())
					.getFontSize(((TextView) view).getTextSize()));
		}
	}
}
