package com.baidu.androidstore.content.previewer.convert;

/**
 * 通用转换器的基类，模板类包含两个参数，表示待转换的数据类型，和转换后的数据类型。
 */
public abstract class Converter<K, V> {
    /**
     * Set by setArguments in subclasses. HtmlConverter clears it in release, so arguments must be
     * set again before each conversion.
     */
    protected boolean argsReady;
    /**
     * @return 需要的参数个数, 默认没有参数
     */
    public int getRequiredArgCount() {
        return 0;
    }

    /**
     * 表一个核心转换操作，如果转换失败，抛出 <code>ConvertException</code>。
     * 
     * @param input 输入
     * @return 转换后的输出结果
     */
    public abstract V convert(K input);

    /**
     * 设置转换器需要的参数
     * 
     * @param args 参数个数必须满足 {@link #getRequiredArgCount()}
     */
    public abstract void setArguments(Object... args);

    /**
     * ConversionTask checks this before input and init. False ends the conversion with
     * ARGUMENTS_ERROR.
     */
    public abstract boolean isArgsValid();

    /**
     * 检查待处理的内容是否合法。
     * 
     * @param input 待处理的内容
     * @return 合法将返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public abstract boolean isValidInput(K input);

    /**
     * 初始化转换器， {@link #convert(Object)} 方法被调用前，此方法被调用。
     */
    public abstract void init();

    /**
     * 转换过程结束后，执行此方法，无论转换成功与否。
     */
    public abstract void release();
}
