/*
 * Base for every warn bar. It holds the WarnBar view and its config, and inflates the config's
 * layout once, at construction. On show it copies the text, icon visibility, icon text, left and
 * right images and both click listeners into the view, then makes it visible. Subclasses supply
 * onClick, which serves both the bar and its close button; subclasses tell the two apart by
 * comparing the id with btn_close.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.view.View;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.WarnBar;

public abstract class WarnBarBase implements View.OnClickListener{

	protected final static String tag = WarnBarBase.class.getSimpleName();
	
	protected WarnBar warnBar;
	protected WarnBarConfig builder;

	public WarnBarBase(WarnBar warnBar, WarnBarConfig builder) {
		this.warnBar = warnBar;
		this.builder = builder;
		// init runs inside the constructor, before any subclass field initialisers or constructor
		// body, so an override cannot rely on subclass state.
		init();
	}

	private void refreshView() {
		warnBar.setDescTest(builder.getTextRes());
		warnBar.setBarIconShow(builder.isIconShow());
		warnBar.setBarIconImageText(builder.getText());
		warnBar.setBarIconImageLeft(builder.getBackgroundRes());
		warnBar.setBarIconImageRight(builder.getCloseIconRes());
		warnBar.setWarnBarClickListener(this);
		warnBar.setWarnBarCloseBtnClickListener(this);
		Logger.d(tag, "settingWarnBar warnBarType = " + builder.getType() + " desc text "
				+ builder.getTextRes() + " backgroundRes = " + builder.getBackgroundRes() + " warnBar = " + warnBar);
	}
	protected void init() {
		Logger.d(tag, "initWarnBar");
		if (builder == null) {
			Logger.d(tag, "WarnBarBuilder is null");
			return;
		}
		warnBar.inflateLayout(builder.getLayoutRes());
	}

	public void show() {
		if (warnBar != null) {
			refreshView();
			warnBar.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (warnBar != null) {
			warnBar.setVisibility(View.GONE);
		}
	}
}
