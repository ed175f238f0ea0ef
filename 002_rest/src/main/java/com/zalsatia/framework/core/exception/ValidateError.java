/*
 * Immutable record of one failed check: the property name, the message and the rejected value.
 * Fields are set once in the constructor and only read afterwards; ValidateException carries a set
 * of these.
 */
package com.zalsatia.framework.core.exception;

/**
 * 单个属性的校验错误
 */
public class ValidateError {
    private final String property;
    private final String message;
    private final Object invalidValue;

    public ValidateError(String property, String message, Object invalidValue) {
        this.property = property;
        this.message = message;
        this.invalidValue = invalidValue;
    }

    public String getProperty() {
        return property;
    }

    public String getMessage() {
        return message;
    }

    public Object getInvalidValue() {
        return invalidValue;
    }
}
