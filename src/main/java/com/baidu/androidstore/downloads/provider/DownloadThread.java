/*
 * Runs one download on its own background thread. It reads the task's stored status, sends an HTTP
 * GET through a client from HttpClientFactory and follows redirects. It resumes a partly written
 * file with Range and If-Match, streams the body into the destination file, and writes status,
 * byte counts and host address back to the download's content row. run() repeats executeDownload
 * while DownloadRetryHandler allows; after that, setAsLongRetryDownload either records the status
 * or counts one more failure and schedules a wake-up alarm. One DownloadRequestState per attempt
 * carries URI, filename, byte counts and output stream through every redirect pass. Meanwhile two
 * tasks on the DownloadMonitor handler publish a smoothed speed and percentage, or placeholder
 * speeds until real data arrives.
 */
package com.baidu.androidstore.downloads.provider;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.downloads.DownloadDispatcher;
import com.baidu.androidstore.downloads.DownloadManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.HttpClientFactory;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.draletro.org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * A thread that runs exactly one download task; failures are signalled internally as
 * DownloadException, whose code becomes the row status and whose IOException cause is handed to
 * the retry handler.
 */
public class DownloadThread extends Thread {

    /**
     * Used for the content resolver, system services, toasts and header values such as the device
     * id and channel.
     */
    final Context context;
    /**
     * The task being downloaded; it is shared with other threads, and checkPausedOrCanceled locks
     * on it when reading control and status.
     */
    final DownloadInfo downloadInfo;

    /**
     * Time source for progress throttling, the row's lastmod value and alarm scheduling; the speed
     * workers use System.currentTimeMillis instead.
     */
    private final NetworkStateProvider mClock;
    /**
     * Reserves and releases space for each write, supplies the allowed download directories and is
     * cleaned up after an attempt ends normally.
     */
    private final DownloadStorageManager mStorageManager;
    /**
     * Receives progress and speed notifications from both speed workers.
     */
    DownloadDispatcher mDownloadNotifier;

    /**
     * Response of the most recent request that got an answer; it is assigned only after
     * sendRequest returns, so stats logged while a send fails still show the previous response or
     * nothing.
     */
    private HttpResponse lastResponse;

    /** Flag used to tells the DownloadThread that connection lost ,ready to stop it */
    private volatile boolean needConnectivityCheck;

    /**
     * Request currently being sent, kept so appendTransferStats can dump its headers from error
     * paths.
     */
    private HttpGet currentRequest;

    /** host address of the last response **/
    String hostAddress;

    /**
     * Builds the thread; the name is set only when the task has a hint, otherwise the platform
     * default thread name stays.
     */
    public DownloadThread(final Context context, NetworkStateProvider clock,
            DownloadInfo downloadInfo, DownloadStorageManager storageManager) {
        this.context = context;
        this.mClock = clock;
        this.downloadInfo = downloadInfo;
        this.mStorageManager = storageManager;
        mDownloadNotifier = DownloadDispatcher.getInstance(context);
        if (this.downloadInfo.hint != null) {
            this.setName("download:" + this.downloadInfo.hint);
        }
    }

    /**
     * Main loop for a download thread.
     */
    @Override
    public void run() {
        // Background priority keeps the transfer from competing with UI threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Created once per run so its retry decisions see every attempt this thread makes.
        DownloadRetryHandler retryHandler = new DownloadRetryHandler(3, 5000);
        int retryCount = 0;

        DownloadResult runMsg = null;
        while (true) {
            try {
                Logger.debug("Retry", "runInternal retryCount:" + retryCount);
                // Each attempt starts with fresh reporter counters and a new placeholder speed
                // cycle, so nothing from a failed attempt carries over.
                mStatusReporter.reset();
                startMockingSpeed();
                // A null result means the row already reported status 200, and the row is left
                // untouched; a result from the Throwable path still carries status 491 and is
                // written like a success.
                runMsg = executeDownload(retryCount);
                if (runMsg != null) {
                    // The failure count is written as 0 because this attempt ended without a
                    // DownloadException.
                    updateDownloadStatus(runMsg.status, runMsg.state.filename, runMsg.state.redirectUri,
                            runMsg.state.mimeType, runMsg.message, 0);
                }
                stopMockingSpeed();
                break;
            } catch (final DownloadException e) {
                Logger.debug("DownloadThread", "StopRequestException:" + e + " runMsg:" + runMsg);
                stopMockingSpeed();
                // The exception's IOException and the count of attempts so far decide whether to
                // retry at once; the exception carries the DownloadResult attached in
                // executeDownload.
                boolean isContinue = retryHandler.retryRequest(e.ioException, retryCount, null);
                runMsg = e.response;

                // Continuing loops back to a whole new executeDownload call, which creates fresh
                // request state and resumes from whatever the file already holds.
                if (isContinue) {
                    DownloadMonitor.getInstance().incrementRetryCount(downloadInfo.id);
                    retryCount++;
                    continue;
                } else {
                    Logger.debug("Retry", "Download failed, make task as long time retry task");
                    // Once the short retries are used up, the long retry path decides between a
                    // final status and a later alarm-driven attempt.
                    setAsLongRetryDownload(e.response, e.ioException);
                    break;
                }

            }
        }

        Logger.debug("Retry", "runInternal finished, dequeueDownload:" + downloadInfo.id);
        // Speed updates and the monitor's task entry are released on every exit from the loop,
        // whether the download succeeded or failed.
        stopUpdatingSpeed();
        DownloadMonitor.getInstance().releaseTask(downloadInfo.id);
    }

    /**
     * Fully execute a single download request
     */
    private DownloadResult executeDownload(int taskRetryCount) throws DownloadException {
        // Runs one attempt from start to end: it checks the stored status, takes a wake lock and a
        // client, sends requests until one is not a redirect, and then syncs the file. A
        // DownloadException is rethrown with a DownloadResult attached so run() can retry. Any
        // other Throwable ends the attempt with status 491 and a normal return.
        final ContentResolver resolver = context.getContentResolver();

        // Skip when already finished
        final int status =
                DownloadInfo.queryStatus(resolver, downloadInfo.id);
        // The row is read fresh from the provider, so a task finished by another thread is not
        // downloaded twice.
        if (status == 200) {
            Log.d("DownloadThread", "Download " + downloadInfo.id + " already finished; skipping");
            return null;
        }

        // Created once per attempt and kept across redirect passes, so redirectCount and
        // currentUri build up over the passes.
        final DownloadRequestState state =
                new DownloadRequestState(downloadInfo);

        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        DefaultHttpClient client = null;
        // Stays 491 unless the attempt completes or a DownloadException supplies its own code, so
        // unexpected errors report 491.
        int finalStatus = 491;
        String errorMsg = null;
        try {
            // A partial wake lock keeps the CPU running while the screen is off; the finally block
            // always releases it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
            wakeLock.acquire();

            client = HttpClientFactory.getInstance(context).getClient(
                    downloadInfo.uri);

            boolean finished = false;
            // Each redirect throws RedirectException after changing state.currentUri, so the loop
            // sends a new GET to the new address; it ends when initiateRequest returns normally.
            while (!finished) {
                Logger.info("DownloadManager",
                        "Initiating request for download " + downloadInfo.id + " url:"
                                + state.currentUri);
                // Open connection and follow any redirects until we have a useful
                // response with body.
                HttpGet request = new HttpGet(state.currentUri);
                try {
                    initiateRequest(state, client, request, taskRetryCount);
                } catch (RedirectException e) {
                    e.printStackTrace();
                    continue;
                } finally {
                    // Aborting in finally frees the connection for every pass, including redirects
                    // and exceptions.
                    request.abort();
                }

                finished = true;
            }
            // Reached only when the body has been fully read and length checks have passed.
            finishFile(state);
            finalStatus = 200;

        } catch (final DownloadException e) {
            final String args = e.getMessage();
            Log.w("DownloadManager", "Aborting request for download " + downloadInfo.id + ": "
                    + args);
            finalStatus = e.code;

            // The low-space toast is shown only for tasks marked not visible; visible tasks are
            // expected to report the failure through their own status.
            if (e.code == 198 && !downloadInfo.isVisible) {
                UiUtils2.showToast(context, R.string.toast_download_space_is_not_enough,
                        Toast.LENGTH_LONG);
            }

            // The result travels inside the exception so run() and setAsLongRetryDownload can
            // write its filename, redirect URI and mime type.
            e.response = new DownloadResult(finalStatus, state, args);
            throw e;

        } catch (final Throwable e) {
            errorMsg = e.getMessage();
            finalStatus = 491;
            String logMsg = "Exception for ID " + downloadInfo.id + ": " + errorMsg;
            Log.w("DownloadManager", logMsg, e);
        } finally {
            if (client != null) {
                client.close();
            }
            // Closes the output stream whatever the status, so a resumed attempt can reopen the
            // file in append mode.
            closeOutputOnFailure(state, finalStatus);

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            // Reports the final status for every outcome, including the rethrown
            // DownloadException.
            mStatusReporter.reportFinished(state, finalStatus);
        }

        // Reached only on success or the Throwable path; a DownloadException leaves
        // downloadInfo.status for the retry logic to set.
        downloadInfo.status = finalStatus;
        mStorageManager.cleanup();
        return new DownloadResult(finalStatus, state, errorMsg);
    }

    /**
     * Closes the output stream; the status argument does not change what happens.
     */
    private void closeOutputOnFailure(
            DownloadRequestState state, int status) {
        closeOutputStream(state);
    }

    /**
     * Check if current connectivity is valid for this request.
     */
    private void checkNetworkConnectivity() throws DownloadException {
        // Clears the request flag first, so a check asked for during the call is not lost.
        needConnectivityCheck = false;
        final int networkUsable = downloadInfo.getNetworkStatus();
        // Only network state 1 passes. States 3 and 4 give 196 and any other value gives 195, both
        // non-retryable, so run() goes straight to setAsLongRetryDownload.
        if (networkUsable != 1) {
            final int finalStatus = (networkUsable != 3 && networkUsable != 4) ? 195 : 196;
            throw new DownloadException(finalStatus, downloadInfo.getStatusMessage(networkUsable),
                    new NonRetryableIOException("check connectivity"));
        }
    }

    /**
     * Picks the status for a failed request from the network state and the retry count.
     */
    private int getFinalStatus(final DownloadRequestState state, final Exception e) {
        // Maps a network failure to a status. Example: on network state 1 with numFailed 3 the
        // result is 194. With numFailed 6 it is 495, and the request and response headers are
        // recorded through ActionDataManager first.
        int finalStatus;

        final int networkUsable = downloadInfo.getNetworkStatus();
        Logger.debug("DownloadThread", "getFinalStatusForError networkUsable:"
                + networkUsable + " NumFailed:" + downloadInfo.numFailed
                + " MAX:5");

        switch (networkUsable) {
            case 3:
            case 4:
                // The data connection is established, however data transfer is not permitted.
                finalStatus = 196;
                break;
            case 1:
                // The limit of 5 is inclusive: numFailed equal to 5 still gives 194.
                if (downloadInfo.numFailed <= 5) {
                    finalStatus = 194;
                } else {
                    final String msg =
                            appendTransferStats("maxRetries uri="
                                    + downloadInfo.uri);
                    final String showMsg = (e != null ? msg + " ex=" + e.toString() : msg);
                    ActionDataManager.setString(context, 68131118, showMsg);
                    Log.w("DownloadManager", "reached max retries for " + downloadInfo.id);
                    finalStatus = 495;
                }
                break;
            default:
                finalStatus = 195;
                break;
        }
        return finalStatus;
    }

    /**
     * Replaces the exception with a NonRetryableIOException when the download has to wait for a network.
     */
    private IOException selectIoException(int detailStatus, IOException e) {
        // Only the two waiting statuses swap the cause; any other status keeps the original
        // IOException so the retry handler can judge it. The status passed in is the bare status,
        // before combineStatus merges in the detail code.
        switch (detailStatus) {
            case 195:
                e = new NonRetryableIOException("waiting for network");
                break;
            case 196:
                e = new NonRetryableIOException("queue for wifi");
                break;
        }
        return e;
    }

    /**
     * Sends one request and, if it answers with the expected status, streams its body to the file.
     * The order matters: setupDestinationFile decides whether this is a resume before
     * addRequestHeaders builds the Range header from state.currentBytes. Connectivity is checked
     * only after the already-complete shortcut. Status checks come before the file is opened.
     */
    private void initiateRequest(final DownloadRequestState state,
            final DefaultHttpClient client, HttpGet request, int taskRetryCount)
            throws DownloadException, RedirectException {

        byte[] data;
        ResponseHeaders headers = new ResponseHeaders();
        // One 4096-byte buffer is reused for every read of this request.
        data = new byte[4096];

        setupDestinationFile(state, headers);
        addRequestHeaders(state, request);

        mStatusReporter.reportConnection(state, client.mode, client.dns_mode);

        // skip when already finished
        if (state.currentBytes == state.totalBytes) {
            Log.i("DownloadManager", "Skipping initiating request for download "
                    + downloadInfo.id + "; already completed");
            return;
        }

        checkNetworkConnectivity();

        final long recvStartTime = System.currentTimeMillis();
        // make this as member currentRequest
        currentRequest = request;
        Logger.debug("DownloadThread", "sendResponse:" + request.getURI());
        HttpResponse response = sendRequest(state, client, request);
        Logger.debug("DownloadThread", "response:" + response.getAllHeaders());

        // Host lookup is only for reporting; any exception here is logged and the download goes
        // on.
        try {
            boolean useDNS = (client.dns_mode == 1);
            boolean isUDP = ("udp".equals(currentRequest.getParams().getParameter("alcedo_connectionType")));
            Logger.debug("DownloadThread",
                    "light params:" + currentRequest.getParams().toString());
            hostAddress = DeviceUtils.resolveHost(downloadInfo.uri, useDNS, isUDP);
            // If the lookup through the client's DNS mode finds no address on a non-UDP
            // connection, a plain lookup is tried and DNS is reported as not used.
            if(useDNS && !isUDP && TextUtils.isEmpty(hostAddress)){
                hostAddress = DeviceUtils.resolveHost(downloadInfo.uri, false, false);
                useDNS = false;
            }
            mStatusReporter.reportProtocol(useDNS,isUDP);
            downloadInfo.hostAddress = hostAddress;
            updateHostAddress();
        } catch (Exception e) {
            // we dont care even it is error
            Logger.debug("DownloadThread", "LOG_HTTP_HEADER error:" + e.getMessage());
            e.printStackTrace();
        }
        lastResponse = response;

        // This may throw RedirectException, in which case neither the file nor the stream is
        // opened for this response.
        checkResponseStatus(state, headers, response);

        // begin receive data
        openDestinationFile(state, headers, response);
        // Reads from the response entity; read failures are mapped to a status in readResponse.
        InputStream in = getResponseStream(state, response);
        transferData(state, headers, data, in);

    }

    /**
     * Transfer data from the given connection to the destination file.
     */
    private void transferData(final DownloadRequestState state,
            final ResponseHeaders headers, final byte[] data,
            final InputStream entityStream)
            throws DownloadException {
        int bytesRead = -1;
        long startTime = System.currentTimeMillis();

        // Starts the speed worker only if it is not already running; a later pass after a redirect
        // leaves it as it is.
        startUpdatingSpeed();

        boolean isFirst = true;
        try {
            do {
                bytesRead = readResponse(state, headers, data, entityStream);
                if (isFirst) {
                    isFirst = false;
                }
                // End of stream is success only if handleEndOfStream finds no length mismatch.
                if (bytesRead == -1) { // success, end of stream already reached
                    handleEndOfStream(state, headers);
                    return;
                }

                // Marks that this attempt wrote at least one chunk.
                state.hasWritten = true;
                writeToFile(state, data, bytesRead);

                state.currentBytes += bytesRead;
                // Copied to the shared DownloadInfo so the speed worker on the handler thread can
                // read the current position.
                downloadInfo.currentBytes = state.currentBytes;
                maybeReportProgress(state, false);
                mStatusReporter.reportProgress(state);

                // check pause or cancel
                checkPausedOrCanceled(state);
            } while (true);
        } finally {
            maybeReportProgress(state, true);
        }
    }

    /**
     * Posts the bytes received since the last report and writes the row's current_bytes, at most
     * every 2 seconds unless forced.
     */
    private void maybeReportProgress(DownloadRequestState state, boolean force) {
        // Example without force: 10000 bytes and 2500 ms since the last report passes both limits,
        // so the 10000-byte delta is posted and current_bytes is written. 3000 bytes after 5 s
        // does not pass, because both limits must be met.
        final long now = mClock.getTimeMillis();
        if ((state.currentBytes - state.lastReportedBytes > 4096
                && now - state.lastReportedTime > 2000) || force) {
            postSpeedUpdate(state.currentBytes - state.lastReportedBytes);
            state.lastReportedBytes = state.currentBytes;
            state.lastReportedTime = now;
            ContentValues values = new ContentValues();
            values.put("current_bytes", state.currentBytes);
            context.getContentResolver().update(downloadInfo.getContentUri(), values, null, null);
        }
    }

    /**
     * Writes the buffer to the destination file, failing the attempt after an I/O error.
     */
    private void writeToFile(DownloadRequestState state, byte[] data, int bytesRead)
            throws DownloadException {
        // The loop body always returns or throws on its first pass.
        while (true) {
            try {
                // A null stream means setupDestinationFile or an earlier write closed it; it is
                // reopened in append mode so earlier bytes are kept.
                if (state.outputStream == null) {
                    state.outputStream = new FileOutputStream(state.filename, true);
                }
                // Space is reserved before the write. After an IOException it is released again
                // when a stream exists, and the write fails.
                mStorageManager.reserveSpace(downloadInfo.destination, state.filename, bytesRead);
                state.outputStream.write(data, 0, bytesRead);
                return;
            } catch (IOException ex) {
                if (state.outputStream != null) {
                    mStorageManager.releaseSpace(downloadInfo.destination, state.filename, bytesRead);
                }
                throw new DownloadException(492,
                        "while writing destination file: " + ex.toString(), ex);
            } finally {
                // For destination 0 the stream is closed after every write, successful or not, so
                // each chunk opens the file again.
                if (downloadInfo.destination == 0) {
                    closeOutputStream(state);
                }
            }
        }
    }

    /**
     * Called after each chunk. control 1 gives paused (193) and status 490 gives canceled; both
     * carry NonRetryableIOException, so run() does not retry them at once. Both fields are read
     * under the DownloadInfo lock.
     */
    private void checkPausedOrCanceled(DownloadRequestState state) throws DownloadException {

        synchronized (downloadInfo) {
            if (downloadInfo.control == 1) {
                throw new DownloadException(
                        193,
                        "download paused by owner", new NonRetryableIOException("paused by user"));
            }
            if (downloadInfo.status == 490) {
                throw new DownloadException(
                        490,
                        "download canceled", new NonRetryableIOException("download canceled"));
            }
        }

        // checking connectivity will apply current policy
        if (needConnectivityCheck) {
            // Runs only when needConnectivityCheck has been raised, and checkNetworkConnectivity
            // clears it again.
            checkNetworkConnectivity();
        }
    }

    private void handleEndOfStream(DownloadRequestState state, ResponseHeaders headers)
            throws DownloadException {
        // For a resumed download, setupDestinationFile put the stored total size into
        // contentLength, so the running count, which starts at the file length, is compared with
        // the full size. Example: a 1000-byte total, 400 bytes on disk and 600 received gives
        // 1000, a match. No Content-Length, as with chunked bodies, skips the check.
        final boolean lengthMismatched = (headers.contentLength != null)
                && (state.currentBytes != Long.parseLong(headers.contentLength));
        String msg = "handleEndOfStream current:" + state.currentBytes + " head:"
                + headers.contentLength + " misMatched:" + lengthMismatched + " isContinue:"
                + state.continuingDownload;
        Logger.warn("DownloadThread", msg);
        if (lengthMismatched) {
            ActionDataManager.setString(context, 68131116, msg);
            int finalStatus = getFinalStatus(state, null);
            // A FileRetryException carrying the destination file lets the retry handler act on the
            // partly written file; the status merges the network-based status with detail 477.
            throw new DownloadException(
                    DownloadContract.combineStatus(finalStatus, 477),
                    "closed socket before end of file", new FileRetryException(
                            "length mismatch when end of stream", new File(state.filename)));
        }
    }

    /**
     * Turns an unexpected HTTP status into a failure. Example: a resumed request answered 200
     * instead of 206 gives 489 with a non-retryable cause, since a full body cannot be appended.
     * Other 3xx codes give 493 and anything else gives 494. Those causes are SocketExceptions
     * unless the status passes isStatusError, in which case the HTTP code is used as is.
     */
    private void handleOtherStatus(DownloadRequestState state, ResponseHeaders headers,
            int statusCode)
            throws DownloadException {

        int finalStatus;
        IOException e = null;
        // The IllegalStateException is not a DownloadException, so executeDownload catches it as a
        // Throwable and ends with status 491 without going through the retry handler.
        if (statusCode == 416) {
            throw new IllegalStateException("Http Range request failure: totalBytes = "
                    + state.totalBytes + ", bytes recvd so far: " + state.currentBytes);
        }
        if (DownloadContract.isStatusError(statusCode)) {
            finalStatus = statusCode;
        } else if (statusCode >= 300 && statusCode < 400) {
            finalStatus = 493;
        } else if (state.continuingDownload && statusCode == 200) {
            finalStatus = 489;
            String msg = "handleOtherStatus uri=" + downloadInfo.uri;
            e = new NonRetryableIOException("need 206, but 200");
            String tMsg = appendTransferStats(msg);
            Logger.debug("HEAD", tMsg);
            ActionDataManager.setString(context, 68131116, tMsg);
        } else {
            finalStatus = 494;
        }

        if (e == null) {
            e = new SocketException("handleOtherStatus status code:" + finalStatus);
        }

        throw new DownloadException(finalStatus, "http error "
                + statusCode + ", mContinuingDownload: "
                + state.continuingDownload, e);
    }

    /**
     * Called after a successful completion to take any necessary action on the downloaded file.
     */
    private void finishFile(DownloadRequestState state) {
        // Nothing is synced when no file was ever chosen, for example when the request was skipped
        // before a filename was set.
        if (state.filename != null) {
            syncAndCloseFile(state);
        }
    }

    /**
     * Always throws with status 194. The Retry-After value in seconds is clamped to 2..10 and
     * multiplied by 100, then carried in a RetryAfterException. Example: "30" becomes 10, then
     * 1000; "1" becomes 200. A negative or non-numeric value leaves retryAfter at 0 and a plain
     * SocketException is used.
     */
    private void handleServiceUnavailable(DownloadRequestState state, HttpResponse response)
            throws DownloadException {

        int retryAfter = 0;
        int finalStatus;
        IOException e = null;
        Header header = response.getFirstHeader("Retry-After");
        if (header != null) {
            try {
                retryAfter = Integer.parseInt(header.getValue());
                if (retryAfter < 0) {
                    retryAfter = 0;
                } else {
                    if (retryAfter < 2) {
                        retryAfter = 2;
                    } else if (retryAfter > 10) {
                        retryAfter = 10;
                    }
                    retryAfter *= 100;
                    e = new RetryAfterException("service unavailable retry after:" + retryAfter,
                            retryAfter);
                }
            } catch (NumberFormatException ex) {
                // ignored - retryAfter stays 0 in this case
            }
        }
        finalStatus = 194;

        if (e == null) {
            e = new SocketException("service unavailable");
        }

        throw new DownloadException(finalStatus, "got 503 Service Unavailable, will retry later", e);
    }

    private void handleRedirect(DownloadRequestState state, HttpResponse response, int statusCode)
            throws DownloadException, RedirectException {
        // The count lives in the per-attempt state, so five redirects within one executeDownload
        // call end it with 497, non-retryable.
        if (state.redirectCount >= 5) {
            throw new DownloadException(497,
                    "too many redirects", new NonRetryableIOException("redirect to many"));
        }

        Header header = response.getFirstHeader("Location");
        // With no Location header this returns, and checkResponseStatus then sees a 3xx where 200
        // or 206 was expected, giving status 493 from handleOtherStatus.
        if (header == null) {
            return;
        }
        String newUri = null;

        try {
            // Location is resolved against the current URI, so a relative Location after an
            // earlier redirect is taken relative to the URI that answered.
            newUri = new URI(state.currentUri).resolve(new URI(header.getValue())).toString();
        } catch (URISyntaxException ex) {
            String msg = appendTransferStats("handleRedirect uri=" + downloadInfo.uri + " newUri="
                    + newUri);
            ActionDataManager.setString(context, 68131118, msg);
            throw new DownloadException(
                    DownloadContract.combineStatus(495, 473), "Couldn't resolve redirect URI",
                    new NonRetryableIOException("301 but no redirect url"));
        }
        // Counted only after the URI has parsed, so an unparseable Location fails the download
        // without using up a redirect.
        state.redirectCount++;
        state.currentUri = newUri;
        // Only 301 and 303 set redirectUri, which updateDownloadRow later writes over the row's
        // uri column; 302 and 307 keep the stored URI for later attempts.
        if (statusCode == 301
                || statusCode == 303) {
            state.redirectUri = newUri;
        }
        // The exception tells executeDownload to abort this request and send a new one to
        // state.currentUri.
        throw new RedirectException();
    }

    /**
     * For a new download, resolves the filename from the response headers and opens it. A resumed download keeps its
     * file.
     *
     * @throws DownloadException
     */
    private void openDestinationFile(
            final DownloadRequestState state,
            final ResponseHeaders headers,
            HttpResponse response)
            throws DownloadException {
        // A resumed download already has its file open in append mode from setupDestinationFile,
        // and its headers were not parsed here.
        if (state.continuingDownload) {
            // skip open destination file first time connect
            return;
        }

        parseResponseHeaders(state, headers, response);

        // The declared size, or 0 when unknown, is passed so the helper can pick a location with
        // enough space.
        state.filename = DestinationFileHelper.generateDestinationPath(
                context,
                downloadInfo.uri,
                downloadInfo.hint,
                headers.contentDisposition,
                headers.contentLocation,
                state.mimeType,
                downloadInfo.destination,
                headers.contentLength != null ? Long.parseLong(headers.contentLength) : 0,
                downloadInfo.allowedNetworks,
                downloadInfo.isVisible,
                mStorageManager
                );

        try {
            // Opened without append, so an existing file at the generated path is truncated.
            state.outputStream = new FileOutputStream(state.filename);
        } catch (FileNotFoundException exc) {
            throw new DownloadException(
                    492,
                    "while opening destination file: " + exc.toString(), exc);
        }
        updateDownloadFileInfo(state, headers);
        // Checked again after the file is set up, just before data starts flowing.
        checkNetworkConnectivity();
    }

    /**
     * Check the HTTP response headers and take any appropriate action.
     */
    private void checkResponseStatus(final DownloadRequestState state,
            final ResponseHeaders headers, final HttpResponse response)
            throws DownloadException, RedirectException {
        // Only a 503 with 5 or fewer failures goes to the Retry-After path; beyond that, a 503 is
        // handled by handleOtherStatus like any other unexpected code.
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 503
                && downloadInfo.numFailed <= 5) {
            handleServiceUnavailable(state, response);
        }

        if (statusCode == 301
                || statusCode == 302
                || statusCode == 303
                || statusCode == 307) {

            // Returns only when the response has no Location header; otherwise it throws.
            handleRedirect(state, response, statusCode);
        }

        // A resumed request must answer 206 Partial Content; a new one must answer 200.
        final int expectedStatus =
                state.continuingDownload ? 206
                        : 200;
        if (statusCode != expectedStatus) {
            handleOtherStatus(state, headers, statusCode);
        }
    }

    /**
     * Send the request to the server, handling any I/O exceptions.
     */
    private HttpResponse sendRequest(final DownloadRequestState state,
            final DefaultHttpClient client, final HttpGet request) throws DownloadException {
        // Sends the request and maps failures to a status. An IllegalArgumentException, such as
        // from a malformed URI, gives 495 with detail 471 and a non-retryable cause. An
        // IOException gets its status from the network state and failure count, with detail 472.
        try {
            return client.execute(request);
        } catch (final IllegalArgumentException ex) {
            String msg = "sendReq uri=" + downloadInfo.uri + " ex=" + ex.toString();
            ActionDataManager.setString(context, 68131118, msg);
            throw new DownloadException(
                    DownloadContract.combineStatus(495, 471),
                    "while trying to execute request: " + ex.toString(), ex,
                    new NonRetryableIOException("sendRequest illegalArgument:" + ex.getMessage()));
        } catch (final IOException ex) {
            onNetworkFailure(downloadInfo.lastErrorCode);
            final int finalStatus = getFinalStatus(state, ex);
            final IOException cause = selectIoException(finalStatus, ex);
            throw new DownloadException(DownloadContract.combineStatus(finalStatus, 472),
                    "while trying to execute request: " + ex.toString(), cause);
        }
    }

    /**
     * Open a stream for the HTTP response entity, handling I/O errors.
     */
    private InputStream getResponseStream(
            final DownloadRequestState state,
            final HttpResponse response)
            throws DownloadException {
        try {
            // Mapping is as in sendRequest, with detail 475.
            return response.getEntity().getContent();
        } catch (final IOException ex) {
            onNetworkFailure(downloadInfo.lastErrorCode);
            final int final_status = getFinalStatus(state, ex);
            final IOException cause = selectIoException(final_status, ex);
            throw new DownloadException(DownloadContract.combineStatus(final_status, 475),
                    "while getting entity: " + ex.toString(), cause);
        }
    }

    /**
     * Read some data from the HTTP response stream, handling I/O errors.
     */
    private int readResponse(
            final DownloadRequestState state,
            final ResponseHeaders headers,
            final byte[] data, final InputStream entityStream)
            throws DownloadException {
        try {
            // Returns the byte count, or -1 at end of stream; an IOException is mapped as in
            // sendRequest, with detail 476.
            return entityStream.read(data);
        } catch (final IOException ex) {
            onNetworkFailure(downloadInfo.lastErrorCode);

            final int finalStatus = getFinalStatus(state, ex);
            final IOException cause = selectIoException(finalStatus, ex);
            throw new DownloadException(DownloadContract.combineStatus(finalStatus, 476),
                    "while reading response: " + ex.toString(), cause);
        }
    }

    /**
     * Records the chosen path, validator, type and size in the row so a later attempt can resume;
     * etag and mimetype are written only when known.
     */
    private void updateDownloadFileInfo(final DownloadRequestState state,
            final ResponseHeaders headers) {
        ContentValues values = new ContentValues();
        values.put("_data", state.filename);
        if (state.etag != null) {
            values.put("etag", state.etag);
        }
        if (state.mimeType != null) {
            values.put("mimetype", state.mimeType);
        }
        values.put("total_bytes", state.totalBytes);
        context.getContentResolver().update(downloadInfo.getContentUri(), values, null, null);
    }

    /**
     * Prepare the destination file to receive data. If the file already exists, we'll set up appropriately for resumption.
     */
    private void setupDestinationFile(final DownloadRequestState state,
            final ResponseHeaders headers) throws DownloadException {
        // The state is created once per executeDownload call and keeps its filename across
        // redirect passes, so on a redirect this resume check runs again. Whether a filename
        // exists at the first pass depends on how DownloadRequestState fills it from DownloadInfo.
        if (!TextUtils.isEmpty(state.filename)) { // only true if we've already run
                                                  // once
            if (!DestinationFileHelper.isValidDestination(
                    state.filename,
                    mStorageManager.getDownloadDataDir(),
                    mStorageManager.getCacheDir()
                    )) {
                throw new DownloadException(
                        492,
                        "found invalid internal destination filename",
                        new NonRetryableIOException("setupDestinationFile disk error"));
            }

            final File destinationFile = new File(state.filename);
            if (destinationFile.exists()) {
                final long fileLength = destinationFile.length();
                // An empty file holds nothing to resume, so it is removed and the filename
                // cleared, which makes openDestinationFile generate a new path.
                if (fileLength == 0) {
                    destinationFile.delete();
                    state.filename = null;
                } else {
                    closeOutputStream(state);
                    try {
                        state.outputStream =
                                new FileOutputStream(state.filename, true);
                    } catch (final FileNotFoundException ex) {
                        throw new DownloadException(492,
                                "while opening destination for resuming: " + ex.toString(), ex);
                    }
                    // Resume starts at the file's length. Example: 400 bytes on disk leads
                    // addRequestHeaders to send "Range: bytes=400-".
                    state.currentBytes = fileLength;
                    // A stored size of -1 means unknown, so contentLength stays null and the
                    // end-of-stream length check is skipped.
                    if (downloadInfo.totalBytes != -1) {
                        headers.contentLength = Long.toString(downloadInfo.totalBytes);
                    }
                    state.etag = downloadInfo.etag;
                    state.continuingDownload = true;
                }
            } else if (state.currentBytes != 0) {
                state.currentBytes = 0;
            }
        }

        // For destination 0 the stream is not kept open between steps; writeToFile reopens it in
        // append mode for each chunk.
        if (state.outputStream != null && downloadInfo.destination == 0) {
            closeOutputStream(state);
        }
    }

    /**
     * Task-specific headers come first, then the user agent and device and app fields. When
     * resuming, If-Match sends the stored ETag so the server can refuse a range from a changed
     * file, and Range asks for the rest of the file.
     */
    private void addRequestHeaders(final DownloadRequestState state, final HttpGet request) {
        for (Pair pair : downloadInfo.getHeaders()) {
            request.addHeader((String) pair.first, (String) pair.second);
        }
        request.addHeader("User-Agent", getUserAgent());
        request.addHeader("log-osVer", Build.VERSION.RELEASE);
        request.addHeader("log-model", Build.MODEL);
        request.addHeader("log-uuid", DeviceUtils.getUuid(context));
        request.addHeader("log-appVer", DeviceUtils.getVersionName(context));
        request.addHeader("log-channel", ChannelUtil.getChannel(context));
        request.addHeader("log-currchn", ChannelUtil.getChannel(context));
        request.addHeader("log-minsdk", String.valueOf(Build.VERSION.SDK_INT));
        if (state.continuingDownload) {
            if (state.etag != null) {
                request.addHeader("If-Match", state.etag);
            }
            request.addHeader("Range", "bytes=" + state.currentBytes + "-");
        }
    }

    private String getUserAgent() {
        String userAgent = downloadInfo.userAgent;
        // The task's own user agent wins; Constants.DEFAULT_USER_AGENT is used when none is set.
        return userAgent == null ? Constants.DEFAULT_USER_AGENT : userAgent;
    }

    private void updateDownloadStatus(int status, String filename, String redirectUri,
            String mimeType, String errorMsg, int numFailed) {
        updateDownloadRow(status, filename, redirectUri, mimeType, errorMsg, numFailed);
        // Only statuses DownloadContract counts as final finalize the in-memory task; waiting
        // statuses such as 194 leave it open.
        if (DownloadContract.isFinalStatus(status)) {
            downloadInfo.finalizeStatus();
        }
    }

    private void updateDownloadRow(final int status, final String filename,
            final String redirectUri,
            final String mimeType, final String errorMsg, final int retryCount) {
        final ContentValues updateValues = new ContentValues();

        // a download paused meanwhile keeps its status
        if (downloadInfo.status != 193) {
            updateValues.put("status", status);
        }

        // The wait_network_timeout column is cleared with every status write.
        updateValues.put("wait_network_timeout", Long.valueOf(0));
        updateValues.put("_data", filename);

        if (redirectUri != null) {
            // Written only when a permanent redirect was seen, so later attempts start from the
            // new address.
            updateValues.put("uri", redirectUri);
        }

        updateValues.put("mimetype", mimeType);
        final long nowMills = mClock.getTimeMillis();
        updateValues.put("lastmod", nowMills);
        downloadInfo.lastModified = nowMills;
        updateValues.put("numfailed", retryCount);
        if (!TextUtils.isEmpty(errorMsg)) {
            updateValues.put("errorMsg", errorMsg);
        }

        // If failed task, insert one more field - last download hostAdderss
        if (DownloadContract.isStatusError(status)
                && !TextUtils.isEmpty(TextUtils.isEmpty(redirectUri) ? downloadInfo.uri
                        : redirectUri)) {
            updateValues.put("hostaddress", downloadInfo.hostAddress);
        }

        // A failed provider update is ignored, so a status write cannot throw out of run().
        try {
            context.getContentResolver().update(downloadInfo.getContentUri(), updateValues, null, null);
        } catch (final Throwable t) {

        }
    }

    private void postSpeedUpdate(final long bytes) {
        // Posts the byte delta to the monitor handler, where DownloadManager adds it to a running
        // total; with no handler the delta is dropped.
        final Handler handler = DownloadMonitor.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.accumulateTotalBytes(context, handler, bytes);
                }
            });

        }
    }

    /**
     * Setting the field to null after close tells writeToFile and setupDestinationFile that the
     * file must be reopened.
     */
    private void closeOutputStream(DownloadRequestState state) {
        try {
            if (state.outputStream != null) {
                state.outputStream.close();
                state.outputStream = null;
            }
        } catch (final IOException ignore) {
        }
    }

    private void syncAndCloseFile(DownloadRequestState state) {
        FileOutputStream fos = null;
        try {
            // Opens a separate append stream only to reach the file descriptor and flush its data
            // to the storage device; errors are logged and never fail a completed download.
            fos = new FileOutputStream(state.filename, true);
            fos.getFD().sync();
        } catch (final FileNotFoundException e) {
            Log.w("DownloadManager", "file " + state.filename + " not found: " + e);
        } catch (final SyncFailedException e) {
            Log.w("DownloadManager", "file " + state.filename + " sync failed: " + e);
        } catch (final IOException e) {
            Log.w("DownloadManager", "IOException trying to sync " + state.filename + ": " + e);
        } catch (final RuntimeException e) {
            Log.w("DownloadManager", "exception while syncing file: ", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e);
                } catch (final RuntimeException e) {
                    Log.w("DownloadManager", "exception while closing file: ", e);
                }
            }
        }
    }

    private void onNetworkFailure(final int errorCode) {
    }

    // In light, response headers use getAllHeaders()
    private String dumpResponseHeaders(HttpResponse response) {
        try {
            StringBuilder debugInfo = new StringBuilder();
            debugInfo.append(response.getStatusLine() + " ");
            if (!TextUtils.isEmpty(hostAddress)) {
                debugInfo.append(hostAddress);
                debugInfo.append(" ");
            }
            Header[] headerArray = response.getAllHeaders();

            if (headerArray != null && headerArray.length > 0) {
                for (Header header : headerArray) {
                    debugInfo.append(header.getName());
                    debugInfo.append(":");
                    debugInfo.append(header.getValue());
                    debugInfo.append(" ");
                }
                return debugInfo.toString();
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same "name:value " format for the request's headers; a null request or no headers gives an
     * empty string.
     */
    private String dumpRequestHeaders(HttpGet request) {
        try {
            StringBuilder debugInfo = new StringBuilder();
            Header[] headerArray = request.getAllHeaders();
            if (headerArray != null && headerArray.length > 0) {
                for (int i = 0; i < headerArray.length; i++) {
                    debugInfo.append(headerArray[i].getName());
                    debugInfo.append(":");
                    debugInfo.append(headerArray[i].getValue());
                    debugInfo.append(" ");
                }
                return debugInfo.toString();
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Copies the headers that shape the file and size into headers and state. The mime type is
     * taken only if none is known yet. Content-Length is read only when no Transfer-Encoding is
     * present, and it also sets totalBytes on both state and downloadInfo. A non-numeric length
     * throws NumberFormatException, which executeDownload turns into 491.
     */
    private void parseResponseHeaders(final DownloadRequestState state,
            final ResponseHeaders headers,
            final HttpResponse response)
            throws DownloadException {
        final Header header = response.getFirstHeader("Content-Disposition");
        if (header != null) {
            headers.contentDisposition = header.getValue();
        }

        final Header headerLocation = response.getFirstHeader("Content-Location");
        if (headerLocation != null) {
            headers.contentLocation = headerLocation.getValue();
        }

        if (state.mimeType == null) {
            final Header headerContentType = response.getFirstHeader("Content-Type");
            if (headerContentType != null) {
                state.mimeType = normalizeMimeType(headerContentType.getValue());
            }
        }

        final Header headerETag = response.getFirstHeader("ETag");
        if (headerETag != null) {
            state.etag = headerETag.getValue();
        }

        String transferEncoding = null;
        final Header headerTransferEncoding = response.getFirstHeader("Transfer-Encoding");
        if (headerTransferEncoding != null) {
            transferEncoding = headerTransferEncoding.getValue();
        }

        // Content-Length is ignored when a transfer encoding is set
        if (transferEncoding == null) {
            final Header headerContentLength = response.getFirstHeader("Content-Length");
            if (headerContentLength != null) {
                headers.contentLength = headerContentLength.getValue();
                state.totalBytes = downloadInfo.totalBytes = Long.parseLong(headers.contentLength);
            }
        }

        // The size counts as unknown when there is no length and the encoding is not chunked. Such
        // a download fails with 495 and detail 474, non-retryable, unless the task allows unknown
        // sizes.
        final boolean noSizeInfo =
                headers.contentLength == null
                && (transferEncoding == null || !transferEncoding
                        .equalsIgnoreCase("chunked"));
        if (!downloadInfo.allowUnknownSize && noSizeInfo) {
            String msg = appendTransferStats("noSizeInfo uri=" + downloadInfo.uri + " cl=" + headers.contentLength
                    + " te=" + transferEncoding);
            ActionDataManager.setString(context, 68131118, msg);
            throw new DownloadException(DownloadContract.combineStatus(495, 474),
                    "can't know size of download, giving up",
                    new NonRetryableIOException("response header with no content length"));
        }
    }

    /**
     * Lowercases, trims and drops parameters. Example: " Text/HTML; charset=UTF-8" becomes
     * "text/html". A null type returns null through the caught NullPointerException.
     */
    private static String normalizeMimeType(String type) {
        try {
            type = type.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = type.indexOf(';');
            if (semicolonIndex != -1) {
                type = type.substring(0, semicolonIndex);
            }
        } catch (final NullPointerException npe) {
            return null;
        }
        return type;
    }

    /**
     * Schedules one alarm at the clock's current time plus the given delay. The alarm delivers an
     * explicit DOWNLOAD_WAKEUP broadcast to DownloadReceiver, and FLAG_ONE_SHOT limits the pending
     * intent to a single use.
     */
    private void scheduleNextDownloadAlarm(long nextActionMills) {

        Logger.info("Retry", "scheduleNextDownloadAlarm:" + nextActionMills);
        AlarmHelper alarmHelper = AlarmHelper.create(context);
        if (alarmHelper == null) {
            Log.e("DownloadManager", "couldn't get alarm manager");
            return;
        }

        final Intent intent = new Intent("com.baidu.androidstore.intent.action.DOWNLOAD_WAKEUP");

        intent.setClassName(
                context.getPackageName(),
                DownloadReceiver.class.getName()
                );

        alarmHelper.scheduleOnce(
                0,
                mClock.getTimeMillis() + nextActionMills,
                AlarmIntents.getBroadcastIntent(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT)
                );
    }

    /**
     * Runs when short retries are used up. With no result nothing is written. A non-retryable
     * cause writes its own status as is. More than 5 earlier failures writes final 495 with detail
     * 478. Otherwise the row gets 194 with one more failure, and an alarm is set for the next
     * retry time.
     */
    private void setAsLongRetryDownload(DownloadResult runMsg, IOException e) {
        int numFailed = downloadInfo.numFailed;
        Logger.info("Retry", "setAsLongRetryDownload runMsg:" + runMsg
                + " current long retry count:" + numFailed + " max:5");

        if (runMsg != null) {

            if (e instanceof NonRetryableIOException) {
                Logger.debug("DownloadThread",
                        "setAsLongRetryDownload, task"
                                + " failed but not need retry, just retrun");
                updateDownloadStatus(runMsg.status,
                        runMsg.state.filename,
                        runMsg.state.redirectUri,
                        runMsg.state.mimeType,
                        runMsg.message,
                        0);
                downloadInfo.status = runMsg.status;
                return;
            }
            // Example: numFailed 6 ends the download, while 5 still schedules a sixth long retry.
            if (numFailed > 5) {
                Logger.debug("Retry", "long retry:" + numFailed
                        + " > 5 make download failed");

                updateDownloadStatus(
                        DownloadContract.combineStatus(495, 478),

                                runMsg.state.filename,
                                runMsg.state.redirectUri,
                                runMsg.state.mimeType,
                                runMsg.message,
                                0);

            } else {
                // updateDownloadRow is called directly, without finalizeStatus, because 194 leaves
                // the task waiting for a retry.
                updateDownloadRow(194,
                        runMsg.state.filename,
                        runMsg.state.redirectUri,
                        runMsg.state.mimeType,
                        runMsg.message,
                        numFailed + 1);
                downloadInfo.status = 194;
                downloadInfo.numFailed = numFailed + 1;
                // schedule the download
                long retryTime = downloadInfo.computeNextRetryTime(
                        System.currentTimeMillis()
                        );
                // A negative retry time from computeNextRetryTime means no alarm is set.
                if (retryTime < 0) {
                    Logger.debug("Retry", "nextAction < 0, no need to scheduleAlarm");
                } else {
                    scheduleNextDownloadAlarm(retryTime);
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the reporter exists before run()
     * first calls reset().
     */
    private StatusReporter mStatusReporter = new StatusReporter(this);

    /**
     * Writes the last resolved host address to the row right away; provider errors are ignored.
     */
    public void updateHostAddress() {
        final ContentValues values = new ContentValues();
        values.put("hostaddress", downloadInfo.hostAddress);
        try {
            context.getContentResolver().update(downloadInfo.getContentUri(), values, null, null);
        } catch (final Throwable t) {
        }
    }

    // =========================GET DOWNLOAD SPEED BEGIN===============================
    volatile boolean mUpdatingSpeed = false;

    /**
     * Runs on the DownloadMonitor handler every 2 seconds while mUpdatingSpeed is true; clearing
     * the flag ends the chain at its next run.
     */
    private final DownloadTask mUpdateSpeedWorker = new DownloadTask() {

        @Override
        public void execute() {
            if (!mUpdatingSpeed) {
                Logger.debug("DownloadThread", "mUpdateSpeedWorker stop work");
                return;
            }

            long oldSpeed = downloadInfo.speed;
            int oldProgress = downloadInfo.progress;
            long oldLastBytes = downloadInfo.lastSpeedBytes;
            long newLastBytes = downloadInfo.currentBytes;
            long oldLastTime = downloadInfo.lastSpeedTime;
            long newlastTime = System.currentTimeMillis();

            long interval = newLastBytes - oldLastBytes;
            long time = 0;

            if (oldLastTime <= 0) {
                time = 20;
            } else {
                // Elapsed time in tenths of a second, rounded to nearest; no earlier sample counts
                // as 2 seconds. Example: 2000 ms gives 20.
                time = (newlastTime - oldLastTime + 50) / 100;
            }
            if (interval < 0) {
                interval = 0;
            }
            if (time <= 0) {
                time = 20;
            }

            // Bytes per second. Example: 100000 bytes over 20 tenths gives 5000 times 10, or
            // 50000. The new value counts one third against two thirds of the old speed, so 30000
            // old and 60000 new give 40000.
            long newSpeed = (interval / time) * 10;
            downloadInfo.speed = (downloadInfo.speed * 2 + newSpeed) / 3;
            downloadInfo.lastSpeedBytes = newLastBytes;
            downloadInfo.lastSpeedTime = newlastTime;

            if (downloadInfo.totalBytes != 0) {
                // Example: 512 of 2048 bytes gives 25; the result is then clamped to 0..100, and
                // an unknown size of 0 keeps the previous value.
                downloadInfo.progress =
                        (int)(downloadInfo.currentBytes * 100 / downloadInfo.totalBytes);
            }
            if (downloadInfo.progress > 100) {
                downloadInfo.progress = 100;
            } else if (downloadInfo.progress < 0) {
                downloadInfo.progress = 0;
            }

            if (mDownloadNotifier != null) {
                // A notification is sent only when speed or progress changed since the last run.
                if (!(oldSpeed == downloadInfo.speed && oldProgress == downloadInfo.progress)) {
                    mDownloadNotifier.notifyProgress(downloadInfo.id, downloadInfo.progress,
                            downloadInfo.speed);
                    setListener(DownloadMonitor.getInstance().getListener());
                } else {
                    setListener(null);
                }
            }

            // Reposts itself to keep the 2-second cycle going.
            DownloadMonitor.getInstance().postTask(this, 2000);
        }
    };

    private void startUpdatingSpeed() {
        // Locks on the worker so start and stop from different threads cannot interleave. The byte
        // and time baseline is taken before the first run, so the first speed sample covers only
        // new data.
        synchronized (mUpdateSpeedWorker) {
            if (!mUpdatingSpeed) {
                Logger.debug("DownloadThread", "startUpdatingSpeed");
                mUpdatingSpeed = true;
                downloadInfo.lastSpeedBytes = downloadInfo.currentBytes;
                downloadInfo.lastSpeedTime = System.currentTimeMillis();
                downloadInfo.speed = 0;
                // Removing first ensures only one copy of the worker is queued.
                DownloadMonitor.getInstance().removeCallback(mUpdateSpeedWorker);
                DownloadMonitor.getInstance().postTask(mUpdateSpeedWorker, 0);
            }
        }
    }

    /**
     * Resets speed to 0 and removes any queued run; a run already executing sees the cleared flag
     * and does not repost.
     */
    private void stopUpdatingSpeed() {
        synchronized (mUpdateSpeedWorker) {
            if (mUpdatingSpeed) {
                Logger.debug("DownloadThread", "stopUpdatingSpeed");
                downloadInfo.speed = 0;
                mUpdatingSpeed = false;
                DownloadMonitor.getInstance().removeCallback(mUpdateSpeedWorker);
            }
        }
    }

    // --------------------start mock speed------------------------
    boolean mMockingSpeed = false;

    /**
     * Placeholder notifications sent in the current cycle, reset by startMockingSpeed.
     */
    int mMockCount = 0;

    /**
     * Shows a placeholder speed from DeviceUtils every 2 seconds while the real speed is 0, at
     * most 5 times. It stops when a real speed appears, and when the limit is reached it sends one
     * notification with the real values.
     */
    private final DownloadTask mMockSpeedWorker = new DownloadTask() {

        @Override
        public void execute() {
            if (mMockingSpeed && mMockCount < 5) {
                mMockCount++;

                long speed = downloadInfo.speed;
                if (speed == 0) {
                    speed = DeviceUtils.getMockSpeed();
                    Logger.debug("DownloadThread", "mocking progress speed: " + speed);
                    mDownloadNotifier.notifyProgress(downloadInfo.id, downloadInfo.progress, speed);
                    DownloadMonitor.getInstance().postTask(this, 2000);
                } else {
                    Logger.debug("DownloadThread", "download have really speed: " + speed);
                    stopMockingSpeed();
                }
            } else {
                Logger.debug("DownloadThread",
                        "download mock progress reached max, dont do it again");
                stopMockingSpeed();
                mDownloadNotifier.notifyProgress(downloadInfo.id, downloadInfo.progress,
                        downloadInfo.speed);
            }
        }
    };

    /**
     * The first placeholder comes 1 second after the attempt starts, giving real data a chance to
     * arrive first.
     */
    private void startMockingSpeed() {
        synchronized (mMockSpeedWorker) {
            if (!mMockingSpeed) {
                Logger.debug("DownloadThread", "startMockingSpeed");
                mMockingSpeed = true;
                mMockCount = 0;
                DownloadMonitor.getInstance().removeCallback(mMockSpeedWorker);
                DownloadMonitor.getInstance().postTask(mMockSpeedWorker, 1000);
            }
        }
    }

    /**
     * Called at the end of each attempt in run() and by the worker itself; the flag makes repeated
     * calls harmless.
     */
    final void stopMockingSpeed() {
        synchronized (mMockSpeedWorker) {
            if (mMockingSpeed) {
                Logger.debug("DownloadThread", "stopMockingSpeed");
                mMockingSpeed = false;
                DownloadMonitor.getInstance().removeCallback(mMockSpeedWorker);
            }
        }
    }

    // ==============================================
    String appendTransferStats(String msg) {
        // Adds the current request's and last response's header dumps to a message recorded
        // through ActionDataManager.
        msg += " send:";
        msg += dumpRequestHeaders(currentRequest);
        msg += " recv:";
        msg += dumpResponseHeaders(lastResponse);

        return msg;
    }

}
