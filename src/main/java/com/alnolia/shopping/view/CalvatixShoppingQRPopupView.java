/*
 * Builds a dimmed full-screen popup that stacks a QR code image, a caption and a close button,
 * centred horizontally. The whole view tree is created in the constructor, so getView and
 * setQRCodeBitmap work right after construction. The caller adds the returned root to its own
 * hierarchy and supplies the bitmap. A click on the close button is only forwarded through
 * onCloseBtnClickListener; hiding the popup is left to that listener.
 */
package com.alnolia.shopping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.shopping.R;
import com.alnolia.shopping.data.StaticData;

public class CalvatixShoppingQRPopupView {
	private Context mContext;
	private LinearLayout mRoot;
	ImageView QRView;
	
	private onCloseBtnClickListener mOnCloseBtnClickLintener;
	
	public CalvatixShoppingQRPopupView(Context c){
		mContext = c;
		initView();
	}
	
	private void initView(){
		
		mRoot = new LinearLayout(mContext);
		mRoot.setOrientation(LinearLayout .VERTICAL );
		mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
		mRoot.setBackgroundResource(R.color.black_opacity_50pct);
		// Only the close button is made focusable, so key navigation inside the popup can land
		// only on it.
		mRoot.setFocusable(false);
		// The root size is 1920 by 1080 units passed through getNumberHeight, the same scaling as
		// every other size in this popup.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(1920),StaticData.getInstance().getNumberHeight(1080));
		mRoot.setLayoutParams(params1);
		
		QRView = new ImageView(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(600),StaticData.getInstance().getNumberHeight(600));
		params2.topMargin = StaticData.getInstance().getNumberHeight(170);
		QRView.setLayoutParams(params2);
		QRView.setFocusable(false);
		mRoot.addView(QRView);
		
		TextView QRtext = new TextView(mContext);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.topMargin = StaticData.getInstance().getNumberHeight(40);
		QRtext.setLayoutParams(params3);
		QRtext.setFocusable(false);
		QRtext.setGravity(Gravity.CENTER);
		QRtext.setTextColor(Color.WHITE);
		QRtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(40));
		QRtext.setText(mContext.getResources().getString(R.string.string_video_menu_qr_text));
		mRoot.addView(QRtext);
		
		TextView closeBtn = new TextView(mContext);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(StaticData.getInstance().getNumberHeight(404),StaticData.getInstance().getNumberHeight(136));
		params4.topMargin = StaticData.getInstance().getNumberHeight(40);
		closeBtn.setLayoutParams(params4);
		closeBtn.setFocusable(true);
		closeBtn.setGravity(Gravity.CENTER);
		closeBtn.setTextColor(Color.WHITE);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticData.getInstance().getFontSize(40));
		closeBtn.setText(mContext.getResources().getString(R.string.string_video_menu_qr_close_btn_text));
		closeBtn.setBackgroundResource(R.drawable.selector_qrcode_close_btn_bg);
		closeBtn.setOnClickListener(mCloseClickListener);
		mRoot.addView(closeBtn);
	}
	
	public View getView(){
		return mRoot;
	}
	
	public void setQRCodeBitmap(Bitmap bmp){
		// Replaces the shown image and can be called again to swap codes; a null bitmap leaves the
		// image empty.
		QRView.setImageBitmap(bmp);
	}
	
	
	/**
	 * Forwards the click only when a listener is set; with none, the click does nothing.
	 */
	View.OnClickListener mCloseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mOnCloseBtnClickLintener != null){
				mOnCloseBtnClickLintener.onCloseClick();
			}
		}
	};
	
	/**
	 * Can be set at any time after construction, because mCloseClickListener reads this field only
	 * when a click happens.
	 */
	public void setOnCloseBtnClickListener(onCloseBtnClickListener l){
		this.mOnCloseBtnClickLintener = l;
	}
	/**
	 * Callback for the close button; the popup never hides or removes itself.
	 */
	public interface onCloseBtnClickListener{
		public void onCloseClick();
	}
	
}
