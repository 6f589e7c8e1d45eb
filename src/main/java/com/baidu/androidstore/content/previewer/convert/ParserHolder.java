/*
 * Holds one shared TagSoup HTMLSchema instance, created when this class is initialized.
 */
package com.baidu.androidstore.content.previewer.convert;

/**
 * 解析器的载体类.
 */
class ParserHolder {
    static final org.ccil.cowan.tagsoup.HTMLSchema parser = new org.ccil.cowan.tagsoup.HTMLSchema();
}
