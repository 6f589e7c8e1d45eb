package com.baidu.androidstore.downloads.provider;

/**
 * Thrown after a redirect has been recorded, to make the request loop start again.
 */
class RedirectException extends Exception {
}
