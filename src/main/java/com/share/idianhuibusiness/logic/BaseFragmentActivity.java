package com.share.idianhuibusiness.logic;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentActivity基类，与BaseActivity相同的约定
 */
public class BaseFragmentActivity extends FragmentActivity implements Refresh {

	protected Context context;
	protected Refresh refresh;
	private FinishReceiver finishReceiver;// 广播：用于所有Activity结束
	/** Tags of the fragments added by showFragment. */
	private List<String> fragmentTags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		refresh = this;
		finishReceiver = new FinishReceiver(this);
		finishReceiver.register(context, FinishReceiver.ACTION_FINISHACTIVITY);
	}

	/**
	 * As in BaseActivity, this runs initData, initView, then initListener.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		initData();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(context);// 百度统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(context);// 百度统计
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishReceiver.unregister(context);
	}

	/**
	 * Shows one fragment per tag in the container and hides the others. The first call for a tag
	 * adds the given fragment with the bundle; later calls show the one already added, and the
	 * given fragment is dropped. A BaseFragment is told whether this was its first showing.
	 */
	protected void showFragment(int containerId, String tag, Bundle bundle, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment shown = manager.findFragmentByTag(tag);
		boolean isFirst = shown == null;
		if (isFirst) {
			shown = fragment;
			shown.setArguments(bundle);
			transaction.add(containerId, shown, tag);
			fragmentTags.add(tag);
		}
		for (String otherTag : fragmentTags) {
			Fragment other = manager.findFragmentByTag(otherTag);
			if (other != null && other != shown) {
				transaction.hide(other);
			}
		}
		transaction.show(shown);
		transaction.commit();
		manager.executePendingTransactions();
		if (shown instanceof BaseFragment) {
			((BaseFragment) shown).onShow(isFirst);
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	public void onFClick(View v) {
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void initListener() {
	}
}
