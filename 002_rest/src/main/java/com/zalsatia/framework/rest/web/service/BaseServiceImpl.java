/*
 * Supplies BaseService implementations with a repository found by naming convention instead of
 * injection. getBaseRepository resolves it on first use from the entity type and the registry in
 * SearchableBeanUtils, then caches it in the field.
 */
package com.zalsatia.framework.rest.web.service;

import cn.hutool.core.util.StrUtil;

import com.zalsatia.framework.core.util.ReflectUtils;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.repository.BaseRepository;
import com.zalsatia.framework.rest.web.util.SearchableBeanUtils;

import java.io.Serializable;

/**
 *  Service接口实现基类
 * @param <T>   实体
 * @param <ID>  主键类型
 */
public class BaseServiceImpl<T extends AbstractEntity, ID extends Serializable> implements BaseService<T, ID> {
    /**
     * 数据仓库
     */
    protected BaseRepository<T, ID> baseRepository;

    /**
     * 按实体类名查找对应的数据仓库，首次获取后缓存
     *
     * @return
     */
    @Override
    public BaseRepository<T, ID> getBaseRepository() {
        // A null field means either no lookup yet or an earlier lookup that found nothing, so the
        // lookup repeats on each call until the registry has a match.
        if (baseRepository == null) {
            Class<T> classz = ReflectUtils.findParameterizedType(getClass(), 0);
            if (classz != null) {
                // For an entity class User this gives user, and the first key starting with
                // userRepository is taken; when several keys share that prefix, HashMap order
                // picks one.
                String className = StrUtil.lowerFirst(classz.getSimpleName());
                baseRepository = SearchableBeanUtils.getRepositoryLike(className);
            }
        }
        return baseRepository;
    }
}
