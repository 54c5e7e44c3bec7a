package com.calvatix.fragment;

public interface OnFragmentSwitchListener {

  public void onSwitchStart(CalvatixFragment f);

  public void onSwitchOver(CalvatixFragment f);
}
