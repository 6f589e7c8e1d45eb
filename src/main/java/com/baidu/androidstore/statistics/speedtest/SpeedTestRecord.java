/*
 * Holds the timings of one download speed test. toLogString writes it as pipe-separated fields
 * with a trailing pipe, joining response code with first-byte time and bytes read with total time
 * by a dash. SpeedTestReporter fills all fields except startTime and testType, which the reporter
 * sets directly.
 */
package com.baidu.androidstore.statistics.speedtest;

class SpeedTestRecord {
    String testType;
    long startTime;

    String host;

    long dnsTime;
    long connectTime;
    int responseCode;
    long firstByteTime;
    long readStartTime;
    int bytesRead;
    long totalTime;
    String networkType;

    public String toLogString() {
        StringBuilder builder = new StringBuilder();
        builder.append(testType).append("|");
        builder.append(startTime).append("|");
        builder.append(networkType).append("|");
        builder.append(host).append("|");
        builder.append(dnsTime).append("|");
        builder.append(connectTime).append("|");
        builder.append(responseCode).append("-").append(firstByteTime).append("|");
        builder.append(readStartTime).append("|");
        builder.append(bytesRead).append("-").append(totalTime).append("|");
        return builder.toString();
    }
}
