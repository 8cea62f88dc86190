/*
 * Loads images from local paths, content URIs or HTTP as downsampled, orientation-corrected
 * bitmaps and binds them to views. A request goes through display, which checks the memory cache
 * on the caller's thread and otherwise submits a LoadTask to the shared executor. loadBitmap then
 * tries memory, then disk, then the source, and LoadTask posts the result to the main thread only
 * if the view still wants that key. Decoding takes two passes, bounds first and then sampled
 * pixels, and the sample size also keeps both sides within a GPU texture limit probed in the
 * static initializer. pendingTasks maps each view to its running future, and its lock also guards
 * waitingViews and currentKey, which park cancelled views under a key so retargetViews can reload
 * them.
 */
package print.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;

public class ImageLoader {
	/**
	 * Callbacks run on whatever thread finishes the request: the caller's thread for empty URLs
	 * and for display's memory-cache hits, an executor thread for loadAsync, and the main thread
	 * for display's background loads.
	 */
	public static interface ImageLoadListener {
		public void onImageLoadComplete(boolean succeeded, DecodedImage image);
	}

	/**
	 * Created by getDiskCacheInstance from the first Context passed in; later contexts do not
	 * replace it.
	 */
	public static BitmapFileCache diskCache;
	/**
	 * Created by getPathIndex from the first Context passed in, in the same way as diskCache.
	 */
	public static PathIndex pathIndex;
	public static final Logger logger = new Logger(ImageLoader.class);
	/**
	 * One worker fewer than the CPU count, but at least one: 4 cores give 3 threads, and 1 core
	 * gives 1.
	 */
	public static final ExecutorService executor = Executors
			.newFixedThreadPool(Math.max(1, Runtime.getRuntime()
					.availableProcessors() - 1));
	/**
	 * Holds the in-flight future for each view so display can cancel that view's previous load.
	 * Its monitor is also the lock for waitingViews and currentKey.
	 */
	public static final Map<MyImageView, Future<?>> pendingTasks = new HashMap<MyImageView, Future<?>>();
	public static final Handler mainHandler = new Handler(
			Looper.getMainLooper());
	/**
	 * Views whose loads cancelAndWait interrupted, grouped by the key that was current at the
	 * time. retargetViews reloads and drops a group when its key becomes current again.
	 */
	public static final Map<String, List<MyImageView>> waitingViews = new HashMap<String, List<MyImageView>>();
	/**
	 * Key from the last retargetViews call. While it is null, nothing is cancelled on a switch.
	 */
	public static String currentKey;
	/**
	 * Largest width or height a decoded bitmap may have. A value of 0 or less disables the cap in
	 * computeSampleSize and the size check in loadBitmap.
	 */
	public static int textureSizeLimit = 0;
	static {
		// Runs on first use of the class, so the thread that first touches ImageLoader also pays
		// for the EGL probe.
		initTextureSizeLimit();
		ViewUtils.init();
	}

	/**
	 * Reads only the header and closes the stream, so the caller needs a fresh stream for the real
	 * decode. The factor doubles until one more halving would drop below the request and both
	 * sides fit the texture limit. Example: 4000x3000, request 1000x1000, limit 2048. 4000/2 is
	 * more than 1000, so the size becomes 2000x1500 at factor 2. Then 1000 <= 1000 and 750 <=
	 * 1000, and both sides fit 2048, so 2 is returned. A non-positive request width or height
	 * returns 1.
	 */
	public static int computeSampleSize(InputStream is, int reqWidth,
			int reqHeight) throws Exception {
		int inSampleSize = 1;
		if ((reqWidth > 0) && (reqHeight > 0)) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			ViewUtils.decodeStream(is, null, bounds);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int width = bounds.outWidth;
			int height = bounds.outHeight;
			// -1 means the header could not be read. downloadToFile and loadImage turn this
			// exception into a failed load, while downloadBitmap falls back to scale 1.
			if ((width == -1) || (height == -1)) {
				throw new Exception(
						"Error: An error has occurred while getting scale of an image");
			}
			int sizeLimit = textureSizeLimit;
			// The loop ends because halving drives both sides toward 0, which passes every test
			// when the request is positive.
			while (true) {
				if (width / 2 <= reqWidth && height / 2 <= reqHeight
						&& (sizeLimit <= 0 || (width <= sizeLimit && height <= sizeLimit))) {
					if (inSampleSize > 4) {
						logger.warn("Warning: scale is " + inSampleSize);
					}
					return inSampleSize;
				}

				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The stream is closed here after the decode. The result may be null, and every caller checks
	 * for that.
	 */
	public static Bitmap decodeSampled(InputStream is, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap bm = ViewUtils.decodeStream(is, null, options);
		try {
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Decodes a content-resolver URI at the sampled size and writes it to the disk cache file for
	 * cacheKey before returning. Two streams are opened because computeSampleSize reads and closes
	 * the first one. Returns null when the decode yields nothing or any step throws.
	 */
	public static File downloadToFile(Context ctx, CacheKey cacheKey,
			String url, int reqWidth, int reqHeight) {

		Bitmap bitmap = null;
		{
			try {
				InputStream is = ctx.getContentResolver().openInputStream(Uri.parse(url));

				int sampleSize = computeSampleSize(is, reqWidth, reqHeight);
				InputStream isFull = ctx.getContentResolver().openInputStream(Uri.parse(url));

				bitmap = decodeSampled(isFull, sampleSize);
				if (bitmap != null) {
					// The file is chosen by the disk cache for this key, and the write finishes
					// before the file is returned to the caller.
					File file = getDiskCacheInstance(ctx).getFile(cacheKey);
					new SaveBitmapTask(file, bitmap).run();
					return file;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including after a successful return. The save has already
				// finished by then, so recycling the decoded bitmap here leaves the saved image intact.
				ViewUtils.recycle(bitmap);
			}
		}
		return null;
	}

	public static Map getPendingTasks() {
		return pendingTasks;
	}


	/**
	 * Runs loadSync on the executor with the trimmed URL, and the listener is called on that
	 * worker thread. An empty URL fails at once on the caller's thread and returns null instead of
	 * a future.
	 */
	public static Future<?> loadAsync(final Context ctx, final String url, final int reqWidth,
			final int reqHeight, final ImageLoadListener listener) {
		if (!StringUtils.isEmpty(url)) {
			return executor.submit(new Runnable() {
				@Override
				public void run() {
					final DecodedImage image = loadSync(ctx, url.trim(),
							reqWidth, reqHeight);
					if (listener != null) {
						listener.onImageLoadComplete(image != null, image);
					}
				}

			});
		} else {
			if (listener != null) {
				listener.onImageLoadComplete(false, null);
			}
			return null;
		}
	}

	public static Future<?> loadAsyncSquare(Context ctx, String url,
			int reqDimension, ImageLoadListener listener) {
		return loadAsync(ctx, url, reqDimension, reqDimension, listener);
	}

	/**
	 * Decodes the whole file without sampling, hence scale 1, and then rotates it by the file's
	 * EXIF orientation. A missing file or undecodable data gives null. The stream is closed on
	 * every path.
	 */
	public static DecodedImage decodeFile(Context ctx, File file) {
		FileInputStream is = null;
		try {
			DecodedImage d = null;
			is = new FileInputStream(file);

			Bitmap b = null;
			b = ViewUtils.decodeStream(is);
			if (null != b) {
				final Bitmap rotatedImage = ImageRotator.rotate(b,
						ImageRotator.getOrientation(file.getPath()));
				d = new DecodedImage(ctx.getResources(), rotatedImage, 1);
			}
			return d;
		} catch (FileNotFoundException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static DecodedImage loadSync(final Context ctx, final String url,
			final int reqWidth, final int reqHeight) {
		return loadImage(ctx, url, reqWidth, reqHeight);
	}

	/**
	 * Uses two connections. The first only reads bounds for computeSampleSize, and the second
	 * streams the pixels for decodeSampled. When a photoSource is given, it opens both connections
	 * instead of a plain HttpURLConnection. An interrupted read returns null without logging, so
	 * cancelled tasks produce no error output.
	 */
	public static DecodedImage downloadBitmap(PhotoSource photoSource,
			Context ctx, String url, int reqWidth, int reqHeight) {
		HttpURLConnection connection = null;
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException mue) {
			logger.warn("Failed to download image. Invalid URL was supplied.");
			return null;
		}

		Bitmap bm = null;
		int scale = 1;

		try {
			if (photoSource == null) {
				connection = (HttpURLConnection) imageUrl.openConnection();
			} else {
				connection = photoSource.openConnectionForImageDownload(
						ctx, url);
			}
			connection.setDoInput(true);
			connection.connect();
			scale = computeSampleSize(connection.getInputStream(),
					reqWidth, reqHeight);
		} catch (InterruptedIOException e) {
			return null;
		} catch (IOException e) {
			logger.error(
					"An error has occurred while opening connection to the image resource.",
					e);
			return null;
		} catch (Exception e) {
			// the bounds could not be read, so the image is decoded unscaled
		} finally {
			if (connection != null) {

				connection.disconnect();
				connection = null;
			}
		}

		// BEGIN DOWNLOAD
		try {
			if (photoSource == null) {
				connection = (HttpURLConnection) imageUrl.openConnection();
			} else {
				connection = photoSource.openConnectionForImageDownload(
						ctx, url);
			}
			connection.setDoInput(true);
			connection.connect();

			bm = decodeSampled(connection.getInputStream(), scale);
		} catch (InterruptedIOException iioe) {
			return null;
		} catch (IOException e) {
			logger.error(
					"An error has occurred while opening connection to the image resource.",
					e);
			return null;
		} catch (OutOfMemoryError oome) {
			logger.error("OOME", oome);
			System.gc();
		} finally {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}

		if (bm != null) {
			return new DecodedImage(ctx.getResources(), bm, scale);
		} else {
			logger.error("Error loading image. URL:(" + imageUrl.toString() + ")");
			return null;
		}
	}

	public static DecodedImage loadWithCache(PhotoSource photoSource,
			Context ctx, String url, int reqWidth, int reqHeight,
			CacheKey cacheKey) {
		return loadBitmap(photoSource, ctx, url, reqWidth, reqHeight, cacheKey);
	}

	public static BitmapFileCache getDiskCache(Context ctx) {
		return getDiskCacheInstance(ctx);
	}

	/**
	 * Square request that uses both caches without forcing a refresh.
	 */
	public static void displayDefault(Context ctx, String url,
			MyImageView imageView, int defaultImage, int reqDimension,
			final ImageLoadListener listener) {
		display(null, ctx, url, imageView, null, defaultImage, null, reqDimension,
				reqDimension, true, false, listener);
	}

	/**
	 * display stores a LoadRequest on every view it handles, so this call can replay those same
	 * arguments with caching on.
	 */
	public static void displayRequest(final Context ctx,
			final MyImageView imageView, final LoadRequest request,
			final ImageLoadListener listener) {
		display(
				request.photoSource,
				ctx,
				request.url,
				imageView,
				request.scaleType,
				request.defaultImage,
				request.defaultImageScaleType,
				request.width,
				request.height,
				true,
				false,
				listener);
	}

	/**
	 * SaveBitmapTask recycles the bitmap it writes. A copy is handed over so the caller's bitmap
	 * stays usable while the save runs in the background.
	 */
	public static void saveBitmap(File file, Bitmap bitmap) {
		ViewUtils.runInBackground(new SaveBitmapTask(file, bitmap.copy(
				bitmap.getConfig(), false)));
	}

	public static void saveDrawable(File file, DecodedImage drawable) {
		saveBitmap(file, drawable.getBitmap());
	}

	/**
	 * Switching from key A to key B cancels every pending load, parks those views under A, then
	 * reloads any views parked earlier under B and drops B's list. Calling again with the current
	 * key skips the cancelling and only reloads views parked under it.
	 */
	public static void retargetViews(String key) {
		synchronized (pendingTasks) {
			if (!key.equals(currentKey) && currentKey != null) {
				cancelAndWait(currentKey);
			}
			currentKey = key;
			if (ViewUtils.isNotEmpty(waitingViews.get(key))) {
				for (MyImageView imageView : waitingViews.get(key)) {
					if (imageView != null) {
						imageView.reload();
					}
				}
			}
			waitingViews.remove(key);
		}
	}

	/**
	 * Binds url to imageView. Nothing happens, and no listener is called, when the view already
	 * holds an equal key. Otherwise the view's previous load is cancelled and the default image is
	 * shown. A memory-cache hit is applied at once on the caller's thread, and a miss starts a
	 * LoadTask whose future goes into pendingTasks. With useCache false the background load
	 * bypasses both caches, and refreshCache deletes the memory and disk entries first.
	 */
	public static void display(PhotoSource photoSource, final Context ctx,
			String url, MyImageView imageView, ScaleType scaleType,
			int defaultImage, final ScaleType defaultImageScaleType,
			int width, int height, boolean useCache, boolean refreshCache,
			final ImageLoadListener listener) {
		url = normalizeUrl(url);
		// A null view cannot be bound, so the listener gets a failure right away.
		if (imageView == null) {
			if (listener != null) {
				listener.onImageLoadComplete(false, null);
			}
			return;
		}
		// Locking the view orders this call against LoadTask's main-thread update, which reads the
		// view's key under the same lock.
		synchronized (imageView) {
			DecodedImage drawable = null;
			final CacheKey previousKey = imageView.getCacheKey();
			final CacheKey myCacheKey = new CacheKey(url, width, height);
			// The key is built from url, width and height. An equal key means this view already
			// shows, or is loading, this request.
			if (!myCacheKey.equals(previousKey)) {
				synchronized (pendingTasks) {
					// Cancel with interrupt. LoadTask checks the interrupt flag after loading and
					// then discards its result.
					Future<?> f = pendingTasks.remove(imageView);
					if (f != null) {
						f.cancel(true);
					}
					if (defaultImageScaleType != null) {
						imageView.setScaleType(defaultImageScaleType);
					}
					if (defaultImage != 0) {
						imageView.setImageResource(defaultImage);
					} else {
						imageView.setImageDrawable(null);
					}
				}

				if (!StringUtils.isEmpty(url)) {
					if (refreshCache) {
						MemoryCache.remove(myCacheKey);
						getDiskCacheInstance(ctx).deleteFile(myCacheKey);
					} else {
						drawable = MemoryCache.get(myCacheKey);
					}
					// Set before the task starts so LoadTask can compare it on completion and drop
					// its result if the view has since been given another key.
					imageView.setCacheKey(myCacheKey);
					imageView.setLoadRequest(new LoadRequest(photoSource,
							url, scaleType, defaultImage,
							defaultImageScaleType, width, height));
					if (drawable != null) {
						if (scaleType != null) {
							imageView.setScaleType(scaleType);
						}
						imageView.setImageDrawable(drawable);
						ViewUtils.setVisible(false, imageView.getLoadingView());
						if (listener != null) {
							listener.onImageLoadComplete(true, drawable);
						}
					} else {
						if (defaultImageScaleType != null) {
							imageView.setScaleType(defaultImageScaleType);
						}
						if (defaultImage != 0) {
							imageView.setImageResource(defaultImage);
						} else {
							imageView.setImageDrawable(null);
						}
						ViewUtils.setVisible(true,
								imageView.getLoadingView());
						try {
							LoadTask loader = new LoadTask(photoSource, ctx,
									url, imageView, scaleType, width, height,
									useCache, listener, myCacheKey);
							// The future is kept on the task so its completion step removes the
							// pendingTasks entry only while that entry still points to this load.
							final Future<?> future = executor.submit(loader);
							loader.setFuture(future);
							synchronized (pendingTasks) {
								pendingTasks.put(imageView, future);
							}
						} catch (RejectedExecutionException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (defaultImageScaleType != null) {
						imageView.setScaleType(defaultImageScaleType);
					}
					if (defaultImage != 0) {
						imageView.setImageResource(defaultImage);
					} else {
						imageView.setImageDrawable(null);
					}
					imageView.setCacheKey(null);

					imageView.setLoadRequest(new LoadRequest(photoSource,
							url, scaleType, defaultImage,
							defaultImageScaleType, width, height));
					ViewUtils.setVisible(false, imageView.getLoadingView());
					if (listener != null) {
						listener.onImageLoadComplete(false, null);
					}
				}
			}
		}
	}

	public static void displayDefault(PhotoSource photoSource, Context ctx,
			String url, MyImageView imageView, ScaleType scaleType,
			int defaultImage, final ScaleType defaultImageScaleType,
			int dimension, final ImageLoadListener listener) {
		display(photoSource, ctx, url, imageView, scaleType, defaultImage,
				defaultImageScaleType, dimension, dimension, true, false,
				listener);
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * The URL is tried first as a local path, then as a cached download keyed with the requested
	 * size, and only
	 * then fetched through the content resolver. The decode uses the EXIF orientation of the URL
	 * path.
	 */
	public static DecodedImage loadImage(Context ctx, String url, int reqWidth,
			int reqHeight) {
		File file = new File(url);

		// A path that does not exist on disk is treated as a URI. The disk cache file for its key
		// is tried first, and only then the content-resolver download.
		if (!file.exists()) {
			CacheKey cacheKey = new CacheKey(url, reqWidth, reqHeight);
			file = getDiskCacheInstance(ctx).getFile(cacheKey);
			if (!file.exists()) {
				file = downloadToFile(ctx, cacheKey, url, reqWidth, reqHeight);
				if (file == null || !file.exists()) {
					logger.warn("Image does not exist. URL:(" + url + ")");
					return null;
				}
			}
		}

		// A file written by downloadToFile was already sampled for the same request, so for
		// example 2000x1500 against 1000x1000 yields 1 on this pass.
		int scale = 1;
		Bitmap bm = null;
		try {
			InputStream is = new FileInputStream(file);
			scale = computeSampleSize(is, reqWidth, reqHeight);
			InputStream is2 = new FileInputStream(file);
			bm = decodeSampled(is2, scale);
			bm = ImageRotator.rotate(bm, ImageRotator.getOrientation(url));
		} catch (InterruptedIOException iioe) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			logger.error("OOME", oome);
			System.gc();
		}

		if (bm != null) {
			return new DecodedImage(ctx.getResources(), bm, scale);
		} else {
			logger.error("Error loading image. URL:(" + file.getAbsolutePath()
					+ ")");
			return null;
		}
	}

	/**
	 * Lookup order is memory cache, then disk cache, then a content URI or local file, or a network fetch. A null
	 * key skips both caches and also skips saving.
	 */
	public static DecodedImage loadBitmap(PhotoSource photoSource,
			Context ctx, String url, int reqWidth, int reqHeight,
			CacheKey cacheKey) {

		DecodedImage bitmap = null;
		if (ctx != null) {
			File imageFile = null;
			// True only for memory hits, so a bitmap taken from the memory cache is not put back
			// into it.
			boolean inMemory = false;

			try {
				if (cacheKey != null) {
					bitmap = MemoryCache.get(cacheKey);

					if (bitmap == null) {
						BitmapFileCache diskCache = getDiskCacheInstance(ctx);
						// Kept for the network branch below, which saves into this same file. It
						// is non-null whenever cacheKey is non-null and the memory lookup missed.
						imageFile = diskCache.getFile(cacheKey);

						if (imageFile.exists()) {
							boolean valid = true;
							getPathIndex(ctx).touch(cacheKey);
							bitmap = decodeFile(ctx, imageFile);

							if (bitmap != null) {
								final Bitmap b = bitmap.getBitmap();
								// A cached file larger than the texture limit is rejected, so the
								// source branch below loads the image again at a sampled size.
								if (textureSizeLimit > 0
										&& (b.getWidth() > textureSizeLimit || b
												.getHeight() > textureSizeLimit)) {
									valid = false;

									logger.warn("Image too large. Deleting from cache...");
								}
							}
							if (!valid) {
								bitmap = null;
							}

						}
					} else {
						inMemory = true;
					}
				}
				if (bitmap == null) {
					// Local URIs are resolved to a file path and decoded by loadImage. Only the
					// URL is recorded in the path index, and nothing is saved here.
					if (ContentUriResolver.isLocalUri(url)) {
						Uri contentUri = Uri.parse(url);
						String filePath = ContentUriResolver
								.getFilePath(ctx, contentUri);

						bitmap = ImageLoader.loadImage(ctx, filePath,
								reqWidth, reqHeight);
						getPathIndex(ctx).putUrl(cacheKey, url);
					} else {
						bitmap = downloadBitmap(photoSource, ctx, url,
								reqWidth, reqHeight);
						// The save works on a copy in the background, so the image returned to the
						// caller is not recycled by it.
						if (bitmap != null && cacheKey != null) {
							saveDrawable(imageFile, bitmap);
							getPathIndex(ctx).put(cacheKey,
									imageFile.getAbsolutePath());
						}
					}
				}

				if (!inMemory && bitmap != null && cacheKey != null) {
					MemoryCache.put(cacheKey, bitmap);
				}
			} catch (OutOfMemoryError oome) {
				logger.error("OOME!", oome);
				System.gc();
				// hand back whatever has been loaded so far
				return bitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Created once under the class lock on the first call. The Context of that first call is the
	 * one the cache keeps.
	 */
	public static BitmapFileCache getDiskCacheInstance(Context ctx) {
		if (diskCache == null) {
			synchronized (ImageLoader.class) {
				if (diskCache == null) {
					diskCache = new BitmapFileCache(ctx);
				}
			}
		}
		return diskCache;
	}

	/**
	 * Escapes the URL with normalizeUrl, then runs loadBitmap through ViewUtils.runInBackground
	 * with no photo source and caching keyed on url and size. The listener runs wherever that task
	 * runs. An empty URL fails at once on the caller's thread.
	 */
	public static void queueLoad(Context ctx, String url, int reqWidth,
			int reqHeight, final ImageLoadListener listener) {
		if (!StringUtils.isEmpty(url)) {
			Runnable r = new QueuedLoadTask(ctx, normalizeUrl(url), reqWidth,
					reqHeight, listener);
			ViewUtils.runInBackground(r);
		} else {
			if (listener != null) {
				listener.onImageLoadComplete(false, null);
			}
		}
	}

	public static void queueLoadSquare(Context ctx, String url, int dimension,
			final ImageLoadListener listener) {
		queueLoad(ctx, url, dimension, dimension, listener);
	}

	/**
	 * Carries one queueLoad request. The listener reports success exactly when loadBitmap returns
	 * an image.
	 */
	public static class QueuedLoadTask implements Runnable {
		public Context context;
		public String url;
		public int reqHeight;
		public int reqWidth;
		public ImageLoadListener listener;

		public QueuedLoadTask(Context ctx, String url, int reqWidth,
				int reqHeight, ImageLoadListener listener) {
			this.context = ctx;
			this.url = url;
			this.reqHeight = reqHeight;
			this.reqWidth = reqWidth;
			this.listener = listener;
		}

		@Override
		public void run() {
			CacheKey cacheKey = new CacheKey(url, reqWidth, reqHeight);
			DecodedImage image = loadBitmap(null, context, url, reqWidth, reqHeight, cacheKey);
			if (listener != null) {
				listener.onImageLoadComplete(image != null, image);
			}
		}
	};

	/**
	 * Writes JPEG when the file name ends in .jpg and PNG otherwise, both at quality 100. It then
	 * recycles the bitmap whatever the outcome, so it takes ownership of the bitmap it is given.
	 */
	public static class SaveBitmapTask implements Runnable {
		public File file;
		public Bitmap bitmap;

		public SaveBitmapTask(File file, Bitmap bitmap) {
			this.file = file;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if (file.getName().endsWith(".jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				bitmap.recycle();
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Holds every display argument except the context, listener and cache flags. display stores
	 * one on the view so displayRequest can replay the same request.
	 */
	public static class LoadRequest {
		public PhotoSource photoSource;
		public String url;
		public ScaleType scaleType;
		public int defaultImage;
		public ScaleType defaultImageScaleType;
		public int width;
		public int height;

		public LoadRequest(PhotoSource photoSource, String url,
				ScaleType scaleType, int defaultImage,
				ScaleType defaultImageScaleType, int width, int height) {
			this.photoSource = photoSource;
			this.url = url;
			this.scaleType = scaleType;
			this.defaultImage = defaultImage;
			this.defaultImageScaleType = defaultImageScaleType;
			this.width = width;
			this.height = height;
		}
	};

	/**
	 * Interrupts every pending load and moves each view whose future was actually cancelled into
	 * keepKey's waiting list. Futures that had already finished cannot be cancelled and stay in
	 * pendingTasks. The list for keepKey is created even when nothing gets cancelled.
	 */
	public static void cancelAndWait(String keepKey) {
		synchronized (pendingTasks) {
			List<MyImageView> retargetList;
			if (waitingViews.get(keepKey) != null) {
				retargetList = waitingViews.get(keepKey);
			} else {
				retargetList = new ArrayList<MyImageView>();
				waitingViews.put(keepKey, retargetList);
			}
			List<MyImageView> toRemove = new ArrayList<MyImageView>();
			for (final Map.Entry<MyImageView, Future<?>> e : pendingTasks
					.entrySet()) {
				if (e.getValue().cancel(true)) {
					toRemove.add(e.getKey());
				}
			}
			for (MyImageView i : toRemove) {
				pendingTasks.remove(i);
				retargetList.add(i);
			}
		}
	}

	/**
	 * display submits this to the executor as a Runnable, so run executes on a pool thread. It
	 * loads the image and then hands the view update to the main thread.
	 */
	public static class LoadTask extends Thread {
		public PhotoSource source;
		public Context ctx;
		public String url;

		public ScaleType scaleType;
		public int reqWidth;
		public int reqHeight;
		public ImageLoadListener listener;
		public CacheKey cacheKey;
		public Future<?> future;
		public MyImageView view;
		public boolean useCache;

		public LoadTask(PhotoSource source, Context ctx, String url,
				MyImageView view, ScaleType scaleType, int reqWidth,
				int reqHeight, boolean useCache,
				ImageLoadListener listener, CacheKey cacheKey) {
			this.source = source;
			this.ctx = ctx;
			this.url = url;
			this.view = view;
			this.scaleType = scaleType;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.useCache = useCache;
			this.listener = listener;
			this.cacheKey = cacheKey;
		}

		/**
		 * Thread.interrupted clears the flag it reads, so each call reports and resets the
		 * interrupt state of whichever thread calls it.
		 */
		private boolean isCancelled() {
			return Thread.interrupted();
		}

		public void setFuture(Future<?> future) {
			this.future = future;
		}

		public void run() {
			// With useCache false the key is withheld, so loadBitmap bypasses memory and disk and
			// saves nothing.
			final DecodedImage image = loadWithCache(source, ctx, url,
					reqWidth, reqHeight, useCache ? cacheKey : null);

			// drop the result if the task was interrupted in the meantime
			if (isCancelled()) {
				if (useCache) {
					getDiskCache(ctx).deleteFile(cacheKey);
					MemoryCache.put(cacheKey, null);
				}

				if (listener != null) {
					listener.onImageLoadComplete(false, null);
				}
				return;
			}

			// Used only as a Runnable posted to the main looper, because Android views must be
			// changed on the main thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (isCancelled()) {
						if (listener != null) {
							listener.onImageLoadComplete(false, null);
						}
						return;
					}

					synchronized (view) {
						// If the view was given another key while this load ran, the view keeps
						// its new state and this listener is not called.
						if (cacheKey.equals(view.getCacheKey())) {
							if (image != null) {
								if (scaleType != null) {
									view.setScaleType(scaleType);
								}
								view.setImageDrawable(image);
							}

							ViewUtils.setVisible(false, view.getLoadingView());
							synchronized (ImageLoader.getPendingTasks()) {
								// Only this task's own entry is removed, so a newer future stored
								// for the same view survives.
								if (ImageLoader.getPendingTasks().get(view) == future) {
									ImageLoader.getPendingTasks().remove(view);
								}
							}

							if (listener != null) {
								listener.onImageLoadComplete(image != null,
										image);
							}
						}
					}
				};
			};

			ImageLoader.getMainHandler().post(thread);
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static String normalizeUrl(String url) {
		String normalized = StringUtils.trim(url);

		if ((null != normalized) && (normalized.length() > 4)) {
			String urlScheme = normalized.substring(0, 4);
			urlScheme = StringUtils.toLowerCase(urlScheme);
			if (urlScheme.startsWith("http")) {
				final int queryStart = normalized.lastIndexOf('?') + 1;
				final String uri;
				final String params;
				if (queryStart != 0) {
					uri = normalized.substring(0, queryStart).replace(" ",
							"%20");
					params = normalized.substring(queryStart).replace(' ',
							'+');
					normalized = uri + params;
				} else {
					normalized = normalized.replace(" ", "%20");
				}
			}
		}

		return normalized;
	}

	/**
	 * Created once under the class lock on the first call, using that call's Context.
	 */
	public static PathIndex getPathIndex(Context ctx) {
		if (pathIndex == null) {
			synchronized (ImageLoader.class) {
				if (pathIndex == null) {
					pathIndex = new PathIndex(ctx);
				}
			}
		}
		return pathIndex;
	}

	/**
	 * Makes a 64x64 pbuffer surface and a GLES 1 context only to read GL_MAX_TEXTURE_SIZE, then
	 * unbinds and destroys them. No matching config, or a value below 512 or above 4096, gives
	 * 2048, so a reported 8192 becomes 2048. A non-zero configured limit can only lower the
	 * result: 1024 over 2048 gives 1024, while 4096 leaves 2048.
	 */
	public static void initTextureSizeLimit() {

		int fallbackSize = 2048;
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		egl.eglInitialize(display, version);

		int[] configAttribs = { EGL10.EGL_COLOR_BUFFER_TYPE,
				EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };

		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		// Asks for at most one config with an RGB color buffer on the main layer that supports
		// pbuffer surfaces.
		egl.eglChooseConfig(display, configAttribs, configs, 1, num_config);

		if (num_config[0] == 0) {
			logger.warn("No OpenGL config found. Using a fallback OPENGL_TEXTURE_SIZE_LIMIT of "
					+ fallbackSize);
			textureSizeLimit = fallbackSize;
		} else {
			// pick the first config that satisfies the constraints
			EGLConfig config = configs[0];

			int[] surfaceAttribs = { EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64,
					EGL10.EGL_NONE };
			EGLSurface surface = egl.eglCreatePbufferSurface(display, config,
					surfaceAttribs);

			int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
					EGL10.EGL_NONE };
			EGLContext ctx = egl.eglCreateContext(display, config,
					EGL10.EGL_NO_CONTEXT, contextAttribs);

			egl.eglMakeCurrent(display, surface, surface, ctx);
			int[] textureSize = new int[1];

			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
			int sz = textureSize[0];
			logger.info("OPENGL_TEXTURE_SIZE_LIMIT:" + sz);
			if (sz < 512 || sz > 4096) {
				sz = fallbackSize;
				logger.warn("Using a fallback OPENGL_TEXTURE_SIZE_LIMIT of "
						+ sz);
			}
			textureSizeLimit = sz;

			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

			egl.eglDestroySurface(display, surface);
			egl.eglDestroyContext(display, ctx);
			egl.eglTerminate(display);
		}

		int inputSizeLimit = PIO.getConfig().getOpenGlTextureSizeLimit();
		if (inputSizeLimit != 0 && inputSizeLimit < textureSizeLimit) {
			textureSizeLimit = inputSizeLimit;
			logger.info("Using overridden OPENGL_TEXTURE_SIZE_LIMIT:"
					+ textureSizeLimit);
		}

	}
}
