/*
 * Copies the non-null properties of one bean onto another, for partial updates.
 */
package com.zalsatia.framework.rest.web.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Map;

public class ControllerUtils {
    /**
     * 读取对象里边的非空字段，并填充到已有的对象中
     *
     * @param t
     * @param old
     */
    public static void setPatchBean(Object t, Object old) {
        // Each entry calls the matching setter on old, e.g. key name calls setName; null values
        // are skipped, so a field cannot be cleared to null this way.
        Map<String, Object> objectMap = BeanUtil.beanToMap(t);
        objectMap.forEach((k, v) -> {
            if (v != null) {
                ReflectUtil.invoke(old, StrUtil.upperFirstAndAddPre(k, "set"), v);
            }
        });
    }
}
