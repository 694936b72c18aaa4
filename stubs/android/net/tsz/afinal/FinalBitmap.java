/*
 * Stand-in for the afinal library's FinalBitmap (afinal can't be had from a registry): images
 * downloaded off the main thread into a disk cache, one file a URL, and shown in an ImageView.
 * Downloads go where FinalHttp sends requests (the stubs.server setting).
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static FinalBitmap instance;
	private final Context context;
	private ExecutorService loaders = Executors.newFixedThreadPool(1);
	private String diskCachePath;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	/** One instance for the application. */
	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new FinalBitmap(app);
		}
		return instance;
	}

	public void configBitmapLoadThreadSize(int size) {
		loaders = Executors.newFixedThreadPool(size);
	}

	public void configDiskCachePath(String path) {
		diskCachePath = path;
	}

	/** The cache has no size bound here. */
	public void configDiskCacheSize(int size) {
	}

	/** The cached image of the URL, or null; throws while no disk cache path is configured. */
	public Bitmap getBitmapFromDiskCache(String url) {
		if (diskCachePath == null) {
			throw new IllegalStateException("no disk cache path configured");
		}
		return decode(cacheFile(url));
	}

	public void display(ImageView view, String url) {
		Handler main = new Handler(Looper.getMainLooper());
		// a recycled list row shows only the image last asked for it
		view.setTag(url);
		loaders.execute(() -> {
			try {
				File file = cacheFile(url);
				if (!file.exists()) {
					Files.write(file.toPath(), FinalHttp.read(FinalHttp.open(url).getInputStream()));
				}
				Bitmap bitmap = decode(file);
				main.post(() -> {
					if (url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				});
			} catch (IOException e) {
				Log.w("FinalBitmap", "cannot load " + url, e);
			}
		});
	}

	/** The image in the file, or null when there is none. */
	private static Bitmap decode(File file) {
		try {
			byte[] image = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (IOException e) {
			return null;
		}
	}

	private File cacheFile(String url) {
		File dir = diskCachePath == null ? context.getCacheDir() : new File(diskCachePath);
		return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".img");
	}
}
