package com.baidu.androidstore.downloads.provider;

/**
 * Speeds of the running visible downloads, in bytes per second: the fastest and the average.
 */
public class SpeedSummary {

    public final long maxSpeed;
    public final int speed;

    public SpeedSummary(long maxSpeed, int speed) {
        this.maxSpeed = maxSpeed;
        this.speed = speed;
    }
}
