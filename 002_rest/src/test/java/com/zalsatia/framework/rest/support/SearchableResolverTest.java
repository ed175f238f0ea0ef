/*
 * Exercises the pageable and searchable argument resolvers by resolving the first parameter of
 * methods on Api against mock GET requests. The searchable resolver wraps the pageable one, and
 * both read one shared configuration object. The tests cover page and sort parsing, search.*
 * parameters with date suffixes, JSON filter groups, annotation defaults, and choosing a
 * projection by name for a request path.
 */
package com.zalsatia.framework.rest.support;

import static com.zalsatia.framework.rest.support.SearchableTest.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.data.domain.Sort.Order.asc;
import static org.springframework.data.domain.Sort.Order.desc;

import cn.hutool.core.date.DateUtil;

import com.zalsatia.framework.rest.annotation.PageableDefaults;
import com.zalsatia.framework.rest.annotation.SearchableDefaults;
import com.zalsatia.framework.rest.config.SearchableConfiguration;
import com.zalsatia.framework.rest.util.ProjectionUtils;
import com.zalsatia.framework.rest.web.method.PageableMethodArgumentResolver;
import com.zalsatia.framework.rest.web.method.SearchableMethodArgumentResolver;
import com.zalsatia.framework.rest.web.util.SearchableBeanUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;

class SearchableResolverTest {
    private final SearchableConfiguration config = new SearchableConfiguration();
    private final PageableMethodArgumentResolver pageable = new PageableMethodArgumentResolver(config);
    /**
     * The searchable resolver takes the pageable resolver as an argument, so it has to be built
     * after it; both get the same config.
     */
    private final SearchableMethodArgumentResolver searchable = new SearchableMethodArgumentResolver(pageable, config);

    /**
     * Only the signatures and annotations here matter; parameter 0 of each method is what gets
     * resolved.
     */
    interface Api {
        void page(Pageable pageable);

        @PageableDefaults(value = 5, pageNumber = 2)
        void paged(Pageable pageable);

        void plain(Searchable searchable);

        /**
         * Defaults are two filter strings, a fixed projection class and paging turned off; the
         * tests expect them to apply when the request sends no search parameters.
         */
        @SearchableDefaults(value = {"id_in=1,2", "name=a"}, projection = Runnable.class, needPage = false)
        void defaults(Searchable searchable);
    }

    /**
     * Picks the first Api method with the given name and resolves its parameter 0; the model
     * container and binder factory are passed as null, so the tests rely on the resolvers working
     * without them.
     */
    private Object resolve(HandlerMethodArgumentResolver resolver, String method, MockHttpServletRequest request) throws Exception {
        MethodParameter parameter = new MethodParameter(Arrays.stream(Api.class.getMethods())
                .filter(m -> m.getName().equals(method)).findFirst().get(), 0);
        return resolver.resolveArgument(parameter, null, new ServletWebRequest(request), null);
    }

    /**
     * Params come as name, value pairs. The fixed path /items/5 lies under the /items mapping that
     * the projection test registers.
     */
    private static MockHttpServletRequest request(String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/items/5");
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

    @Test
    void pageIsOneBasedSizeClampedSortsOrdered() throws Exception {
        // page 3 is expected as index 2 because input is one-based, and size 5000 is cut to 1000.
        // Sorts come in key order sort, sort1, sort2 whatever order they were sent in, and name
        // without a direction becomes ascending.
        assertEquals(PageRequest.of(2, 1000, Sort.by(asc("name"), asc("day"), desc("id"))), resolve(pageable, "page",
                request("page", "3", "size", "5000", "sort2", "id,desc", "sort", "name", "sort1", "day,asc")));
        // Zero page and zero size are raised to index 0 and size 1.
        assertEquals(PageRequest.of(0, 1), resolve(pageable, "page", request("page", "0", "size", "0")));
        // With no params, @PageableDefaults applies: pageNumber 2 gives index 1 and size 5.
        assertEquals(PageRequest.of(1, 5), resolve(pageable, "paged", request()));
        // A sort value holding ';' is expected to be rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> resolve(pageable, "page", request("sort", "name;drop")));
    }

    @Test
    void searchParamsDatesAndPage() throws Exception {
        // *date parses a day and *datetime parses a full timestamp. The empty value is expected to
        // yield no filter, and a key without an operator becomes eq.
        MockHttpServletRequest request = request("search.name_like", "a", "search.empty", "",
                "search.day_gte*date", "2020-01-02", "search.day_lt*datetime", "2020-01-02 10:11:12",
                "search.updatetime", "2020-01-03 10:11:12", "page", "2", "size", "3");
        // Two values on one key reach the in operator as a list.
        request.addParameter("search.id_in", "1", "2");
        Searchable result = (Searchable) resolve(searchable, "plain", request);
        // Params only become filters after changeDataCondition.
        result.changeDataCondition();
        // Filters keep the order the params were added in, and search.empty is absent.
        assertEquals("[name like a; day gte " + DateUtil.parseDate("2020-01-02") + "; day lt "
                + DateUtil.parseDateTime("2020-01-02 10:11:12") + "; updatetime eq 2020-01-03 10:11:12; id in [1, 2]]",
                describe(result.getFilters()));
        // updatetime has no suffix, so its value stays the raw string.
        assertEquals("2020-01-03 10:11:12", result.getFilters().get(3).getValue());
        // page 2 with size 3 gives index 1.
        assertEquals(PageRequest.of(1, 3), result.getPage());
    }

    @Test
    void filterSosJoinsByPrefixAndNests() throws Exception {
        // With search.filterSos present, the plain search.name param is expected to be dropped.
        // Each item's prefix joins it to the one before it, and children form a nested group.
        Searchable result = (Searchable) resolve(searchable, "plain", request("search.name", "ignored", "search.filterSos",
                "[{\"field\":\"name\",\"type\":\"eq\",\"value\":\"a\"},{\"prefix\":\"or\",\"field\":\"id\",\"type\":\"gt\",\"value\":3},"
                        + "{\"prefix\":\"and\",\"children\":[{\"field\":\"id\",\"type\":\"lt\",\"value\":9},"
                        + "{\"prefix\":\"or\",\"field\":\"name\",\"type\":\"isNull\"}]}]"));
        result.changeDataCondition();
        // name eq a or id gt 3 form one or-group, and the and-prefixed item holds its children
        // joined by or. The two are then combined with and; isNull has no value, so it prints
        // null.
        assertEquals("[and[or[name eq a; id gt 3]; or[id lt 9; name isNull null]]]", describe(result.getFilters()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void defaultsAndRequestProjection() throws Exception {
        // Registers Item under /items so that the projection name brief can be matched for
        // requests under that path.
        SearchableBeanUtils.addMapping("/items", (Class) Item.class);
        ProjectionUtils.setProjections(Collections.singletonList(Item.Brief.class));
        Searchable result = (Searchable) resolve(searchable, "defaults", request("sort", "name"));
        result.changeDataCondition();
        // convert uses Item's property types for the filter values.
        result.convert(Item.class);
        assertEquals("[id in [1, 2]; name eq a]", describe(result.getFilters()));
        // The annotation's projection applies when the request names none. needPage=false leaves
        // no pageable, yet sort=name is still kept.
        assertEquals(Runnable.class, result.getProjection());
        assertFalse(result.hasPageable());
        assertEquals(Sort.by("name"), result.getSort());

        // A projection request param overrides the default class and is looked up among the
        // registered projections by its name, brief.
        assertEquals(Item.Brief.class, ((Searchable) resolve(searchable, "defaults", request("projection", "brief"))).getProjection());

        SearchableBeanUtils.addMapping("/shop/trees", (Class) Item.class);
        MockHttpServletRequest tree = request("projection", "brief");
        // A deeper URI under the /shop/trees mapping also resolves brief.
        tree.setRequestURI("/shop/trees/tree");
        assertEquals(Item.Brief.class, ((Searchable) resolve(searchable, "defaults", tree)).getProjection());
    }
}
