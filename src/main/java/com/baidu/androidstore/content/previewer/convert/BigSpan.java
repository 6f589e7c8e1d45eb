package com.baidu.androidstore.content.previewer.convert;

/**
 * Style for text that should be displayed larger.
 */
class BigSpan {
}
