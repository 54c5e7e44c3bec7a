/*
 * Scales view sizes laid out for a 1920x1080 reference screen to the real screen. A lazily created
 * singleton holds the screen width and height, taken from preferences or, when those are 0, from
 * the display metrics. Each scale ratio is the real size divided by the reference size. The static
 * compactView methods rewrite one view's margins, explicit width and height, padding and TextView
 * text size with those ratios. compatViews walks a view tree depth-first, picks one of those
 * methods by ConvertMode and skips views whose id is in an exclusion list.
 */
package com.alnolia.shopping.data;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.util.UPreference;

public class StaticData
{
	private static final String TG = "StaticData::";
	/**
	 * Shared instance; the instance methods read their fields through this reference rather than
	 * through this.
	 */
	private static StaticData mStaticData = null;

	/**
	 * Start at the reference size, but getInstance overwrites both. Being public, they can also be
	 * changed from outside, which changes every later ratio.
	 */
	public float screenWidth = 1920;
	public float screenHeight = 1080;

	/**标准屏幕宽度*/
	private float standardScreenWidth = 1920;

	/**标准屏幕高度*/
	private float standardScreenHeight = 1080;

	/**
	 * 构造方法
	 */
	private StaticData()
	{
	}

	/**
	 * 获取单例对象
	 *
	 * @return 返回一个StaticData引用
	 */
	public static StaticData getInstance()
	{
		// Created on first use only, so the stored sizes are read once and later changes to the
		// preferences are not seen.
		if (mStaticData == null)
		{
			mStaticData = new StaticData();
			// 0 is passed as the default, and a 0 here marks the size as unknown so the
			// display-metrics fallback below fills it in.
			mStaticData.screenWidth = UPreference.getInt(BaseApplication.getContext(), "screenWidth", 0);
			mStaticData.screenHeight = UPreference.getInt(BaseApplication.getContext(), "screenHeight", 0);
			// Without a context the fallback is skipped, so a 0 read above stays 0 and every
			// scaled size becomes 0.
			if (BaseApplication.getContext() != null)
			{
				if (mStaticData.screenWidth == 0)
				{
					mStaticData.screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
				}
				if (mStaticData.screenHeight == 0)
				{
					mStaticData.screenHeight = BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
				}
			}
		}
		return mStaticData;
	}

	/**
	 * 计算宽度换分比
	 */
	private float computeWidth(float number)
	{
		// Example: on a 1280-wide screen the ratio is 1280/1920 ≈ 0.667, so computeWidth(300)
		// gives 200.
		return computeSize(number, mStaticData.screenWidth / mStaticData.standardScreenWidth);
	}

	/**
	 * 计算高度换分比
	 */
	private float computeHeight(float number)
	{
		return computeSize(number, mStaticData.screenHeight / mStaticData.standardScreenHeight);
	}

	/**
	 * 计算尺寸
	 */
	private float computeSize(float number, float ratio)
	{
		// The compound assignment only changes the local parameter; the product is what is
		// returned.
		return number *= ratio;
	}

	/**
	 * 根据标准数字获取宽度实际数字
	 */
	public float getNumberWidth(float number)
	{
		return mStaticData.computeWidth(number);
	}

	/**
	 * 根据标准数字获取宽度实际数字
	 */
	public int getNumberWidth(int number)
	{
		float width = mStaticData.computeWidth(number);
		// Keeps a small positive size visible: 1 on a 1280-wide screen gives 0.667, which would
		// truncate to 0 and is raised to 1. Zero and negative results are not clamped, and the
		// cast truncates toward zero, so 2 becomes 1.33 and then 1.
		if (width > 0 && width < 1)
		{
			width = 1;
		}
		return (int) width;
	}

	/**
	 * 根据标准数字获取高度实际数字
	 */
	public int getNumberHeight(int number)
	{
		// Same clamp with the height ratio: on a 720-high screen 1 gives 0.667, which is raised to
		// 1.
		float height = mStaticData.computeHeight(number);
		if (height > 0 && height < 1)
		{
			height = 1;
		}
		return (int) height;
	}

	/**
	 * 根据标准数字获取高度实际数字
	 */
	public float getNumberHeight(float number)
	{
		return mStaticData.computeHeight(number);
	}

	/**
	 * 按高度缩放字体大小
	 */
	public float getFontSize(float size)
	{
		// Text is scaled by the height ratio in every mode, including width mode.
		return mStaticData.computeHeight(size);
	}

	/**
	 * 获取屏幕宽度
	 */
	public float getScreenWidth()
	{
		return mStaticData.screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public float getScreenHeight()
	{
		return mStaticData.screenHeight;
	}

	/**
	 * 返回宽度标准大小的缩放比
	 */
	public float getWidthScale()
	{
		return mStaticData.screenWidth / mStaticData.standardScreenWidth;
	}

	/**
	 * 返回高度标准大小的缩放比
	 */
	public float getHeightScale()
	{
		return mStaticData.screenHeight / mStaticData.standardScreenHeight;
	}

	/**
	 * 通用适配自适应屏幕操作
	 */
	public static void compactViewAuto(View child)
	{
		// Ensures the instance exists before mStaticData is read below.
		if (mStaticData == null)
		{
			getInstance();
		}

		/*调节外边距*/
		LayoutParams lp = child.getLayoutParams();
		// Horizontal margins use the width ratio and vertical margins the height ratio, so on a
		// screen with a different aspect ratio, shapes stretch.
		if (lp != null && lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).leftMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).leftMargin);
			((ViewGroup.MarginLayoutParams) lp).rightMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).rightMargin);

			((ViewGroup.MarginLayoutParams) lp).topMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).topMargin);
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).bottomMargin);
		}

		/*调节宽高*/
		if (lp != null && lp instanceof ViewGroup.LayoutParams)
		{
			// MATCH_PARENT and WRAP_CONTENT are flags, not pixel sizes, so they are kept. Any
			// other value, including 0, is scaled.
			if (lp.height != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.WRAP_CONTENT)
			{
				lp.height = mStaticData.getNumberHeight(lp.height);
			}
			if (lp.width != LayoutParams.MATCH_PARENT && lp.width != LayoutParams.WRAP_CONTENT)
			{
				lp.width = mStaticData.getNumberWidth(lp.width);
			}
		}
		if (lp != null)
		{
			// Setting the params again makes the view take the changed sizes on its next layout.
			// Each call multiplies the current values, so a view scaled twice is shrunk or grown
			// twice.
			child.setLayoutParams(lp);
		}

		/*缩放内边距*/
		child.setPadding(mStaticData.getNumberWidth(child.getPaddingLeft()),
						 mStaticData.getNumberHeight(child.getPaddingTop()),
						 mStaticData.getNumberWidth(child.getPaddingRight()),
						 mStaticData.getNumberHeight(child.getPaddingBottom()));

		/*缩放字体*/
		if (child instanceof TextView)
		{
			((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mStaticData.getFontSize(((TextView) child).getTextSize()));
		}
	}

	/**
	 * 根据宽度缩放
	 */
	public static void compactViewByWidth(View child)
	{
		if (mStaticData == null)
		{
			getInstance();
		}

		/*调节外边距*/
		LayoutParams lp = child.getLayoutParams();
		// Every margin uses the width ratio, so proportions are kept whatever the screen's height.
		if (lp != null && lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).leftMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).leftMargin);
			((ViewGroup.MarginLayoutParams) lp).rightMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).rightMargin);

			((ViewGroup.MarginLayoutParams) lp).topMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).topMargin);
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = mStaticData.getNumberWidth(((ViewGroup.MarginLayoutParams) lp).bottomMargin);
		}

		/*调节宽高*/
		if (lp != null && lp instanceof ViewGroup.LayoutParams)
		{
			if (lp.height != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.WRAP_CONTENT)
			{
				// Height is scaled by the width ratio too.
				lp.height = mStaticData.getNumberWidth(lp.height);
			}
			if (lp.width != LayoutParams.MATCH_PARENT && lp.width != LayoutParams.WRAP_CONTENT)
			{
				lp.width = mStaticData.getNumberWidth(lp.width);
			}
		}
		// Padding below also uses the width ratio, but text size still goes through getFontSize,
		// which uses the height ratio.
		if (lp != null)
		{
			child.setLayoutParams(lp);
		}

		/*缩放内边距*/
		child.setPadding(mStaticData.getNumberWidth(child.getPaddingLeft()),
						 mStaticData.getNumberWidth(child.getPaddingTop()),
						 mStaticData.getNumberWidth(child.getPaddingRight()),
						 mStaticData.getNumberWidth(child.getPaddingBottom()));

		/*缩放字体*/
		if (child instanceof TextView)
		{
			((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mStaticData.getFontSize(((TextView) child).getTextSize()));
		}
	}

	/**
	 * 根据高度缩放
	 */
	public static void compactViewByHeight(View child)
	{
		if (mStaticData == null)
		{
			getInstance();
		}

		/*调节外边距*/
		LayoutParams lp = child.getLayoutParams();
		// Every margin, and below every size and padding, uses the height ratio.
		if (lp != null && lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).leftMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).leftMargin);
			((ViewGroup.MarginLayoutParams) lp).rightMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).rightMargin);

			((ViewGroup.MarginLayoutParams) lp).topMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).topMargin);
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = mStaticData.getNumberHeight(((ViewGroup.MarginLayoutParams) lp).bottomMargin);
		}

		/*调节宽高*/
		if (lp != null && lp instanceof ViewGroup.LayoutParams)
		{
			if (lp.height != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.WRAP_CONTENT)
			{
				lp.height = mStaticData.getNumberHeight(lp.height);
			}
			if (lp.width != LayoutParams.MATCH_PARENT && lp.width != LayoutParams.WRAP_CONTENT)
			{
				lp.width = mStaticData.getNumberHeight(lp.width);
			}
		}
		if (lp != null)
		{
			child.setLayoutParams(lp);
		}

		/*缩放内边距*/
		child.setPadding(mStaticData.getNumberHeight(child.getPaddingLeft()),
						 mStaticData.getNumberHeight(child.getPaddingTop()),
						 mStaticData.getNumberHeight(child.getPaddingRight()),
						 mStaticData.getNumberHeight(child.getPaddingBottom()));

		/*缩放字体*/
		if (child instanceof TextView)
		{
			((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mStaticData.getFontSize(((TextView) child).getTextSize()));
		}
	}

	/**
	 * 表示适配模式
	 * COMPUTE_BY_WIDTH 表示以宽度缩放
	 * COMPUTE_BY_HEIGHT 表示以高度缩放
	 * COMPUTE_BY_RATIO 表示按比例缩放
	 */
	public enum ConvertMode
	{
		/**
		 * COMPUTE_BY_RATIO maps to compactViewAuto, which uses the width ratio for horizontal
		 * values and the height ratio for vertical ones.
		 */
		COMPUTE_BY_WIDTH, COMPUTE_BY_HEIGHT, COMPUTE_BY_RATIO
	}

	/**
	 * 对ViewGroup中的子控件适配
	 *
	 * @param group             需要适配的容器
	 * @param idOfNoResizeView  不需要适配的控件id集合
	 * @param m                 ConvertMode 表示适配模式,COMPUTE_BY_WIDTH按宽度缩放,COMPUTE_BY_HEIGHT按高度缩放,
	 *                          COMPUTE_BY_RATIO按比例缩放
	 */
	public static void computeSizeViewGroup(ViewGroup group, int[] idOfNoResizeView, ConvertMode m)
	{
		// Only the children are scaled here, not the group itself. compatViews scales a group
		// before calling this.
		for (int i = group.getChildCount() - 1; i >= 0; i--)
		{
			compatViews(group.getChildAt(i), idOfNoResizeView, m);
		}
	}

	/**
	 * 对容器内的各个子控件适配
	 *
	 * @param idOfNoResizeView 存储不需要进行适配view的id集合
	 */
	public static void compatViews(View root, int[] idOfNoResizeView, ConvertMode m)
	{
		if (root != null)
		{
			if (idOfNoResizeView != null)
			{
				// A matching view returns before both its own scaling and the recursion, so its
				// whole subtree stays unscaled. Negative ids never match, so views with no id (-1)
				// are not excluded by a -1 entry.
				int rootId = root.getId();
				for (int i = 0; i < idOfNoResizeView.length; i++)
				{
					/*跳过不需要适配的控件，负数id不参与匹配*/
					if (idOfNoResizeView[i] >= 0 && rootId == idOfNoResizeView[i])
					{
						return;
					}
				}
			}
			// m must not be null; switching on a null enum throws NullPointerException.
			switch (m)
			{
			case COMPUTE_BY_WIDTH:
				compactViewByWidth(root);
				break;
			case COMPUTE_BY_HEIGHT:
				compactViewByHeight(root);
				break;
			case COMPUTE_BY_RATIO:
				compactViewAuto(root);
				break;
			default:
				break;
			}
			// Recurses after the view itself is scaled, so nested groups are handled depth-first.
			if (root instanceof ViewGroup)
			{
				computeSizeViewGroup((ViewGroup) root, idOfNoResizeView, m);
			}
		}
	}

}
