package com.constant;

import android.content.Context;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

/**
 * Sets up the image loader that the lists share.
 */
public class ImageLoaderApp {

	/** Gives the loader its default configuration, once; later calls leave it as it is. */
	public static void initImageLoader(Context context) {
		if (!d_2.a().b()) {
			d_2.a().a(e_2.a(context.getApplicationContext()));
		}
	}
}
