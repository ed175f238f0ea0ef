/*
 * Turns exceptions thrown by controllers into R error bodies using codes from
 * SearchableConfiguration. Validation failures get the BAD_REQUEST code with their errors
 * attached, and other runtime exceptions get the SERVICE_UNAVAILABLE code with no data; Spring
 * picks the handler whose exception type matches most closely.
 */
package com.zalsatia.framework.rest.web.controller;

import com.zalsatia.framework.core.exception.ValidateException;
import com.zalsatia.framework.core.response.R;
import com.zalsatia.framework.core.util.MessageUtils;
import com.zalsatia.framework.rest.config.SearchableConfiguration;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class SearchableExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(SearchableExceptionHandler.class);

	/**
	 * The code map is read once from the configuration when the handler is constructed.
	 */
	public SearchableExceptionHandler(SearchableConfiguration configuration) {
		this.httpCode = configuration.getHttpCode();
	}

	private Map<HttpStatus, Integer> httpCode;

	@ExceptionHandler(ValidateException.class)
	@ResponseBody
	public R setErrorResponse(ValidateException validateException) {
		log.error(validateException.getMessage(), validateException);
		int code = this.httpCode.get(HttpStatus.BAD_REQUEST);
		String msg = MessageUtils.isAvailable() ? MessageUtils.message("http.msg." + code) : "校验异常！";
		// The validation errors are wrapped in a one-element set as the error body's data.
		return R.error(code, msg, Collections.singleton(validateException.getErrors()));
	}


	@ExceptionHandler(RuntimeException.class)
	@ResponseBody
	public R setRuntimeErrorResponse(RuntimeException error) {
		log.error(error.getMessage(), error);
		int code = this.httpCode.get(HttpStatus.SERVICE_UNAVAILABLE);
		// The message is resolved from "http.msg." plus the code, falling back to a fixed Chinese
		// text without MessageUtils.
		String msg = MessageUtils.isAvailable() ? MessageUtils.message("http.msg." + code) : "内部错误！";
		return R.error(code, msg, null);
	}

}
