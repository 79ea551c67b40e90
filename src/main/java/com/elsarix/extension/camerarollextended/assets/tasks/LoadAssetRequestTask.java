/*
 * Loads one asset as a bitmap at a requested size on a background thread, then hands the result
 * back on the UI thread. doInBackground first estimates whether the target bitmap fits in
 * available memory. It then finds the rotation from the file's EXIF tag or the MediaStore
 * orientation column, sizes the image with the request, and decodes it synchronously through
 * Picasso. Failures return null and leave a message in _error, which onPostExecute reads to choose
 * between an "asset:loaded" and an "asset:error" event after storing the result.
 */
package com.elsarix.extension.camerarollextended.assets.tasks;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetRequest;
import com.elsarix.extension.camerarollextended.assets.AssetRequestStore;
import com.elsarix.extension.camerarollextended.events.AssetEvent;
import com.elsarix.extension.camerarollextended.utils.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

public class LoadAssetRequestTask extends AsyncTask<Void, Void, Bitmap>
{

    public final static String TAG = LoadAssetRequestTask.class.getSimpleName();

    ///

    // Context

    private Context _context;

    /**
     * Filled once in the constructor from the activity's default display and passed to
     * AssetRequest.getSize when the target size is computed.
     */
    private DisplayMetrics _displayMetrics;

    private IExtensionContext _extensionContext;

    private AssetRequestStore _assetStore;

    private Asset _asset;


    private AssetRequest _request;

    /**
     * Written on the background thread when a load fails and read in onPostExecute for the error
     * event; stays empty if the failure set no message.
     */
    private String _error = "";

    ///

    public LoadAssetRequestTask( IExtensionContext extensionContext,
                                 AssetRequestStore assetStore,
                                 Asset asset,
                                 AssetRequest request )
    {
        this._extensionContext = extensionContext;
        this._assetStore = assetStore;
        this._asset = asset;
        this._request = request;

        this._displayMetrics = new DisplayMetrics();
        // Needs an attached activity when the task is built, because its window manager supplies
        // the display metrics.
        _extensionContext.getActivity().getWindowManager().getDefaultDisplay().getMetrics(_displayMetrics);
        this._context = _extensionContext.getActivity();
    }


    /**
     * Single-column projection, so the orientation value is always read at column index 0.
     */
    private static final String[] CONTENT_ORIENTATION = new String[]{
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * Reads the orientation in degrees that MediaStore keeps for a content URI; a null cursor, no
     * rows or any RuntimeException from the query all give 0, and the finally block closes the
     * cursor even on the early return.
     */
    static int getExifOrientation(ContentResolver resolver, Uri uri)
    {
        int exifOrientation = 0;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(uri, CONTENT_ORIENTATION, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                exifOrientation = cursor.getInt(0);
            }

        }
        catch(RuntimeException ignored)
        {
            // On failure assume no rotation.
            return 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return exifOrientation;
    }


    /**
     * Maps the file's EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270, while a missing tag (read as NORMAL) or any flip or transpose
     * value gives 0. An unreadable file throws IOException, which doInBackground turns into an
     * error event.
     */
    static int getFileExifRotation(Uri uri) throws IOException
    {
        ExifInterface ei = new ExifInterface(uri.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int angle = 0;
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }

        return angle;
    }



    /**
     * Checks the available memory against the estimated number of bytes necessary to store
     * an image at the requested width and height
     */
    private boolean isMemoryAvailableForAssetRequest( Asset asset, AssetRequest assetRequest )
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        Logger.d(TAG, "isMemoryAvailableForAssetRequest(): MemoryInfo.availMem = %d", mi.availMem);
        Logger.d(TAG, "isMemoryAvailableForAssetRequest(): MemoryInfo.threshold = %d", mi.threshold);

        // Estimate at 4 bytes per pixel, e.g. a 1000x800 request needs 3,200,000 bytes; the asset
        // itself is not consulted.
        int approxBitmapSizeInBytes = assetRequest.width * assetRequest.height * 4;
        // Compares against the system-wide available memory that ActivityManager reports, not
        // against this process's heap limit.
        return (approxBitmapSizeInBytes < mi.availMem );
    }



    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        Logger.d(TAG, "doInBackground(): %s", _asset.toString());

        try
        {
            // Check we have enough space to load the image
            if (isMemoryAvailableForAssetRequest(_asset, _request))
            {
                // check for the actual image rotation
                int rotate = 0;
                if (_asset.nativePath != null && _asset.nativePath.length() > 0)
                {
                    rotate = getFileExifRotation(Uri.fromFile(new File(_asset.nativePath)));
                }
                else if("file".equals(_asset.uri.getScheme()))
                {
                    rotate = getFileExifRotation(_asset.uri);
                }
                else
                {
                    rotate = getExifOrientation(_context.getContentResolver(), _asset.uri);
                }


                // The target rectangle comes from the request, given the asset's own dimensions
                // and the screen metrics; only its width and height are used.
                Rect r = _request.getSize(_asset.width, _asset.height, _displayMetrics);
                Logger.d(TAG, "Resize: %dx%d", r.width(), r.height());
                Logger.d(TAG, "Rotate: %d", rotate);

                RequestCreator load = Picasso.with(_context).load(_asset.uri).resize(r.width(), r.height());
                // "resizeFill" crops to fill the target and "resizeBestFit" fits inside it; any
                // other method keeps the bare resize, which Picasso stretches to the exact size.
                if (_request.resizeMethod.equals("resizeFill"))
                {
                    load = load.centerCrop();
                } else if (_request.resizeMethod.equals("resizeBestFit"))
                {
                    load = load.centerInside();
                }
                if (_request.autoOrient)
                {
                    // RequestCreator changes itself in place, so the rotation applies even though
                    // the returned builder is not kept.
                    load.rotate(rotate);
                }
                // get() decodes synchronously; this is allowed only because doInBackground runs
                // off the main thread, where Picasso rejects it.
                return load.get();
            } else
            {   // Could not complete the request
                // Falls through to return null, so onPostExecute reports this message.
                _error = "Insufficient memory available";
            }

        } catch (Exception e)
        {
            Logger.d(TAG, "ERROR: %s", e.getLocalizedMessage());
            e.printStackTrace();
            _error = e.getLocalizedMessage();
        } catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is an Error, not an Exception, so the catch above would not handle
            // it.
            Logger.d(TAG, "OutOfMemoryError");
            e.printStackTrace();
            _error = "OutOfMemory";
        }
        // Null is the failure signal for onPostExecute on every path that does not return a
        // bitmap.
        return null;
    }

    @Override
    protected void onPostExecute( Bitmap bitmap )
    {
        try
        {
            // The result is stored even when null, and before the event is sent, so listeners see
            // the stored state when they handle the event.
            _assetStore.storeAssetRequestResult(_asset, _request, bitmap);

            if (bitmap != null)
            {
                _extensionContext.dispatchEvent("asset:loaded",
                        AssetEvent.formatForEvent(_asset, _request, bitmap.getWidth(), bitmap.getHeight()));
            }
            else
            {
                Logger.d(TAG, "ERROR::%s", _error);
                _extensionContext.dispatchEvent("asset:error", AssetEvent.formatForErrorEvent(_asset, _request, _error));
            }

        } catch (Exception e)
        {
            // Failures while storing or dispatching are only printed, so no event may follow in
            // that case.
            e.printStackTrace();
        }
    }



}
