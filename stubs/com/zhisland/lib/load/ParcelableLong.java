package com.zhisland.lib.load;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Small replacement for the outside ParcelableLong (not served by any registry): a long that can
 * be written to a Parcel.
 */
public class ParcelableLong implements Parcelable {

	public final long value;

	public ParcelableLong(long value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(value);
	}
}
