/*
 * Checks a server for a newer app version on a background thread, then acts on the answer on the
 * thread that built the manager. checkDownloadAsync starts a worker that skips work with no
 * network, or when the daily gate in checkTodayUpdate says no. Otherwise the worker asks UpdateSvc
 * for update info and posts the result to mHdrCheckUpdate. The handler validates the result,
 * records today's check date and either starts the download at once or asks the user first. The
 * mustCheck flag forces a check past the daily gate and turns on the progress dialog and failure
 * toasts; otherwise failures are silent. Dates and versions live in one SharedPreferences file
 * shared with DownloadInstall.
 */
package com.share.idianhuibusiness.adh.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.ApkUpdateModel;
import com.share.idianhuibusiness.adh.services.UpdateSvc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 产品更新管理器
 * 
 * 
 */
public class DownloadManager {
	/**
	 * Key names for the single preferences file written here and in DownloadInstall.
	 */
	public class UpdateShared {
		public static final String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
		public static final String CHECK_DATE = "checkdate";
		public static final String UPDATE_DATE = "updatedate";
		public static final String APK_VERSION = "apkversion";
		public static final String APK_VERCODE = "apkvercode";
	}

	static final int CHECK_FAIL = 0;
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;

	private Context mContext = null;
	private MyApplication mAppContext = null;
	private ApkUpdateModel mApkInfo = null;
	
	/**
	 * When false, the check runs at most once per day and every failure is silent.
	 */
	private boolean mMustCheck = false; // 必须检测更新，不考虑每天每次的检测情况
	/**
	 * Only the latest worker is tracked; a new check or the back key interrupts it.
	 */
	private Thread mTrdGetApkInfo = null;
	private ProgressDialog progressDialog;
	private boolean mIsAutoDownload = false;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * <p>
	 * 带参数的构造函数
	 * </p>
	 * 
	 * @param appContext
	 * @param context
	 * @param mustCheck
	 */
	public DownloadManager(MyApplication appContext, Context context,
			boolean mustCheck) {
		this.mAppContext = appContext;
		this.mContext = context;
		this.mMustCheck = mustCheck;
		// Pressing back while the check runs interrupts the worker so its result is not posted;
		// returning super keeps the dialog's default key handling.
		this.progressDialog = new ProgressDialog(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					UIHelper.ToastMessage(mAppContext, "已经取消检查更新。");
					if (mTrdGetApkInfo != null)
						mTrdGetApkInfo.interrupt();
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		this.progressDialog.setMessage("请稍后，正在检查更新...");
	}

	/**
	 * <p>
	 * 异步调用是否需要更新
	 * </p>
	 */
	public void checkDownloadAsync() {
		try {
			if (mMustCheck) {
				progressDialog.show();
			}

			// An older worker is interrupted before being replaced, so it will not post a stale
			// result, as long as it has not posted yet.
			if (mTrdGetApkInfo != null) {
				mTrdGetApkInfo.interrupt();
				mTrdGetApkInfo = null;
			}

			mTrdGetApkInfo = new Thread() {
				@Override
				public void run() {
					// With no connection nothing is posted, so the handler never runs for this
					// check.
					if (!IntentUtil.isConnect(mContext)) {
						if (mMustCheck) {
							UIHelper.ToastMessage(mAppContext, "网络连接不正常。");
						}
					} else if (checkTodayUpdate() || mMustCheck) {
						APIResult<ApkUpdateModel> verResult = new APIResult<ApkUpdateModel>();
						try {
							int verCode = IntentUtil
									.getCurrentVersionCode(mContext);
							verResult = UpdateSvc.GetUpdate(mAppContext,
									verCode);
						} catch (Exception e) {
							// Any exception in the version lookup becomes a Code_Failed result, so
							// the handler still gets a message.
							verResult.setCode(APIResult.Code_Failed);
						}
						Message msg = Message.obtain();
						msg.obj = verResult;
						// 已取消的检查不再提示
						if (!isInterrupted())
							mHdrCheckUpdate.sendMessage(msg);
					}
				}
			};
			mTrdGetApkInfo.start();
		} catch (Exception e) {
			if (mMustCheck) {
				UIHelper.ToastMessage(mAppContext, "从服务器获取更新数据失败。");
			}
			mTrdGetApkInfo.interrupt();
			mTrdGetApkInfo = null;
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs DownloadManager, so
	 * that thread needs a Looper. Dialogs and the download are then started from it.
	 */
	private Handler mHdrCheckUpdate = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg == null || msg.obj == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			APIResult<ApkUpdateModel> result = (APIResult<ApkUpdateModel>) msg.obj;
			if (result.getCode() == APIResult.Code_OK) {
				mApkInfo = result.getData();
				if (mApkInfo == null) {
					if (mMustCheck) {
						UIHelper.ToastMessage(mAppContext, "无法获取服务器版本信息。");
					}
				} else if (mApkInfo.getApkCode() < 1) {
					if (mMustCheck) {
						UIHelper.ToastMessage(mAppContext, "无法更新版本信息，版本号异常。");
					}
				} else {
					try {
						if (checkApkVercode()) {
							// The check date is only recorded when a different version was found.
							// A check that finds nothing leaves CHECK_DATE unchanged.
							alreayCheckTodayUpdate();
							// Auto-download skips the confirmation dialog entirely.
							if (mApkInfo.getIsAutoDownload()) {
								UIHelper.ToastMessage(mAppContext,"您的版本过旧，必须更新到新版本才能使用。");
								DownloadApkAync();
							} else {
								showNoticeDialog();
							}
						}
					} catch (Exception e) {
						if (mMustCheck) {
							UIHelper.ToastMessage(mAppContext, "无法检查版本号。");
						}
					}
				}
			} else if (mMustCheck) {
				UIHelper.ToastMessage(mAppContext, "从服务器获取更新数据失败。");
			}
		}
	};

	private AlertDialog noticeDialog;

	/**
	 * <p>
	 * 产品更新提醒
	 * </p>
	 */
	private void showNoticeDialog() {
		StringBuffer sb = new StringBuffer();
		sb.append("版本号：" + mApkInfo.getApkVersion() + "\n")
		  .append("文件大小：" + mApkInfo.getApkSize() + "\n")
		  .append("更新日志：\n" + mApkInfo.getApkLog());
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(sb.toString());
		builder.setPositiveButton("下载",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadApkAync();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("以后再说",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		noticeDialog.show();
	}

	/**
	 * <p>
	 * 异步下载产品
	 * </p>
	 */
	private void DownloadApkAync() {
		// The same path DownloadInstall prepares and later installs from.
		String apkPath = "/mnt/sdcard/idianhuibusiness.apk";
		DownloadCallback downCallback = new DownloadInstall(mContext, apkPath,
				mApkInfo.getApkVersion(), mApkInfo.getApkCode());
		DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
		// The URL and destination path are passed in that order to DownloadAsyncTask, which
		// reports through the DownloadInstall callback.
		request.execute(mApkInfo.getApkDownloadUrl(), apkPath);
	}

	/**
	 * <p>
	 * 检测今天是否需要检测产品更新升级
	 * </p>
	 * 
	 * @return
	 */
	private boolean checkTodayUpdate() {
		// Defaults to true, so a first run with no stored dates always checks.
		boolean checked = true;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		String checkdate = sharedPreference.getString(
				UpdateShared.CHECK_DATE, "");
		String updatedate = sharedPreference.getString(
				UpdateShared.UPDATE_DATE, "");
		// First run: seeds both dates with today and stores the installed version, then returns
		// true. Later calls on the same day hit the else branch with interval 0 and return false.
		if ("".equals(checkdate) && "".equals(updatedate)) {
			int currVerCode = IntentUtil.getCurrentVersionCode(mContext);
			String currVerName = IntentUtil.getCurrentVersionName(mContext);
			String currDate = sdf.format(new Date());
			sharedPreference.edit().putString(UpdateShared.CHECK_DATE, currDate)
					.putString(UpdateShared.UPDATE_DATE, currDate)
					.putString(UpdateShared.APK_VERSION, currVerName)
					.putLong(UpdateShared.APK_VERCODE, currVerCode).commit();
		} else {
			try {
				long todayTime = new Date().getTime();
				// sdf.parse gives midnight of the stored day, and integer division counts whole
				// days. For example, if the update date is two days back, the interval is 2. The
				// check is skipped if the interval is 0, or if a check was already recorded today.
				// A date that cannot be parsed also skips it.
				long interval = (todayTime - sdf.parse(updatedate).getTime())
						/ 1000 / 3600 / 24;
				if (interval < 1) {
					checked = false;
				} else if (checkdate.equalsIgnoreCase(sdf.format(new Date())))
					checked = false;
			} catch (Exception e) {
				e.printStackTrace();
				checked = false;
			}
		}
		return checked;
	}

	/**
	 * <p>
	 * 将今天检测升级过的日期记录下来
	 * </p>
	 */
	private void alreayCheckTodayUpdate() {
		String date = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date)
				.commit();
	}

	/**
	 * <p>
	 * 检测版本号是否需要更新
	 * </p>
	 * 
	 * @return
	 */
	private boolean checkApkVercode() {
		boolean result = false;
		try {
			SharedPreferences sharedPreference = mContext
					.getSharedPreferences(
							UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
			long currVerCode = IntentUtil.getCurrentVersionCode(mContext);
			// Any difference counts, so a server code lower than the installed one also returns
			// true. An exception leaves the result false.
			if (mApkInfo.getApkCode() > 0
					&& mApkInfo.getApkCode() != currVerCode) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
