/*
 * Comparison operators, each carrying the JPQL symbol written into the query. The helper methods
 * tell query builders whether a value is bound and whether it is a list.
 */
package com.zalsatia.framework.rest.support;

/**
 * 查询操作符，名称即查询参数的后缀，如name_like
 */
public enum SearchOperator {
    eq("="),
    ne("<>"),
    gt(">"),
    gte(">="),
    lt("<"),
    lte("<="),
    like("like"),
    notLike("not like"),
    isNull("is null"),
    isNotNull("is not null"),
    in("in"),
    notIn("not in");

    private final String symbol;

    SearchOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Only the two null checks take no value.
     */
    public boolean hasValue() {
        return this != isNull && this != isNotNull;
    }

    public boolean isMulti() {
        return this == in || this == notIn;
    }
}
