package com.zalsatia.framework.rest.web.controller;

import com.zalsatia.framework.core.response.R;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.web.util.ControllerUtils;

import java.io.Serializable;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * All resources are accessed via resource identifier URIs.
 * <p>
 * <li>GET: get a single resource. Use when: you want to fetch a specific resource details. <b>read</b></li>
 * <li>prefer POST: save a resource or update. Use when: you want to create a resource. <b>create</b></li>
 * <li>PUT: update a resource. Use when: you need to update a resource. <b>update</b></li>
 * <li>PATCH: partial update a resource. Use when: you need to update a resource partially, only supply the attributes you want to change. <b>update</b></li>
 * <li>DELETE: delete a resource. Use when: you want to remove a specific resource. <b>delete</b></li>
 * </p>
 *
 */
public abstract class BaseCrudController<T extends AbstractEntity, ID extends Serializable> extends BaseSearchController<T, ID> {

    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public R saveWithJson(@RequestBody T t) {
        t = this.getBaseService().create(t);
        return this.config.getReturnBodyOnCreate() ? success(t) : success(t.getId());
    }

    @PostMapping(consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public R saveWithForm(T t) {
        t = this.getBaseService().create(t);
        return this.config.getReturnBodyOnCreate() ? success(t) : success(t.getId());
    }

    @PutMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public R updateWithJson(@RequestBody T t) {
        t = this.getBaseService().update(t);
        return this.config.getReturnBodyOnUpdate() ? success(t) : success();
    }

    @PutMapping(consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public R updateWithForm(T t) {
        t = this.getBaseService().update(t);
        return this.config.getReturnBodyOnUpdate() ? success(t) : success();
    }

    @PatchMapping(value = "{id}", consumes = MediaType.APPLICATION_JSON_VALUE)
    public R patchWithJson(@RequestBody T t, @PathVariable("id") T old) {
        ControllerUtils.setPatchBean(t, old);
        t = this.getBaseService().update(old);
        return this.config.getReturnBodyOnUpdate() ? success(t) : success();
    }


    @PatchMapping(value = "{id}", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public R patchWithForm(T t, @PathVariable("id") T old) {
        ControllerUtils.setPatchBean(t, old);
        t = this.getBaseService().update(old);
        return this.config.getReturnBodyOnUpdate() ? success(old) : success();
    }

    @DeleteMapping("b/{ids}")
    public R batchDelete(@PathVariable ID[] ids) {
        getBaseService().delete(ids);
        return success();
    }

    @DeleteMapping("{id}")
    public R delete(@PathVariable("id") T t) {
        getBaseService().delete(t);
        return success();
    }

}
