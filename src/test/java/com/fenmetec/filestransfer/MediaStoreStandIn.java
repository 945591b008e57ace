package com.fenmetec.filestransfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority "media"), which the host lacks. It answers the
 * app's MediaStore queries (images, audio, video, file with "mime_type=?") and album art from
 * files a test made and added here.
 */
public class MediaStoreStandIn extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static MediaStoreStandIn register() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/**
	 * Adds file to table ("images", "audio", "video" or "file") with its path, title, size and
	 * _id, and the given column/value pairs.
	 */
	public void add(String table, File file, Object... columnsAndValues) {
		ContentValues row = new ContentValues();
		row.put("table", table);
		row.put("_id", rows.size() + 1);
		row.put("_data", file.getPath());
		row.put("title", file.getName().replaceAll("\\.[^.]*$", ""));
		row.put("_size", file.length());
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		rows.add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = uri.getPathSegments().get(1);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			boolean mimeMatches = selection == null
					|| selectionArgs[0] != null && selectionArgs[0].equals(row.getAsString("mime_type"));
			if (table.equals(row.getAsString("table")) && mimeMatches) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	/** Whether the album art last opened was closed; any album's art is the first image added. */
	public static boolean artClosed;

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		artClosed = false;
		File art = new File(rows.get(0).getAsString("_data"));
		return new ParcelFileDescriptor(ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY)) {
			@Override
			public void close() throws IOException {
				artClosed = true;
				super.close();
			}
		};
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
