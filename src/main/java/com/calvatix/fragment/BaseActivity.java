package com.calvatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class BaseActivity extends Activity {
  protected Activity mAct;
  protected Context mContext;

  private int mState = 0;

  private CalvatixFragmentManager mCalvatixFragmentManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mAct = this;
    mContext = this;

    mCalvatixFragmentManager = new CalvatixFragmentManager(this);
    mState = 1;

  }

  @Override
  protected void onStart() {
    super.onStart();
    if (mCalvatixFragmentManager.getTopFragment() != null) {
      mCalvatixFragmentManager.getTopFragment().onStart();
    }
    mState = 2;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mCalvatixFragmentManager.getTopFragment() != null) {
      mCalvatixFragmentManager.getTopFragment().onResume();
    }
    mState = 3;
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mCalvatixFragmentManager.getTopFragment() != null) {
      mCalvatixFragmentManager.getTopFragment().onPause();
    }
    mState = 4;
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mCalvatixFragmentManager.getTopFragment() != null) {
      mCalvatixFragmentManager.getTopFragment().onStop();
    }
    mState = 5;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mCalvatixFragmentManager.clear();
    mState = 6;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE: {
          boolean isComsumed = mCalvatixFragmentManager.popBackStack();
          if (isComsumed) {
            return true;
          }
        }
        break;

        default:
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  public final int getState() {
    return mState;
  }

  public CalvatixFragmentManager getCalvatixFragmentManager() {
    return mCalvatixFragmentManager;
  }

}
