/*
 * Connects the extension's calls to Android: storage permission checks and requests, the app
 * settings screen, media browsing and loading assets into the shared asset store. A browse starts
 * either a system picker, whose result comes back through onActivityResult, or the in-app picker
 * activity. Picked URIs get a persisted read grant, are populated, may be copied into app storage,
 * are added to the store and are then announced in a "camerarollextended:select" event. Asset
 * loads run one at a time from a FIFO queue: _loadInProgress is set when a task starts and cleared
 * only in cleanupCacheForAsset, which also starts the next task. The AssetsController is created
 * lazily and dropped by dispose.
 */
package com.elsarix.extension.camerarollextended.controller;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.adobe.fre.FREBitmapData;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.activities.MultiImagePickerActivity;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetStore;
import com.elsarix.extension.camerarollextended.assets.AssetsController;
import com.elsarix.extension.camerarollextended.controller.tasks.GetFileForAssetAsyncTask;
import com.elsarix.extension.camerarollextended.controller.tasks.LoadAssetRepresentationTask;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.permissions.Authorisation;
import com.elsarix.extension.camerarollextended.utils.Errors;
import com.elsarix.extension.camerarollextended.utils.FREImageUtils;
import com.elsarix.extension.camerarollextended.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraRollExtendedController extends ActivityStateListener
{

    public static final String TAG = CameraRollExtendedController.class.getSimpleName();

    /**
     * Matched in onActivityResult so that only the system picker's result is handled here.
     */
    public static final int BROWSE_REQUEST_CODE = 500345;



    ///
    /// STATE
    ///

    public IExtensionContext extContext;

    private Authorisation _auth;
    /**
     * Computed once in the constructor; every authorisation check and request uses this same
     * array.
     */
    private String[] _permissions;

    private AssetsController _assetsController;


    ///
    /// Load queue
    ///

    private ArrayList<LoadAssetRepresentationTask> _loadQueue;
    /**
     * True from the moment a task is started until cleanupCacheForAsset clears it; while it is
     * set, new load tasks wait in the queue.
     */
    private boolean _loadInProgress = false;
    private void checkLoadQueue()
    {
        // Starts at most one task, taking the oldest from index 0, and does nothing while a load
        // is running or the queue is empty.
        if (!_loadInProgress && !_loadQueue.isEmpty())
            try
            {
                LoadAssetRepresentationTask loadTask = _loadQueue.remove(0);
                // Set before execute so that any further call made meanwhile cannot start a second
                // task.
                _loadInProgress = true;
                loadTask.execute();

            } catch (Exception e)
            {
                Errors.handleException(e);
            }
    }


    ///
    /// CONSTRUCTOR
    ///

    public CameraRollExtendedController( IExtensionContext context )
    {
        extContext = context;

        _loadQueue = new ArrayList<LoadAssetRepresentationTask>();

        _auth = new Authorisation(extContext);
        // Read-storage is passed as the first list and write-storage as the second; the filtered
        // result depends on the activity's manifest.
        _permissions = Authorisation.filterOptionalPermissionsFromManifest(
                extContext.getActivity(),
                Arrays.asList(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                Arrays.asList(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
        );
    }



    /**
     * Retrieve a reference to the AssetsController so we can work with the assets
     */
    public AssetsController assets()
    {
        // Created on first use; dispose sets it back to null, so the next call builds a new
        // controller.
        if (_assetsController == null)
        {
            _assetsController = new AssetsController(extContext);
        }
        return _assetsController;
    }


    public void cleanupCache()
    {
        Logger.d(TAG, "cleanupCache()");

        assets().assetStore.cleanupCache();
        System.gc();
    }


    /**
     * Clears the whole asset cache and then releases the load queue; until this runs after a load,
     * every later queued load stays waiting.
     */
    public void cleanupCacheForAsset( String url )
    {
        assets().assetStore.cleanupCache();
        System.gc();

        ///
        /// Should check if we can start the next load task/request
        ///

        _loadInProgress = false;
        checkLoadQueue();
    }



    public void dispose()
    {
        // Drops queued tasks that have not started; a task already executing is not cancelled
        // here.
        _loadQueue.clear();
        if (_assetsController != null)
        {
            _assetsController.dispose();
            _assetsController = null;
        }
    }


    public Activity getActivity()
    {
        if (extContext != null)
            return extContext.getActivity();
        return null;
    }


    ///
    /// Public API methods
    ///

    public boolean canOpenDeviceSettings()
    {
        return true;
    }


    public boolean hasAuthorisation()
    {
        Logger.d(TAG, "hasAuthorisation()");
        return _auth.hasPermissions(_permissions);
    }

    public String authorisationStatus()
    {
        Logger.d(TAG, "authorisationStatus()");
        // Checked in order: granted gives "authorised", otherwise a need to explain gives
        // "should_explain", otherwise "not_determined".
        if (_auth.hasPermissions(_permissions))
            return "authorised";
        else if (_auth.shouldExplainPermissions(_permissions))
            return "should_explain";
        return "not_determined";
    }


    public boolean requestAuthorisation()
    {
        Logger.d(TAG, "requestAuthorisation()");
        return _auth.requestPermissions(_permissions);
    }


    public boolean openDeviceSettings()
    {
        Logger.d(TAG, "openDeviceSettings()");
        try
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI naming this app, which the details-settings action opens.
            Uri uri = Uri.fromParts("package", extContext.getActivity().getPackageName(), null);
            intent.setData(uri);
            extContext.getActivity().startActivity(intent);
            return true;
        } catch (Exception e)
        {
            Errors.handleException(e);
        }
        return false;
    }


    /**
     * Asks to keep read access to a picked URI beyond the current grant, only on KitKat and later;
     * Android throws SecurityException for URIs without a persistable grant, and that is only
     * printed.
     */
    private void getRequiredPermissions( Uri uri )
    {

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {

                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if (requestCode == BROWSE_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<Asset> assets = new ArrayList<Asset>();

                if (data != null)
                {
                    // A multiple selection arrives as ClipData, while a single pick arrives
                    // through getData().
                    ClipData clipdata = data.getClipData();

                    if (clipdata != null)
                    {
                        for (int i = 0; i < clipdata.getItemCount(); i++)
                        {
                            ClipData.Item item = clipdata.getItemAt(i);
                            Uri uri = item.getUri();
                            Asset asset = new Asset();
                            asset.uri = uri;
                            assets.add(asset);

                            getRequiredPermissions(uri);
                        }
                    } else
                    {
                        Uri uri = data.getData();
                        Asset asset = new Asset();
                        asset.uri = uri;
                        assets.add(asset);

                        getRequiredPermissions(uri);
                    }

                }

                //
                // Populate assets
                //

                for (Asset asset : assets)
                {
                    try
                    {
                        // An asset that fails here is reported but stays in the list, so it still
                        // appears in the select event.
                        Asset.populateAssetFromUri(extContext.getActivity().getApplicationContext(), asset);

                        // Cache out content URIs
                        if (AssetStore.shouldCopyAssetToApplication(asset))
                        {
                            assets().assetStore.copyAssetToApplication(asset);
                        }

                        assets().assetStore.addAsset(asset);

                    } catch (Exception e)
                    {
                        Errors.handleException(e);
                    }
                }

                if (extContext != null)
                {
                    // With RESULT_OK but no data, this sends a select event with an empty asset
                    // list.
                    extContext.dispatchEvent("camerarollextended:select", CameraRollExtendedEvent.formatAssetsForEvent(assets));
                }

            } else
            {
                // Cancelled
                if (extContext != null)
                {
                    // Any result code other than RESULT_OK is reported as a cancel with an empty
                    // payload.
                    extContext.dispatchEvent("camerarollextended:cancel", "");
                }
            }
        }
    }




    //
    // Browse
    //


    public boolean browseForAsset( BrowseOptions options )
    {
        Logger.d(TAG, "browseForAsset()");

        // Three paths: ACTION_OPEN_DOCUMENT on KitKat and later, ACTION_PICK on older versions, or
        // the in-app picker when the native picker is turned off.
        if (options.useNativePicker)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                Intent contentSelectionIntent = new Intent();
                contentSelectionIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

                if (options != null)
                {
                    if ("video".equals(options.type))
                    {
                        contentSelectionIntent.setType("video/*");
                    } else if ("image".equals(options.type))
                    {
                        contentSelectionIntent.setType("image/*");
                    } else
                    {
                        // The combined type string is paired with EXTRA_MIME_TYPES, which lists
                        // both image and video types for the document picker.
                        contentSelectionIntent.setType("image/*|video/*");
                        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                    }

                    // Multiple selection is requested only when maximumCount is above 1;
                    // minimumCount and the other limits are not passed to the system picker.
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.maximumCount > 1);
                }

                Intent intent = Intent.createChooser(contentSelectionIntent, options.title);
                extContext.getActivity().startActivityForResult(intent, BROWSE_REQUEST_CODE);


            } else
            {
                Intent contentSelectionIntent = new Intent();
                contentSelectionIntent.setAction(Intent.ACTION_PICK);

                if (options != null)
                {
                    if ("video".equals(options.type))
                    {
                        contentSelectionIntent.setType("video/*");
                    } else if ("image".equals(options.type))
                    {
                        contentSelectionIntent.setType("image/*");
                    } else
                    {
                        // The older ACTION_PICK path gets neither the MIME-type array nor a
                        // multiple-selection extra.
                        contentSelectionIntent.setType("image/*|video/*");
                    }
                }

                Intent intent = Intent.createChooser(contentSelectionIntent, options.title);
                extContext.getActivity().startActivityForResult(intent, BROWSE_REQUEST_CODE);
            }
        }
        else
        {

            // A static reference is set before the activity starts, so the picker can dispatch
            // events through the same extension context.
            MultiImagePickerActivity.extContext = extContext;
            Intent intent = new Intent(extContext.getActivity().getApplicationContext(), MultiImagePickerActivity.class);
            // BrowseOptions is Parcelable, so the full option set goes through the intent and is
            // read back with readFromParcel.
            intent.putExtra("options", options);
            extContext.getActivity().startActivity(intent);

        }


        // Returns true whenever launching did not throw; the outcome itself arrives later as
        // select or cancel events.
        return true;
    }


    //
    // Bitmap data overrides
    //

    public String getNativePathForAsset( String groupName, String url )
    {
        return assets().getNativePathForAsset(groupName, url);
    }

    public boolean getNativePathForAssetAsync( String groupName, String url )
    {
        try
        {
            Asset asset = assets().assetStore.getAssetByUrl(groupName, url);
            // The file lookup runs in its own task and reports back through events; true means
            // only that the task was started.
            new GetFileForAssetAsyncTask(extContext, assets().assetStore, asset)
                    .execute();
            return true;
        } catch (Exception e)
        {
            Errors.handleException(e);
        }
        return false;
    }


    public boolean getAssetBitmapData( String groupName, FREBitmapData bd, String url )
    {
        Logger.d(TAG, "getAssetBitmapData( %s, bd, %s )", groupName, url);

        boolean result = false;
        Asset asset = assets().assetStore.getAssetByUrl(groupName, url);
        if (asset != null)
        {
            try
            {
                // Copies the asset's loaded bitmap into the runtime BitmapData; false on any
                // exception.
                result = FREImageUtils.drawBitmapToBitmapData(
                        asset.bitmap, bd
                );

            } catch (Exception e)
            {
                Errors.handleException(e);
                result = false;
            }

        } else
        {
            Logger.d(TAG, "getAssetBitmapData: ERROR: NO ASSET LOADED");
        }

        // The asset is removed from the store whether or not drawing succeeded, so a second call
        // for the same url finds no asset.
        assets().assetStore.cleanupAssetByUrl(groupName, url);

        return result;
    }





    //
    // Loading Assets within ActionScript
    //



    public boolean loadAssetByURL( String groupName, final String url )
    {
        Logger.d(TAG, "loadAssetByURL( %s, %s )", groupName, url);


        ///
        /// Check for the asset
        ///

        final Asset asset = assets().assetStore.getAssetByUrl(groupName, url);

        // An asset that already has a bitmap is not reloaded; the loaded event is sent again after
        // 200 ms on the calling thread's looper, so the caller returns before the event arrives.
        if (asset != null && asset.bitmap != null)
        {
            ///
            /// Re-dispatch the asset:loaded event
            ///

            new Handler().postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            extContext.dispatchEvent(
                                    "camerarollextended:asset:loaded",
                                    CameraRollExtendedEvent.formatAssetForEvent(asset)
                            );
                        }
                    }, 200
            );
        } else
        {
            ///
            /// Create the loading task to fetch the asset representation
            ///  the task will dispatch events as it is loaded
            ///

            _loadQueue.add(
                    new LoadAssetRepresentationTask(
                            extContext,
                            extContext.getActivity(),
                            assets().assetStore,
                            groupName,
                            url
                    )
            );
            checkLoadQueue();
        }

        // Always true: success or failure of the load is reported only through events.
        return true;

    }

}
