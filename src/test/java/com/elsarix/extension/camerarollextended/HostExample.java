/*
 * Drives the extension's context as the ActionScript side would. call looks a function up by name
 * and wraps plain Java values as FREObjects, and results arrive as status events that await takes
 * from the context's event list while it advances the main looper. pick answers the picker with a
 * made-up activity result sent through the runtime wrapper, so browseForAsset must run first to
 * start an activity for result. The constructor gives the context an activity, a media provider
 * and a memory size before any function is called.
 */
package com.elsarix.extension.camerarollextended;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import media.MediaLibraryProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host, run when named: picks the images in -Dimages (comma separated,
 * else one it writes) with the system picker and loads each into a BitmapData. The tests use its parts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final FREContext context = new CameraRollExtendedExtension().createContext(null);

	public HostExample()
	{
		// Must come before any call, since the context's activity stays null until it is set.
		context.setActivity(activity);
		// Any content uri with authority media now resolves to the DCIM-backed provider.
		Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1L << 30; // as a device reports it
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
	}

	@Test
	public void run() throws Exception
	{
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// An unset property gives an empty string, which splits to one empty entry that is
		// skipped; -Dimages=a.jpg,,b.png gives two uris.
		for (String path : System.getProperty("images", "").split(","))
			if (!path.isEmpty())
				uris.add(Uri.fromFile(new File(path).getAbsoluteFile()));
		if (uris.isEmpty())
			uris.add(Uri.fromFile(image(new File(activity.getCacheDir(), "example.png"), Color.RED, 64, 48)));

		// maximumCount equals the number of uris, so the picker may return all of them; pick
		// relies on the activity this call starts.
		call("browseForAsset", object("maximumCount", uris.size()));
		pick(uris.toArray(new Uri[0]));
		JSONArray assets = new JSONObject(await("camerarollextended:select")).getJSONArray("assets");
		for (int i = 0; i < assets.length(); i++)
		{
			String url = assets.getJSONObject(i).getString("url");
			call("loadAssetByURL", "example", url);
			JSONObject loaded = new JSONObject(await("camerarollextended:asset:loaded"));
			// The bitmap is sized from the loaded event's width and height and filled with four
			// zero bytes, with transparency on so the alpha stays zero.
			call("getAssetBitmapData", "example",
					FREBitmapData.newBitmapData(loaded.getInt("width"), loaded.getInt("height"), true, new Byte[]{0, 0, 0, 0}), url);
			call("cleanupCacheForAsset", url);
		}
	}

	static FREObject value( Object value ) throws Exception
	{
		// Strings, Integers and Booleans are wrapped; anything else must already be an FREObject,
		// or the cast throws ClassCastException.
		return value instanceof String ? FREObject.newObject((String) value) : value instanceof Integer
				? FREObject.newObject((Integer) value) : value instanceof Boolean ? FREObject.newObject((Boolean) value) : (FREObject) value;
	}

	FREObject call( String name, Object... args ) throws Exception
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
			objects[i] = value(args[i]);
		// A name missing from the function map gives null here and then a NullPointerException.
		FREObject result = context.getFunctions().get(name).call(context, objects);
		System.out.println(name + " -> " + result);
		return result;
	}

	/** An ActionScript object: name, value, name, value... */
	static FREObject object( Object... properties ) throws Exception
	{
		FREObject object = FREObject.newObject("Object", null);
		// Names and values come in pairs; an odd count leaves a name with no value, and
		// properties[i + 1] throws.
		for (int i = 0; i < properties.length; i += 2)
			object.setProperty((String) properties[i], value(properties[i + 1]));
		return object;
	}

	/** Runs the main thread until an event of this code comes; its data. */
	String await( String code ) throws Exception
	{
		// Up to 1000 rounds of 10 ms of looper time plus a 10 ms real sleep, so about 10 seconds
		// of each before failing.
		for (int i = 0; i < 1000; i++, Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The matching event is removed before returning, so a later await for the same code
			// waits for a new one; returning at once ends the loop over the changed list.
			for (String[] event : context.events)
				if (event[0].equals(code) && context.events.remove(event))
					return event[1];
		}
		throw new AssertionError("No " + code);
	}

	/** Answers the system picker through the runtime, with these uris or, with none, cancelled. */
	void pick( Uri... uris )
	{
		// The first uri goes in the data, as a single pick returns it.
		Intent data = new Intent().setData(uris.length > 0 ? uris[0] : null);
		if (uris.length > 1)
			data.setClipData(ClipData.newRawUri(null, uris[0]));
		for (int i = 1; i < uris.length; i++)
			data.getClipData().addItem(new ClipData.Item(uris[i]));
		// The request code comes from the activity the extension started, so with nothing started
		// for result this throws a NullPointerException.
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
				uris.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** Writes an image of one colour, a JPEG where the name says so. */
	static File image( File file, int color, int width, int height ) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 applies only to JPEG; PNG is lossless and ignores it.
		bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
