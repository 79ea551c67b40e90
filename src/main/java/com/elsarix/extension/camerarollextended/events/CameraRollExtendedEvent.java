/*
 * Turns assets and errors into the JSON strings that events carry. One asset becomes an object of
 * url, nativePath, mimeType, width and height; several go into an "assets" array; an error is a
 * url with its message.
 */
package com.elsarix.extension.camerarollextended.events;

import com.elsarix.extension.camerarollextended.assets.Asset;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraRollExtendedEvent
{
	private static JSONObject json( Object... namesAndValues )
	{
		HashMap<String, Object> json = new HashMap<String, Object>();
		// Arguments alternate name and value: json("url", u, "error", e) gives {"url": u, "error":
		// e}, so names must be Strings and arguments must come in pairs.
		for (int i = 0; i < namesAndValues.length; i += 2)
			json.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return new JSONObject(json);
	}

	private static JSONObject toJSON( Asset asset )
	{
		// A loaded asset gives its bitmap's size
		return json("url", String.valueOf(asset.uri), "nativePath", asset.nativePath, "mimeType", asset.mimeType,
				"width", asset.bitmap != null ? asset.bitmap.getWidth() : asset.width,
				"height", asset.bitmap != null ? asset.bitmap.getHeight() : asset.height);
	}

	public static String formatAssetForEvent( Asset asset )
	{
		return toJSON(asset).toString();
	}

	public static String formatAssetsForEvent( ArrayList<Asset> assets )
	{
		JSONArray array = new JSONArray();
		for (Asset asset : assets)
			array.put(toJSON(asset));
		return json("assets", array).toString();
	}

	public static String formatErrorForEvent( String url, String error )
	{
		return json("url", url, "error", error).toString();
	}
}
