/*
 * Mutable settings for one warn bar: type, layout, text resource, icon text, icon visibility, and
 * left and close icon resources. A resource id of 0 means unset, and the two icon getters then
 * return default drawables.
 */
package com.baidu.androidstore.entrance.warnbar;

import com.baidu.androidstore.R;

/**
 * 通知栏构建者
 */
public class WarnBarConfig {

	/**
	 * Separate from the key passed to WarnBarManager.addBar; the feedback and generic bars leave
	 * it at 0.
	 */
	private int type;
	private int layoutRes;
	private int textRes;
	/**
	 * 图标上显示的动态文字
	 */
	private String text;
	/**
	 * 图标是否显示 默认显示
	 */
	private boolean iconShow = true;
	private int backgroundRes = 0;
	private int closeIconRes = 0;

	public WarnBarConfig() {
		super();
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIconShow(boolean iconShow) {
		this.iconShow = iconShow;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}
	public int getTextRes() {
		return textRes;
	}
	/**
	 * 设置TextView text
	 */
	public void setTextRes(int textRes) {
		this.textRes = textRes;
	}
	/**
	 * 设置左侧图标资源
	 */
	public void setBackgroundRes(int resIcon) {
		this.backgroundRes = resIcon;
	}

	public boolean isIconShow() {
		return iconShow;
	}

	public int getBackgroundRes() {
		// If setBackgroundRes is never called, the field stays 0 and icon_warning_dark is
		// returned.
		return backgroundRes != 0 ? backgroundRes : R.drawable.icon_warning_dark;
	}

	public void setCloseIconRes(int closeIconRes) {
		this.closeIconRes = closeIconRes;
	}

	public int getCloseIconRes() {
		return closeIconRes != 0 ? closeIconRes : R.drawable.icon_close;
	}

	public String getText() {
		return text;
	}
}
