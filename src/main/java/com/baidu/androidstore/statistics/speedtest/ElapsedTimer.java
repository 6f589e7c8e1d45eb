/*
 * Stopwatch whose lap returns milliseconds since start or previous lap, then restarts.
 */
package com.baidu.androidstore.statistics.speedtest;

class ElapsedTimer {

    private long lastMark;

    public void start() {
        lastMark = System.currentTimeMillis();
    }

    public long lap() {
        long prev = lastMark, curr = System.currentTimeMillis();
        lastMark = curr;
        return curr - prev;
    }
}
