/*
 * Signs a store user in with store number, account and password, then opens the main screen.
 * onInit registers a push receiver, applies push ids that were stored earlier, and pre-fills the
 * last store code and user name. A login click checks the three fields, then calls
 * LoginSvc.PostLogin on a background thread, passing the stored push user and channel ids. The
 * UI-thread handler dismisses the progress dialog. On success it stores the credentials and the
 * returned ids in SPStoreInfo and the raw payload in SPJson, starts ActivityMain_ and finishes.
 */
package com.share.idianhuibusiness.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.LoginReturn;
import com.share.idianhuibusiness.adh.services.LoginSvc;
import com.share.idianhuibusiness.baidu.receiver.PushMessageReceiver;
import com.share.idianhuibusiness.logic.BaseActivity;
import com.share.idianhuibusiness.util.EncrypeAES;
import com.share.idianhuibusiness.util.sp.SPJson;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;
import com.share.idianhuibusiness.view.dialog.DialogProgress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/** 用于登录 */
@EActivity(R.layout.activity_login)
public class ActivityLogin extends BaseActivity implements PushMessageReceiver.BDPushListener {
	@App
	MyApplication mAppContext;
	/**
	 * A new dialog is created for each login attempt, and saveLoginInfo dismisses it whatever the
	 * outcome.
	 */
	private DialogProgress dialogProgress;
	
	// sp
	private SPStoreInfo spStoreInfo;
	private SPJson spJson;

	// receiver
	private PushMessageReceiver pushMessageReceiver;
	
	// layout
	@ViewById(R.id.login_edt_account)
	EditText edtAccount;
	@ViewById(R.id.login_edt_pswd)
	EditText edtPswd;
	@ViewById(R.id.login_btn_login)
	Button btnLogin;
	@ViewById(R.id.login_edt_storenum)
	EditText edtStoreNum;

	@AfterViews
	void onInit() {
		spStoreInfo = new SPStoreInfo(context);
		spJson = new SPJson(context);
		// Registered here and unregistered in onDestroy.
		pushMessageReceiver = new PushMessageReceiver(context, this);
		pushMessageReceiver.register();
		
		// Baidu Server关联
		if (!TextUtils.isEmpty(spStoreInfo.getBDUserID())
				&& !TextUtils.isEmpty(spStoreInfo.getBDChannelID())) {
			// When both push ids are already stored, the binding callback is run at once instead
			// of waiting for the receiver.
			onBind(spStoreInfo.getBDUserID(), spStoreInfo.getBDChannelID());
		}
		
		// 显示上一次登录用户信息
		if (!TextUtils.isEmpty(spStoreInfo.getStoreCode()) && !TextUtils.isEmpty(spStoreInfo.getUserName())) {
			edtStoreNum.setText(spStoreInfo.getStoreCode());
			edtAccount.setText(spStoreInfo.getUserName());
			// The password is never pre-filled, so focus moves to its field when the last store
			// and user are restored.
			edtPswd.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is null if the activity is destroyed before onInit ran.
		if (pushMessageReceiver != null) {
			pushMessageReceiver.unregister();
		}
	}

	// ---实现百度关联监听---
	@Override
	public void onBind(String userId, String channelId) {
		// Makes the login button clickable once a user id and channel id are known, whether from
		// the receiver or from storage.
		btnLogin.setClickable(true);
	}

	// ---激活登录---
	@Click({ R.id.login_btn_login })
	void onClick(View v) {
		String storeNum = edtStoreNum.getText().toString();
		String account = edtAccount.getText().toString();
		String pswd = edtPswd.getText().toString();
		// Fields are checked in the order store number, account, password, and only the first
		// empty one is reported.
		if (TextUtils.isEmpty(storeNum)) {
			UIHelper.ToastMessage(mAppContext,
					getString(R.string.toast_login_nullstorecode));
		} else if (TextUtils.isEmpty(account)) {
			UIHelper.ToastMessage(mAppContext,
					getString(R.string.toast_login_nullaccount));
		} else if (TextUtils.isEmpty(pswd)) {
			UIHelper.ToastMessage(mAppContext,
					getString(R.string.toast_login_nullpswd));
		} else {
			// 登录开启
			dialogProgress = new DialogProgress(context);
			dialogProgress.show();
			LoginAsync(storeNum, account, pswd);
		}
	}

	@Background
	void LoginAsync(final String storeNum, final String account,
			final String pswd) {
		try {
			APIResult<LoginReturn> result = new APIResult<LoginReturn>();
			try {
				result = LoginSvc.PostLogin(mAppContext, storeNum, account,
						pswd, spStoreInfo.getBDUserID(),
						spStoreInfo.getBDChannelID());
			} catch (Exception e) {
				// A thrown call leaves a fresh result marked Code_Failed, so the dialog is still
				// dismissed and a message is shown.
				result.setCode(APIResult.Code_Failed);
			}
			saveLoginInfo(result, storeNum, account, pswd);
		} catch (Exception e) {
		}
	}

	@UiThread
	void saveLoginInfo(APIResult<LoginReturn> result, String storeNum,
			String account, String pswd) {
		if (dialogProgress != null) {
			dialogProgress.dismiss();
		}
		if (result != null) {
			try {
				if (result.getCode() == APIResult.Code_OK) {
					LoginReturn loginReturn = result.getData();
					StatService.onEvent(context, "aidianhuiStore_logined",
							"aidianhuiStore_logined");
					spStoreInfo.setStoreCode(storeNum);
					spStoreInfo.setUserName(account);
					// The password is stored only after encryption with EncrypeAES.
					spStoreInfo.setPassword(EncrypeAES.encryptAES(pswd));
					spStoreInfo.setStoreId(loginReturn.getCompanyID());
					spStoreInfo.setMasterId(loginReturn.getMasterId());
					// The whole login payload is kept under the key KEY_JSON_STOREINFO.
					spJson.setJsonString(SPJson.KEY_JSON_STOREINFO, result.getJsonData());
					
					Intent intent = new Intent(context, ActivityMain_.class);
					startActivity(intent);
					finish();
					// Returning here skips the toast below, so the server message appears only
					// when login did not succeed.
					return;
				}
			} catch (Exception e) {
			}
			UIHelper.ToastMessage(mAppContext, result.getMsg());
		}
	}

}
