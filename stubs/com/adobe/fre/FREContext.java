// Stand-in for the AIR runtime's FREContext; each status event dispatched is kept in events and printed.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	public final List<String[]> events = new ArrayList<String[]>();

	private Activity _activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	public void setActivity( Activity activity )
	{
		_activity = activity;
	}

	/**
	 * Only records the event here; AIR delivers it to the ActionScript side.
	 */
	public void dispatchStatusEventAsync( String code, String level )
	{
		System.out.println("event " + code + " " + level);
		events.add(new String[]{code, level});
	}
}
