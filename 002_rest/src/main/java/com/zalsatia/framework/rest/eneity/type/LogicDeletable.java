/*
 * Accessors for a Boolean flag that hides rows instead of deleting them.
 */
package com.zalsatia.framework.rest.eneity.type;

/**
 * 标识可逻辑删除
 */
public interface LogicDeletable {
    Boolean getIsDelete();
    void setIsDelete(Boolean isDelete);

    /**
     * Only sets the flag in memory; persisting the change is the caller's job.
     */
    default void markDeleted(){
        this.setIsDelete(true);
    }
}
