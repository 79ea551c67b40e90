// Stand-in for the maker's core library, which is not to be had: the context the extension works through.
package com.elsarix.core.utils;

import android.app.Activity;

public interface IExtensionContext
{
	Activity getActivity();

	void dispatchEvent( String code, String data );
}
