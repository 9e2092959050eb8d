/*
 * Keeps decoded Bitmaps in one process-wide instance that maps a string key to a soft reference,
 * so the garbage collector may reclaim images under memory pressure. The addBitmap overloads take
 * an existing Bitmap, a file, a URL stream, or a file to sample down, and each ends in
 * addCacheBitmap, which first purges entries whose references were cleared. getBitmap returns null
 * both for unknown keys and for entries whose image was reclaimed. clearAllCache drops every entry
 * and requests collection, and the decoding paths call it after an OutOfMemoryError.
 */
package com.mm.android.clouddisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

import com.mm.android.direct.utility.UIUtility;

public class BitmapCache {
	/**
	 * Created lazily by getInstance; the constructor is private, so this is the only instance.
	 */
	private static BitmapCache cache;
	private Hashtable<String, MySoftRef> hashRefs;
	/**
	 * The collector enqueues cleared soft references here, and cleanCache drains it to remove
	 * their keys.
	 */
	private ReferenceQueue<Bitmap> queue;

	public static BitmapCache getInstance() {
		if (cache == null)
			cache = new BitmapCache();
		return cache;
	}

	public Bitmap getBitmap(String key) {
		if (hashRefs.containsKey(key)) {
			Bitmap bitmap = hashRefs.get(key).get();
			return bitmap;
		}
		return null;
	}

	public void addBitmap(String key, Bitmap bm) {
		// An existing key is left in place here, while the other overloads overwrite it.
		if (bm == null || hashRefs.containsKey(key)) return;
		addCacheBitmap(bm, key);
	}

	public boolean addBitmap(String key, String filePath) {
		try {
			FileInputStream fs = new FileInputStream(filePath);
			Bitmap bitmap = BitmapFactory.decodeStream(fs);
			fs.close();
			if (bitmap != null) addCacheBitmap(bitmap, key);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean addBitmap(String urlStr, int width, int height) {
		InputStream is = UIUtility.getinputStream(urlStr);
		if (is == null) return false;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(is);
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A width of 50 or below skips resizing. A height of -1 is derived to keep the aspect
			// ratio: a 640x480 image with width 320 gives 480*320/640 = 240.
			if (width > 50 && bm != null) {
				if (height == -1) {
					height = bm.getHeight() * width / bm.getWidth();
				}
				Bitmap resizeBm = Bitmap.createScaledBitmap(bm, width, height, false);
				// The unscaled original is recycled once the scaled copy exists.
				bm.recycle();
				bm = resizeBm;
			}

			if (bm == null) return false;
			addCacheBitmap(bm, urlStr);
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding or scaling empties the whole cache.
			clearAllCache();
		}

		return true;
	}

	public boolean addBitmap(String key, String strFileName, int width, int height) {
		File file = new File(strFileName);
		if (file.exists()) {
			FileInputStream fs;
			Bitmap bm = null;
			try {
				fs = new FileInputStream(file);
				bm = BitmapFactory.decodeStream(fs);
				fs.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (width > 50 && bm != null) {
				if (height == -1) {
					height = bm.getHeight() * width / bm.getWidth();
				}
				Bitmap resizeBm = Bitmap.createScaledBitmap(bm, width, height, false);
				bm.recycle();
				bm = resizeBm;
			}

			if (bm == null) return false;
			addCacheBitmap(bm, key);
			return true;
		}
		return false;
	}

	public boolean addBitmap(String strFileName, int width, int height, String imagePath) {
		File file = new File(strFileName);
		if (file.exists()) {
			FileInputStream fs;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bm = null;
			try {
				fs = new FileInputStream(file);
				// The first pass reads only the dimensions, without pixel memory. inSampleSize is
				// then the integer ratio, so outWidth 1000 and width 300 give 3. The second decode
				// needs a freshly opened stream because the first one was consumed.
				opts.inJustDecodeBounds = true;
				bm = BitmapFactory.decodeStream(fs, null, opts);
				if (opts.outWidth > width) {
					opts.inSampleSize = opts.outWidth / width;
				}
				opts.inJustDecodeBounds = false;
				fs.close();

				fs = new FileInputStream(file);
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(fs, null, opts);
					fs.close();
					if (bitmap != null) {
						// Scales the sampled bitmap to exactly width x height, then recycles the
						// sampled copy.
						bm = Bitmap.createScaledBitmap(bitmap, width, height, false);
						bitmap.recycle();
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					clearAllCache();
				}
				if (bm != null) {
					// The result is cached under the file name and also written to imagePath.
					addCacheBitmap(bm, strFileName);
					UIUtility.saveBitmapToSDCard(bm, imagePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public void clearAllCache() {
		cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();
	}

	private BitmapCache() {
		hashRefs = new Hashtable<String, MySoftRef>();
		queue = new ReferenceQueue<Bitmap>();
	}

	private void addCacheBitmap(Bitmap bitmap, String url) {
		cleanCache();
		MySoftRef ref = new MySoftRef(bitmap, queue, url);

		hashRefs.put(url, ref);
	}

	private class MySoftRef extends SoftReference<Bitmap> {
		private String _key = null;

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}

	private void cleanCache() {
		MySoftRef ref = null;
		// Each polled reference belongs to an entry whose Bitmap was reclaimed, and its stored key
		// identifies the map entry to drop.
		while ((ref = (MySoftRef) queue.poll()) != null) {
			hashRefs.remove(ref._key);
		}
	}
}
