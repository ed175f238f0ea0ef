package com.zalsatia.framework.rest.web.service;

import com.zalsatia.framework.core.exception.ValidateError;
import com.zalsatia.framework.core.exception.ValidateException;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.repository.BaseRepository;
import com.zalsatia.framework.rest.support.Searchable;
import com.zalsatia.framework.rest.web.util.ValidatorUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;
import javax.validation.ConstraintViolation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Service基类，提供创建、更新
 *
 * @param <T> 实体
 * @param <ID> 主键
 */
public interface BaseService<T extends AbstractEntity, ID extends Serializable> {
    /**
     * 获取当前服务绑定的数据仓库
     * @return 仓库
     */
    BaseRepository<T, ID> getBaseRepository();

    /**
     * 保存前回调方法，如果不需要用到，请实现时直接删除
     *
     * @param t
     * @return
     */
    default boolean beforeCreate(T t) {
        return true;
    }

    /**
     * 保存后回调方法，如果不需要用到，请实现时直接删除
     *
     * @param t
     * @return
     */
    default T afterCreate(T t) {
        return t;
    }

    /**
     * 数据验证
     *
     * @param t 待验证实体
     */
    default void validator(T t) {
        // All constraint violations are gathered into one ValidateException carrying every error.
        // Nothing is thrown when the set is empty.
        Set<ConstraintViolation<Object>> violations = ValidatorUtils.validate(t);
        if (!violations.isEmpty()) {
            Set<ValidateError> errors = new HashSet<>();
            violations.forEach(c -> errors.add(new ValidateError(c.getPropertyPath().toString(), c.getMessage(), c.getInvalidValue())));
            throw new ValidateException(errors, "验证出错");
        }
    }

    /**
     * 新增
     *
     * @param t 新增操作实体
     * @return
     */
    @Transactional(rollbackOn = Exception.class)
    default T create(T t) {
        validator(t);
        // Validation runs before beforeCreate, so hooks only see valid entities. A false from
        // beforeCreate skips the save and returns null. afterCreate gets the instance returned by
        // save.
        return beforeCreate(t) ? afterCreate(getBaseRepository().save(t)) : null;
    }

    default T saveAndFlush(T t) {

        return getBaseRepository().saveAndFlush(t);
    }

    /**
     * 删除
     *
     * @param id
     */
    @Transactional(rollbackOn = Exception.class)
    default void delete(ID id) {
        // afterDelete runs after the repository delete. Under the declared transaction, an
        // exception from the hook rolls the delete back.
        getBaseRepository().deleteById(id);
        afterDelete(id);
    }

    default void afterDelete(ID id) {
    }

    /**
     * 删除前回调，如果不需要用到，请实现时直接删除
     *
     * @param t
     * @return
     */
    default boolean beforeDelete(T t) {
        return true;
    }

    /**
     * 删除后回调，如果不需要用到，请实现时直接删除
     *
     * @param t
     */
    default void afterDelete(T t) {
    }

    /**
     * 删除
     *
     * @param t
     */
    @Transactional(rollbackOn = Exception.class)
    default void delete(T t) {
        // A false from beforeDelete skips the repository delete and afterDelete.
        if (beforeDelete(t)) {
            getBaseRepository().delete(t);
            afterDelete(t);
        }
    }

    /**
     * 批量删除
     *
     * @param ids 主键
     */
    @Transactional(rollbackOn = Exception.class)
    default void delete(ID[] ids) {
        getBaseRepository().deleteInBatch(ids);
        afterDelete(ids);
    }

    default void afterDelete(ID[] ids) {
    }

    /**
     * 更新前回调，如果不需要用到，请实现时直接删除
     *
     * @param t
     * @return
     */
    default boolean beforeUpdate(T t) {
        return true;
    }

    /**
     * 更新后回调，如果不需要用到，请实现时直接删除
     *
     * @param t
     * @return
     */
    default T afterUpdate(T t) {
        return t;
    }

    /**
     * 修改
     *
     * @param t 修改操作实体
     * @return
     */
    @Transactional(rollbackOn = Exception.class)
    default T update(T t) {
        validator(t);
        // Same order as create: validate, then beforeUpdate. A false skips the save and returns
        // null.
        return beforeUpdate(t) ?
                afterUpdate(getBaseRepository().save(t)) : null;
    }

    /**
     * 获取一个entity
     *
     * @param id 主键
     * @return
     */
    default T getOne(ID id) {
        // Returns null when no row matches, instead of an Optional.
        return getBaseRepository().findById(id).orElse(null);
    }

    default boolean exists(ID id) {
        return getBaseRepository().existsById(id);
    }

    default long count() {
        return getBaseRepository().count();
    }

    /**
     * 查询列表，无条件、不分页、不排序
     *
     * @return
     */
    default List<T> findAll() {
        return getBaseRepository().findAll();
    }

    /**
     * 查询列表，无条件、不分页带排序
     *
     * @param sort 排序
     * @return
     */
    default List<T> findAll(Sort sort) {
        return getBaseRepository().findAll(sort);
    }

    /**
     * 分页查询
     *
     * @param pageable 分页
     * @return
     */
    default Page<T> findAll(Pageable pageable) {
        return getBaseRepository().findAll(pageable);
    }

    /**
     * 条件分页查询
     *
     * @param searchable 查询+分页+排序
     * @return
     */
    default Page<T> findAll(Searchable searchable) {
        return getBaseRepository().findAll(searchable);
    }

    /**
     * 条件查询，无分页无排序
     *
     * @param searchable 查询条件
     * @return
     */
    default List<T> findAllWithoutPageAndSort(Searchable searchable) {
        // Strips paging and sort from the caller's Searchable itself, so the object keeps this
        // change after the call.
        searchable.removePageable();
        searchable.removeSort();
        return getBaseRepository().findList(searchable);
    }

    /**
     * 条件查询，带有排序
     *
     * @param searchable 查询+排序
     * @return
     */
    default List<T> findAllWithSort(Searchable searchable) {
        // Only paging is dropped; the caller's Searchable keeps its sort and is changed in place.
        searchable.removePageable();
        return getBaseRepository().findList(searchable);
    }

    /**
     * 统计
     *
     * @param searchable 条件
     * @return 统计结果
     */
    default long count(Searchable searchable) {
        return getBaseRepository().count(searchable);
    }

    /**
     * 清空表
     */
    @Transactional(rollbackOn = Exception.class)
    default void deleteAll() {
        getBaseRepository().deleteAll();
    }
}
