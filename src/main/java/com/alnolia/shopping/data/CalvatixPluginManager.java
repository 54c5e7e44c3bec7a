/*
 * Builds and runs a promotional download dialog on top of TVPluginManager. init creates the Dialog
 * and inflates its layout, and initView looks up the child views. The protected getters hand those
 * views to the base class. isNeedShowDialog decides from a sequence number whether to show the
 * dialog, while setIconPath and setProgress fill in the icon and the download progress. init must
 * run before any getter or setter, because every view field stays null until then.
 */
package com.alnolia.shopping.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.analyze.GoogleAnalyticsTool;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.http.net.NetImageAccess;
import com.alnolia.shopping.util.UPreference;
import com.tv.plugin.TVPluginManager;

/**
 * 沙发广人工推广插件管理类
 * 方法名为覆写的父类方法，请勿随意修改。
 */
public class CalvatixPluginManager extends TVPluginManager {
	private Dialog mAdvDialog;
	private Button mDownloadBtn;
	private Button mCancelBtn;
	private TextView mAppName;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mIcon;
	private LinearLayout mOperationLinear;
	private LinearLayout mProgressLinear;
	private ProgressBar mProgressBar;
	private TextView mCurrentProgressTv;
	private TextView mTotalProgressTv;
	/**
	 * Set through setDestory; when true, the show listener skips sizing and filling the dialog.
	 */
	private boolean isDestory = false;
	/**
	 * Bound to the thread that constructs this object; setIconPath posts the loaded icon through
	 * it so the ImageView is only touched on that thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void init(Context context, String pkgNamePlatform, String password) {
		super.init(context, pkgNamePlatform, password);
		mAdvDialog = new Dialog(context, R.style.theme_verycd_dlg);
		// 获取view
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root only gets its layout parameters once onShow
		// calls setContentView.
		final View mRoot = inflater.inflate(R.layout.layout_calvatix_adv_dialog,
				null);
		// 等dialog弹出之后更改dialog，做兼容
		mAdvDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// The window size and content are applied only after the dialog is shown. Here
				// 900x540 is scaled to the screen through StaticData.
				try {
					if (!isDestory) {
						mAdvDialog.getWindow().setLayout(
								StaticData.getInstance().getNumberWidth(900),
								StaticData.getInstance().getNumberHeight(540));
						mAdvDialog.setContentView(mRoot);
						// 让下载按钮获取焦点
						if (mDownloadBtn != null) {
							mDownloadBtn.requestFocus();
						}
					}
				} catch (Exception e) {
					// If the window can no longer be set up, the field is cleared, so getDialog
					// returns null from then on.
					mAdvDialog = null;
					Log.e("mylog",
							"activity has been destory...mAdvDialog = null");
				}

			}
		});
		// 对view做适配
		StaticData.compatViews(mRoot, null,
				StaticData.ConvertMode.COMPUTE_BY_RATIO);
		// initView runs after the views have been adapted, so the progress drawable bounds below
		// use the same StaticData scaling.
		initView(context, mRoot);
	}

	/**
	 * 初始化View
	 * 
	 * @param context
	 * @param root
	 */
	private void initView(Context context, View root) {
		mTitle = (TextView) root.findViewById(R.id.calvatix_adv_dialog_title);
		mIcon = (ImageView) root.findViewById(R.id.calvatix_adv_dialog_icon);
		mAppName = (TextView) root.findViewById(R.id.calvatix_adv_dialog_app_name);
		mContent = (TextView) root.findViewById(R.id.calvatix_adv_dialog_content);
		mDownloadBtn = (Button) root
				.findViewById(R.id.calvatix_adv_dialog_download_btn);
		mCancelBtn = (Button) root
				.findViewById(R.id.calvatix_adv_dialog_cancel_btn);
		mProgressBar = (ProgressBar) root
				.findViewById(R.id.calvatix_adv_dialog_progress_bar);
		mOperationLinear = (LinearLayout) root
				.findViewById(R.id.calvatix_adv_dialog_operation_linear);
		mProgressLinear = (LinearLayout) root
				.findViewById(R.id.calvatix_adv_dialog_progress_linear);
		mCurrentProgressTv = (TextView) root
				.findViewById(R.id.calvatix_adv_dialog_progress_current);
		mTotalProgressTv = (TextView) root
				.findViewById(R.id.calvatix_adv_dialog_progress_total);
		Drawable d = context.getResources().getDrawable(
				R.drawable.calvatix_adv_progress_bar);
		// The top-level drawable is passed with clip false. Only layers whose id is progress or
		// secondaryProgress are clipped inside tileify. The tile is stretched to a scaled 810x27
		// area.
		d = tileify(
				d,
				false,
				new Rect(0, 0, StaticData.getInstance().getNumberWidth(810),
						StaticData.getInstance().getNumberHeight(27)));
		mProgressBar.setProgressDrawable(d);
	}

	@Override
	protected View getCancelView() {

		return mCancelBtn;
	}

	@Override
	protected Dialog getDialog() {

		return mAdvDialog;
	}

	@Override
	protected View getDownRightNowView() {

		return mDownloadBtn;
	}

	@Override
	protected View getOperationView() {

		return mOperationLinear;
	}

	@Override
	protected View getProgressView() {

		return mProgressLinear;
	}

	@Override
	protected View getTitle() {

		return mTitle;
	}

	@Override
	protected View getAppNameView() {

		return mAppName;
	}

	@Override
	protected View getContentView() {

		return mContent;
	}

	@Override
	protected boolean isNeedShowDialog(int sn) {

		// The last shown sequence number is kept in preferences under "CalvatixAdvSn" and defaults
		// to 0.
		int lastSn = UPreference.getInt(BaseApplication.getContext(),
				"CalvatixAdvSn", 0);
		boolean isNeedShow = false;

		// The dialog shows only for a strictly larger number, and that number is stored at once,
		// so it never shows twice. For example, with 3 stored, sn 4 returns true and stores 4, and
		// a second call with 4 returns false. With nothing stored, 0 or a negative sn returns
		// false.
		if (sn > lastSn) {
			isNeedShow = true;
			// 记录分析
			UPreference.putInt(BaseApplication.getContext(), "CalvatixAdvSn",
					sn);
			GoogleAnalyticsTool.getInstance().sendEvent(
					"CalvatixPluginManager",
					"\u0273\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
					String.valueOf(sn));
		}
		return isNeedShow;
	}

	@Override
	protected void setIconPath(String path) {
		// A null or empty path leaves the icon unchanged. The image is fetched on a new thread so
		// the network read stays off the caller's thread.
		if (!TextUtils.isEmpty(path)) {
			new Thread() {
				public void run() {
					try {
						Bitmap bitmap = new NetImageAccess().getImage(path);
						// A null bitmap leaves the current icon in place.
						if (bitmap != null) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mIcon.setImageBitmap(bitmap);
								}
							});

						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}

				};
			}.start();
		}

	}

	@Override
	protected void setProgress(int total, int current) {
		// A total of zero is ignored, which avoids a division by zero.
		if (total != 0) {
			// The 100L makes the product a long, so byte counts above about 21 MB do not overflow
			// int. For example, current 5242880 and total 10485760 give 50.
			int progress = (int) (current * 100L / total);
			// 当进度达到100,关闭广告对话框
			if (progress >= 100) {
				GoogleAnalyticsTool.getInstance().sendEvent(
						"CalvatixPluginManager",
						"\u0273\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0635\ufffd\ufffd ",
						"");
				mAdvDialog.dismiss();
				return;
			}

			// For the 50% example, the labels read "5.00MB" and "/10.00MB".
			String currentSize = String.format("%1$.2fMB",
					getFileSizeInMz(current));
			String totalSize = String.format("/%1$.2fMB",
					getFileSizeInMz(total));
			mCurrentProgressTv.setText(currentSize);
			mTotalProgressTv.setText(totalSize);
			mProgressBar.setProgress(progress);
		}
	}

	private float getFileSizeInMz(int size) {
		// Converts bytes to mebibytes, so 1048576 becomes 1.0.
		return size / 1024f / 1024f;
	}

	/**
	 * Rebuilds a progress drawable so that bitmap layers are stretched to bounds and drawn with
	 * rounded corners. A LayerDrawable is processed layer by layer, calling itself on each layer.
	 * A BitmapDrawable becomes a shader-painted ShapeDrawable, wrapped in a left-anchored
	 * ClipDrawable when clip is true so that the level reveals it from the left. Any other
	 * drawable is returned as is.
	 */
	public static Drawable tileify(Drawable drawable, boolean clip, Rect bounds) {
		Drawable result = null;
		if (drawable instanceof LayerDrawable) {
			LayerDrawable background = (LayerDrawable) drawable;
			final int N = background.getNumberOfLayers();
			Drawable[] outDrawables = new Drawable[N];
			int id;
			for (int i = 0; i < N; i++) {
				id = background.getId(i);
				outDrawables[i] = tileify(
						background.getDrawable(i),
						(id == android.R.id.progress || id == android.R.id.secondaryProgress),
						bounds);
			}
			LayerDrawable newBg = new LayerDrawable(outDrawables);
			result = newBg;

			// The new LayerDrawable starts without layer ids, so each id is copied back to let the
			// ProgressBar find its progress layers.
			for (int i = 0; i < N; i++) {
				newBg.setId(i, background.getId(i));
			}
		} else if (drawable instanceof BitmapDrawable) {
			Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
			// Scale factors stretch the bitmap to the bounds; for example, an 81x9 bitmap with
			// 810x27 bounds gives 10x and 3x.
			float scaleWidth = ((float) bounds.width()) / tileBitmap.getWidth();
			float scaleHeight = ((float) bounds.height())
					/ tileBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// If scaling fails, the unscaled bitmap is used for the shader.
			try {
				tileBitmap = Bitmap.createBitmap(tileBitmap, 0, 0,
						tileBitmap.getWidth(), tileBitmap.getHeight(), matrix,
						true);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			// RoundRectShape takes an x and y radius for each of the four corners; here all are 5
			// px.
			float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(
					roundedCorners, null, null));
			// The shader repeats horizontally and clamps vertically, so a bitmap narrower than the
			// shape is tiled across it.
			BitmapShader bitmapShader = new BitmapShader(tileBitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);

			if (clip) {
				result = new ClipDrawable(shapeDrawable, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			} else {
				result = shapeDrawable;
			}
		} else {
			result = drawable;
		}

		return result;
	}

	/**
	 * 设置是否已销毁
	 */
	public void setDestory(boolean Destory) {
		// Callers set this to true once the owning screen is gone, so a later onShow does nothing.
		this.isDestory = Destory;
	}

}
