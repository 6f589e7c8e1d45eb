package com.baidu.androidstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import java.lang.reflect.Field;

/**
 * Test helper. Robolectric gives every test a new application while the app's singletons live on
 * in static fields, holding an earlier test's application: clear() lets this test's application
 * build them again. sign() gives the app's package the signing certificate that an installed
 * package always has and that the startup's upgrade check reads.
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

    public static void sign(Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
    }
}
