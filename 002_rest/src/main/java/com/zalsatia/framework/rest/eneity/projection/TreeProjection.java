/*
 * Flattened tree-node view for projections, mapping the entity's name to the title.
 */
package com.zalsatia.framework.rest.eneity.projection;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Value;

public interface TreeProjection {
    Serializable getId();
    @Value("#{target.name}")
    String getTitle();
    /**
     * Yields an empty string rather than null when the entity has no parent.
     */
    @Value("#{target.parent==null?'':target.parent.id}")
    Serializable getParentId();
    String getIcon();
}
