/*
 * Pairs an app model with a selection flag that starts false; the no-argument constructor leaves
 * appInfo null until it is assigned.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.model.AppInfoOv;

/**
 * 包装一个App及其选中状态
 */
public class AppInfoItem {
	
	public boolean selected = false;
	public AppInfoOv appInfo;
	
	public AppInfoItem() {
	}
	
	public AppInfoItem(AppInfoOv appInfo) {
		this.appInfo = appInfo;
	}
}
