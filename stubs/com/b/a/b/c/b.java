/*
 * Stand-in for the image loader's fade-in displayer under the name the app's code calls
 * (com.b.a.b.c.b). A thin wrapper over universal-image-loader 1.9.5's FadeInBitmapDisplayer.
 */
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b {
	public final FadeInBitmapDisplayer displayer;

	/** Fades a loaded image in over the given milliseconds. */
	public b(int durationMillis) {
		displayer = new FadeInBitmapDisplayer(durationMillis);
	}
}
