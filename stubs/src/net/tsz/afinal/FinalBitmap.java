/*
 * Stand-in for afinal's FinalBitmap (afinal is not served by a registry): hands image loading on
 * to Universal Image Loader, through a loader of its own with the configured disk cache and the
 * loading and failure images.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class FinalBitmap {
	private final Context context;
	private String diskCachePath;
	private int loadingImage;
	private int loadFailImage;
	private ImageLoader imageLoader;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	/** The loader is built on the first display, once the configuration is complete. */
	public synchronized void display(ImageView imageView, String uri) {
		if (imageLoader == null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingImage).showImageOnFail(loadFailImage)
					.showImageForEmptyUri(loadFailImage).cacheOnDisk(true).build();
			ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(
					context).defaultDisplayImageOptions(options);
			if (diskCachePath != null) {
				configuration.diskCache(new UnlimitedDiscCache(new File(diskCachePath)));
			}
			imageLoader = new ImageLoader() {
			};
			imageLoader.init(configuration.build());
		}
		imageLoader.displayImage(uri, imageView);
	}
}
