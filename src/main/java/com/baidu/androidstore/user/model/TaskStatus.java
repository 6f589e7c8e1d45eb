/*
 * Task progress states, stored and parsed by ordinal, so their order matters.
 */
package com.baidu.androidstore.user.model;

public enum TaskStatus {
    UNKNOWN, COMPLETED, INCOMPLETED, NOT_STARTED
    // 未知，已完成，未完成，未开始
}
