/*
 * Tests the crash path: the default uncaught-exception handler writes a "crash-" log file, and
 * CrashHandler.uploadPendingCrashes posts each log to the local server's crash_dump.cgi. A 200
 * answer deletes the log and a 500 answer keeps it. setUp mounts external storage and deletes old
 * logs, so every count starts from zero. crash() installs NoExit so that the handler's exit turns
 * into a SecurityException the test can catch.
 */
package com.baidu.androidstore.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private LocalServer server;

    /** Lets the handler run to its end but keeps it from ending the test JVM. */
    private static class NoExit extends SecurityManager {
        /**
         * Allows every other permission check, so only the exit call is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown out of the handler's exit call; it unwinds back to crash(), where it is
            // expected.
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestStatics.sign(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File old : crashLogs()) {
            old.delete();
        }
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File[] crashLogs() {
        // listFiles returns null when the directory does not exist, which is mapped to an empty
        // array so a fresh run counts zero logs.
        File[] files = new File(CrashHandler.logDirectory).listFiles();
        return files == null ? new File[0] : files;
    }

    /** The crash reports the server got (other reports of the app may reach it too). */
    private java.util.List<LocalServer.Seen> reports() {
        java.util.List<LocalServer.Seen> found = new java.util.ArrayList<LocalServer.Seen>();
        // Copies the matching entries while holding the list's lock.
        synchronized (server.seen) {
            for (LocalServer.Seen seen : server.seen) {
                if (seen.uri.endsWith("/cgi-bin/crash_dump.cgi")) {
                    found.add(seen);
                }
            }
        }
        return found;
    }

    private static void crash(String message) {
        // NoExit is in place only for the handler call; finally removes it again whether the
        // handler exits, returns or throws.
        System.setSecurityManager(new NoExit());
        try {
            // StoreApplication made the handler the default one; this is the call a crash makes.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new RuntimeException("wrapper", new IllegalStateException(message)));
            // Reached only if the handler returned without trying to exit.
            fail("the handler must end the process");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void crashWritesLogAndUploadPostsThenDeletesIt() throws Exception {
        crash("boom");
        File[] logs = crashLogs();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));

        server.answer(200, "ok", false);
        CrashHandler.uploadPendingCrashes(RuntimeEnvironment.getApplication());
        LocalServer.await(() -> crashLogs().length == 0);
        assertEquals(1, reports().size());
        assertEquals("POST", reports().get(0).method);
        // The report names the innermost cause and carries the device fields.
        assertTrue(reports().get(0).body.contains("Exception=java.lang.IllegalStateException: boom"));
        assertTrue(reports().get(0).body.contains("versionCode="));
    }

    @Test
    public void failedUploadKeepsTheLogForTheNextTry() throws Exception {
        crash("again");
        // One failing answer; once the single report has arrived, the sleep gives the upload time
        // to react before checking that the log is still there.
        server.answer(500, "", false);
        CrashHandler.uploadPendingCrashes(RuntimeEnvironment.getApplication());
        LocalServer.await(() -> reports().size() == 1);
        Thread.sleep(200);
        assertEquals(1, crashLogs().length);
    }
}
