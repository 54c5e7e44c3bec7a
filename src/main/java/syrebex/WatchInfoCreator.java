/*
 * Rebuilds a WatchInfo from a Parcel field by field and makes typed arrays of it for the
 * Parcelable machinery.
 */
package syrebex;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatix.back.WatchInfo;

public final class WatchInfoCreator implements Parcelable.Creator<WatchInfo>
{
	@Override
	public final WatchInfo createFromParcel(final Parcel parcel)
	{
		// Read in the order WatchInfo.writeToParcel writes.
		final WatchInfo info = new WatchInfo();

		info.mAction = parcel.readInt();
		info.mActionID = parcel.readLong();
		info.mPackageName = parcel.readString();
		info.mLabel = parcel.readString();
		info.mVersionName = parcel.readString();
		info.mVersionCode = parcel.readInt();
		info.mActionTime = parcel.readLong();
		info.mDuring = parcel.readLong();
		// The flag travels as an int: 1 means true and any other value false.
		info.mIsSystem = parcel.readInt() == 1;
		info.mLastUpdateTime = parcel.readLong();

		return info;
	}

	@Override
	public final WatchInfo[] newArray(final int size)
	{
		// The elements start null for the caller to fill.
		return new WatchInfo[size];
	}
}
