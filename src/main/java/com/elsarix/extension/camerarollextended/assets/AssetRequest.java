/*
 * Says what size a requested asset should have and whether to orient it, with the fields filled by
 * name from the caller's object.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.graphics.Rect;
import android.util.DisplayMetrics;

public class AssetRequest
{
	public int width = 0;
	public int height = 0;
	public String resizeMethod = "";
	public boolean autoOrient = false;

	/**
	 * This request's size; where either is 0 or less the asset's, and where that is unknown the display's.
	 */
	public Rect getSize( int assetWidth, int assetHeight, DisplayMetrics displayMetrics )
	{
		// Both sides must be positive: a request of 2x0 on a 4x2 asset gives 4x2.
		if (width > 0 && height > 0)
			return new Rect(0, 0, width, height);
		if (assetWidth > 0 && assetHeight > 0)
			return new Rect(0, 0, assetWidth, assetHeight);
		return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
}
