/*
 * Composed annotation that marks a type as both a RestController and a RequestMapping, so one
 * annotation declares a controller and its base path.
 */
package com.zalsatia.framework.rest.web.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@RestController
@RequestMapping
public @interface SearchableController {

    @AliasFor(annotation = RequestMapping.class)
    String value() default "";
}
