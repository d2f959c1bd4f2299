// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP off the main thread into ImageViews, scaled down to at most the
 * configured size (the screen by default), with a memory cache and an optional disk cache.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view shows last, so a recycled list row keeps only its newest image. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private Drawable loadingImage;
	private Drawable failedImage;
	private Animation animation;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private BitmapSize maxSize;
	private long cacheExpiry;
	private boolean diskCacheEnabled;
	private boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
		this.context = context;
		maxSize = BitmapCommonUtils.getScreenSize(context);
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		loadingImage = drawable;
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		failedImage = drawable;
	}

	/** Played on the view each time a loaded image is set. */
	public void configDefaultImageLoadAnimation(Animation animation) {
		this.animation = animation;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
	}

	/** How long, in milliseconds, an image in the disk cache stays usable. */
	public void configDefaultCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	/** Shows the loading image, then the image at url, or the failed image if it cannot load. */
	public void display(final ImageView view, final String url) {
		wanted.put(view, url);
		Bitmap cached = memoryCacheEnabled && url != null ? memory.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != null) {
			view.setImageDrawable(loadingImage);
		}
		final Bitmap.Config config = bitmapConfig;
		final BitmapSize size = maxSize;
		POOL.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(load(url), config, size);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {
					public void run() {
						if (wanted.get(view) != url) {
							return;
						}
						if (result == null) {
							if (failedImage != null) {
								view.setImageDrawable(failedImage);
							}
							return;
						}
						if (memoryCacheEnabled) {
							memory.put(url, result);
						}
						view.setImageBitmap(result);
						if (animation != null) {
							view.startAnimation(animation);
						}
					}
				});
			}
		});
	}

	/** The image's bytes, from the disk cache while fresh, otherwise from the server. */
	private byte[] load(String url) throws IOException {
		URL address = new URL(url);
		File file = new File(context.getCacheDir(), "bitmaps/" + Integer.toHexString(url.hashCode()));
		if (diskCacheEnabled && file.exists()
				&& System.currentTimeMillis() - file.lastModified() < cacheExpiry) {
			return HttpHandler.readAll(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) address.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			}
			byte[] data = HttpHandler.readAll(conn.getInputStream());
			if (diskCacheEnabled) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return data;
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes data, halving its size until it fits within size; null if it is no image. */
	private static Bitmap decode(byte[] data, Bitmap.Config config, BitmapSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (size != null && size.width > 0 && size.height > 0
				&& (options.outWidth / sample > size.width
						|| options.outHeight / sample > size.height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
