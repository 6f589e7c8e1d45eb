package com.baidu.androidstore.appmanager;

/**
 * Keeps the state of AppDownloadManager's finished tasks in step when another part announces an
 * install or uninstall.
 */
class AppStateObserver implements AppStateChangeListener {

    final AppDownloadManager manager;

    AppStateObserver(AppDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAppStateChanged(String key, AppState state) {
        AppDownloadTask task = manager.finishedTasks.get(key);
        if (task == null) {
            return;
        }
        if (state == AppState.INSTALLED) {
            task.setState(AppState.INSTALLED);
        } else if (state == AppState.UNINSTALLED) {
            task.setState(task.isSaveFileExists() ? AppState.FINISH : AppState.UNINSTALLED);
        } else {
            return;
        }
        manager.taskStore.refresh(task);
    }
}
