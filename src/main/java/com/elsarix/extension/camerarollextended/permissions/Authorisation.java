/*
 * Checks and requests runtime permissions against the extension context's activity. Every check
 * goes through missing(), which is empty below Android 6, so there everything counts as granted,
 * nothing needs explaining and no request is made. requestPermissions asks only for the
 * permissions still missing, under REQUEST_CODE, and the user's answer arrives later through the
 * activity.
 */
package com.elsarix.extension.camerarollextended.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.utils.Errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Authorisation
{
	/**
	 * Identifies this class's permission request when the results come back to the activity.
	 */
	public static final int REQUEST_CODE = 500346;

	private IExtensionContext _extContext;

	public Authorisation( IExtensionContext extContext )
	{
		_extContext = extContext;
	}

	/**
	 * The required permissions, and the optional ones that the app's manifest asks for.
	 */
	public static String[] filterOptionalPermissionsFromManifest( Activity activity, List<String> required, List<String> optional )
	{
		ArrayList<String> permissions = new ArrayList<String>(required);
		try
		{
			// When the package lookup fails, the exception is logged and only the required
			// permissions come back.
			List<String> requested = Arrays.asList(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			for (String permission : optional)
				if (requested.contains(permission))
					permissions.add(permission);
		} catch (Exception e)
		{
			Errors.handleException(e);
		}
		return permissions.toArray(new String[0]);
	}

	/**
	 * The permissions not yet granted; none before Android 6.
	 */
	private ArrayList<String> missing( String[] permissions )
	{
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& _extContext.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		return missing;
	}

	public boolean hasPermissions( String[] permissions )
	{
		return missing(permissions).isEmpty();
	}

	public boolean shouldExplainPermissions( String[] permissions )
	{
		// Only permissions that are still missing count; a granted one never calls for an
		// explanation.
		for (String permission : missing(permissions))
			if (_extContext.getActivity().shouldShowRequestPermissionRationale(permission))
				return true;
		return false;
	}

	public boolean requestPermissions( String[] permissions )
	{
		ArrayList<String> missing = missing(permissions);
		if (missing.isEmpty())
			return false;
		_extContext.getActivity().requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		return true;
	}
}
