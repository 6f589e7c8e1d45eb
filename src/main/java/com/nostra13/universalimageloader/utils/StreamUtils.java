/*
 * Stream helpers: a close that swallows failures, draining a stream to its end, and a buffered
 * copy that reports progress to a StreamCopyListener, which can stop it only before 75% of the
 * estimated total.
 */
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入输出工具
 * 
 */
public final class StreamUtils {

	/**
	 * 关闭可关闭对象，如果不成功则忽略异常
	 * 
	 * @param closeable
	 *            可关闭对象
	 */
	public static void closeSilently(Closeable closeable) {
		// Any Exception from close() is swallowed, so a null argument is ignored too.
		try {
			closeable.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * 读完整个输入流后再关闭流
	 * 
	 * @param is
	 *            输入流
	 */
	public static void readAndCloseStream(InputStream is) {
		
		if(is == null) {
			return;
		}
		
		byte[] buffer = new byte[32 * 1024]; // 32 Kb
		int received = 0;
		try {
			// Discards data to the end of the stream; a read error just ends draining before the
			// close.
			while ((received = is.read(buffer, 0, buffer.length)) != -1) {
			}
		} catch (IOException e) {
		} finally {
			closeSilently(is);
		}
		
	}

	private static boolean shouldStopLoading(StreamCopyListener listener, int current, int total) {
		// A false from the listener stops the copy only below 75%: with total 1000, 800 copied
		// gives 80, and copying goes on.
		return listener != null && !listener.onBytesCopied(current, total)
				&& current * 100 / total < 75;
	}

	/**
	 * 复制输入流
	 * 
	 * @param inputStream
	 *            源输入流
	 * @param outputStream
	 *            目的输出流
	 * @param listener
	 *            复制流程的步骤回调，如果某一步骤返回false且已经复制的百分比小于75%，复制停止并返回false
	 * @param bufferSize
	 *            缓冲区大小
	 * @return 是否复制完成
	 * @throws IOException
	 *             IO异常
	 */
	public static boolean copyStream(InputStream inputStream, OutputStream outputStream,
			StreamCopyListener listener, int bufferSize) throws IOException {
		// available() is only an estimate; with none, 500 KB is assumed, so the percentage is
		// approximate.
		int total = inputStream.available();
		if (total <= 0) {
			total = 500 * 1024; // 500 Kb
		}

		final byte[] bytes = new byte[bufferSize];
		int count;
		if (shouldStopLoading(listener, 0, total))
			return false;
		int current = 0;
		while ((count = inputStream.read(bytes, 0, bufferSize)) != -1) {
			outputStream.write(bytes, 0, count);
			current += count;
			if (shouldStopLoading(listener, current, total))
				return false;
		}
		outputStream.flush();
		return true;
	}
}
