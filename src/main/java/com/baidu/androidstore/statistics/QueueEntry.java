/*
 * Pairs a kind code with a payload for the writer's pending queue.
 */
package com.baidu.androidstore.statistics;

class QueueEntry {
    int type;
    Object object;

    public QueueEntry(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
