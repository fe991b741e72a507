package com.share.idianhuibusiness.logic;

/***
 * 刷新业务接口
 * 
 */
public interface Refresh {
	/***
	 * 刷新数据
	 * 
	 * @param taskId
	 *            : Http接口ID
	 * @param params
	 *            : 传参
	 */
	void onRefresh(int taskId, Object... params);

	/***
	 * 网络请求中
	 * 
	 * @param taskId
	 * @param params
	 */
	void onDoing(int taskId, Object... params);
}
