package com.baidu.androidstore.tools.qrcode;

/**
 * What a scanned text is: a web address, a web address the store hands on (the target is in the
 * scan info), or an app of the store.
 */
public enum ResultType {
	URL, URL_SELF, APP
}
