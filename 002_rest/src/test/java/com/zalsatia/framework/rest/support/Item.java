/*
 * Test fixture with getters only. Its Long id, Date day and self-typed parent give property types
 * for value conversion and for nested paths such as parent.id. Brief is a projection named brief.
 */
package com.zalsatia.framework.rest.support;

import java.util.Date;

import org.springframework.data.rest.core.config.Projection;

/**
 * 测试用实体，parent用于嵌套属性
 */
public class Item {
    private Long id;
    private String name;
    private Date day;
    private Item parent;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getDay() {
        return day;
    }

    public Item getParent() {
        return parent;
    }

    @Projection(name = "brief", types = Item.class)
    public interface Brief {
        String getName();
    }
}
