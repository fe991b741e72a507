package com.share.idianhuibusiness.logic;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;

import net.tsz.afinal.FinalActivity;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends FinalActivity implements Refresh {

	protected Context context;
	protected Refresh refresh;
	private FinishReceiver finishReceiver;// 广播：用于所有Activity结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every activity is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		refresh = this;
		// Each activity registers its own FinishReceiver, so one ACTION_FINISHACTIVITY broadcast
		// finishes every live activity.
		finishReceiver = new FinishReceiver(this);// 广播：用于所有Activity结束
		finishReceiver.register(context, FinishReceiver.ACTION_FINISHACTIVITY);
	}

	/**
	 * Calling setContentView runs initData, initView, then initListener. Subclasses should call it
	 * after super.onCreate so context and refresh are already set.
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
		// These StatService calls are paired: onResume here and onPause below.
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
		// 用于所有Activity结束
		finishReceiver.unregister(context);
	}

	/***
	 * 刷新数据
	 * 
	 * @param taskId
	 *            : Http接口ID
	 * @param params
	 *            : 传参
	 */
	@Override
	public void onRefresh(int taskId, Object... params) {
	}

	/***
	 * 点击事件
	 * 
	 * @param v
	 */
	public void onFClick(View v) {
	}

	/***
	 * 数据初始化，子类重写比较方便
	 */
	protected void initData() {
	}

	/***
	 * 静态初始化，子类重写比较方便
	 */
	protected void initView() {
	}

	/***
	 * 监听初始化，子类重写比较方便
	 */
	protected void initListener() {
	}

	/***
	 * 列表项点击
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onFItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/***
	 * 列表项长按
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 * @return
	 */
	public boolean onFItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		return false;
	}

	/***
	 * 网络请求中
	 * 
	 * @param taskId
	 * @param params
	 */
	@Override
	public void onDoing(int taskId, Object... params) {
	}

	/***
	 * 取消结束广播的注册
	 */
	protected void cancelFinishReciver() {
		// This lets an activity outlive the finish broadcast. The later unregister in onDestroy
		// then does nothing.
		finishReceiver.unregister(context);
	}
}
