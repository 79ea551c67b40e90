/*
 * Robolectric tests that drive the extension as the AIR side would, through a HostExample.
 * host.call runs a named function and returns its FREObject, host.await returns the data of the
 * next event with a given code, and host.pick answers a started picker with uris. image writes a
 * picture of a given colour and size, either under DCIM, where it shows up as a media library
 * item, or in the folder above, where it is a plain file. Each test disposes the context
 * afterwards so its controller is detached.
 */
package com.elsarix.extension.camerarollextended;

import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;

import com.adobe.fre.FREBitmapData;
import com.elsarix.extension.camerarollextended.activities.MultiImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.elsarix.extension.camerarollextended.HostExample.image;
import static com.elsarix.extension.camerarollextended.HostExample.object;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraRollExtendedTest
{
	HostExample host = new HostExample();
	File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	File documents = dcim.getParentFile();

	@After
	public void dispose()
	{
		host.context.dispose();
	}

	JSONObject event( String code ) throws Exception
	{
		return new JSONObject(host.await(code));
	}

	/**
	 * optString gives "" for a missing field, so an event without mimeType reads as "url  WxH"
	 * with two spaces.
	 */
	String describe( JSONObject asset ) throws Exception
	{
		return asset.optString("url") + " " + asset.optString("mimeType") + " " + asset.getInt("width") + "x" + asset.getInt("height");
	}

	@Test
	public void statusFollowsGrantsAndRationale() throws Exception
	{
		assertEquals("not_determined", host.call("authorisationStatus").getAsString());
		// With READ granted and WRITE missing but flagged for a rationale, the status is
		// should_explain; granting WRITE then gives authorised.
		shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		shadowOf(host.activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
		assertEquals("should_explain", host.call("authorisationStatus").getAsString());
		shadowOf(host.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertEquals("authorised", host.call("authorisationStatus").getAsString());
		assertTrue(host.call("hasAuthorisation").getAsBool());
	}

	@Test
	public void requestNamesBothPermissionsAndSettingsShowTheApp() throws Exception
	{
		// Both permissions are missing, so one request names both and returns true.
		assertTrue(host.call("requestAuthorisation").getAsBool());
		assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
				Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
		// The settings page opened is the app's own details screen.
		assertTrue(host.call("openDeviceSettings").getAsBool());
		Intent settings = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.elsarix.extension.camerarollextended",
				settings.getAction() + " " + settings.getData());
	}

	/** Picks a file, a media library image and a document of content only. */
	JSONArray pick( File document ) throws Exception
	{
		byte[] bytes = Files.readAllBytes(document.toPath());
		// This uri has no file behind it and the resolver only streams its bytes, so a native path
		// needs a copy.
		Uri content = Uri.parse("content://documents/" + document.getName());
		shadowOf(host.activity.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(bytes));
		// b.jpg is the only media library image and is expected below as media item 1, a 5x6 jpeg.
		image(new File(dcim, "b.jpg"), Color.BLUE, 5, 6);
		host.call("browseForAsset", object("maximumCount", 3));
		// Three picks, which keep this order in the event: a plain file, a media row and a
		// content-only document.
		host.pick(Uri.fromFile(image(new File(documents, "a.png"), Color.RED, 4, 3)), Uri.parse("content://media/external/images/media/1"), content);
		return event("camerarollextended:select").getJSONArray("assets");
	}

	@Test
	public void systemPickerSelectsEachAssetOrCancels() throws Exception
	{
		host.call("browseForAsset", object("type", "image", "maximumCount", 2));
		Intent open = shadowOf(host.activity).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/* true", open.getType() + " " + open.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// Picking nothing counts as a cancel, with empty data.
		host.pick();
		assertEquals("", host.await("camerarollextended:cancel"));

		File document = image(new File(documents, "c.png"), Color.GREEN, 2, 2);
		JSONArray assets = pick(document);
		assertEquals("file://" + documents + "/a.png image/png 4x3", describe(assets.getJSONObject(0)));
		assertEquals("content://media/external/images/media/1 image/jpeg 5x6", describe(assets.getJSONObject(1)));
		// The document's native path is a copy holding the same bytes.
		assertArrayEquals(Files.readAllBytes(document.toPath()), Files.readAllBytes(new File(assets.getJSONObject(2).getString("nativePath")).toPath()));
	}

	@Test
	public void nativePathIsAReadableFileOfEachPickedAsset() throws Exception
	{
		JSONArray assets = pick(image(new File(documents, "c.png"), Color.GREEN, 2, 2));
		// Deleting the copy makes its path unreadable, so the call must copy again to give a
		// readable file.
		new File(assets.getJSONObject(2).getString("nativePath")).delete();
		for (int i = 0; i < 3; i++)
			assertTrue(new File(host.call("getNativePathForAsset", "g", assets.getJSONObject(i).getString("url")).getAsString()).canRead());
		// A url that was never picked is not held, so the path is null.
		assertNull(host.call("getNativePathForAsset", "g", "content://documents/none"));
	}

	@Test
	public void nativePathAsyncSendsTheAssetOrAnError() throws Exception
	{
		host.call("getNativePathForAssetAsync", "g", pick(image(new File(documents, "c.png"), Color.GREEN, 2, 2)).getJSONObject(1).getString("url"));
		// A media row's path is its file under DCIM.
		assertEquals(dcim + "/b.jpg", event("camerarollextended:asset:nativepath").getString("nativePath"));
		host.call("getNativePathForAssetAsync", "g", "content://documents/none");
		host.await("camerarollextended:asset:error");
	}

	/** Draws the asset into a BitmapData of that size; its first pixel. */
	int draw( String url, int width, int height ) throws Exception
	{
		FREBitmapData bitmapData = FREBitmapData.newBitmapData(width, height, true, new Byte[]{0, 0, 0, 0});
		assertTrue(host.call("getAssetBitmapData", "g", bitmapData, url).getAsBool());
		// The function released the BitmapData, so it is acquired again to read its bits.
		bitmapData.acquire();
		return bitmapData.getBits().order(ByteOrder.nativeOrder()).getInt(0);
	}

	@Test
	public void loadsByUrlOneAtATimeAndDrawTheirColours() throws Exception
	{
		String red = Uri.fromFile(image(new File(dcim, "red.png"), Color.RED, 3, 2)).toString();
		String blue = Uri.fromFile(image(new File(dcim, "blue.png"), Color.BLUE, 2, 4)).toString();
		host.call("loadAssetByURL", "g", red);
		host.call("loadAssetByURL", "g", blue);
		assertEquals(red + " image/png 3x2", describe(event("camerarollextended:asset:loaded")));
		host.call("loadAssetByURL", "g", red); // still held: loaded again, while blue waits
		assertEquals(red + " image/png 3x2", describe(event("camerarollextended:asset:loaded")));
		assertEquals(Color.RED, draw(red, 3, 2));
		// Without a BitmapData the call reports false.
		assertFalse(host.call("getAssetBitmapData", "g", null, red).getAsBool());
		// Blue's loaded event arrives only after red is cleaned up, so loads are handed out one at
		// a time.
		host.call("cleanupCacheForAsset", red);
		assertEquals(blue + " image/png 2x4", describe(event("camerarollextended:asset:loaded")));
		assertEquals(Color.BLUE, draw(blue, 2, 4));
		host.call("cleanupCacheForAsset", blue);
		// A missing file ends in an error event that carries the url.
		host.call("loadAssetByURL", "g", "file:///none.png");
		assertEquals("file:///none.png", event("camerarollextended:asset:error").getString("url"));
	}

	@Test
	public void requestsLoadAtTheAskedSizeAndOrientation() throws Exception
	{
		String red = Uri.fromFile(image(new File(dcim, "red.png"), Color.RED, 4, 2)).toString();
		// A 4x2 image requested at 2x2 with resizeFill is reported at 2x2 with no mime type, under
		// the shorter event code.
		host.call("requestAsset", "g", red, object("width", 2, "height", 2, "resizeMethod", "resizeFill"));
		assertEquals(red + "  2x2", describe(event("asset:loaded")));
		assertEquals(Color.RED, draw(red, 2, 2));

		File turned = image(new File(documents, "c.jpg"), Color.RED, 4, 2);
		ExifInterface exif = new ExifInterface(turned);
		// The 90-degree orientation tag makes autoOrient swap the sides, so a 4x2 request is
		// reported as 2x4.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		String url = pick(turned).getJSONObject(2).getString("url");
		host.call("requestAsset", "g", url, object("width", 4, "height", 2, "autoOrient", true));
		assertEquals(url + "  2x4", describe(event("asset:loaded")));

		// An empty object leaves every request field at its default.
		host.call("requestAsset", "g", "file:///none.png", object());
		assertEquals("file:///none.png", event("asset:error").getString("url"));
	}

	MultiImagePickerActivity picker( Object... options ) throws Exception
	{
		for (int i = 1; i <= 3; i++) // newest first: 2, 1, 3
			image(new File(dcim, i + ".png"), Color.RED, 2, 2).setLastModified(i % 3 * 1000000L);
		host.call("browseForAsset", object(options));
		// The started intent goes through a Parcel so that the options extra is read back as it
		// would be at a real launch.
		Parcel parcel = Parcel.obtain();
		shadowOf(host.activity).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		// Idling the main looper runs work posted during setup before any cell is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/** Taps these cells; the cell count, and the submit item's title and state. */
	String tap( MultiImagePickerActivity picker, int... positions )
	{
		// The grid is the content view's only child.
		GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		for (int position : positions)
			grid.performItemClick(null, position, position);
		MenuItem submit = shadowOf(picker).getOptionsMenu().getItem(0);
		return grid.getCount() + " " + submit.getTitle() + " " + submit.isEnabled();
	}

	@Test
	public void ownPickerSelectsOrCancels() throws Exception
	{
		MultiImagePickerActivity picker = picker("useNativePicker", false, "maximumCount", 2, "minimumCount", 1);
		// Three cells and nothing selected, so the item shows the default title and is disabled.
		assertEquals("3 Done false", tap(picker));
		assertEquals("3 Done (1) true", tap(picker, 0));
		assertEquals("3 Done (2) true", tap(picker, 1));
		picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().getItem(0));
		JSONArray assets = event("camerarollextended:select").getJSONArray("assets");
		for (int i = 0; i < 2; i++)
			assertEquals("content://media/external/images/media/" + (2 - i) + " image/png 2x2", describe(assets.getJSONObject(i)));
		assertTrue(picker.isFinishing());

		picker = picker("useNativePicker", false);
		picker.onBackPressed();
		assertEquals("", host.await("camerarollextended:cancel"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void ownPickerKeepsToTheCountsAndClosesOnReachingTheMaximum() throws Exception
	{
		MultiImagePickerActivity picker = picker("useNativePicker", false, "maximumCount", 2, "minimumCount", 2, "submitLabel", "OK%count", "countLabel", " %selected");
		// One item selected against a minimum of 2 keeps the item disabled.
		assertEquals("3 OK 1 false", tap(picker, 0));
		// Tapping 1 reaches the maximum of 2, so the tap on 2 is refused; tapping 0 next deselects
		// it.
		assertEquals("3 OK 2 true", tap(picker, 1, 2));
		assertEquals("3 OK 1 false", tap(picker, 0));
		assertEquals("3 OK 2 true", tap(picker, 2));
		picker = picker("useNativePicker", false, "maximumCount", 2, "autoCloseOnCountReached", true);
		// The second tap reaches maximumCount and submits at once.
		tap(picker, 0, 1);
		assertEquals(2, event("camerarollextended:select").getJSONArray("assets").length());
		assertTrue(picker.isFinishing());
	}
}
