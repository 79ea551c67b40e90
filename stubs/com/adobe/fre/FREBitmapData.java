// Stand-in for the AIR runtime's FREBitmapData: width x height 32-bit ARGB pixels in native byte
// order, which getBits() gives while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject
{
	private final int _width;
	private final int _height;
	private final ByteBuffer _bits;
	private boolean _acquired = false;

	private FREBitmapData( int width, int height )
	{
		super(null);
		_width = width;
		_height = height;
		_bits = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
	}

	/** fillColor: alpha, red, green, blue */
	public static FREBitmapData newBitmapData( int width, int height, boolean transparent, Byte[] fillColor ) throws Exception
	{
		FREBitmapData bitmapData = new FREBitmapData(width, height);
		int argb = 0;
		for (Byte b : fillColor)
			argb = (argb << 8) | (b & 0xff);
		while (bitmapData._bits.hasRemaining())
			bitmapData._bits.putInt(transparent ? argb : argb | 0xff000000);
		return bitmapData;
	}

	public void acquire() throws Exception
	{
		_acquired = true;
	}

	public void release() throws Exception
	{
		_acquired = false;
	}

	public int getWidth() throws Exception
	{
		return _width;
	}

	public int getHeight() throws Exception
	{
		return _height;
	}

	public ByteBuffer getBits() throws Exception
	{
		if (!_acquired)
			throw new IllegalStateException("Not acquired");
		return (ByteBuffer) _bits.rewind();
	}

	/**
	 * Does nothing in this stub, unlike AIR, where it marks that rectangle of the bitmap for
	 * redrawing.
	 */
	public void invalidateRect( int x, int y, int width, int height ) throws Exception
	{
	}
}
