/*
 * Builds the JSON data of request events: the asset's url and a copy of the request's fields. A
 * success adds the result size, and an error adds the message.
 */
package com.elsarix.extension.camerarollextended.events;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetEvent
{
	private static JSONObject format( Asset asset, AssetRequest request ) throws JSONException
	{
		return new JSONObject().put("url", String.valueOf(asset.uri)).put("request", new JSONObject()
				.put("width", request.width).put("height", request.height)
				.put("resizeMethod", request.resizeMethod).put("autoOrient", request.autoOrient));
	}

	public static String formatForEvent( Asset asset, AssetRequest request, int width, int height ) throws JSONException
	{
		return format(asset, request).put("width", width).put("height", height).toString();
	}

	public static String formatForErrorEvent( Asset asset, AssetRequest request, String error ) throws JSONException
	{
		return format(asset, request).put("error", error).toString();
	}
}
