/*
 * Adds tree upkeep to the create and update flow of BaseService by overriding its hooks. Before
 * saving, the parent reference is reloaded from the repository and a missing weight is filled in.
 * After saving, the node's parentIds is recomputed and stored with a second save, and on update
 * the old prefix is also rewritten in descendants through the tree repository.
 */
package com.zalsatia.framework.rest.web.service;

import com.zalsatia.framework.rest.eneity.type.TreeEntity;
import com.zalsatia.framework.rest.repository.BaseTreeRepository;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * 树形数据维护服务
 *
 * @param <T>
 * @param <ID>
 */
public interface BaseTreeService<T extends TreeEntity, ID extends Serializable> extends BaseService<T, ID> {
    /**
     * 获取树形数据的dao
     *
     * @return
     */
    default BaseTreeRepository getBaseTreeRepository() {
        // Throws ClassCastException when the repository found for the entity is not a
        // BaseTreeRepository.
        return (BaseTreeRepository) getBaseRepository();
    }

    /**
     * 保存前根据parentId设置parent，并在未指定weight时取下一个weight
     *
     * @param t
     */
    @Override
    default boolean beforeCreate(T t) {
        T parent = null;
        // Only a parent carrying a non-empty id is looked up, and the stub on the entity is
        // replaced by whatever findOne returns.
        if (t.getParent() != null &&
                !StringUtils.isEmpty(t.getParent().getId())) {
            parent = getBaseRepository().findOne((ID) t.getParent().getId());
            t.setParent(parent);
        }

        // An explicit weight is kept; otherwise a parent found above gives the next weight among
        // its children, and no parent gives the next root weight.
        if (t.getWeight() == null) {
            if (parent != null &&
                    !StringUtils.isEmpty(t.getParent().getId())) {
                t.setWeight(getBaseTreeRepository().findNextWeight(parent));
            } else {
                t.setWeight(getBaseTreeRepository().findRootNextWeight());
            }
        }
        return true;
    }

    /**
     * 保存后更新ParentIds
     *
     * @param t
     * @return
     */
    @Override
    default T afterCreate(T t) {
        // Runs on the entity returned by the first save, so the recomputed parentIds needs this
        // second save to be stored.
        t.makeSelfAsNewParentIds();
        return getBaseRepository().save(t);
    }


    /**
     * 更新开始根据parentId设置parent
     *
     * @param t
     */
    @Override
    default boolean beforeUpdate(T t) {
        if (t.getParent() != null) {
            // Unlike beforeCreate there is no empty-id check here, and get() throws
            // NoSuchElementException when no row has the parent id.
            T parent = getBaseRepository().findById((ID) t.getParent().getId()).get();
            t.setParent(parent);
        }
        return true;
    }

    /**
     * 更新后要同步全部子节点，包括多级子节点的parentIds
     *
     * @param t
     * @return
     */
    @Override
    default T afterUpdate(T t) {
        // The old value must be read before makeSelfAsNewParentIds overwrites it, because
        // updateParentIds swaps this old prefix for the new one in descendants.
        String oldParentIds = t.getParentIds();
        t.makeSelfAsNewParentIds();
        String newParentIds = t.getParentIds();

        //更新子节点前缀
        getBaseTreeRepository().updateParentIds(newParentIds, oldParentIds);
        return getBaseRepository().save(t);
    }
}
