/*
 * Acts as the download callback for an APK update and installs the result. onDownloadPreare must
 * run first, since it builds the progress views that onChangeProgress writes to; it also shows a
 * dialog whose cancel button sets the flag that onCancel reports. onCompleted closes that dialog.
 * On success it writes the update date, version name and version code into the preferences file
 * that DownloadManager reads, then starts the package installer on the APK path. On failure it
 * shows the message as a toast.
 */
package com.share.idianhuibusiness.adh.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.helper.UIHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自动升级操作
 * 
 * 
 */
public class DownloadInstall implements DownloadCallback {

	private Context mContext = null;
	/**
	 * Local file the installer is pointed at; it must match the destination the download writes
	 * to.
	 */
	private String mApkPath = null;
	private String mApkVersion = null;
	/**
	 * Server version code, kept as a long to match the putLong stored under APK_VERCODE.
	 */
	private long mApkCode = 0;
	private LayoutInflater mInflater = null;
	private TextView mTvProgress = null;
	private ProgressBar mPbProgress = null;
	private AlertDialog mAdDownload = null;
	/**
	 * Set once by the dialog's cancel button and never reset, so a cancelled instance keeps
	 * reporting cancel.
	 */
	private boolean mIsCancelDownload = false;

	/**
	 * <p>
	 * 带参数的构造函数，apk路径，版本号必带
	 * </p>
	 * 
	 * @param context
	 * @param apkPath
	 * @param apkVersion
	 * @param apkCode
	 */
	public DownloadInstall(Context context, String apkPath, String apkVersion,
			long apkCode) {
		mContext = context;
		mApkPath = apkPath;
		mApkVersion = apkVersion;
		mApkCode = apkCode;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public void onDownloadPreare() {
		// The file and dialog are only set up when IntentUtil.checkSoftStage returns true;
		// otherwise the progress views stay null.
		if (IntentUtil.checkSoftStage(mContext)) {
			File file = new File("/mnt/sdcard/idianhuibusiness.apk");
			if (!file.exists()) {
				try {
					// Creates an empty file when none exists; a failure is only printed and the
					// dialog is still shown.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("正在更新产品");
			View view = mInflater.inflate(R.layout.layout_progress, null);
			mTvProgress = (TextView) view.findViewById(R.id.download_txt);
			mTvProgress.setText("进度：0");
			mPbProgress = (ProgressBar) view.findViewById(R.id.down_pb);
			builder.setView(view);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The download itself is not stopped here; it only ends if the downloader
					// polls onCancel and sees true.
					mIsCancelDownload = true;
				}
			});
			mAdDownload = builder.create();
			mAdDownload.show();
		}
	}

	@Override
	public void onChangeProgress(int progress) {
		mPbProgress.setProgress(progress);
		// Progress is expected as 0 to 100, so 42 shows as "进度：42%".
		mTvProgress.setText("进度：" + progress + "%");
	}

	@Override
	public void onCompleted(boolean success, String msg) {
		if(mAdDownload != null){
			// Null when the preparation branch was skipped, hence the guard.
			mAdDownload.dismiss();
		}
		if (success) {
			// Recording comes before installing because the installer activity may take the app
			// out of the foreground.
			alearyUpdateSuccess();
			installApk();
		} else {
			UIHelper.ToastMessage(mContext, msg);
		}
	}

	@Override
	public boolean onCancel() {
		return mIsCancelDownload;
	}

	/**
	 * <p>
	 * 成功记录升级成功
	 * </p>
	 */
	private void alearyUpdateSuccess() {
		// The date has day resolution and no time, in the same pattern DownloadManager parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				DownloadManager.UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		// Writing UPDATE_DATE as today makes DownloadManager.checkTodayUpdate return false until
		// at least one full day has passed. commit writes synchronously.
		sharedPreference.edit().putString(DownloadManager.UpdateShared.UPDATE_DATE, sdf.format(new Date()))
				.putString(DownloadManager.UpdateShared.APK_VERSION, mApkVersion)
				.putLong(DownloadManager.UpdateShared.APK_VERCODE, mApkCode).commit();
	}

	/**
	 * <p>
	 * 直接安装产品
	 * </p>
	 */
	private void installApk() {
		File file = new File(mApkPath);
		if (file.exists()) {
			// ACTION_VIEW with the package-archive MIME type hands the file to the system
			// installer. If the file is missing, nothing happens and no error is shown.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}
}
