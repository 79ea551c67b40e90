/*
 * Options for a picker session, set by the caller and read by the controller when it starts a
 * browse. They travel to the in-app picker activity as a Parcelable intent extra named "options".
 * writeToParcel and readFromParcel must handle the fields in the same order, with booleans carried
 * as the ints 1 and 0.
 */
package com.elsarix.extension.camerarollextended.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BrowseOptions implements Parcelable
{

	/**
	 * The controller asks the native picker for multiple selection only when this exceeds 1, so
	 * the default 0 means single selection.
	 */
	public int maximumCount = 0;

	public int minimumCount = 0;

	public boolean autoCloseOnCountReached = false;

	/**
	 * "video" or "image" limits the native picker to that media kind; any other value, including
	 * the default empty string, allows both.
	 */
	public String type = "";

	public boolean autoLoadBitmapData = false;

	public String autoLoadType = "";

	public String title = "Select Picture";

	public boolean useNativePicker = true;

	public String submitLabel = "Done%count";

	public String countLabel = " (%selected)";


	public BrowseOptions()
	{

	}

	public BrowseOptions( Parcel in )
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(maximumCount);
		dest.writeInt(minimumCount);
		dest.writeInt(autoCloseOnCountReached ? 1 : 0);
		dest.writeInt(autoLoadBitmapData ? 1 : 0);
		dest.writeString(type);
		dest.writeString(autoLoadType);
		dest.writeString(title);
		dest.writeInt(useNativePicker ? 1 : 0);
		dest.writeString(submitLabel);
		dest.writeString(countLabel);
	}

	/**
	 * Must read fields in exactly the order writeToParcel wrote them; booleans are written ahead
	 * of the first string, not in declaration order. Any int other than 1 reads back as false.
	 */
	public void readFromParcel( Parcel in )
	{
		maximumCount = in.readInt();
		minimumCount = in.readInt();
		autoCloseOnCountReached = (in.readInt() == 1);
		autoLoadBitmapData = (in.readInt() == 1);
		type = in.readString();
		autoLoadType = in.readString();
		title = in.readString();
		useNativePicker = (in.readInt() == 1);
		submitLabel = in.readString();
		countLabel = in.readString();
	}


	public static final Creator<BrowseOptions> CREATOR = new Creator<BrowseOptions>() {

		@Override
		public BrowseOptions createFromParcel(Parcel source) {
			return new BrowseOptions(source);
		}

		@Override
		public BrowseOptions[] newArray(int size) {
			return new BrowseOptions[size];
		}
	};

	@Override
	public String toString()
	{
		return String.format(Locale.UK, "[maximumCount=%d,type=%s,autoLoadType=%s", maximumCount, type, autoLoadType);
	}
}
