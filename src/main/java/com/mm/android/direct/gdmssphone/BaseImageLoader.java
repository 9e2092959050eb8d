/*
 * Wraps the Universal Image Loader singleton to show local image files in ImageView widgets. The
 * loader is configured on the first display call, and until then the cache, pause and resume calls
 * leave it alone.
 */
package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseImageLoader {
	private static ImageLoader sImageLoader;

	/**
	 * Sets up MD5-named disk cache files, normal thread priority, a memory cache of 3 * 1024 *
	 * 1024 = 3145728 bytes and first-in, first-out task order.
	 */
	private static void init() {
		sImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				MyApplication.getInstance())
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCacheSize(3 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public static void display(ImageView mImageView, String path) {
		if (sImageLoader == null) {
			init();
		}
		sImageLoader.displayImage("file://" + path, mImageView);
	}

	public static void display(ImageView mImageView, String path,
			DisplayImageOptions options) {
		if (sImageLoader == null) {
			init();
		}
		sImageLoader.displayImage("file://" + path, mImageView, options);
	}

	public static void clearMemoryCache() {
		// the loader only exists once an image has been displayed
		if (sImageLoader != null) {
			sImageLoader.clearMemoryCache();
		}
		// Asks the VM for a garbage collection even when no loader exists yet.
		System.gc();
	}

	/**
	 * Does nothing before the first display, while the field is still null.
	 */
	public static void pause() {
		if (sImageLoader != null && sImageLoader.isInited()) {
			sImageLoader.pause();
		}
	}

	public static void resume() {
		if (sImageLoader != null && sImageLoader.isInited()) {
			sImageLoader.resume();
		}
	}
}
