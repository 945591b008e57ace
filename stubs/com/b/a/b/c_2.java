/*
 * Stand-in for the image loader's display options under the name the app's code calls
 * (com.b.a.b.c_2 with its builder c_2.a). A thin wrapper: the work is done by
 * universal-image-loader 1.9.5's DisplayImageOptions.
 */
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	/** The builder: each call sets one option and returns the builder; a() builds. */
	public static class a {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** Image shown while loading. */
		public a a(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		/** Image shown for an empty or null URI. */
		public a b(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		/** Image shown when loading fails. */
		public a c(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		/** Whether the view is cleared before loading. */
		public a a(boolean reset) {
			builder.resetViewBeforeLoading(reset);
			return this;
		}

		/** Whether loaded images are kept in memory. */
		public a b(boolean cache) {
			builder.cacheInMemory(cache);
			return this;
		}

		/** Whether loaded images are kept on disk. */
		public a c(boolean cache) {
			builder.cacheOnDisk(cache);
			return this;
		}

		/** Whether loaded images are kept on disk. */
		public a d(boolean cache) {
			builder.cacheOnDisk(cache);
			return this;
		}

		/** Whether EXIF orientation is applied. */
		public a e(boolean consider) {
			builder.considerExifParams(consider);
			return this;
		}

		public a a(com.b.a.b.a.d scaleType) {
			builder.imageScaleType(scaleType.type);
			return this;
		}

		public a a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		public a a(com.b.a.b.c.b displayer) {
			builder.displayer(displayer.displayer);
			return this;
		}

		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}
