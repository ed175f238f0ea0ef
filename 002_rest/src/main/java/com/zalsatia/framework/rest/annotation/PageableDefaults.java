package com.zalsatia.framework.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 默认分页设置
 */
@Target({ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PageableDefaults {

    /**
     * 每页大小
     */
    int value() default 10;

    /**
     * 页码，从1开始
     */
    int pageNumber() default 1;

    /**
     * 默认排序，格式为"property=direction"，如"id=desc"
     */
    String[] sort() default {};
}
