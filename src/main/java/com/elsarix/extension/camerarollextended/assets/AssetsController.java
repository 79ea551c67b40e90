/*
 * Serves asset calls from the ActionScript side over one AssetStore: lookups by url, native paths,
 * and bitmap requests that run as LoadAssetRequestTask instances. dispose drops every held bitmap.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.net.Uri;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.assets.tasks.LoadAssetRequestTask;
import com.elsarix.extension.camerarollextended.utils.Errors;

public class AssetsController
{
	public AssetStore assetStore;

	private IExtensionContext _extContext;

	public AssetsController( IExtensionContext extContext )
	{
		_extContext = extContext;
		// The store gets the application context, not the activity.
		assetStore = new AssetStore(extContext.getActivity().getApplicationContext());
	}

	/**
	 * The asset's file path, copied into the app where it has none; null for an asset not held.
	 */
	public String getNativePathForAsset( String groupName, String url )
	{
		try
		{
			return assetStore.getNativePath(assetStore.getAssetByUrl(groupName, url));
		} catch (Exception e)
		{
			Errors.handleException(e);
		}
		return null;
	}

	public void requestAsset( String groupName, String url, AssetRequest request )
	{
		Asset asset = assetStore.getAssetByUrl(groupName, url);
		// An asset not yet held is built and populated on the calling thread before the task
		// starts; it is not added to the store here.
		if (asset == null)
		{
			asset = new Asset();
			asset.uri = Uri.parse(url);
			Asset.populateAssetFromUri(_extContext.getActivity(), asset);
		}
		new LoadAssetRequestTask(_extContext, assetStore, asset, request).execute();
	}

	public void dispose()
	{
		assetStore.cleanupCache();
	}
}
