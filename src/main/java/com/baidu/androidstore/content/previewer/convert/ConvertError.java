package com.baidu.androidstore.content.previewer.convert;

/**
 * The reason ConversionTask gives to onResult when it produces no value.
 */
public enum ConvertError {
    INVALID_INPUT, // 转换的内容不合法
    EXCEPTION,     // 转换过程中发生的不可恢复的异常
    NO_CONVERTER,  // 未指定转换器
    ARGUMENTS_ERROR // 无效的参数
}
