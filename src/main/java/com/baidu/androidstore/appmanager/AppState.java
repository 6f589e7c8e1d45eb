/*
 * Lists app states, each a distinct single bit, so filters can OR the codes and updateAppState can
 * compare their order.
 */
package com.baidu.androidstore.appmanager;

/**
 *
 * 应用(游戏，安装包)的状态
 *
 */
public enum AppState {
	UNDOWNLOAD(1<<0), STARTUP(1<<1), WAITING(1<<2), DOWNLOADING(1<<3), PAUSED(
			1<<4), RESUME(1<<5), FINISH(1<<6), FAILED(1<<7), DELETE(1<<8), INSTALLING(
			1<<9), INSTALLED(1<<10), UNINSTALLED(1<<11) , UPDATABLE(1<<12),UPDATETO(1<<13);
	public int code;

	AppState(int code) {
		this.code = code;
	}
}
