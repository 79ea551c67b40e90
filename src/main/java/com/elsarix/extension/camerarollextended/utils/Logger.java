/*
 * Writes a debug message built with String.format under the given tag.
 */
package com.elsarix.extension.camerarollextended.utils;

import android.util.Log;

public class Logger
{
	public static void d( String tag, String format, Object... args )
	{
		Log.d(tag, String.format(format, args));
	}
}
