/*
 * Exposes a fixed list of function names to the AIR runtime and runs each one by reflection,
 * either on a controller created on first use or, for requestAsset, on that controller's assets()
 * object. Arguments are converted according to the target method's parameter types. A String
 * parameter is read with getAsString, an FREBitmapData is passed through, and any other type is
 * built with its no-argument constructor and filled from the object's properties of the same
 * names. A String result becomes an ActionScript string, any other non-null result is taken as a
 * Boolean, and a null result or an exception gives null, with the exception logged. Events go out
 * as asynchronous status events, and dispose detaches the controller and drops it.
 */
package com.elsarix.extension.camerarollextended;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.controller.CameraRollExtendedController;
import com.elsarix.extension.camerarollextended.utils.Errors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CameraRollExtendedContext extends FREContext implements IExtensionContext
{
	// Each calls the controller's method of that name, requestAsset the AssetsController's
	private static final String FUNCTIONS = "hasAuthorisation authorisationStatus requestAuthorisation canOpenDeviceSettings "
			+ "openDeviceSettings browseForAsset getNativePathForAsset getNativePathForAssetAsync loadAssetByURL "
			+ "getAssetBitmapData cleanupCache cleanupCacheForAsset requestAsset";

	private CameraRollExtendedController _controller;

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// Each name gets its own FREFunction that captures the name, so adding a function only
		// needs its name in the list and a public method of that name.
		for (final String name : FUNCTIONS.split(" "))
			functions.put(name, new FREFunction()
			{
				@Override
				public FREObject call( FREContext context, FREObject[] args )
				{
					try
					{
						Object result = invoke(name, args);
						// Method.invoke returns null for a void method, so the caller receives
						// null.
						return result instanceof String ? FREObject.newObject((String) result)
								: result != null ? FREObject.newObject((Boolean) result) : null;
					} catch (Exception e)
					{
						Errors.handleException(e);
					}
					return null;
				}
			});
		return functions;
	}

	private Object invoke( String name, FREObject[] args ) throws Exception
	{
		// Created on first use, when the runtime has handed over the activity
		if (_controller == null)
		{
			_controller = new CameraRollExtendedController(this);
			// Registering the controller as an activity result listener lets it receive the
			// results of activities it starts; dispose removes it again.
			AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(_controller);
		}
		Object target = name.equals("requestAsset") ? _controller.assets() : _controller;
		// The first public method with a matching name is used; when none matches, null is
		// returned and nothing runs.
		for (Method method : target.getClass().getMethods())
			if (method.getName().equals(name))
			{
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					values[i] = types[i] == String.class ? args[i].getAsString()
							: types[i] == FREBitmapData.class ? args[i] : fill(types[i].newInstance(), args[i]);
				Object result = method.invoke(target, values);
				// requestAsset reports true once the call returns, whatever the method itself
				// gave.
				return target == _controller ? result : true;
			}
		return null;
	}

	/**
	 * Sets each field from the object's property of that name; one missing or of another type
	 * keeps the field's default.
	 */
	private static Object fill( Object target, FREObject object )
	{
		for (Field field : target.getClass().getFields())
			try
			{
				FREObject value = object.getProperty(field.getName());
				field.set(target, field.getType() == int.class ? value.getAsInt()
						: field.getType() == boolean.class ? value.getAsBool() : value.getAsString());
			} catch (Exception ignored)
			{
			}
		return target;
	}

	@Override
	public void dispatchEvent( String code, String data )
	{
		dispatchStatusEventAsync(code, data);
	}

	@Override
	public void dispose()
	{
		if (_controller != null)
		{
			AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityResultListener(_controller);
			_controller.dispose();
			_controller = null;
		}
	}
}
