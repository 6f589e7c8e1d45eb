/*
 * Runs one Converter over one input and reports the outcome to an optional listener. convert first
 * checks that a converter exists, then that its arguments are valid, then that the input is valid.
 * On the first failure it reports the matching ConvertError and returns null. Otherwise it calls
 * init and convert, passes the value to onValue, and calls release in a finally block, so
 * setArguments and setInput must come before convert.
 */
package com.baidu.androidstore.content.previewer.convert;

import android.util.Log;

/**
 * <code>ConversionTask</code> 完成一次转换。
 */
public class ConversionTask<K, V> implements ResultCallback<K, V> {
    private Converter<K, V> converter;
    private ResultCallback<K, V> listener;
    private K input;

    public ConversionTask(Converter<K, V> converter) {
        super();
        this.converter = converter;
    }

    /**
     * 开始转换。<br>
     * 转换的方式由转换器决定。
     */
    public V convert() {
        if (converter == null) {
            onResult(input, ConvertError.NO_CONVERTER, null);
            return null;
        }
        V result = null;
        if (!converter.isArgsValid()) {
            onResult(input, ConvertError.ARGUMENTS_ERROR, null);
            return null;
        }
        if (!converter.isValidInput(input)) {
            onResult(input, ConvertError.INVALID_INPUT, null);
            return null;
        }
        // init is inside the try, so release runs even when init or convert throws. Only
        // ConvertException is turned into an EXCEPTION report; other exceptions propagate after
        // release.
        try {
            Log.d("johanlin", "convert init");
            converter.init();
            Log.d("johanlin", "convert start");
            result = converter.convert(input);
            Log.d("johanlin", "convert end");
            onValue(input, result);
        } catch (ConvertException e) {
            onResult(input, ConvertError.EXCEPTION, e);
            return null;
        } finally {
            converter.release();
        }
        return result;
    }

    /**
     * 设置监听器，传null相当于移除listener。
     * 
     * @param listener
     */
    public void setListener(ResultCallback<K, V> listener) {
        this.listener = listener;
    }

    public void setInput(K input) {
        this.input = input;
    }

    @Override
    public void onResult(K input, ConvertError error, ConvertException e) {
        // With no listener set, both callbacks are dropped.
        if (listener != null) {
            listener.onResult(input, error, e);
        }
    }

    @Override
    public void onValue(K input, V output) {
        if (listener != null) {
            listener.onValue(input, output);
        }
    }

    public void setArguments(Object... args) {
        if (converter != null) {
            converter.setArguments(args);
        }
    }
}
