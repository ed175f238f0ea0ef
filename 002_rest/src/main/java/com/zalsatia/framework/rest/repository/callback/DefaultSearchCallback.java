/*
 * Default JPQL builder for a Searchable, using the alias x for the queried entity. prepareQl and
 * setValues walk the same filter tree depth-first and skip the same value-less operators. As a
 * result, the n-th :pN placeholder written always receives the n-th collected value, and changing
 * the walk in one method without the other would misalign the parameters. prepareOrder appends the
 * sort, and setPageable applies offset and limit to the created Query.
 */
package com.zalsatia.framework.rest.repository.callback;

import com.zalsatia.framework.rest.support.Searchable;
import com.zalsatia.framework.rest.support.filter.SearchFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 每个条件追加为" and x.属性 操作符 :p序号"，一组条件放在括号内，参数按出现顺序编号
 */
public class DefaultSearchCallback implements SearchCallback {
    private static final String ALIAS = "x";
    private static final String PARAM_PREFIX = "p";

    @Override
    public void prepareQl(StringBuilder ql, Searchable search) {
        // Single-element array used as a mutable counter shared across the recursive calls, so
        // numbering continues through nested groups. For example, name like followed by a group
        // (age gt or deleted isNull) gives " and x.name like :p0 and (x.age > :p1 or x.deleted is
        // null)".
        int[] index = {0};
        for (SearchFilter filter : search.getFilters()) {
            ql.append(" and ");
            appendCondition(ql, filter, index);
        }
    }

    private void appendCondition(StringBuilder ql, SearchFilter filter, int[] index) {
        if (filter.isGroup()) {
            ql.append('(');
            for (int i = 0; i < filter.getFilters().size(); i++) {
                if (i > 0) {
                    ql.append(' ').append(filter.getLogic()).append(' ');
                }
                appendCondition(ql, filter.getFilters().get(i), index);
            }
            ql.append(')');
            return;
        }
        ql.append(ALIAS).append('.').append(filter.getProperty()).append(' ').append(filter.getOperator().getSymbol());
        if (filter.getOperator().hasValue()) {
            String param = ":" + PARAM_PREFIX + index[0]++;
            // in and notIn wrap the placeholder in parentheses, as in x.id in (:p2), and their
            // bound value is a list. isNull and isNotNull append no placeholder at all.
            ql.append(' ').append(filter.getOperator().isMulti() ? "(" + param + ")" : param);
        }
    }

    @Override
    public void prepareOrder(StringBuilder ql, Searchable search) {
        Sort sort = search.getSort();
        // Each order becomes x.property with a lowercase direction; id descending then name
        // ascending gives " order by x.id desc, x.name asc". An unsorted Sort adds nothing.
        if (sort.isSorted()) {
            ql.append(" order by ").append(sort.stream()
                    .map(order -> ALIAS + "." + order.getProperty() + " " + order.getDirection().name().toLowerCase())
                    .collect(Collectors.joining(", ")));
        }
    }

    @Override
    public void setValues(Query query, Searchable search) {
        List<Object> values = new ArrayList<>();
        search.getFilters().forEach(filter -> collectValues(filter, values));
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(PARAM_PREFIX + i, values.get(i));
        }
    }

    /**
     * Mirrors appendCondition: groups recurse in list order, and value-less operators contribute
     * no value.
     */
    private void collectValues(SearchFilter filter, List<Object> values) {
        if (filter.isGroup()) {
            filter.getFilters().forEach(f -> collectValues(f, values));
        } else if (filter.getOperator().hasValue()) {
            values.add(filter.getValue());
        }
    }

    @Override
    public void setPageable(Query query, Searchable search) {
        // A missing or unpaged page leaves the query unbounded. The long offset is narrowed to
        // int; zero-based page 2 of size 20 gives first result 40 and at most 20 rows.
        if (search.hasPageable()) {
            Pageable page = search.getPage();
            query.setFirstResult((int) page.getOffset());
            query.setMaxResults(page.getPageSize());
        }
    }
}
