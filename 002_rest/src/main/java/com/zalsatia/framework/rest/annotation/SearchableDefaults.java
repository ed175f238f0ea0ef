/*
 * Annotation read at runtime on handler methods or parameters, giving Searchable defaults:
 * fallback conditions, whether to merge them, a projection (void.class meaning none), and paging
 * and sorting switches.
 */
package com.zalsatia.framework.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Searchable的默认查询条件、视图与分页设置
 */
@Target({ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SearchableDefaults {

    /**
     * 默认查询条件，格式为"name=value"，如"id_in=1,2"
     */
    String[] value() default {};

    /**
     * 请求带有查询条件时是否仍合并默认条件
     */
    boolean merge() default false;

    /**
     * 默认视图，void.class表示无
     */
    Class<?> projection() default void.class;

    boolean needPage() default true;

    boolean needSort() default true;
}
