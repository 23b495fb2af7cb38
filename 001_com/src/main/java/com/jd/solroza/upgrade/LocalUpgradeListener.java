package com.jd.solroza.upgrade;

/**
 * LocalUpgradeController calls these synchronously on the thread that runs checkVersion.
 */
public interface LocalUpgradeListener {

	/**
	 * 开始检查更新
	 */
	public void onStart();

	/**
	 * 完成检查更新
	 */
	public void onFinish();
	/**
	 * 更新进度
	 * @param progress 进度百分比
	 */
	public void onUpdateProgress(int progress);

	
}
