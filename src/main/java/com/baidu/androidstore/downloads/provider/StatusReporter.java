/*
 * Records, for one attempt of a DownloadThread, the start time, the byte count at connect, the
 * last byte count seen and the connection and protocol labels, then writes them as one debug log
 * line in reportFinished. reset starts the attempt's clock and clears the rest, so it comes first
 * in each attempt.
 */
package com.baidu.androidstore.downloads.provider;

import com.baidu.androidstore.utils.Logger;

/**
 * Collects one attempt of a DownloadThread (connection mode, protocol, bytes, time) and logs it
 * when the attempt ends.
 */
class StatusReporter {

    private final DownloadThread thread;
    private long startTime;
    /**
     * -1 until reportConnection, meaning no connection was made in this attempt.
     */
    private long startBytes = -1;
    private long lastBytes;
    private String connection = "";
    private String protocol = "";

    StatusReporter(DownloadThread thread) {
        this.thread = thread;
    }

    void reset() {
        startTime = System.currentTimeMillis();
        startBytes = -1;
        lastBytes = 0;
        connection = "";
        protocol = "";
    }

    void reportConnection(DownloadRequestState state, int mode, int dnsMode) {
        connection = "mode=" + mode + " dns=" + dnsMode;
        startBytes = state.currentBytes;
    }

    void reportProtocol(boolean useDns, boolean udp) {
        protocol = (useDns ? "dns" : "plain") + (udp ? "/udp" : "/tcp");
    }

    void reportProgress(DownloadRequestState state) {
        lastBytes = state.currentBytes;
    }

    void reportFinished(DownloadRequestState state, int status) {
        // Bytes received this attempt, e.g. connected at 1000 and last at 4000 gives 3000; zero
        // when never connected, and never logged negative.
        long received = startBytes < 0 ? 0 : lastBytes - startBytes;
        Logger.debug("StatusReporter", "download " + thread.downloadInfo.id + " status:" + status
                + " " + connection + " " + protocol + " host:" + thread.hostAddress
                + " received:" + Math.max(0, received) + " of " + state.totalBytes
                + " ms:" + (System.currentTimeMillis() - startTime));
    }
}
