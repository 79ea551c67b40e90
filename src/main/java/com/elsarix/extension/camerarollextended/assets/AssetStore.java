/*
 * Keeps assets in memory keyed by their uri string and holds the bitmaps of loaded ones until
 * cleanup. It also gives each asset a readable file path, copying a content: uri that has none
 * into the app's cache directory.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The assets by url; the group name does not take part.
 */
public class AssetStore implements AssetRequestStore
{
	private Context _context;
	/**
	 * The key is asset.uri.toString(), so lookups must pass the uri in exactly that form.
	 */
	private HashMap<String, Asset> _assets = new HashMap<String, Asset>();

	public AssetStore( Context context )
	{
		_context = context;
	}

	public void addAsset( Asset asset )
	{
		_assets.put(asset.uri.toString(), asset);
	}

	public Asset getAssetByUrl( String groupName, String url )
	{
		return _assets.get(url);
	}

	public void cleanupAssetByUrl( String groupName, String url )
	{
		// The asset leaves the map, so a later lookup of this url finds nothing and a new asset
		// gets built.
		Asset asset = _assets.remove(url);
		if (asset != null)
			asset.bitmap = null;
	}

	/**
	 * Drops every held bitmap; the assets stay.
	 */
	public void cleanupCache()
	{
		for (Asset asset : _assets.values())
			asset.bitmap = null;
	}

	public static boolean shouldCopyAssetToApplication( Asset asset )
	{
		// Only content: uris are ever copied; a readable provider path is used as it is.
		return "content".equals(asset.uri.getScheme()) && (asset.nativePath == null || !new File(asset.nativePath).canRead());
	}

	public void copyAssetToApplication( Asset asset ) throws Exception
	{
		// The file name comes from the uri's hash, so copying the same uri again overwrites the
		// same file.
		File file = new File(_context.getCacheDir(), "asset" + asset.uri.toString().hashCode());
		InputStream in = _context.getContentResolver().openInputStream(asset.uri);
		OutputStream out = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} finally
		{
			in.close();
			out.close();
		}
		// Set only after the whole copy, so the next check finds a readable file and skips
		// copying.
		asset.nativePath = file.getPath();
	}

	public String getNativePath( Asset asset ) throws Exception
	{
		// A null asset gives null without throwing.
		if (asset != null && shouldCopyAssetToApplication(asset))
			copyAssetToApplication(asset);
		return asset != null ? asset.nativePath : null;
	}

	@Override
	public void storeAssetRequestResult( Asset asset, AssetRequest request, Bitmap bitmap )
	{
		// A null bitmap leaves the store unchanged; otherwise the asset is held, or replaced,
		// under its uri.
		if (bitmap != null)
		{
			asset.bitmap = bitmap;
			addAsset(asset);
		}
	}
}
