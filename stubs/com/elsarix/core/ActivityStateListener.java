// Stand-in for the maker's core library, which is not to be had: a listener for the host activity's results.
package com.elsarix.core;

import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;

public abstract class ActivityStateListener implements AndroidActivityWrapper.ActivityResultCallback
{
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	}
}
