package com.baidu.androidstore.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <strong>Table<strong> 注解，用于声明实体类对应的表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    /**
     * 表名
     */
    String name() default "";

    /**
     * 表版本
     */
    int version() default Integer.MAX_VALUE;
}
