/*
 * Unchecked exception that keeps the set of ValidateError objects it was given, next to a summary
 * message, for handlers to read through getErrors.
 */
package com.zalsatia.framework.core.exception;

import java.util.Set;

/**
 * 校验异常，携带全部校验错误
 */
public class ValidateException extends RuntimeException {
    private final Set<ValidateError> errors;

    public ValidateException(Set<ValidateError> errors, String message) {
        super(message);
        this.errors = errors;
    }

    public Set<ValidateError> getErrors() {
        return errors;
    }
}
