/*
 * Unit tests for Searchable cover three things: turning key_operator params into filters,
 * converting filter values to entity property types, and rendering filters into JPQL through the
 * default SearchCallback. The describe helper prints filters as one string, so each test compares
 * text. Every test calls changeDataCondition before it reads or converts filters.
 */
package com.zalsatia.framework.rest.support;

import static com.zalsatia.framework.rest.support.filter.SearchFilterHelper.and;
import static com.zalsatia.framework.rest.support.filter.SearchFilterHelper.newCondition;
import static com.zalsatia.framework.rest.support.filter.SearchFilterHelper.or;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import cn.hutool.core.date.DateUtil;

import com.zalsatia.framework.rest.repository.callback.SearchCallback;
import com.zalsatia.framework.rest.support.filter.SearchFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

class SearchableTest {

    /**
     * A group prints as its logic followed by its children in brackets, and a condition prints as
     * property, operator and value; entries are joined by '; ' inside brackets. Recursion handles
     * any depth, so an or-group holding id gt 3 prints or[id gt 3].
     */
    static String describe(List<SearchFilter> filters) {
        return filters.stream().map(f -> f.isGroup() ? f.getLogic() + describe(f.getFilters())
                : f.getProperty() + " " + f.getOperator() + " " + f.getValue()).collect(Collectors.joining("; ", "[", "]"));
    }

    @Test
    void paramsBecomeConditionsOnce() {
        // The empty string, empty list and null values are expected to be skipped. foo is no known
        // operator, so name_foo stays the property with eq.
        Searchable searchable = Searchable.of().addParam("name_like", "a").addParam("id", "1")
                .addParam("day_gte", "").addParam("id_in", Collections.emptyList()).addParam("parent.id_ne", null)
                .addParam("name_foo", "x").addParam("parent.id_notIn", Collections.singletonList("2"));
        searchable.changeDataCondition();
        // The second call must add no duplicate filters.
        searchable.changeDataCondition();
        assertEquals("[name like a; id eq 1; name_foo eq x; parent.id notIn [2]]", describe(searchable.getFilters()));
    }

    @Test
    void convertsValuesToPropertyTypes() {
        // Values start as strings, and convert should turn them into each property's type,
        // following the nested path for parent.id.
        Searchable searchable = Searchable.of().addParam("parent.id", "7").addParam("id_in", new String[]{"1", "2"})
                .addParam("name_like", "ab").addParam("parent_isNull", "1")
                .addFilter(or(newCondition("id", SearchOperator.gt, "3"), newCondition("day", SearchOperator.lt, "2020-01-02")));
        searchable.changeDataCondition();
        searchable.convert(Item.class);
        assertTrue(searchable.isConverted());
        // The filter from addFilter is at index 0, then params follow in order: 7L, a list of
        // Longs, name_like wrapped in % signs, and parent_isNull kept as the string "1".
        assertEquals(Arrays.asList(7L, Arrays.asList(1L, 2L), "%ab%", "1"),
                searchable.getFilters().subList(1, 5).stream().map(SearchFilter::getValue).collect(Collectors.toList()));
        List<SearchFilter> group = searchable.getFilters().get(0).getFilters();
        assertEquals(3L, group.get(0).getValue());
        // day is a Date, so the string is parsed into one.
        assertEquals(DateUtil.parseDate("2020-01-02"), group.get(1).getValue());

        Searchable unknown = Searchable.of().addParam("parent.nope", "1");
        unknown.changeDataCondition();
        // An unknown nested property makes convert throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> unknown.convert(Item.class));
    }

    @Test
    void defaultCallbackBuildsQlBindsValuesAndPages() {
        Searchable searchable = Searchable.of()
                .addFilter(and(
                        or(newCondition("id", SearchOperator.eq, 1L), newCondition("parent.id", SearchOperator.in, Arrays.asList(2L, 3L))),
                        newCondition("name", SearchOperator.isNull, null)))
                .addParam("name_notLike", "%a%");
        searchable.changeDataCondition();
        // Page index 2 with size 10 means the first result is 20.
        searchable.setPage(PageRequest.of(2, 10, Sort.by(Sort.Order.desc("id"), Sort.Order.asc("name"))));

        // The callback appends to existing ql, so 1=1 lets every added condition start with "and".
        // The alias is x.
        StringBuilder ql = new StringBuilder("select x from Item x where 1=1");
        SearchCallback.DEFAULT.prepareQl(ql, searchable);
        SearchCallback.DEFAULT.prepareOrder(ql, searchable);
        // Parameters are named p0, p1 and so on in visiting order. Groups are parenthesised, and
        // in wraps its parameter in parentheses.
        assertEquals("select x from Item x where 1=1 and ((x.id = :p0 or x.parent.id in (:p1)) and x.name is null)"
                + " and x.name not like :p2 order by x.id desc, x.name asc", ql.toString());

        Query query = mock(Query.class);
        SearchCallback.DEFAULT.setValues(query, searchable);
        SearchCallback.DEFAULT.setPageable(query, searchable);
        verify(query).setParameter("p0", 1L);
        verify(query).setParameter("p1", Arrays.asList(2L, 3L));
        verify(query).setParameter("p2", "%a%");
        verify(query).setFirstResult(20);
        verify(query).setMaxResults(10);

        // After removePageable, no paging calls reach the query, but the sort survives and still
        // renders an order by.
        searchable.removePageable();
        Query unpaged = mock(Query.class);
        SearchCallback.DEFAULT.setPageable(unpaged, searchable);
        verifyNoInteractions(unpaged);
        StringBuilder order = new StringBuilder();
        SearchCallback.DEFAULT.prepareOrder(order, searchable);
        assertEquals(" order by x.id desc, x.name asc", order.toString());
    }
}
