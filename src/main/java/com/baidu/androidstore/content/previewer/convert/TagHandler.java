package com.baidu.androidstore.content.previewer.convert;

import android.text.Editable;
import android.view.ViewGroup;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * 用于把给定的标签转换为Spanned的处理接口.
 */
public interface TagHandler {
    /**
     * 处理遇到的标签
     *
     * @param opening 是否以开始标志的方式遇到
     * @param tag     标签名
     * @param output  待返回的Spanned
     */
    void handleTag(
            boolean opening,
            String tag,
            Editable output,
            ViewGroup parent,
            final Attributes attributes,
            XMLReader xmlReader);
}
