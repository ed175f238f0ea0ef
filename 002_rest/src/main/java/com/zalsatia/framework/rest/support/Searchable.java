/*
 * Mutable search request that collects raw parameters, conditions, paging, sorting and a
 * projection, and is filled and consumed in stages. changeDataCondition turns raw name/value
 * parameters into SearchFilter conditions. convert then casts each value to the entity property's
 * type, after which a SearchCallback can render and bind them. Paging and sorting are kept apart,
 * but setPage merges the page's sort into the stored sort, so query builders read ordering from
 * getSort alone.
 */
package com.zalsatia.framework.rest.support;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.zalsatia.framework.rest.support.filter.SearchFilter;
import com.zalsatia.framework.rest.support.filter.SearchFilterHelper;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 查询条件、分页、排序与视图的封装。
 * 参数名格式为"属性_操作符"，如name_like、parent.id_eq；没有操作符后缀时按eq处理
 */
public class Searchable {
    private static final String OPERATOR_SEPARATOR = "_";

    /**
     * Insertion-ordered, so conditions are created in parameter order, which in turn fixes the
     * order of the query placeholders.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<SearchFilter> filters = new ArrayList<>();
    /**
     * null means no paging; getPage and getSort substitute unpaged and unsorted values so callers
     * do not receive null.
     */
    private Pageable page;
    private Sort sort;
    private Class<?> projection;
    /**
     * Becomes true once convert runs; nothing in this class clears it.
     */
    private boolean converted;

    public static Searchable of() {
        return new Searchable();
    }

    public Searchable addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * null条件被忽略
     */
    public Searchable addFilter(SearchFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public List<SearchFilter> getFilters() {
        return filters;
    }

    /**
     * 把参数转为查询条件，值为null、空串或空集合的参数被跳过；转换后参数被清空，重复调用不再变化
     */
    public void changeDataCondition() {
        params.forEach((key, value) -> {
            if (ObjectUtil.isEmpty(value)) {
                return;
            }
            String property = key;
            SearchOperator operator = SearchOperator.eq;
            // The last underscore splits property from operator, but only when the suffix is
            // exactly an operator name. For example, parent.id_in gives property parent.id with
            // in, while create_time keeps the whole key as the property with eq, because time is
            // not an operator.
            int index = key.lastIndexOf(OPERATOR_SEPARATOR);
            // Index 0 (a key starting with the separator) and -1 (no separator) both keep the
            // whole key with eq.
            if (index > 0) {
                String suffix = key.substring(index + 1);
                for (SearchOperator o : SearchOperator.values()) {
                    if (o.name().equals(suffix)) {
                        property = key.substring(0, index);
                        operator = o;
                    }
                }
            }
            addFilter(SearchFilterHelper.newCondition(property, operator, value));
        });
        params.clear();
    }

    /**
     * 把每个条件的值转为实体对应属性的类型，like类的值为两端加上%的字符串；未知属性抛出IllegalArgumentException
     */
    public void convert(Class<?> entityClass) {
        filters.forEach(filter -> convert(filter, entityClass));
        converted = true;
    }

    private void convert(SearchFilter filter, Class<?> entityClass) {
        if (filter.isGroup()) {
            filter.getFilters().forEach(f -> convert(f, entityClass));
            return;
        }
        Class<?> type = entityClass;
        // Dotted paths are walked one bean property at a time: parent.id resolves the parent
        // property's type, then the type of its id. That final type drives the conversion, and
        // every segment must exist, even for like and the null operators.
        for (String name : filter.getProperty().split("\\.")) {
            PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(type, name);
            if (descriptor == null) {
                throw new IllegalArgumentException("Unknown property " + filter.getProperty() + " of " + entityClass.getName());
            }
            type = descriptor.getPropertyType();
        }
        SearchOperator operator = filter.getOperator();
        Object value = filter.getValue();
        if (operator.isMulti()) {
            // For in and notIn, the value becomes a list whose elements have the property type.
            filter.setValue(Convert.toList(type, value));
        } else if (operator == SearchOperator.like || operator == SearchOperator.notLike) {
            // The raw value is concatenated as it is, without any conversion to the property type,
            // so "abc" becomes "%abc%" and matches anywhere.
            filter.setValue("%" + value + "%");
        } else if (operator.hasValue()) {
            filter.setValue(Convert.convert(type, value));
        }
    }

    public boolean isConverted() {
        return converted;
    }

    /**
     * 设置分页，并加入分页中的排序
     */
    public Searchable setPage(Pageable page) {
        this.page = page;
        if (page != null) {
            // Each call appends the page's sort, so setting a page twice repeats its orders in the
            // stored sort.
            addSort(page.getSort());
        }
        return this;
    }

    /**
     * 没有分页时返回Pageable.unpaged()
     */
    public Pageable getPage() {
        return page == null ? Pageable.unpaged() : page;
    }

    public boolean hasPageable() {
        // An explicit Pageable.unpaged() counts as no paging.
        return page != null && page.isPaged();
    }

    /**
     * 去掉分页，排序保留
     */
    public void removePageable() {
        this.page = null;
    }

    public Searchable addSort(Sort sort) {
        // Sorts accumulate, with later orders placed after existing ones; id desc followed by a
        // sort on name gives id desc, name asc.
        this.sort = this.sort == null ? sort : this.sort.and(sort);
        return this;
    }

    public Sort getSort() {
        return sort == null ? Sort.unsorted() : sort;
    }

    public void removeSort() {
        this.sort = null;
    }

    /**
     * void.class(SearchableDefaults的默认值)表示没有视图
     */
    public void setProjection(Class<?> projection) {
        this.projection = projection == void.class ? null : projection;
    }

    public Class<?> getProjection() {
        return projection;
    }

    public boolean hasProjection() {
        return projection != null;
    }
}
