/*
 * Receives Baidu push service callbacks and turns them into app state. Bind and unbind results
 * update the bind flag and API key in AppConfig, tag results go to PushTagManager, and
 * pass-through messages are handed to PushHandlerService. A successful bind records the user and
 * channel, then queries tags; the listing comes back through onListTags, which syncs the remote
 * tags or reapplies local ones when none exist. Notification click and arrival callbacks do
 * nothing.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;

import java.util.List;

/**
 * Push消息处理receiver。
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {
    /**
     * 更新App存储里的bindPush状态
     * 绑定成功后记录绑定信息，并查询Tag
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                                      String userId, String channelId, String requestId) {
        AppConfig appConfig = AppConfig.getInstance(context);

        if (errorCode == 0) { //bind成功
            appConfig.setHasBindPush(true);
            appConfig.setBindPushApiKey("YOUR_PUSH_API_KEY");

            PushTagManager manager = PushTagManager.getInstance(context);
            manager.bindPushUser(appid, userId, channelId);
            manager.queryTags(false);

		} else {
			// A failed bind clears the flag and key and has PushTagManager schedule another
			// attempt.
			appConfig.setHasBindPush(false);
            appConfig.setBindPushApiKey("");

            PushTagManager manager = PushTagManager.getInstance(context);
            manager.scheduleRetry();
		}
	}
	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// A failed unbind changes nothing, so the stored bind state stays as it was.
		if (errorCode == 0) { // unbind成功
			AppConfig appConfig = AppConfig.getInstance(context);
            appConfig.setHasBindPush(false);
            appConfig.setBindPushApiKey("");
		}
	}
	
	/**
	 * Tag 设置结果处理，记录设置成功的tag.
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags,
			String requestId) {

        // Only the tags reported as set are passed on, as additions, whatever errorCode is;
        // failTags is not forwarded.
        PushTagManager manager = PushTagManager.getInstance(context);
        manager.updateTags(
                successTags,
                null
        );
    }
	
	/**
	 * Tag 删除结果处理，记录删除成功的tag.
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags,
			String requestId) {

        // Mirror of onSetTags: the successful list goes in the removal slot.
        PushTagManager manager = PushTagManager.getInstance(context);
        manager.updateTags(
                null,
                successTags
        );
    }
    /**
     * 检查remote tag
     * 结果为空时, 重新设置tag
     *
     */
    @Override
    public void onListTags(Context context, int errorCode,
                                          List<String> tags, String requestId) {

        if (errorCode == 0) {// 获取tags
            PushTagManager manager = PushTagManager.getInstance(context);
            // A null list counts as empty and triggers reapplying local tags; a nonzero errorCode
            // skips both paths.
            if(tags != null && tags.size() != 0) {
                manager.syncTags(tags);
            } else {
                manager.reapplyTags();
            }
        }
    }

    /**
     * receive the notification message by passthrough
     *
     */
    @Override
    public void onMessage(Context context, String message,
                                         String customContentString) {
        // customContentString is preferred when non-empty; if both strings are empty nothing is
        // counted or forwarded.
        final String content = !TextUtils.isEmpty(customContentString) ? customContentString : message;
        if (!TextUtils.isEmpty(content)) {
            // push数据统计
            ActionDataManager.putInt(context, 82331212);
            // Parsing is left to PushHandlerService, reached by an explicit intent naming that
            // class in this package.
            Intent intent = new Intent("com.baidu.androidstore.push.action.HANDLE_ORIGIN_MESSAGE");
            intent.setClassName(context.getPackageName(), PushHandlerService.class.getName());
            intent.putExtra("extra_origin_message", content);
            context.startService(intent);
        }

    }
   

    /**
     * receive the notification message by notification
     *
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                                     String description, String customContentString) {
    }
    
    @Override
    public void onNotificationArrived(Context context, String title,
                                                     String description, String customContentString) {
    }

}
