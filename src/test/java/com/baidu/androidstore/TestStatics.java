package com.baidu.androidstore;

import java.lang.reflect.Field;

/**
 * Test helper: Robolectric gives every test a new application while the app's singletons live on
 * in static fields, holding an earlier test's application. Clearing them lets this test's
 * application build them again.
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
}
