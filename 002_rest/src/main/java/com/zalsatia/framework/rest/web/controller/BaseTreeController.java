/*
 * Extends the CRUD controller for entities that also implement TreeEntity. It replaces batch
 * delete with an error response and adds a "tree" endpoint that returns the sorted list with
 * TreeProjection declared as the default projection.
 */
package com.zalsatia.framework.rest.web.controller;

import com.zalsatia.framework.core.response.R;
import com.zalsatia.framework.rest.annotation.SearchableDefaults;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.eneity.projection.TreeProjection;
import com.zalsatia.framework.rest.eneity.type.TreeEntity;
import com.zalsatia.framework.rest.support.Searchable;
import com.zalsatia.framework.rest.web.service.BaseTreeService;

import java.io.Serializable;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

public class BaseTreeController<T extends AbstractEntity & TreeEntity, ID extends Serializable> extends BaseCrudController<T, ID>{


    /**
     * Casts the baseService field directly rather than calling getBaseService, so it is null until
     * that getter has populated the field.
     */
    protected BaseTreeService getBaseTreeService() {
        return (BaseTreeService) baseService;
    }

    /**
     * You should not use this method here
     * @param ids
     * @return
     */
    @Override
    public R batchDelete(@PathVariable ID[] ids) {
        // Responds with an error carrying the configured METHOD_NOT_ALLOWED code instead of
        // deleting anything.
        return R.error(this.config.getHttpCode().get(HttpStatus.METHOD_NOT_ALLOWED));
    }

    @GetMapping("tree")
    @SearchableDefaults(projection = TreeProjection.class)
    public R getTree(Searchable searchable) {
        return setSuccess(searchable, getBaseService().findAllWithSort(searchable));
    }
}
