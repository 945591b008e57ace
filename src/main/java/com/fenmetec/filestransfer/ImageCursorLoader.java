package com.fenmetec.filestransfer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads the device's images from the media store, each with its path (DATA) and DATE_ADDED.
 */
public class ImageCursorLoader {

	public interface CursorCallback {
		/** Gets the images' cursor, which the callback closes. */
		void onCursorLoaded(Cursor cursor);
	}

	Context context;

	public ImageCursorLoader(Context context) {
		this.context = context;
	}

	public void loadImages(CursorCallback callback) {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED };
		callback.onCursorLoaded(context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null));
	}
}
