/*
 * Accessors for an integer weight held by implementing entities.
 */
package com.zalsatia.framework.rest.eneity.type;

/**
 * 标识可移动
 */
public interface Movable {
    Integer getWeight();
    void setWeight(Integer weight);
}
