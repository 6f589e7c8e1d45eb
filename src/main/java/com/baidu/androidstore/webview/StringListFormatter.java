package com.baidu.androidstore.webview;

import java.util.List;

/**
 * To format string list.
 */
public interface StringListFormatter {

    public String format(List<String> stringList);
}
