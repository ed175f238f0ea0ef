/*
 * Supplies the read side of a generic REST controller: fetching one entity by id, a paged search
 * and an unpaged sorted search, all driven by a Searchable request object. The service and entity
 * class are found lazily by reflection on the concrete subclass and cached in fields, so later
 * calls reuse them. Every handler ends in setSuccess, which can map results onto a projection
 * interface through the injected ProjectionFactory before wrapping them with success. The success
 * code and message come from SearchableConfiguration and, when available, MessageUtils.
 */
package com.zalsatia.framework.rest.web.controller;

import cn.hutool.core.util.StrUtil;

import com.zalsatia.framework.core.response.R;
import com.zalsatia.framework.core.util.MessageUtils;
import com.zalsatia.framework.core.util.ReflectUtils;
import com.zalsatia.framework.rest.config.SearchableConfiguration;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.support.Searchable;
import com.zalsatia.framework.rest.web.service.BaseService;
import com.zalsatia.framework.rest.web.util.SearchableBeanUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

public abstract class BaseSearchController<T extends AbstractEntity,ID extends Serializable> implements BaseController<T,ID>{

	@Autowired
	protected SearchableConfiguration config;
	@Autowired
	protected ProjectionFactory factory;

	protected BaseService<T, ID> baseService;

	protected Class<T> entityClass;

	/**
	 * Resolved once from the subclass's generic signature through ReflectUtils and cached; if the
	 * lookup gives null, it is retried on the next call.
	 */
	public Class<T> getEntityClass() {
		if (entityClass == null) {
			entityClass =  ReflectUtils.findParameterizedType(getClass(),0);
		}
		return entityClass;
	}

	@SuppressWarnings("unchecked")
	public BaseService<T, ID> getBaseService() {
		// The service bean is looked up by the entity's simple name with a lowercase first letter;
		// for example, an entity class UserAccount gives "userAccount". If no class is resolved,
		// the field stays null and null is returned.
		if (baseService == null) {
			 Class<T> classz =  ReflectUtils.findParameterizedType(this.getClass(),0);
			if (classz != null)   {
				String className = StrUtil.lowerFirst(classz.getSimpleName());
				baseService = SearchableBeanUtils.getServiceLike(className);
			}
		}
		return baseService;
	}

	@GetMapping("{id}")
	public R showMe(@PathVariable("id") T t, Searchable searchable) {
		return setSuccess(searchable, t);
	}
	
	@GetMapping
	public R searchMe(Searchable searchable) {
		Page<T> page = getBaseService().findAll(searchable);
		return setSuccess(searchable, page);
	}

	@GetMapping("all")
	public R searchAll(Searchable searchable) {
		List<T> list = getBaseService().findAllWithSort(searchable);
		return setSuccess(searchable, list);
	}
	
	public R success() {
		// The numeric code comes from the configured HttpStatus-to-int map. The message key is
		// "http.msg." followed by that code, with "OK" as the fallback when MessageUtils is not
		// available.
		int code = this.config.getHttpCode().get(HttpStatus.OK);
		String msg = MessageUtils.isAvailable() ? MessageUtils.message("http.msg." + code) : "OK";
		return R.ok(code, msg);
	}

	@Override
	public R success(Object data) {
		int code = this.config.getHttpCode().get(HttpStatus.OK);
		String msg = MessageUtils.isAvailable() ? MessageUtils.message("http.msg." + code) : "OK";
		return R.ok(code, msg, data);
	}

	/**
	 * Without a projection the object is passed through unchanged. With one, each element is
	 * converted with factory.createProjection, and single objects are converted directly.
	 */
	public R setSuccess(Searchable searchable, Object object) {
		if (searchable.hasProjection()) {
			Class projection = searchable.getProjection();
			if (object instanceof Page) {
				Page page = (Page) object;
				List list = page.getContent();
				List content = (List) list.stream().map(l -> factory.createProjection(projection, l)).collect(Collectors.toList());
				// Rebuilding the page keeps the original Pageable and total element count, so
				// paging metadata survives the projection.
				Page projectionPage = new PageImpl<>(content, page.getPageable(), page.getTotalElements());
				return this.success(projectionPage);
			} else if (object instanceof Collection) {
				Collection collection = (Collection) object;
				return this.success(collection.stream().map(l -> factory.createProjection(projection, l)).collect(Collectors.toList()));
			} else {
				return this.success(factory.createProjection(projection, object));
			}
		} else {
			return this.success(object);
		}
	}
}
