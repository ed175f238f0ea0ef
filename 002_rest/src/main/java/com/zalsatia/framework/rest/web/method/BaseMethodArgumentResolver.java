/*
 * Base for argument resolvers, adding a helper that gathers request parameters by name prefix.
 */
package com.zalsatia.framework.rest.web.method;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;

public abstract class BaseMethodArgumentResolver implements HandlerMethodArgumentResolver {

    /**
     * 取名称以namePrefix开头的请求参数。subPrefix为true时只取"namePrefix."开头的参数，
     * key去掉该前缀，如search.name_like的key为name_like；否则key为完整参数名，如sort、sort1
     */
    protected Map<String, String[]> getPrefixParameterMap(String namePrefix, NativeWebRequest request, boolean subPrefix) {
        String prefix = subPrefix ? namePrefix + "." : namePrefix;
        Map<String, String[]> result = new LinkedHashMap<>();
        request.getParameterMap().forEach((name, values) -> {
            // Plain prefix test with no word boundary, so with subPrefix false the prefix sort
            // also collects sortBy or sorted. The result keeps the order in which the request's
            // parameter map yields the names.
            if (name.startsWith(prefix)) {
                result.put(subPrefix ? name.substring(prefix.length()) : name, values);
            }
        });
        return result;
    }
}
