/*
 * Plain bean for a JSON search condition tree. Each node holds a field, an operator, a value, how
 * it joins the previous node, and optional nested children.
 */
package com.zalsatia.framework.rest.support.filter;

import com.zalsatia.framework.rest.support.SearchOperator;

import java.util.List;

/**
 * 前端传入的json查询条件，prefix为与前一条件的连接方式(and/or)，children为嵌套条件
 */
public class FilterSos {
    private String field;
    /**
     * Typed as SearchOperator, so with name-based enum binding the JSON text must name a constant
     * such as like or in.
     */
    private SearchOperator type;
    private Object value;
    private String prefix;
    /**
     * Nested conditions under this node; null when none were set, since no default list is
     * created.
     */
    private List<FilterSos> children;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public SearchOperator getType() {
        return type;
    }

    public void setType(SearchOperator type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<FilterSos> getChildren() {
        return children;
    }

    public void setChildren(List<FilterSos> children) {
        this.children = children;
    }
}
