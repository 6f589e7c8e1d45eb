package com.baidu.androidstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.baidu.androidstore.utils.FileUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper. Robolectric gives every test a new application while the app's singletons live on
 * in static fields, holding an earlier test's application: clear() lets this test's application
 * build them again. sign() gives the app's package the signing certificate that an installed
 * package always has and that the startup's upgrade check reads. recorded() reads the statistics
 * that the app wrote down. await() runs the main looper
 * until a condition holds, while the app's own threads work and post back.
 */
public final class TestStatics {

    public static void clear(Class<?> cls, String... fields) {
        try {
            for (String name : fields) {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clears cls's "instance" and builds it at once through build, holding the class's lock as
     * its getInstance does: a request an earlier test left running, ending in between, can't
     * build it first with that test's application.
     */
    public static void renew(Class<?> cls, Runnable build) {
        synchronized (cls) {
            clear(cls, "instance");
            build.run();
        }
    }

    public static void sign(Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
    }

    /** The statistics records in the app's internal file (action, actionbak), decoded and joined. */
    public static String recorded(Context context, String file) {
        String recorded = "";
        for (String record : FileUtils.readInternalFile(context, file).split("\t")) {
            recorded += new String(android.util.Base64.decode(record, 0));
        }
        return recorded;
    }

    public static void await(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
