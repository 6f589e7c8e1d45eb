/*
 * Handles push work by intent action: a raw message string is parsed, reported and either queued
 * or handled at once; a message returned from the queue first triggers a queue persist and is then
 * handled; a page-open action jumps to a page. BaiduPushMessageReceiver starts the raw-message
 * action.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.IntentQueueService;
import com.baidu.androidstore.utils.Logger;

/**
 * 处理PushMessageReceiver接收Push消息的服务
 * @see com.baidu.androidstore.push.BaiduPushMessageReceiver
 */
public class PushHandlerService extends IntentQueueService {

    public PushHandlerService() {
        super("PushHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action selects the branch, so an intent without one has nothing to do.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Context context = getApplicationContext();
        String action = intent.getAction();

        // 解析push消息
        if ("com.baidu.androidstore.push.action.HANDLE_ORIGIN_MESSAGE".equals(action)) {
            String message = intent.getStringExtra("extra_origin_message");
            if (TextUtils.isEmpty(message)) {
                Logger.log("PushHandlerService","TextUtils.isEmpty(message)");
                return;
            }

            // A string the factory cannot turn into a message yields null and is dropped before
            // any report.
            PushMessage pushMessage = PushMessageFactory.parseMessage(message);
            if (pushMessage == null) {
                return;
            }

            // 得到消息ID，进行统计
            NotifyActionReporter.getInstance(context).reportAction(pushMessage.msgId, 5);
            // 放入队列中
            PushMessageQueue queue = PushMessageQueue.getInstance();
            // Deliverable messages wait in the queue. Others are handled at once, but only if
            // isEnabled allows it.
            if (queue.isDeliverable(pushMessage)) {
                queue.enqueue(pushMessage);
            } else {
                // 不入队时直接处理
                if (pushMessage.isEnabled(context)) {
                    pushMessage.handle(context);
                }
            }
        } else if ("com.baidu.androidstore.push.action.HANDLE_ENQUEUE_MESSAGE".equals(action)) {
            // The queue is persisted before the extra is read, so this runs even when no message
            // is attached.
            PushMessageQueue.getInstance().persistQueue();
            // Messages travel here as a Serializable extra, so any PushMessage sent this way must
            // be serializable.
            PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("extra_enqueue_message");
            if (pushMessage == null) {
                return;
            }

            if (pushMessage.isEnabled(context)) {
                pushMessage.handle(context);
            }
        } else if ("com.baidu.androidstore.push.action.OPEN_PAGE".equals(action)) {
            // The tap on a page push (PagePushProcessor): opens the page and reports the click.
            NotifyActionReporter.getInstance(context).reportAction(intent.getIntExtra("push_msg_id", 0), 2);
            // Missing extras fall back to 0 for the id and page and to null for params.
            PageJumper.jumpToPage(context, intent.getIntExtra("page", 0), intent.getStringExtra("params"), 1002, 0);
        }
    }
}
