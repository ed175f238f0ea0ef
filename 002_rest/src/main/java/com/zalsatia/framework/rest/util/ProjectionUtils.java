/*
 * Static registry of projection interfaces, replaced wholesale at startup, used to look up a
 * projection by name for an entity class.
 */
package com.zalsatia.framework.rest.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.data.rest.core.config.Projection;

/**
 * 应用中用@Projection标注的视图接口
 */
public final class ProjectionUtils {
    private static final List<Class<?>> PROJECTIONS = new ArrayList<>();

    public static void setProjections(Collection<Class<?>> projections) {
        PROJECTIONS.clear();
        PROJECTIONS.addAll(projections);
    }

    /**
     * 按名称取实体的视图，没有时返回null
     */
    public static Class<?> getProjectionType(Class<?> entityClass, String name) {
        if (entityClass == null) {
            return null;
        }
        for (Class<?> projection : PROJECTIONS) {
            // The lookup relies on each registered class carrying @Projection, which is what the
            // startup scan selects.
            Projection annotation = projection.getAnnotation(Projection.class);
            // Matches when the name is equal and the entity is a declared type or a subclass of
            // one; the first match in list order wins. For example, a projection named summary
            // declared for a base entity also serves its subclasses.
            if (annotation.name().equals(name)
                    && Arrays.stream(annotation.types()).anyMatch(type -> type.isAssignableFrom(entityClass))) {
                return projection;
            }
        }
        return null;
    }
}
