/*
 * Builds the queue singleton when getInstance first touches this class.
 */
package com.baidu.androidstore.push;

/**
 * SingletonHolder
 */
class PushMessageQueueHolder {
	static final PushMessageQueue instance = new PushMessageQueue();
}
