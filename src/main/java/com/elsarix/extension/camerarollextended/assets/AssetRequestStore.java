/*
 * Receives a request's bitmap together with its asset and request.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.graphics.Bitmap;

public interface AssetRequestStore
{
	void storeAssetRequestResult( Asset asset, AssetRequest request, Bitmap bitmap );
}
