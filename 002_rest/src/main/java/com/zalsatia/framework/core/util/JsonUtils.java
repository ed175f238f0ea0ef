/*
 * Static JSON conversion helpers over one shared Jackson ObjectMapper. Each reader builds a
 * Jackson JavaType for the wanted shape (a class, a List of elements, a Map of key and value, or a
 * TypeReference) and hands it to read. That keeps parsing and error handling in one place. Write
 * and parse failures are rethrown unchecked, with the Jackson exception as the cause.
 */
package com.zalsatia.framework.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * Jackson的json读写，失败时抛出IllegalArgumentException
 */
public final class JsonUtils {
    /**
     * Built once and shared by all calls. JSON fields with no matching Java property are skipped
     * instead of failing, so {"id":1,"extra":2} read into a class with only an id property still
     * succeeds.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T toBean(String json, Class<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    public static <T> List<T> toList(String json, Class<T> valueType) {
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, valueType));
    }

    public static <K, V> Map<K, V> toMap(String json, Class<K> keyType, Class<V> valueType) {
        return read(json, MAPPER.getTypeFactory().constructMapType(Map.class, keyType, valueType));
    }

    public static <T> T nativeRead(String json, TypeReference<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    /**
     * Every public reader funnels here, so the unchecked rethrow below applies to toBean, toList,
     * toMap and nativeRead alike.
     */
    private static <T> T read(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
