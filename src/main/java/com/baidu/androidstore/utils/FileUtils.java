/*
 * Text file and stream helpers built on java.io and NIO channels. Reads through FileInputStream go
 * through readFileChannelText, which memory-maps a whole file and decodes it as UTF-8. Writes go
 * through writeStringToStream, and callers choose overwrite or append, and either the app's
 * private files directory or an explicit path. Most wrappers catch exceptions and return "", false
 * or 0, and close streams with IoUtils.closeQuietly. readAssetText also unpacks gzip-compressed
 * assets.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.zip.GZIPInputStream;

public class FileUtils {

    /**
     * Read file by file channel
     */
    public static String readFileChannelText(FileInputStream fis) throws IOException {
        FileChannel fileChannel = null;
        try {
            fileChannel = fis.getChannel();
            // The whole file is mapped at once, so its size sets how much is decoded in one step.
            long size = fileChannel.size();
            // read all file content to the buffer
            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);

            Charset charset = Charset.forName("UTF-8");
            // A fresh decoder reports malformed input rather than replacing it, so invalid UTF-8
            // raises an exception; the callers here catch it and return "".
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(buffer);
            return charBuffer.toString();
        } finally {
            // Only the channel is closed here; the caller still owns and closes the stream.
            IoUtils.closeQuietly(fileChannel);
        }
    }

    /**
     * Reads in 1 KB chunks until end of stream and decodes as UTF-8; the input stream is left open
     * for the caller, and an IOException yields "".
     */
    public static String readStreamAsString(InputStream is) {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, readLength);
            }
            byte[] result = outStream.toByteArray();
            if (result == null) {
                return "";
            } else {
                return new String(result, UTF);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outStream);
        }

        return "";
    }

    /**
     * Write string by file output stream channel
     * 
     * @param outputStream
     * @param string
     * @throws IOException
     */
    public static void writeStringToStream(FileOutputStream outputStream, String string)
            throws IOException {
        FileChannel fc = null;
        try {
            fc = outputStream.getChannel();
            // Uses the platform default charset, unlike the readers, which decode fixed UTF-8.
            byte[] b = string.getBytes();
            ByteBuffer buffer = ByteBuffer.allocate(b.length);
            buffer.put(b);
            // flip sets the limit to the bytes just put and the position to zero, so write sends
            // exactly the string's bytes.
            buffer.flip();
            fc.write(buffer);
        } finally {
            IoUtils.closeQuietly(fc);
        }
    }

    public static boolean internalFileExists(Context context, String fileName) {
        String fullPath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        return fileExists(fullPath);
    }

    public static boolean writeInternalFile(Context context, String fileName, String string) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing content; writeInternalFileShared uses MODE_APPEND
            // instead.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // write to file by stream channel
            writeStringToStream(outputStream, string);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * An empty or null path gives false without touching the file system.
     */
    public static boolean fileExists(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                return file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Overwrites the file; use writeStringToFileAppend with true to add to it.
     */
    public static boolean writeStringToFile(String filePath, String string) {
        return writeStringToFileAppend(filePath, string, false);
    }

    public static boolean writeStringToFileAppend(String filePath, String string, boolean isAppend) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            outputStream = new FileOutputStream(file, isAppend);
            writeStringToStream(outputStream, string);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }

        return false;
    }

    public static long getInternalFileSize(Context context, String fileName) {
        String fullPath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        return getFileSize(new File(fullPath));
    }
    
    /**
     * 获取目录文件大小
     */
    public static long getDirectorySize(File dir) {
        long dirSize = 0;
        if(dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if(null != files) {
                for(int i = 0; i < files.length; i++){
                    if(files[i] != null){
                        if(files[i].isDirectory()){
                            dirSize += getDirectorySize(files[i]);
                        } else{
                            dirSize += files[i].length();
                        }
                    }
                }
            }
            
        }
        return dirSize;
    }

    public static long getFileSize(File file) {
        long fileSize = 0;
        try {
            // File.length gives 0 for a missing file, so absent files count as empty.
            fileSize = file.length();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Read string from file
     */
    public static String readStringFromFile(String filePath) {
        // Returns "" for an empty path, a missing file or a failed read, so callers cannot tell
        // these cases from an empty file.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fis = null;
            String ret = "";
            try {
                fis = new FileInputStream(file);
                ret = readFileChannelText(fis);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fis);
            }
            return ret;
        } else {
            Logger.log("FileIO", "readStringFromFile, File is not exist: " + filePath);
            return "";
        }
    }

    /**
     * Append string to internal file
     */
    public static boolean writeInternalFileShared(Context context, String fileName, String string) {
        FileOutputStream outputStream = null;
        try {
            // MODE_APPEND adds to the end and creates the file if it does not exist.
            outputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            // write to file by stream channel
            writeStringToStream(outputStream, string);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * Whether the stream starts with the gzip magic number.
     */
    public static boolean isGzipStream(final InputStream is) {
        InputStream inputStream = is;
        // Wraps the stream when it cannot mark, so that the two peeked bytes can be pushed back
        // with reset.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }

        inputStream.mark(2);
        boolean result = false;
        try {
            // Builds a little-endian value from the first two bytes; the gzip header 0x1f 0x8b
            // gives 0x8b1f, which matches GZIP_MAGIC.
            final int headerCode = inputStream.read() & 0x00FF | inputStream.read() << 8 & 0xff00;
            inputStream.reset();
            result = headerCode == GZIPInputStream.GZIP_MAGIC;
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
        return result;
    }

    public static String readInternalFile(Context context, String fileName) {
        // Checks first so that a missing file is logged and gives "" instead of an exception from
        // openFileInput.
        if (!internalFileExists(context, fileName)) {
            Logger.log("FileIO", "readStringFromFile, File[data/data/] is not exist: " + fileName);
            return "";
        }

        FileInputStream inputStream = null;
        String ret = "";
        try {
            inputStream = context.openFileInput(fileName);
            ret = readFileChannelText(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return ret;
    }

    /**
     * The internal file's text as a long; 0 when it is missing or holds no number.
     */
    public static long readInternalLong(Context context, String fileName) {
        try {
            // A missing file reads as "", which fails to parse and gives 0; "  42\n" is trimmed
            // and gives 42.
            return Long.parseLong(readInternalFile(context, fileName).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String readAssetText(Context context, String assetFile) {
        if (TextUtils.isEmpty(assetFile) || context == null) {
            return "";
        }
        String result = "";
        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;
        GZIPInputStream zipInputStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            inputStream = context.getAssets().open(assetFile);

            // Compressed and plain assets are told apart by content, not file name, and both are
            // read into one buffer.
            if (isGzipStream(inputStream)) {
                zipInputStream = new GZIPInputStream(inputStream); // 解压gzip文件
                int count;
                while ((count = zipInputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
            } else {
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
            }
            byte[] bytes = outStream.toByteArray();
            if (bytes == null) {
                return "";
            } else {
                // Any read or decompression failure leaves result as "".
                result = new String(bytes, UTF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(zipInputStream);
        }

        return result;
    }

    private static final String UTF = "UTF-8";
}
