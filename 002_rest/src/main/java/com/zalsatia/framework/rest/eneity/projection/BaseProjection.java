/*
 * Read-only view exposing an entity's id plus its creation and modification audit fields.
 */
package com.zalsatia.framework.rest.eneity.projection;

import java.io.Serializable;
import java.util.Date;

public interface BaseProjection {
    Serializable getId();
    Date getCreateTime();
    Date getModifyTime();
    String getCreator();
    String getModifier();
}
