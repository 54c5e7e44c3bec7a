package com.calvatix.back;

import android.os.Parcel;
import android.os.Parcelable;

import syrebex.WatchInfoCreator;

public class WatchInfo implements Parcelable {

  public static final int ACTION_OPEN = 1;
  public static final int ACTION_INSTALL = 2;
  public static final int ACTION_UPDATE = 3;
  public static final int ACTION_UNINSTALL = 4;
  public static final int ACTION_CLOSE = 5;

  public int mAction;
  public long mActionID;
  public String mPackageName = "";
  public String mLabel = null;
  public String mVersionName;
  public int mVersionCode;
  public long mActionTime;
  public long mDuring;
  public boolean mIsSystem;
  public long mLastUpdateTime;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(mAction);
    parcel.writeLong(mActionID);
    parcel.writeString(mPackageName);
    parcel.writeString(mLabel);
    parcel.writeString(mVersionName);
    parcel.writeInt(mVersionCode);
    parcel.writeLong(mActionTime);
    parcel.writeLong(mDuring);
    parcel.writeInt(mIsSystem ? 1 : 0);
    parcel.writeLong(mLastUpdateTime);
  }

  public static final Parcelable.Creator<WatchInfo> CREATOR = new WatchInfoCreator();
}
