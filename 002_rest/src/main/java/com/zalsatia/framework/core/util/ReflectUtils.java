/*
 * Walks a class's superclass chain to find a concrete generic type argument, such as the type
 * given to a generic base class.
 */
package com.zalsatia.framework.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ReflectUtils {

    /**
     * 取第一个带泛型参数的父类的第index个泛型参数，代理子类会被跳过；找不到时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> findParameterizedType(Class<?> clazz, int index) {
        // Stops at the first superclass declared with type arguments. For example, a proxy
        // subclass of Foo, where Foo extends Base<User, Long>, steps past the proxy, and index 1
        // yields Long.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                // A type variable or a nested parameterized type at that position is not a Class,
                // so null is returned rather than searching higher up.
                return index < args.length && args[index] instanceof Class ? (Class<T>) args[index] : null;
            }
        }
        return null;
    }
}
