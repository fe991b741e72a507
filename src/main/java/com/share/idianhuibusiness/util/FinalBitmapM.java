/*
 * Shares one afinal FinalBitmap loader, set up with a disk cache under FileUtil.cachePath and one
 * placeholder drawable for both loading and failure. createDefault must run first, because both
 * display methods use the static instance rather than this object. The three-argument display
 * checks the active network and may show the placeholder instead of loading the image.
 */
package com.share.idianhuibusiness.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.share.idianhuibusiness.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 对AndFinal库中的FinalBitMap 进行封装
 * 
 * */
public class FinalBitmapM {
	private Context context;
	private FinalBitmap finalBitmap;
	private static FinalBitmapM finalBitmapM;
	private static final String cachePath = FileUtil.cachePath + "FBCache";

	// 默认图片
	private final static int defaultImgSourse = R.drawable.view_empty;

	private FinalBitmapM() {
	}

	private FinalBitmapM(Context context, FinalBitmap finalBitmap) {
		this.context = context;
		this.finalBitmap = finalBitmap;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public FinalBitmap getFinalBitmap() {
		return finalBitmap;
	}

	public void setFinalBitmap(FinalBitmap finalBitmap) {
		this.finalBitmap = finalBitmap;
	}

	/**
	 * Synchronized so that concurrent first calls build only one loader. Later calls return the
	 * existing instance and ignore their context.
	 */
	public synchronized static FinalBitmapM createDefault(Context context) {
		if (finalBitmapM == null) {
			FinalBitmap finalBitmap = FinalBitmap.create(context);
			finalBitmap.configDiskCachePath(cachePath);
			finalBitmap.configLoadingImage(defaultImgSourse);
			finalBitmap.configLoadfailImage(defaultImgSourse);
			// Holding the application context keeps the shared instance from retaining an
			// activity.
			finalBitmapM = new FinalBitmapM(context.getApplicationContext(),
					finalBitmap);
		}
		return finalBitmapM;
	}

	public void display(ImageView imageView, String imgMethod) {
		finalBitmapM.getFinalBitmap().display(imageView, imgMethod);
	}

	public void display(ImageView imageView, String imgMethod,
			boolean isAllowInMobile) {
		ConnectivityManager connectMgr = (ConnectivityManager) finalBitmapM
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// When there is no active network info, the image still loads. Only a mobile connection
		// combined with isAllowInMobile false shows the placeholder.
		if (!isAllowInMobile && info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			imageView.setImageResource(defaultImgSourse);
		} else {
			display(imageView, imgMethod);
		}
	}
}
