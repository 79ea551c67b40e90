/*
 * Holds one media item by its uri, together with its file path, mime type, size and, once loaded,
 * its bitmap. populateAssetFromUri fills everything but the bitmap, either from a file's image
 * header or from the content provider's row.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class Asset
{
	public Uri uri;
	public String nativePath;
	public String mimeType;
	/**
	 * 0 means the size is not known.
	 */
	public int width = 0;
	public int height = 0;
	public Bitmap bitmap;

	/**
	 * Fills the mime type, size and native path: for a file: uri from the file itself, else from
	 * the content resolver, as far as the provider has the columns.
	 */
	public static void populateAssetFromUri( Context context, Asset asset )
	{
		if ("file".equals(asset.uri.getScheme()))
		{
			asset.nativePath = asset.uri.getPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is decoded, not the pixels; for a file that is not a decodable image
			// the sizes come back as -1 and the mime type as null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(asset.nativePath, options);
			asset.mimeType = options.outMimeType;
			asset.width = options.outWidth;
			asset.height = options.outHeight;
			return;
		}
		asset.mimeType = context.getContentResolver().getType(asset.uri);
		// A null projection returns every column, so each lookup below is guarded against -1 and
		// leaves the field unchanged when the column is absent.
		Cursor cursor = context.getContentResolver().query(asset.uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int index;
			if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)) >= 0) asset.width = cursor.getInt(index);
			if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)) >= 0) asset.height = cursor.getInt(index);
			if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) >= 0) asset.nativePath = cursor.getString(index);
		}
		if (cursor != null)
			cursor.close();
	}
}
