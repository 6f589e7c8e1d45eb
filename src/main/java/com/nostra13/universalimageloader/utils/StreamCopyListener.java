package com.nostra13.universalimageloader.utils;

/**
 * The total may be a 500 KB estimate, so current can exceed it.
 */
public interface StreamCopyListener {
	/**
	 * 复制过程的回调函数
	 * 
	 * @param current
	 *            当前已经复制的字节数
	 * @param total
	 *            全部字节数
	 * @return true 继续下一波，false 请求停止（仅在已复制不足75%时停止）
	 */
	boolean onBytesCopied(int current, int total);
}
