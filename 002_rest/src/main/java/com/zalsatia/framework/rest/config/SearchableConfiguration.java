/*
 * Property holder bound by Spring Boot under the prefix zalsatia.searchable; each field
 * initializer is the value used when the property is absent. The auto-configuration passes this
 * single instance to the argument resolvers and the exception handler. The request parameter
 * names, the page size settings, the response-body flags and the status-to-code table are all read
 * from here.
 */
package com.zalsatia.framework.rest.config;

import java.net.URI;
import java.util.EnumMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;

/**
 * 查询、分页与响应的配置，前缀zalsatia.searchable
 */
@ConfigurationProperties(prefix = "zalsatia.searchable")
public class SearchableConfiguration {

    /**
     * SearchableController的统一路径前缀
     */
    private URI baseUri = URI.create("");
    /**
     * Request parameter names for page number, page size, sort and search conditions, defaulting
     * to page, size, sort and search.
     */
    private String pageParamName = "page";
    private String limitParamName = "size";
    private String sortParamName = "sort";
    private String searchParamName = "search";
    /**
     * Page size settings: a default of 20, with bounds of 1 and 1000.
     */
    private int defaultPageSize = 20;
    private int minPageSize = 1;
    private int maxPageSize = 1000;
    /**
     * Response-body flags for create and update, both true by default.
     */
    private boolean returnBodyOnCreate = true;
    private boolean returnBodyOnUpdate = true;

    /**
     * 响应体中的code，默认即http状态码
     */
    private Map<HttpStatus, Integer> httpCode = new EnumMap<>(HttpStatus.class);

    /**
     * Fills httpCode so that every HttpStatus starts mapped to its own number, for example
     * NOT_FOUND to 404.
     */
    public SearchableConfiguration() {
        for (HttpStatus status : HttpStatus.values()) {
            httpCode.put(status, status.value());
        }
    }

    public URI getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(URI baseUri) {
        this.baseUri = baseUri;
    }

    public String getPageParamName() {
        return pageParamName;
    }

    public void setPageParamName(String pageParamName) {
        this.pageParamName = pageParamName;
    }

    public String getLimitParamName() {
        return limitParamName;
    }

    public void setLimitParamName(String limitParamName) {
        this.limitParamName = limitParamName;
    }

    public String getSortParamName() {
        return sortParamName;
    }

    public void setSortParamName(String sortParamName) {
        this.sortParamName = sortParamName;
    }

    public String getSearchParamName() {
        return searchParamName;
    }

    public void setSearchParamName(String searchParamName) {
        this.searchParamName = searchParamName;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public int getMinPageSize() {
        return minPageSize;
    }

    public void setMinPageSize(int minPageSize) {
        this.minPageSize = minPageSize;
    }

    public int getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public boolean getReturnBodyOnCreate() {
        return returnBodyOnCreate;
    }

    public void setReturnBodyOnCreate(boolean returnBodyOnCreate) {
        this.returnBodyOnCreate = returnBodyOnCreate;
    }

    public boolean getReturnBodyOnUpdate() {
        return returnBodyOnUpdate;
    }

    public void setReturnBodyOnUpdate(boolean returnBodyOnUpdate) {
        this.returnBodyOnUpdate = returnBodyOnUpdate;
    }

    public Map<HttpStatus, Integer> getHttpCode() {
        return httpCode;
    }

    /**
     * Replaces the whole map, so any status missing from the new map has no code at all.
     */
    public void setHttpCode(Map<HttpStatus, Integer> httpCode) {
        this.httpCode = httpCode;
    }
}
