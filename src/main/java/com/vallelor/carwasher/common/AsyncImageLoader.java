/*
 * A static LruCache and a static three-thread pool are shared by all instances, while each
 * instance owns only a Handler on the main looper. loadDrawable checks the cache, or otherwise
 * queues loadImageFromUrl on the pool. A decoded bitmap is cached before it is posted back, so
 * later requests for that URL find it. Two requests for the same URL made before the first
 * download ends both download it.
 */
package com.vallelor.carwasher.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片
 * 
 * loadDrawable returns the image at once when its URL is in the cache. Otherwise it returns null,
 * downloads the image on a worker thread and hands it to the callback on the main thread. A
 * failed download calls nothing back, so the view keeps what it shows. The cache (bitmaps, an
 * eighth of the heap at most) is shared by every loader; each caller gets its own Drawable.
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Sizes are counted in bytes: with a 256 MB heap the cap is 32 MB, and a 400x300 ARGB_8888
	 * bitmap costs 1600 * 300 = 480000 bytes.
	 */
	private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 下载线程（守护线程，不会阻止进程退出） */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// At most three downloads run together; further ones wait in the pool's queue.
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread called
	 * loadDrawable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A null or empty URL is neither cached nor downloaded, and its callback is never called.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap cached = imageCache.get(imageUrl);
		if (cached != null) {
			return toDrawable(cached);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed download leaves the cache untouched, so the next request for that URL
				// tries again.
				if (bitmap == null) {
					return;
				}
				// LruCache accepts calls from several threads, so workers can store bitmaps while
				// the main thread reads.
				imageCache.put(imageUrl, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Even with a null callback the downloaded bitmap is still cached.
						if (imageCallback != null) {
							imageCallback.imageLoaded(toDrawable(bitmap));
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 下载并解码图片，失败时返回null
	 */
	private static Bitmap loadImageFromUrl(String url) {
		InputStream in = null;
		URLConnection conn = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Only HTTP connections are checked for status 200; other URL schemes go straight to
			// reading.
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "image " + url + ": HTTP " + ((HttpURLConnection) conn).getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			// decodeStream returns null when the bytes are not an image, and that counts as a
			// failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "image " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// disconnect runs after the stream has been closed.
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	private static Drawable toDrawable(Bitmap bitmap) {
		// Each call wraps the cached bitmap in a new drawable, so callers get separate drawables
		// that share the same bitmap.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 图片下载完成后的回调（在主线程中调用）
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
