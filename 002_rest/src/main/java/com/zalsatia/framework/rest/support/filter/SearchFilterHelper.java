/*
 * Factory for SearchFilter nodes: leaves, plus two-member and/or groups that can be nested, so
 * and(a, or(b, c)) renders as (a and (b or c)).
 */
package com.zalsatia.framework.rest.support.filter;

import com.zalsatia.framework.rest.support.SearchOperator;

import java.util.Arrays;

public final class SearchFilterHelper {

    public static SearchFilter newCondition(String property, SearchOperator operator, Object value) {
        return new SearchFilter(property, operator, value, null, null);
    }

    public static SearchFilter and(SearchFilter first, SearchFilter second) {
        // Arrays.asList gives a fixed-size list, so members cannot be added to a group later.
        return new SearchFilter(null, null, null, "and", Arrays.asList(first, second));
    }

    public static SearchFilter or(SearchFilter first, SearchFilter second) {
        return new SearchFilter(null, null, null, "or", Arrays.asList(first, second));
    }
}
