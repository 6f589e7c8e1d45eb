/*
 * Runs an occasional HTTP download speed test on a worker thread and reports its timings.
 * runSpeedTestStat starts the background task. sampleAndReport randomly picks a test host or none.
 * measureSpeed checks the network and times DNS resolution. fetchSpeedTest fills in the connect,
 * response, first-byte and transfer timings on the same record. Finally the record's log string is
 * stored under a stat id.
 */
package com.baidu.androidstore.statistics.speedtest;

import android.content.Context;

import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.NetworkUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class SpeedTestReporter {
    private static final String homeAppUrl = AppConfig.androidAppUrl
            + "/Home/getHomeAppInfo?_branch=us&group_name=11&picsize=1";

    public static void runSpeedTestStat(Context context) {
        // The application context is captured so that the background task keeps no reference to
        // the caller's context.
        final Context ctx = context.getApplicationContext();
        new AsyncWorker<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                super.doInBackground(params);
                try {
                    sampleAndReport(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute((Void) null);
    }

    static void sampleAndReport(Context context) {
        // nextInt(10) yields 0 to 9, and only 4 and 5 run a test, so about one call in five
        // measures, split evenly between two hosts.
        int flag = new Random().nextInt(10);
        SpeedTestRecord record = null;
        switch (flag) {
            case 4:
                record = measureSpeed(context, "SPEEDTEST_HK",
                        "http://hk-speedtest.appstore.example/boy.jpg");
                break;
            case 5:
                record = measureSpeed(context, "SPEEDTEST_CN",
                        "http://cn-speedtest.appstore.example/boy.jpg");
                break;
        }

        if (record != null) {
            ActionDataManager.setString(context, 68131186,
                    record.toLogString());
        }
    }

    private static SpeedTestRecord measureSpeed(Context context, String testType, String url) {
        SpeedTestRecord record = new SpeedTestRecord();

        record.networkType = NetworkUtils.getNetworkType(context);
        // With no network, null is returned and sampleAndReport reports nothing.
        if ("NONETWORK".equals(record.networkType)) {
            return null;
        }
        record.testType = testType;
        record.startTime = System.currentTimeMillis();
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        record.host = DeviceUtils.resolveHostAddress(url);
        record.dnsTime = timer.lap();

        // The record is returned even if fetching fails partway, and any timing not reached stays
        // 0.
        fetchSpeedTest(context, url, record);
        return record;
    }

    private static void fetchSpeedTest(Context context, String url, SpeedTestRecord record) {
        HttpURLConnection connection = null;
        InputStream in = null;
        DataInputStream din = null;
        ElapsedTimer timer = null;
        try {
            if (record == null) {
                record = new SpeedTestRecord();
            }
            timer = new ElapsedTimer();
            URL netAddress = new URL(url);
            connection = (HttpURLConnection) netAddress.openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);

            if ("REQUEST_URL".equals(record.testType)) {
                ObtainDataUtils.addConnectionHeaders(context, connection);
                connection.addRequestProperty("Accept-Encoding", "gzip");
            }
            connection.addRequestProperty("log-usage", "stats");

            // The read stops near 24,576 bytes, or 81,920 on WIFI.
            int limit = 24576;
            if ("WIFI".equals(record.networkType)) {
                limit = 81920;
            }

            timer.start();
            connection.connect();
            // Each lap covers one phase: connect, response code, first byte, then the rest of the
            // transfer.
            record.connectTime = timer.lap();

            record.responseCode = connection.getResponseCode();
            record.firstByteTime = timer.lap();
            in = connection.getInputStream();
            din = new DataInputStream(in);

            // The first byte is read alone so that readStartTime marks its arrival; if the stream
            // is empty, readStartTime and bytesRead stay 0.
            if (in.read() != -1) {
                record.readStartTime = timer.lap();
                record.bytesRead++;
                int read;
                byte[] buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    record.bytesRead += read;
                    // The limit is checked after each chunk, so the count can overshoot: 1 +
                    // 24×1024 = 24,577 is the first count to reach 24,576.
                    if (record.bytesRead >= limit) {
                        break;
                    }
                }
            }
            record.totalTime = timer.lap();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (din != null) {
                try {
                    din.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
