/*
 * Unchecked exception a Converter throws when convert fails; ConversionTask reports it as
 * EXCEPTION.
 */
package com.baidu.androidstore.content.previewer.convert;

public class ConvertException extends RuntimeException {
}
