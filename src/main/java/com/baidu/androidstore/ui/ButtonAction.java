package com.baidu.androidstore.ui;

enum ButtonAction {
    DOWNLOAD,   // [下载]
    CONTINUE,   // [继续]
    OPEN,       // [打开]
    INSTALL,    // [安装]
}
