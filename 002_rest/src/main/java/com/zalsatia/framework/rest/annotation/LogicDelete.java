/*
 * Runtime type annotation, inherited by subclasses, naming the flag property and the value string
 * written on deletion; with all defaults, property deleted gets "true" read as Boolean.
 */
package com.zalsatia.framework.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识逻辑删除：删除时把属性of设为value
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface LogicDelete {

    /**
     * 删除标记属性名
     */
    String of() default "deleted";

    /**
     * 删除后的值，按type转换
     */
    String value() default "true";

    /**
     * Class the value string is converted to, so a numeric flag would pair value "1" with
     * Integer.class.
     */
    Class<?> type() default Boolean.class;
}
