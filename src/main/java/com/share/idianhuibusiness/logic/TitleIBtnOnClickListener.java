package com.share.idianhuibusiness.logic;

import android.view.View;

/**
 * Both title activities implement this with empty bodies, for subclasses to override.
 */
public interface TitleIBtnOnClickListener {
	/**
	 * 点击左侧图标事件
	 */
	void onClickLeftImg();
	/**
	 * 点击右侧图标事件
	 * @param ibtnIndex 从左到右的序号，最多3个，所以取值0~2，从0开始
	 * @param v 返回点击View
	 */
	void onClickRightImg(int ibtnIndex,View v);
}
