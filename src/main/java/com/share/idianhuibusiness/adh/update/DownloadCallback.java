package com.share.idianhuibusiness.adh.update;

/**
 * 下载回调函数
 * 
 * 
 */
public interface DownloadCallback {
	/**
	 * <P>
	 * 下载完成后执行
	 * </P>
	 * 
	 * @param success
	 * @param msg
	 */
	public void onCompleted(boolean success, String msg);

	/**
	 * <p>
	 * 更新下载完成进度，百分比形式 0 - 100
	 * </p>
	 * 
	 * @param progress
	 */
	public void onChangeProgress(int progress);

	/**
	 * <p>
	 * 下载之前的准备工作
	 * </p>
	 */
	public void onDownloadPreare();

	/**
	 * <p>
	 * 是否已经取消下载
	 * </p>
	 * 
	 * @return
	 */
	public boolean onCancel();
}
