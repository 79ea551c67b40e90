// Stand-in for the device's media library (MediaStore, authority "media"): a row and the file for each
// image in the external storage's DCIM folder.
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class MediaLibraryProvider extends ContentProvider
{
	private static final List<String> COLUMNS = Arrays.asList(
			"_id", "_data", "mime_type", "width", "height", "orientation", "_display_name", "_size", "date_added");

	/**
	 * Ignores the selection, its arguments and the sort order, unlike MediaStore, which filters
	 * and sorts by them; here rows come in file-name order.
	 */
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS.toArray(new String[0]));
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
		if (files == null || !uri.getPath().startsWith("/external/images/media"))
			return cursor;
		Arrays.sort(files);
		for (int id = 1; id <= files.length; id++)
		{
			File file = files[id - 1];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			if (options.outMimeType == null || (uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals("" + id)))
				continue;
			int orientation = 0;
			try
			{
				orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			} catch (Exception ignored)
			{
			}
			Object[] values = {id, file.getPath(), options.outMimeType, options.outWidth, options.outHeight,
					orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0,
					file.getName(), file.length(), file.lastModified() / 1000};
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : cursor.getColumnNames())
				row.add(COLUMNS.contains(column) ? values[COLUMNS.indexOf(column)] : null);
		}
		return cursor;
	}

	private String column( Uri uri, String column )
	{
		Cursor cursor = query(uri, new String[]{column}, null, null, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	@Override
	public String getType( Uri uri )
	{
		return column(uri, "mime_type");
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(new File("" + column(uri, "_data")), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * Inserts nothing and gives null in this stub, where MediaStore adds a row and returns its
	 * uri.
	 */
	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		return null;
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return 0;
	}
}
