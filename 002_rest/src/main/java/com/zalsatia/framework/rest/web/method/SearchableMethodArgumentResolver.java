/*
 * Builds a Searchable for controller parameters of that type from the request's search-prefixed
 * parameters, which take one of two forms: simple name/value pairs, with optional date parsing, or
 * a JSON filter tree under "filterSos". A "projection" parameter, together with the entity named
 * in the request path, can select a projection type. Defaults from a SearchableDefaults annotation
 * are merged in when asked for, or when the request has no search parameters. Paging and sorting
 * are delegated to PageableMethodArgumentResolver and attached according to the annotation's
 * needPage and needSort flags.
 */
package com.zalsatia.framework.rest.web.method;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateException;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalsatia.framework.core.util.JsonUtils;
import com.zalsatia.framework.rest.annotation.SearchableDefaults;
import com.zalsatia.framework.rest.config.SearchableConfiguration;
import com.zalsatia.framework.rest.support.SearchOperator;
import com.zalsatia.framework.rest.support.Searchable;
import com.zalsatia.framework.rest.support.filter.FilterSos;
import com.zalsatia.framework.rest.support.filter.SearchFilter;
import com.zalsatia.framework.rest.support.filter.SearchFilterHelper;
import com.zalsatia.framework.rest.util.ProjectionUtils;
import com.zalsatia.framework.rest.web.util.SearchableBeanUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 搜索与分页结果封装
 */
public class SearchableMethodArgumentResolver extends BaseMethodArgumentResolver {

    /**
     * Delegating here makes Searchable parameters honour the same page, size and sort parameters
     * as Pageable ones.
     */
    private final PageableMethodArgumentResolver pageableMethodArgumentResolver;
    private final String SEARCH_PREFIX;
    private final String BASE_PATH;

    public SearchableMethodArgumentResolver(PageableMethodArgumentResolver pageableMethodArgumentResolver, SearchableConfiguration config) {
        this.pageableMethodArgumentResolver = pageableMethodArgumentResolver;
        this.SEARCH_PREFIX = config.getSearchParamName();
        this.BASE_PATH = config.getBaseUri().toString();
    }

    public boolean supportsParameter(MethodParameter parameter) {
        return Searchable.class.isAssignableFrom(parameter.getParameterType());
    }

    @SuppressWarnings("unchecked")
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        Map<String, String[]> searchableMap = getPrefixParameterMap(SEARCH_PREFIX, webRequest, true);

        //是否使用自定义searchFilter
        boolean notCustomSearchFilter = searchableMap.size() == 0;

        //是否合并默认searchable参数
        SearchableDefaults searchDefaults = getSearchableDefaults(parameter);
        // Annotation defaults apply when merge is true or when the request has no search
        // parameters; otherwise the request's parameters are used alone.
        boolean needMergeDefault = searchDefaults != null && searchDefaults.merge();

        Searchable searchable = Searchable.of();

        // 解析当前请求需要的视图
        String projectionName = webRequest.getParameter("projection");
        if ( StrUtil.isNotEmpty(projectionName) ) {
            // The cast requires a servlet-backed request. What follows the context path, the base
            // path and a slash names the entity: with context "/ctx" and base "/api",
            // "/ctx/api/users" gives "users".
            String requestUri =  ((ServletWebRequest) webRequest).getRequest().getRequestURI();
            String contextPath = webRequest.getContextPath();
            String mapping = StrUtil.removePrefix(requestUri, contextPath + BASE_PATH + "/");
            Class<?> projection = ProjectionUtils.getProjectionType(SearchableBeanUtils.getEntity(mapping), projectionName);
            // If no projection type is found, none is set, and defaultSearchable can still apply
            // the annotation's projection.
            if ( projection != null) searchable.setProjection(projection);
        }

        //应用默认searchable条件
        if (needMergeDefault || notCustomSearchFilter) {
            defaultSearchable(searchable, searchDefaults);
        }

        //封装自定义searchable条件
        if (!notCustomSearchFilter) {
            // A "filterSos" key switches to the JSON filter tree. The other keys are then ignored,
            // apart from "tableFilterType".
            boolean isComplex = searchableMap.containsKey("filterSos");
            if (!isComplex) {
                for (String name : searchableMap.keySet()) {
                    // Empty and null values are removed first. Zero or several remaining values
                    // are added as a list, so a parameter whose values are all empty becomes an
                    // empty list.
                    List<String> mapValues = filterSearchValues(searchableMap.get(name));
                    if (mapValues.size() == 1) {
                        //mapValues.size()==1，说明不是一个数组的,可能是个日期或者一个字符串，转换用
                        //参数如  ?search.*date=aaaa
                        if (name.endsWith("*date")) {
                            // For "birth*date" the parameter is added as "birth" with a parsed
                            // Date. If parsing fails, control falls through and the stripped name
                            // is added with the raw string.
                            name = name.replace("*date", "");
                            try {
                                //转成Date
                                Date date = DateUtil.parseDate(mapValues.get(0));
                                searchable.addParam(name, date);
                                continue;
                            } catch (DateException e) {
                            }

                        } else if (name.endsWith("*datetime")) {
                            name = name.replace("*datetime", "");
                            try {
                                // As in the date case, but the value is parsed as a date and time.
                                Date date = DateUtil.parseDateTime(mapValues.get(0));
                                searchable.addParam(name, date);
                                continue;
                            } catch (DateException e) {
                            }
                        }

                        //如果上面转换都不适用，就当作字符串
                        searchable.addParam(name, mapValues.get(0));

                    } else {
                        //说明是一个数组，一个条件带了多个共同作用比如 ?search.in=1&search.in=2
                        searchable.addParam(name, mapValues);
                    }
                }
            } else if (searchableMap.get("filterSos")[0] != null) {
                // The first value must be a JSON array of FilterSos; a null result adds no filter.
                List<FilterSos> filterSosList = JsonUtils.nativeRead(searchableMap.get("filterSos")[0], new TypeReference<List<FilterSos>>() {
                });
                if (filterSosList != null) {
                    Map<String, String> fieldType = null;
                    if (searchableMap.containsKey("tableFilterType")) {
                        // An optional map from field to type name, parsed from the first
                        // "tableFilterType" value and handed to the filter conversion.
                        fieldType = JsonUtils.toMap(searchableMap.get("tableFilterType")[0], String.class, String.class);
                    }
                    SearchFilter searchFilter = changeFilterToSearchable(filterSosList, fieldType);
                    searchable.addFilter(searchFilter);
                }
            }
        }

        // Paging is always resolved with the same parameter, so its PageableDefaults apply. It is
        // used only as allowed. With no annotation, or with needPage true, the page is set. With
        // needPage false and needSort true, only its sort is added. Otherwise neither is added.
        Pageable pageable = (Pageable) pageableMethodArgumentResolver.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
        //判断是否需要分页，如果parameter上有@defaultSearchable注解，读取注解。
        //如果parameter上没有@defaultSearchable注解，则默认需要分页
        if (searchDefaults == null) {
            searchable.setPage(pageable);
        }
        //如果有@defaultSearchable注解，获取注解上是否需要分页
        if (searchDefaults != null && searchDefaults.needPage()) {
            searchable.setPage(pageable);
        }

        //如果不需要分页但需要排序，则只添加排序
        if (searchDefaults != null && !searchDefaults.needPage() && searchDefaults.needSort()) {
            searchable.addSort(Objects.requireNonNull(pageable).getSort());
        }

        return searchable;
    }

    /**
     * Folds the list left to right into one filter. The first condition starts it, and each later
     * one is joined by its own prefix, "and" or "or". With any other prefix the accumulated filter
     * stays unchanged. Entries with children become a nested group by recursion, and an empty list
     * returns null.
     */
    private SearchFilter changeFilterToSearchable(List<FilterSos> filterSos, Map<String, String> fieldType) {
        SearchFilter searchFilter = null;
        for (FilterSos filter : filterSos) {
            SearchFilter condition;
            if (CollectionUtil.isNotEmpty(filter.getChildren())) {
                condition = changeFilterToSearchable(filter.getChildren(), fieldType);
            } else {
                condition = SearchFilterHelper.newCondition(filter.getField(), filter.getType(), filter.getValue());
            }
            if (searchFilter == null) {
                searchFilter = condition;
            } else {
                if ("and".equals(filter.getPrefix())) {
                    searchFilter = SearchFilterHelper.and(searchFilter, condition);
                } else if ("or".equals(filter.getPrefix())) {
                    searchFilter = SearchFilterHelper.or(searchFilter, condition);
                }
            }
        }
        return searchFilter;
    }

    private Object getValue(Object value, SearchOperator type, String format) {
        // Returns the value unchanged; type and format are not consulted.
        return value;
    }

    /**
     * 获取searchable默认设置
     */
    private SearchableDefaults getSearchableDefaults(MethodParameter parameter) {
        // An annotation on the parameter wins over one on the method.
        SearchableDefaults searchDefaults = parameter.getParameterAnnotation(SearchableDefaults.class);
        if (searchDefaults == null) {
            searchDefaults = parameter.getMethodAnnotation(SearchableDefaults.class);
        }
        return searchDefaults;
    }

    /**
     * 应用默认searchable参数
     */
    private void defaultSearchable(Searchable searchable, SearchableDefaults searchableDefaults) {
        if (searchableDefaults != null) {
            for (String searchParam : searchableDefaults.value()) {
                // Each default has the form name=value and is split at the first '=', so the value
                // may itself contain '='. An entry without '=' fails when the second half is read.
                // Names ending in "in" take a comma list: "status_in=1,2" adds the array [1, 2].
                String[] searchPair = searchParam.split("=", 2);
                String paramName = searchPair[0];
                String paramValue = searchPair[1];
                if (paramName.endsWith("in")) {
                    searchable.addParam(paramName, paramValue.split(","));
                } else {
                    searchable.addParam(paramName, paramValue);
                }
            }
            // A projection already set from the request takes precedence over the annotation's.
            if(!searchable.hasProjection()) {
                searchable.setProjection(searchableDefaults.projection());
            }
        }
    }

    /**
     * 过滤掉为null的查询条件，保证总是返回一个数组[a,b,c]
     */
    private List<String> filterSearchValues(String[] values) {
        // Drops null and empty values, so ["a", "", "b"] gives [a, b].
        return Stream.of(values).filter(StrUtil::isNotEmpty).collect(Collectors.toList());
    }
}
