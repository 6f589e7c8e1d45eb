/*
 * Tracks pending notification messages and tells a DotListener, on the main thread, whether a dot
 * should show. Message ids come from a counter shared by all managers. hasDot(true) reports a dot
 * if this manager or any descendant in its children list has a message, and adding or removing a
 * message also refreshes the parent's listener. Clicking the dot drops only the messages marked
 * autoRemove.
 */
package com.baidu.androidstore.widget;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 红点管理逻辑
 */
public class NotificationDotManager {
	static final String TAG = NotificationDotManager.class.getSimpleName();
	
	/**
	 * Shared by every instance; it is incremented under the class lock, because each instance
	 * method locks only its own manager.
	 */
	private static volatile int id = 0;
	
	DotListener delegate;
	private HashMap<Integer,NotificationMessage> messages = new  HashMap<Integer,NotificationMessage>();
	
	//支持嵌套的manager
	private LinkedList<NotificationDotManager> children = new LinkedList<NotificationDotManager>();
	private NotificationDotManager parent;
	
	public NotificationDotManager(DotListener listener) {
		delegate = listener;
	}
	
	/**
	 * hasDot is computed on the calling thread and captured, so the posted callback delivers the
	 * state at the time of the change.
	 */
	private void updateDot(){
		Logger.debug(TAG, "updateNotificationDot delegate:"+delegate);
		if (delegate != null) {
			//消息数不为零，显示红点，否则不显示
			final boolean hasDot = hasDot(true);
			UiUtils2.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					delegate.onDotChanged(hasDot);
				}
			});
		}
	}
	
	public synchronized NotificationMessage addMessage(boolean autoRemove, String desc) {
		NotificationMessage message = new NotificationMessage();
		synchronized (NotificationDotManager.class) {
			message.id = id++;
		}
		// An empty or null description keeps the message's "" default.
		if (!TextUtils.isEmpty(desc)){
			message.description = desc;
		}
		message.autoRemove = autoRemove;
		messages.put(message.id, message);
		updateDot();
		Logger.debug(TAG, "addMessage:"+message.id+" autoRemove:"+message.autoRemove
				+" desc:"+message.description+" count:"+messages.size());
		//update parent if needed
		if (parent != null) {
			parent.updateDot();
		}
		return message;
	}
	
	/**
	 * Children are dropped first, so clearMessages clears only this manager's messages and the dot
	 * reflects only them.
	 */
	public void clearAll() {
		children.clear();
		clearMessages(true);
	}
	
	/**
	 * The parent is refreshed even when no message had that id.
	 */
	public synchronized void removeMessage(int messageID) {
		NotificationMessage removedMsg = messages.remove(messageID);
		if (removedMsg != null) {
			updateDot();
		}
		//update parent if needed
		if (parent != null) {
			parent.updateDot();
		}
	}
	
	public synchronized void removeMessage(NotificationMessage message) {
		if (message != null) {
			removeMessage(message.id);
			return;
		}
	}
	
	public boolean hasDot(boolean checkChildren) {
		if (messages.size() > 0) {
			return true;
		}else if (checkChildren) {
			for( NotificationDotManager child : children){
				if (child.hasDot(true)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * With no messages it still notifies the listener. Otherwise the iterator's remove deletes
	 * entries during the walk; for example, {1: autoRemove, 2: kept} leaves message 2, and the dot
	 * stays.
	 */
	public synchronized void onDotClicked() {
		int size = messages.size();
		Logger.debug(TAG, "onDotClick msg size:"+size);
		if (size == 0) {
			updateDot();
			return;
		}
		Iterator<Map.Entry<Integer, NotificationMessage>> it = messages.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Integer, NotificationMessage> entry = it.next();
			NotificationMessage message = entry.getValue();
			if (message.autoRemove) {
				Logger.debug(TAG,"msg:"+message.id+" "+message.description+" autoRemove, remove it");
				it.remove();
			}
		}
		Logger.debug(TAG, "onDotClick after msg size:"+messages.size());
		updateDot();
	}

	/**
	 * Each child clears its descendants and posts its own update before this manager posts its
	 * update.
	 */
	public void clearMessages(boolean clearChildren){
		messages.clear();
		if (clearChildren) {
			for(NotificationDotManager child : children){
				child.clearMessages(true);
			}
		}
		updateDot();
	}
	
}
