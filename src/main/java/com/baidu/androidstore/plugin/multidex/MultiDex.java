package com.baidu.androidstore.plugin.multidex;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Adds dex files to a running class loader, the way secondary dexes are installed: each file is
 * appended to the loader's DexPathList, with its optimized output in dexDir.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void installSecondaryDexes(ClassLoader loader, File dexDir, List<File> files)
            throws Exception {
        Object pathList = findField(loader.getClass(), "pathList").get(loader);
        Method addDexPath = pathList.getClass().getDeclaredMethod("addDexPath", String.class, File.class);
        addDexPath.setAccessible(true);
        for (File file : files) {
            addDexPath.invoke(pathList, file.getPath(), dexDir);
        }
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + cls);
    }
}
