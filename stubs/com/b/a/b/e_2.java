/*
 * Stand-in for the image loader's configuration under the name the app's code calls
 * (com.b.a.b.e_2). A thin wrapper: the work is done by universal-image-loader 1.9.5's
 * ImageLoaderConfiguration.
 */
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
	final ImageLoaderConfiguration configuration;

	private e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	/** The default configuration for this context. */
	public static e_2 a(Context context) {
		return new e_2(ImageLoaderConfiguration.createDefault(context));
	}
}
