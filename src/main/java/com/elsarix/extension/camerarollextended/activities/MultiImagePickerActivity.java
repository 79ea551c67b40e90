/*
 * Shows the device's images, videos or both in a grid ordered by date_added, newest first, using
 * the options from the launching intent's "options" extra. Each tap toggles a uri in an ordered
 * selection capped by maximumCount. The single menu item shows the count and becomes enabled once
 * minimumCount is met. Submitting turns each selected uri, in tap order, into a populated Asset
 * and sends them all in one select event through the static extContext, then finishes; the back
 * button sends cancel instead.
 */
package com.elsarix.extension.camerarollextended.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.controller.BrowseOptions;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The extension's own picker: the device's images and/or videos, newest first.
 */
public class MultiImagePickerActivity extends Activity
{
	/**
	 * Static and shared by every instance; it must be assigned before the activity starts, because
	 * submit and back both dispatch through it.
	 */
	public static IExtensionContext extContext;

	/**
	 * Side in pixels of every grid cell and of the thumbnail Picasso resizes to.
	 */
	private static final int CELL = 240;

	private BrowseOptions _options;
	/**
	 * Kept in tap order, which becomes the order of assets in the select event.
	 */
	private ArrayList<Uri> _selected = new ArrayList<Uri>();
	private ArrayAdapter<Uri> _adapter;
	private MenuItem _submit;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		_options = getIntent().getParcelableExtra("options");
		setTitle(_options.title);

		final HashMap<Uri, Long> dates = new HashMap<Uri, Long>();
		for (Uri collection : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI})
		{
			// Type "video" skips the image collection and "image" skips the video one; any other
			// value reads both.
			if (_options.type.equals(collection == MediaStore.Images.Media.EXTERNAL_CONTENT_URI ? "video" : "image"))
				continue;
			Cursor cursor = getContentResolver().query(collection, new String[]{"_id", "date_added"}, null, null, null);
			while (cursor != null && cursor.moveToNext())
				dates.put(ContentUris.withAppendedId(collection, cursor.getLong(0)), cursor.getLong(1));
			if (cursor != null)
				cursor.close();
		}
		// Sorts descending by date_added: dates 1000, 2000 and 0 come out as 2000, 1000, 0.
		ArrayList<Uri> items = new ArrayList<Uri>(dates.keySet());
		Collections.sort(items, new Comparator<Uri>()
		{
			public int compare( Uri a, Uri b )
			{
				return dates.get(b).compareTo(dates.get(a));
			}
		});

		_adapter = new ArrayAdapter<Uri>(this, 0, items)
		{
			public View getView( int position, View convertView, ViewGroup parent )
			{
				// Recycled views keep their old state, so size, background and padding are set
				// again on every call.
				ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				view.setLayoutParams(new GridView.LayoutParams(CELL, CELL));
				// A plain square where no thumbnail comes; a selected item is framed
				int frame = _selected.contains(getItem(position)) ? 12 : 0;
				view.setBackgroundColor(frame > 0 ? Color.CYAN : Color.DKGRAY);
				view.setPadding(frame, frame, frame, frame);
				Picasso.with(getContext()).load(getItem(position)).resize(CELL, CELL).centerCrop().into(view);
				return view;
			}
		};
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(CELL);
		grid.setAdapter(_adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				toggle(_adapter.getItem(position));
			}
		});
		setContentView(grid);
	}


	private void toggle( Uri uri )
	{
		// When remove returns true, the tap was a deselection. Otherwise the uri is added only
		// while the selection is under maximumCount, or always when maximumCount is 0 or less.
		// Example: with a maximum of 2 and two items selected, a third tap changes nothing.
		if (!_selected.remove(uri) && (_options.maximumCount <= 0 || _selected.size() < _options.maximumCount))
			_selected.add(uri);
		_adapter.notifyDataSetChanged();
		// Otherwise the title and enabled state are refreshed directly, since onPrepareOptionsMenu
		// uses only the selection and options, not its argument.
		if (_options.autoCloseOnCountReached && _selected.size() == _options.maximumCount)
			submit();
		else
			onPrepareOptionsMenu(null);
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		_submit = menu.add("").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		int count = _selected.size();
		// Example: submitLabel "OK%count", countLabel " %selected" and two selected give "OK 2";
		// with nothing selected, %count is removed and the title is "OK".
		_submit.setTitle(_options.submitLabel.replace("%count",
				count > 0 ? _options.countLabel.replace("%selected", String.valueOf(count)) : ""));
		// Example: with minimumCount 2 and one item selected the item stays disabled; an empty
		// selection never enables it.
		_submit.setEnabled(count > 0 && count >= _options.minimumCount);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// The submit item is the only one in the menu, so any menu selection submits.
		submit();
		return true;
	}


	private void submit()
	{
		ArrayList<Asset> assets = new ArrayList<Asset>();
		for (Uri uri : _selected)
		{
			Asset asset = new Asset();
			asset.uri = uri;
			Asset.populateAssetFromUri(this, asset);
			assets.add(asset);
		}
		extContext.dispatchEvent("camerarollextended:select", CameraRollExtendedEvent.formatAssetsForEvent(assets));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		extContext.dispatchEvent("camerarollextended:cancel", "");
		super.onBackPressed();
	}
}
