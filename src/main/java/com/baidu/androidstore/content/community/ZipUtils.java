/*
 * Packs files and folders into one zip, and can first replace each image with a reduced JPEG copy
 * from BitmapUtils. zipFiles walks the given paths and hands each file, or each child of a folder,
 * to addToZip. addToZip recurses into folders, names every entry with a unique millisecond stamp,
 * and deletes any temporary compressed copy after writing it. IOExceptions are printed and the
 * stream is still closed.
 */
package com.baidu.androidstore.content.community;

import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 将多个文件压缩成ZIP文件
     *
     * @param filePaths 压缩文件路径的集合
     * @param out 压缩成的文件的路径
     * @param isCompress 是否压缩图片文件
     */
    public static void zipFiles(List<String> filePaths, String out, boolean isCompress) {
        ZipOutputStream zos = null;
        try {
            final File file = new File(out);
            zos = new ZipOutputStream(new FileOutputStream(file));
            for (String path : filePaths) {
                final File pathFile = new File(path);
                final String absPath = pathFile.getAbsolutePath();
                // A GIF passed in directly skips compression so its frames survive, but files
                // reached through a folder use isCompress as given. A folder's direct children get
                // no prefix and deeper folders add their names, so "pics/a/b.jpg" listed through
                // "pics" becomes "a/<stamp>.jpg".
                if (pathFile.isFile()) {
                    addToZip(zos, pathFile, "", BitmapUtils.isGifFile(absPath) ? false : isCompress);
                } else {
                    File[] files = pathFile.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        addToZip(zos, files[i], "", isCompress);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static long sLastStamp = 0;

    /**
     * Hands out strictly increasing values across threads: two calls in millisecond 1000 return
     * 1000 and 1001, which keeps entry names unique.
     */
    private static synchronized long nextStamp() {
        long now = System.currentTimeMillis();
        if (now <= sLastStamp) {
            now = sLastStamp + 1;
        }
        sLastStamp = now;
        return now;
    }

    private static void addToZip(ZipOutputStream zos, File file, String filePath,
            boolean isCompress) {
        boolean isTempFile = false;
        String path = "";
        FileInputStream fis = null;
        try {
            if (!file.isDirectory()) {
                // 文件
                if (isCompress) {
                    // When compressImage returns null, the empty check keeps the original file,
                    // and only a real compressed copy is marked for deletion.
                    path = BitmapUtils.compressImage(file,
                            StorageUtil.getExternalCacheDir(StoreApplication.getAppContext()));
                }
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                    isTempFile = true;
                }
                byte[] buf = new byte[4096];
                int len;
                fis = new FileInputStream(file);
                String name = file.getName();
                // The entry name is a unique millis stamp plus the original extension. A compressed
                // temp file is named by millis alone, so its entry has no extension.
                int dot = name.lastIndexOf('.');
                // For example, "photo.jpg" becomes "1001.jpg" under the current folder prefix.
                if (dot < 0) {
                    name = String.valueOf(nextStamp());
                } else {
                    name = nextStamp() + name.substring(dot);
                }
                zos.putNextEntry(new ZipEntry(filePath + name));
                while ((len = fis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
                if (isTempFile) {
                    file.delete();
                }
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // 递归处理
                    addToZip(zos, files[i], filePath + file.getName() + "/", isCompress);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
