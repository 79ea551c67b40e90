/*
 * Loads an asset's full-size bitmap with Picasso on a background thread and records it in the
 * store. The store lookup runs in onPreExecute on the main thread and the loading runs in
 * doInBackground. onPostExecute, again on the main thread, stores the bitmap and sends a loaded
 * event, or sends an error event with the url.
 */
package com.elsarix.extension.camerarollextended.controller.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetStore;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.squareup.picasso.Picasso;

/**
 * Loads the asset's whole bitmap off the main thread into the store.
 */
public class LoadAssetRepresentationTask extends AsyncTask<Void, Void, Bitmap>
{
	private IExtensionContext _extContext;
	private Activity _activity;
	private AssetStore _assetStore;
	private String _groupName;
	private String _url;
	private Asset _asset;
	private String _error;

	public LoadAssetRepresentationTask( IExtensionContext extContext, Activity activity, AssetStore assetStore, String groupName, String url )
	{
		_extContext = extContext;
		_activity = activity;
		_assetStore = assetStore;
		_groupName = groupName;
		_url = url;
	}

	@Override
	protected void onPreExecute()
	{
		_asset = _assetStore.getAssetByUrl(_groupName, _url);
	}

	@Override
	protected Bitmap doInBackground( Void... params )
	{
		try
		{
			// A url that is not held is parsed and populated here, off the main thread.
			if (_asset == null)
			{
				_asset = new Asset();
				_asset.uri = Uri.parse(_url);
				Asset.populateAssetFromUri(_activity, _asset);
			}
			// Picasso's get() loads synchronously, which is why this runs in the background.
			return Picasso.with(_activity).load(_asset.uri).get();
		} catch (Throwable e)
		{
			_error = String.valueOf(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute( Bitmap bitmap )
	{
		if (bitmap == null)
		{
			_extContext.dispatchEvent("camerarollextended:asset:error", CameraRollExtendedEvent.formatErrorForEvent(_url, _error));
			return;
		}
		_asset.bitmap = bitmap;
		// Adding the asset lets later lookups and cleanup by this url find it.
		_assetStore.addAsset(_asset);
		_extContext.dispatchEvent("camerarollextended:asset:loaded", CameraRollExtendedEvent.formatAssetForEvent(_asset));
	}
}
