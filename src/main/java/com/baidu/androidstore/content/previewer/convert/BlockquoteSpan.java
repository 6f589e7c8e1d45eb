package com.baidu.androidstore.content.previewer.convert;

/**
 * Style for block quotes.
 */
class BlockquoteSpan {
}
