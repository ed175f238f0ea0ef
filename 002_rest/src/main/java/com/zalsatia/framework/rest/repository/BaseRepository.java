/*
 * Base Spring Data repository contract that adds id lookup, batch deletion by an array of ids, and
 * Searchable-driven paging, listing and counting on top of JPA and Specification support.
 */
package com.zalsatia.framework.rest.repository;

import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.support.Searchable;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Kept out of bean creation, so only concrete subinterfaces become repositories.
 */
@NoRepositoryBean
public interface BaseRepository<T extends AbstractEntity,ID extends Serializable> extends JpaRepository<T,ID>, JpaSpecificationExecutor<T> {
    T findOne(ID id);
    void deleteInBatch(ID[] ids);
    Page<T> findAll(Searchable searchable);
    List<T> findList(Searchable searchable);
    long count(Searchable searchable);

}
