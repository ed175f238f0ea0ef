/*
 * Declares the contract a REST controller provides: access to the service and entity class it
 * works on, and two helpers that build a successful R response, with or without a body.
 */
package com.zalsatia.framework.rest.web.controller;

import com.zalsatia.framework.core.response.R;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.web.service.BaseService;

import java.io.Serializable;

public interface BaseController<T extends AbstractEntity,ID extends Serializable> {

	BaseService<T, ID> getBaseService();

	Class<T> getEntityClass();

	/**
	 * 成功，无body
	 * @return
	 */
	R success();

	/**
	 * 成功，有body
	 * @param data
	 * @return
	 */
	R success(Object data);
}
