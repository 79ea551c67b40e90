/*
 * Runs AssetStore.getNativePath on a background thread and reports back on the main thread. It
 * sends either a nativepath event with the asset's JSON or an error event with the asset's url, or
 * null.
 */
package com.elsarix.extension.camerarollextended.controller.tasks;

import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetStore;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;

/**
 * Gives the asset's file path off the main thread, copying it into the app where it has none.
 */
public class GetFileForAssetAsyncTask extends AsyncTask<Void, Void, String>
{
	private IExtensionContext _extContext;
	private AssetStore _assetStore;
	private Asset _asset;
	/**
	 * Remains the message whenever no path comes back without an exception, as for a null asset or
	 * one whose path stays null.
	 */
	private String _error = "No such asset";

	public GetFileForAssetAsyncTask( IExtensionContext extContext, AssetStore assetStore, Asset asset )
	{
		_extContext = extContext;
		_assetStore = assetStore;
		_asset = asset;
	}

	@Override
	protected String doInBackground( Void... params )
	{
		try
		{
			return _assetStore.getNativePath(_asset);
		} catch (Exception e)
		{
			_error = String.valueOf(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute( String nativePath )
	{
		// A null asset gives an error event whose url is null.
		if (nativePath != null)
			_extContext.dispatchEvent("camerarollextended:asset:nativepath", CameraRollExtendedEvent.formatAssetForEvent(_asset));
		else
			_extContext.dispatchEvent("camerarollextended:asset:error",
					CameraRollExtendedEvent.formatErrorForEvent(_asset != null ? _asset.uri.toString() : null, _error));
	}
}
