/*
 * Gives fragments a fixed setup order. A subclass records its layout with setContentView and then
 * calls onCreateView here, which inflates that layout and fills the @ViewInject fields. It then
 * runs initData, initView and initListener. Every callback and hook has an empty default for
 * subclasses to override.
 */
package com.share.idianhuibusiness.logic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.tsz.afinal.FinalActivity;

/**
 * Fragment基类
 * 
 */
public class BaseFragment extends Fragment implements Refresh {

	protected Refresh refresh;

	private int viewLayoutId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// viewLayoutId must already be set by setContentView from the subclass's onCreateView.
		View baseV = inflater.inflate(viewLayoutId, container, false);

		// Injection runs before initData, so all three hooks can use the annotated views.
		FinalActivity.initInjectedView(this, baseV);

		refresh = this;

		initData();

		initView();

		initListener();

		return baseV;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the self-reference when the fragment detaches from its activity.
		refresh = null;
	}

	/***
	 * 记录布局ID，在onCreateView中加载
	 * 
	 * @param viewLayoutId
	 */
	protected void setContentView(int viewLayoutId) {
		this.viewLayoutId = viewLayoutId;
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
	 * 点击事件
	 * 
	 * @param v
	 */
	public void onFClick(View v) {
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	public void onFItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public boolean onFItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		return false;
	}

	public void onShow(boolean isFirst) {

	}
}
