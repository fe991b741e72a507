package com.share.idianhuibusiness.i;

import com.share.idianhuibusiness.model.FunTreeMenu;

/***
 * 选中菜单监听
 * 
 */
public interface OnMenuPickListener {
	/***
	 * 选中
	 * 
	 */
	void onMenuPick(FunTreeMenu menu, FunTreeMenu menuChild);
}
