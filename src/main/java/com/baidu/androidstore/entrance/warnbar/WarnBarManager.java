/*
 * Process-wide registry of warn bars keyed by an int type. Showing and hiding are funnelled
 * through a Handler on the main looper, so the view changes run on the main thread. addBar keeps
 * the first bar for each type and ignores later ones until removeBar or clearAll. showBar and
 * hideBar post a message carrying only the type, and the handler looks the bar up when the message
 * runs. While suppressed is true, showBar posts nothing, but hides still go through.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class WarnBarManager {
    private static final String tag = WarnBarManager.class.getSimpleName();
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile WarnBarManager instance;
    //无网络连接
    public static final int NETWORK_WARN_TYPE = 2;
    //待安装未打开
    public static final int UNOPENED_APPS_WARN_TYPE = NETWORK_WARN_TYPE + 2;
    //反馈
    public static final int FEEDBACK_WARN_TYPE = 1;
    //服务器推荐分类fail，下载速度过慢
    public static final int GENERIC_WARN_TYPE = 3;

    /**
     * These are subtypes stored in GenericWarnBar, not map keys, so
     * GENERIC_WARN_SUGGEST_APP_UNINSTALL sharing the value 2 with NETWORK_WARN_TYPE causes no
     * clash.
     */
    public static final int GENERIC_WARN_NETWORK_CONNECT = 0;
    public static final int GENERIC_WARN_DOWNLOAD_SPPED_SLOW = 1;
    public static final int GENERIC_WARN_SUGGEST_APP_UNINSTALL = 2;

    //温馨提醒信息持续显示的时间
    public static final int UNOPENED_APPS_WARN_PERIOD = 15 * 1000;

	/**
	 * 因为这里需要更新View 因此用Map然后调用WarnBarBase.show方法更新view
	 */
	private Map<Integer, WarnBarBase> warnBars;

    /** 是否抑制warn bar显示 */
    private boolean suppressed = false;

	private static final int MSG_HIDE_BAR = 1000;
	private static final int MSG_SHOW_BAR = MSG_HIDE_BAR + 1;
	private static final String KEY_RECEIVED_MESSAGE = "hideBarKey";
	private static final String KEY_RECEIVED_SHOME_MESSAGE = "showWarnBar";

	/**
	 * Bound to the main looper, so handleShow and handleHide run on the main thread wherever the
	 * post came from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			if (type == MSG_HIDE_BAR) {
				int warnBarType = msg.getData().getInt(KEY_RECEIVED_MESSAGE);
				handleHide(warnBarType);
			} else if (type == MSG_SHOW_BAR) {
				int warnBarType = msg.getData().getInt(KEY_RECEIVED_SHOME_MESSAGE);
				handleShow(warnBarType);
			}
		}
	};

	private WarnBarManager() {
		warnBars = new HashMap<Integer, WarnBarBase>();
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static WarnBarManager getInstance() {
        if (instance == null) {
            synchronized (WarnBarManager.class) {
                if (instance == null) {
					instance = new WarnBarManager();
				}
            }
        }
		return instance;
	}

	final void handleHide(int warnBarType) {
		WarnBarBase warnBarItem = getBar(warnBarType);
		if (warnBarItem != null) {
			warnBarItem.hide();
		}
	}

	/**
	 * A type with no registered bar is only logged, so showBar before addBar shows nothing.
	 */
	final void handleShow(int warnBarType) {
		WarnBarBase warnBarItem = getBar(warnBarType);
		if (warnBarItem != null) {
			warnBarItem.show();
		} else {
			Logger.d(tag, "showWarnBar error warnBarItem is null " + warnBarType);
		}
	}

	/**
	 * 显示
	 */
	public void showBar(int warnBarType) {
		Logger.d(tag, "showWarnBar " + warnBarType);

        // A suppressed show is dropped, not queued for later.
        if (suppressed) {
            return;
        }

		if (handler != null) {
			Message msg = new Message();
			msg.what = MSG_SHOW_BAR;
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RECEIVED_SHOME_MESSAGE, warnBarType);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Nothing cancels this message, so a hide posted here still runs even if the bar is shown
	 * again within the delay.
	 */
	public void hideBarDelayed(int warnBarType, long delayMillis) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = MSG_HIDE_BAR;
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RECEIVED_MESSAGE, warnBarType);
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * 添加到栈中
	 */
	public void addBar(int warnBarType, WarnBarBase warnBarItem) {
		if (warnBars == null) {
			Logger.d(tag, "addWarnBarStack error warnBarMap hasn't init");
			return;
		} else if (warnBars.containsKey(warnBarType)) {
			Logger.d(tag, "addWarnBarStack error have contains warnBarType " + warnBarType);
			return;
		} else {
			Logger.d(tag, "addWarnBarStack " + warnBarType);
			warnBars.put(warnBarType, warnBarItem);
		}
	}

	/**
	 * 清空通知条栈
	 */
	public void clearAll() {
		// Only the registry is emptied; bars already visible stay on screen.
		if (warnBars != null) {
			Logger.d(tag, "cleanAllWarnBar");
			warnBars.clear();
		}
	}

	/**
	 * 隐藏通知
	 */
	public void hideBar(int warnBarType) {
		Logger.d(tag, "hideWarnBar warnBarType = " + warnBarType);

		if (handler != null) {
			Message msg = new Message();
			msg.what = MSG_HIDE_BAR;
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RECEIVED_MESSAGE, warnBarType);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 清除item
	 */
	public void removeBar(int warnBarType) {
		Logger.d(tag, "cleanWarnBar warnBarType = " + warnBarType);
		if (warnBars == null) {
			Logger.d(tag, "cleanWarnBar error warnBarMap hasn't init");
			return;
		} else if (!warnBars.containsKey(warnBarType)) {
			Logger.d(tag, "cleanWarnBar error hasn't contains warnBarType " + warnBarType);
			return;
		} else {
			warnBars.remove(warnBarType);
		}
	}

	public WarnBarBase getBar(int warnBarType) {
		// Returns null for an empty map or an unregistered type.
		if (warnBars != null && !warnBars.isEmpty()) {
			return warnBars.get(warnBarType);
		}
		return null;
	}
}
