/*
 * Stand-in for the image loader under the name the app's code calls (com.b.a.b.d_2). A thin
 * wrapper: the work is done by universal-image-loader 1.9.5's ImageLoader.
 */
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
	private static final d_2 instance = new d_2();
	private final ImageLoader loader = ImageLoader.getInstance();

	/** The one loader. */
	public static d_2 a() {
		return instance;
	}

	/** Whether a configuration has been set. */
	public boolean b() {
		return loader.isInited();
	}

	/** Sets the configuration. */
	public void a(e_2 configuration) {
		loader.init(configuration.configuration);
	}

	/** Resumes loading after a pause. */
	public void c() {
		loader.resume();
	}

	/** Loads the image at uri into imageView. */
	public void a(String uri, ImageView imageView, c_2 options) {
		loader.displayImage(uri, imageView, options.options);
	}
}
