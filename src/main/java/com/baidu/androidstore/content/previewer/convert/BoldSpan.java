package com.baidu.androidstore.content.previewer.convert;

/**
 * Style for text that should be rendered in bold.
 */
class BoldSpan {
}
