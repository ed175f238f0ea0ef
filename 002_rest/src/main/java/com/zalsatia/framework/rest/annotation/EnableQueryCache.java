/*
 * Runtime type annotation, inherited by subclasses, holding an on/off flag and a cache region name
 * for an entity's query cache; both have defaults, so a bare annotation turns it on.
 */
package com.zalsatia.framework.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开启实体的查询缓存
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface EnableQueryCache {

    boolean value() default true;

    String region() default "default-query-results-region";
}
