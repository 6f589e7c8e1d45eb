/*
 * Lifecycle states of a task: pending, running and finished.
 */
package com.baidu.androidstore.utils;

public enum TaskStatus {
	PENDING, RUNNING, FINISHED
}
