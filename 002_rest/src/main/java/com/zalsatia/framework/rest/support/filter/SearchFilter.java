/*
 * One node of a condition tree: a leaf holds property, operator and value, and a group holds the
 * and/or word and its child nodes. The constructor is package-private, so nodes are made through
 * SearchFilterHelper. Only the value can change afterwards, which lets Searchable.convert rewrite
 * values in place.
 */
package com.zalsatia.framework.rest.support.filter;

import com.zalsatia.framework.rest.support.SearchOperator;

import java.util.List;

/**
 * 查询条件：单个条件(property operator value)，或用and/or连接的一组条件
 */
public class SearchFilter {
    private final String property;
    private final SearchOperator operator;
    private Object value;
    private final String logic;
    private final List<SearchFilter> filters;

    SearchFilter(String property, SearchOperator operator, Object value, String logic, List<SearchFilter> filters) {
        this.property = property;
        this.operator = operator;
        this.value = value;
        this.logic = logic;
        this.filters = filters;
    }

    /**
     * A non-null child list marks a group; the helper builds groups with null property, operator
     * and value.
     */
    public boolean isGroup() {
        return filters != null;
    }

    public String getProperty() {
        return property;
    }

    public SearchOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLogic() {
        return logic;
    }

    public List<SearchFilter> getFilters() {
        return filters;
    }
}
