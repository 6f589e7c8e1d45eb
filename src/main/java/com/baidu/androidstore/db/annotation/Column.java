package com.baidu.androidstore.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <strong>Column<strong> 注解属性类，用于声明实体中需要存储的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    /**
     * 列名
     */
    String name() default "";

    /**
     * 最大长度
     */
    int length() default Integer.MAX_VALUE;

    /**
     * The table version that added this column; 0 for a column created with the table
     */
    int version() default 0;

    /**
     * 序列化方法名
     */
    String serializeMethod() default "";

    /**
     * 反序列化方法名
     */
    String deserializeMethod() default "";
}
