/*
 * Contract for an entity that exposes a serializable primary key through getId.
 */
package com.zalsatia.framework.rest.eneity;

import java.io.Serializable;

/**
 * 实体标识，带主键
 */
public interface AbstractEntity<ID extends Serializable> {
    ID getId();
}
