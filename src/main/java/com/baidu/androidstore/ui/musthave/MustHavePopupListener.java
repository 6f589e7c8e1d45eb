/*
 * Callbacks that report the must-have page's load, install and close events.
 */
package com.baidu.androidstore.ui.musthave;

public interface MustHavePopupListener {
  void onPageCreated();

  void onPopupLoaded();

  void onLoadFailed();

  void onInstallStarted();

  void onCloseRequested();
}
