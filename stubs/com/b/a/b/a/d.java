/*
 * Stand-in for the image loader's scale type under the name the app's code calls
 * (com.b.a.b.a.d). A thin wrapper over universal-image-loader 1.9.5's ImageScaleType.
 */
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum d {
	EXACTLY(ImageScaleType.EXACTLY);

	public final ImageScaleType type;

	d(ImageScaleType type) {
		this.type = type;
	}
}
