/*
 * Logs each exception with its stack trace at error level under one tag.
 */
package com.elsarix.extension.camerarollextended.utils;

import android.util.Log;

public class Errors
{
	public static final String TAG = "CameraRollExtended";

	public static void handleException( Exception e )
	{
		Log.e(TAG, "Exception", e);
	}
}
