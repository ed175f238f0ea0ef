/*
 * Tree node contract in which each node stores its ancestor path as a string of ids, each id
 * followed by a separator, built by prefixing the parent's stored path.
 */
package com.zalsatia.framework.rest.eneity.type;

import com.zalsatia.framework.rest.eneity.AbstractEntity;

import java.io.Serializable;

public interface TreeEntity<T extends TreeEntity, ID extends Serializable> extends AbstractEntity<ID> {

    void setId(ID id);
    void setName(String name);
    String getName();
    default String getIcon(){
        return "";
    }
    default void setIcon(String icon){

    }

    T getParent();
    void setParent(T t);

    String getParentIds();
    void setParentIds(String parentIds);

    /**
     * The default separator is "x"; overriding it changes both the stored path format and the
     * check in isRoot.
     */
    default String getSeparator() {
        return "x";
    }
    /**
     * Example: a parent path of "1x" and an own id of 5 give "1x5x"; with no parent the result is
     * "5x". The parent's path must already be set.
     */
    default void makeSelfAsNewParentIds() {
        String parentIds = this.getId() + this.getSeparator();
        if (this.getParent() != null) {
            parentIds = this.getParent().getParentIds() + parentIds;
        }
        this.setParentIds(parentIds);
    }
    Integer getWeight();
    void setWeight(Integer weight);
    /**
     * True only when the path holds just this node's own id; a null parentIds throws
     * NullPointerException.
     */
    default boolean isRoot(){
        String ids = this.getParentIds();
        return  ids.equals(this.getId()+this.getSeparator());
    }
    /**
     * Simply negates isRoot; children are not consulted.
     */
    default boolean isLeaf(){
        return !this.isRoot();
    }
}
