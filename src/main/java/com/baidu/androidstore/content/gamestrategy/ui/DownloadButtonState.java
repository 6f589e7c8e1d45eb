/*
 * Four constants naming the states of a download button.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

enum DownloadButtonState {
	DOWNLOAD,
	CONTINUE,
	OPEN,
	INSTALL;
}
