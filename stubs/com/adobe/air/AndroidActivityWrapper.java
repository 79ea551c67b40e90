// Stand-in for the AIR runtime's AndroidActivityWrapper. Host side: onActivityResult hands an activity
// result to every registered listener, as the runtime's activity does.
package com.adobe.air;

import android.content.Intent;

import java.util.ArrayList;

public class AndroidActivityWrapper
{
	public interface ActivityResultCallback
	{
		void onActivityResult( int requestCode, int resultCode, Intent data );
	}

	private static final AndroidActivityWrapper _instance = new AndroidActivityWrapper();

	private final ArrayList<ActivityResultCallback> _listeners = new ArrayList<ActivityResultCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		return _instance;
	}

	public void addActivityResultListener( ActivityResultCallback listener )
	{
		_listeners.add(listener);
	}

	public void removeActivityResultListener( ActivityResultCallback listener )
	{
		_listeners.remove(listener);
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(_listeners))
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
