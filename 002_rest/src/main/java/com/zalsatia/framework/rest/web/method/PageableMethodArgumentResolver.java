/*
 * Turns request parameters into a Spring Data Pageable for controller parameters of that type.
 * Defaults come from a PageableDefaults annotation on the parameter or its method, or else from
 * the configured default size. The sort, page and size parameters are then read under names taken
 * from SearchableConfiguration. The page is one-based in the request and becomes Spring's
 * zero-based index when the PageRequest is built.
 */
package com.zalsatia.framework.rest.web.method;

import com.zalsatia.framework.rest.annotation.PageableDefaults;
import com.zalsatia.framework.rest.config.SearchableConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 分页参数转换
 */
public class PageableMethodArgumentResolver extends BaseMethodArgumentResolver {
    private final String PAGE_PREFIX;
    private final String SORT_PREFIX;
    private final String SIZE_PREFIX;
    private final int MIN_PAGE_SIZE;
    private final int MAX_PAGE_SIZE;
    /**
     * Page index 0 with the configured default size, used whenever no PageableDefaults annotation
     * is found.
     */
    private final Pageable DEFAULT_PAGEABLE;

    public PageableMethodArgumentResolver(SearchableConfiguration config) {
        PAGE_PREFIX = config.getPageParamName();
        SORT_PREFIX = config.getSortParamName();
        SIZE_PREFIX = config.getLimitParamName();
        MIN_PAGE_SIZE = config.getMinPageSize();
        MAX_PAGE_SIZE = config.getMaxPageSize();
        DEFAULT_PAGEABLE = PageRequest.of(0, config.getDefaultPageSize());
    }

    public boolean supportsParameter(MethodParameter parameter) {
        return Pageable.class.isAssignableFrom(parameter.getParameterType());
    }

    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        PageableDefaults pageableDefaults = getPageableDefault(parameter);
        Pageable defaultPageRequest = getDefaultFromAnnotationOrFallback(pageableDefaults);

        Map<String, String[]> sortMap = getPrefixParameterMap(SORT_PREFIX, webRequest, false);
        Sort sort = getSort(SORT_PREFIX, sortMap, defaultPageRequest);

        int pn = getPn(webRequest, defaultPageRequest);

        int pageSize = getPageSize(webRequest, defaultPageRequest);

        // The request page is one-based, so page=3 yields index 2. A missing or non-positive page
        // is raised to 1 and yields index 0.
        return PageRequest.of(pn - 1, pageSize, sort);
    }

    //获取页面默认设置
    private PageableDefaults getPageableDefault(MethodParameter parameter) {
        // An annotation on the parameter wins over one on the method; null means neither has it.
        PageableDefaults pageableDefaults = parameter.getParameterAnnotation(PageableDefaults.class);
        if (pageableDefaults == null) {
            pageableDefaults = parameter.getMethodAnnotation(PageableDefaults.class);
        }
        return pageableDefaults;
    }

    private Pageable getDefaultFromAnnotationOrFallback(PageableDefaults pageableDefaults) {
        if (pageableDefaults == null) {
            return DEFAULT_PAGEABLE;
        }
        int pageNumber = pageableDefaults.pageNumber();
        int pageSize = pageableDefaults.value();

        // Each entry has the form property=direction, so "name=desc" sorts name descending, and
        // entries are chained in declared order. An entry without '=' or with an unknown direction
        // throws, because the second half is read and passed to Sort.Direction.fromString.
        String[] sortStrArray = pageableDefaults.sort();
        Sort sort = null;
        for (String sortStr : sortStrArray) {
            String[] sortStrPair = sortStr.split("=");
            Sort newSort = Sort.by(Sort.Direction.fromString(sortStrPair[1]), sortStrPair[0]);
            if (sort == null) {
                sort = newSort;
            } else {
                sort = sort.and(newSort);
            }
        }

        // With no entries the default is unsorted, so getSort on this result never returns null.
        return PageRequest.of(pageNumber, pageSize, sort == null ? Sort.unsorted() : sort);
    }

    private Sort getSort(String sortNamePrefix, Map<String, String[]> sortMap, Pageable defaultPageRequest) {
        Sort sort = null;
        List<OrderedSort> orderedSortList = new ArrayList<>();
        sortMap.forEach((k, v) -> {
            int order = 0;
            // The text after the prefix gives the precedence: key "sort2" with prefix "sort" gets
            // order 2. A bare prefix or a non-numeric rest leaves order 0.
            String orderStr = k.replace(sortNamePrefix, "");
            try {
                if (!StringUtils.isEmpty(orderStr)) {
                    order = Integer.parseInt(orderStr);
                }
            } catch (Exception ignored) {
            }

            // Only the first value of each key is used, in the form property[,direction].
            // "age,desc" sorts age descending; without a direction the sort is ascending.
            String[] arr = v[0].split(",");
            assertSortProperty(arr[0]);
            Sort.Direction direction;
            if (arr.length == 2) {
                direction = Sort.Direction.fromString(arr[1]);
            } else {
                direction = Sort.Direction.ASC;
            }
            orderedSortList.add(new OrderedSort(arr[0], direction, order));
        });
        // 排序
        Collections.sort(orderedSortList);
        // 组装sort
        for (OrderedSort orderedSort : orderedSortList) {
            // Orders are chained lowest first, so sort2=age,desc with sort1=name gives name
            // ascending, then age descending.
            Sort newSort = Sort.by(orderedSort.direction, orderedSort.property);
            sort = sort == null ? newSort : sort.and(newSort);
        }
        // 没有排序，则默认使用pageable sort
        return sort == null ? defaultPageRequest.getSort() : sort;
    }

    /**
     * Throws IllegalStateException for any property containing a character outside the pattern's
     * class: letters, digits, underscore, dot, backtick, double quote and one further listed
     * character. The empty string passes.
     */
    private void assertSortProperty(String property) {
        // 避免sql注入
        if (!property.matches("[a-zA-Z0-9_、.`\"]*")) {
            throw new IllegalStateException("Sort property exception, only contains [a-zA-Z0-9_.`\"]");
        }
    }

    /**
     * 获取页码
     */
    private int getPn(NativeWebRequest webRequest, Pageable defaultPageRequest) {
        String page = webRequest.getParameter(PAGE_PREFIX);
        // A given page must be an integer, or parseInt throws NumberFormatException.
        int pn = (page == null ? defaultPageRequest.getPageNumber() : Integer.parseInt(page));
        if (pn < 1) {
            pn = 1;
        }
        return pn;
    }

    /**
     * 获取页码大小
     */
    private int getPageSize(NativeWebRequest webRequest, Pageable defaultPageRequest) {
        String limit = webRequest.getParameter(SIZE_PREFIX);
        // The size is clamped to [MIN_PAGE_SIZE, MAX_PAGE_SIZE]. With bounds 1 and 100, limit=500
        // becomes 100 and limit=0 becomes 1. The maximum check runs last.
        int size = (limit == null ? defaultPageRequest.getPageSize() : Integer.parseInt(limit));
        if (size < MIN_PAGE_SIZE) {
            size = MIN_PAGE_SIZE;
        }
        if (size > MAX_PAGE_SIZE) {
            size = MAX_PAGE_SIZE;
        }
        return size;
    }

    /**
     * 带序最终排的sort
     */
    static class OrderedSort implements Comparable<OrderedSort> {
        private String property;
        private Sort.Direction direction;
        private int order = 0;

        OrderedSort(String property, Sort.Direction direction, int order) {
            this.property = property;
            this.direction = direction;
            this.order = order;
        }

        @Override
        public int compareTo(OrderedSort o) {
            // Sorts ascending by order. Equal orders compare equal and keep their list order,
            // since Collections.sort is stable.
            return o == null ? -1 : Integer.compare(this.order, o.order);
        }
    }
}
