/*
 * Copies an Android bitmap's pixels into an AIR BitmapData, scaled to the BitmapData's size,
 * between acquire and release.
 */
package com.elsarix.extension.camerarollextended.utils;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;

public class FREImageUtils
{
	/**
	 * Draws the bitmap into the BitmapData, scaled to its size.
	 */
	public static boolean drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData ) throws Exception
	{
		bitmapData.acquire();
		try
		{
			int width = bitmapData.getWidth();
			int height = bitmapData.getHeight();
			int[] pixels = new int[width * height];
			// getPixels gives one ARGB int per pixel, row by row, for the scaled copy.
			Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
			bitmapData.getBits().order(ByteOrder.nativeOrder()).asIntBuffer().put(pixels);
			// Marks the whole area as changed; release in the finally block still runs when
			// copying fails.
			bitmapData.invalidateRect(0, 0, width, height);
		} finally
		{
			bitmapData.release();
		}
		return true;
	}
}
