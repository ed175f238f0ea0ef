/*
 * Bean Validation entry point over one default Validator built when the class loads. validate
 * returns every violation found, and an empty set means the object passed.
 */
package com.zalsatia.framework.rest.web.util;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

public final class ValidatorUtils {
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    public static Set<ConstraintViolation<Object>> validate(Object object) {
        return VALIDATOR.validate(object);
    }
}
