/*
 * Contract for building a search query from a Searchable: prepareQl and prepareOrder write the
 * query text, then setValues and setPageable configure the Query created from that text.
 */
package com.zalsatia.framework.rest.repository.callback;

import com.zalsatia.framework.rest.support.Searchable;

import javax.persistence.Query;

/**
 * 根据Searchable拼接查询语句并设置参数，实体别名为x
 */
public interface SearchCallback {

    /**
     * Shared default instance; DefaultSearchCallback holds no per-call state, only constants.
     */
    SearchCallback DEFAULT = new DefaultSearchCallback();

    /**
     * 在where 1=1之后追加条件
     */
    void prepareQl(StringBuilder ql, Searchable search);

    void prepareOrder(StringBuilder ql, Searchable search);

    /**
     * 按prepareQl中的参数名设置参数值
     */
    void setValues(Query query, Searchable search);

    void setPageable(Query query, Searchable search);
}
