package com.calvatix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen part that CalvatixFragmentManager shows inside a parent view of the activity.
 * Subclasses build their view in onCreateView and react to the lifecycle hooks.
 */
public class CalvatixFragment {
  private int mParentId;
  private Bundle mArguments;
  private String mTag;

  /**
   * @return a new fragment of the named class, or null when it can not be made
   */
  public static CalvatixFragment instantiate(Context context, String className, Bundle args) {
    try {
      CalvatixFragment fragment = (CalvatixFragment) context.getClassLoader()
          .loadClass(className).newInstance();
      fragment.setArguments(args);
      return fragment;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void setParentId(int parentId) {
    mParentId = parentId;
  }

  public int getParentId() {
    return mParentId;
  }

  public void setArguments(Bundle args) {
    mArguments = args;
  }

  public Bundle getArguments() {
    return mArguments;
  }

  public void setTag(String tag) {
    mTag = tag;
  }

  public String getTag() {
    return mTag;
  }

  public void setShow(boolean show) {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }
}
