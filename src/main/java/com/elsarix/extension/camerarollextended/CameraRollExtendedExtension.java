/*
 * Gives the runtime a fresh CameraRollExtendedContext for every context request, whatever the
 * type; initialize and dispose do nothing.
 */
package com.elsarix.extension.camerarollextended;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The initializer the AIR runtime creates.
 */
public class CameraRollExtendedExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext( String contextType )
	{
		return new CameraRollExtendedContext();
	}

	@Override
	public void dispose()
	{
	}
}
