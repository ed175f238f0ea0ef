/*
 * Concrete base for tree services, joining the lazy repository lookup of BaseServiceImpl with the
 * tree hooks of BaseTreeService.
 */
package com.zalsatia.framework.rest.web.service;

import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.eneity.type.TreeEntity;

import java.io.Serializable;

/**
 * T must be both an AbstractEntity and a TreeEntity to satisfy both parents.
 */
public class BaseTreeServiceImpl<T extends AbstractEntity & TreeEntity, ID extends Serializable> extends BaseServiceImpl<T, ID> implements BaseTreeService<T, ID> {
}
