/*
 * Tree repository that adds sibling weight lookup and bulk rewriting of stored ancestor paths.
 */
package com.zalsatia.framework.rest.repository;

import com.zalsatia.framework.rest.eneity.type.TreeEntity;

import java.io.Serializable;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseTreeRepository<T extends TreeEntity, ID extends Serializable> extends BaseRepository<T,ID> {

    /**
     * The next weight under a parent is one more than the current maximum, or 1 when the parent
     * has no children.
     */
    @Query("select case when max(x.weight) is null then 1 else (max(x.weight) + 1) end from #{#entityName} x where x.parent = ?1")
    Integer findNextWeight(TreeEntity parent);

    /**
     * Applies the same rule among nodes that have no parent.
     */
    @Query("select case when max(x.weight) is null then 1 else (max(x.weight) + 1) end from #{#entityName} x where x.parent is null")
    Integer findRootNextWeight();

    /**
     * Replaces a path prefix in every matching row as one bulk update: with old "1x" and new "9x",
     * a stored "1x5x" becomes "9x5x".
     */
    @Modifying
    @Query("update #{#entityName} x set x.parentIds=concat(?1,substring(parentIds, length(?2)+1)) where x.parentIds like concat(?2,'%')")
    void updateParentIds(String newParentIds, String oldParentIds);

}
