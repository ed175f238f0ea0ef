/*
 * Tree entity for the example app. Each node links to its parent and stores parentIds and weight,
 * which requests never send but the tests find filled in. @LogicDelete turns a delete into writing
 * 1 to the Integer field deleted. The expected parentIds lists the ancestor ids and then the
 * node's own id, each followed by x.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.annotation.LogicDelete;
import com.zalsatia.framework.rest.eneity.type.TreeEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotBlank;

/**
 * 树形实体，删除时把deleted设为1
 */
@Entity
@LogicDelete(of = "deleted", value = "1", type = Integer.class)
public class Node implements TreeEntity<Node, Long> {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @NotBlank
    private String name;

    /**
     * Self link; it stays null for nodes created without a parent.
     */
    @ManyToOne
    private Node parent;

    /**
     * Rewritten for the whole subtree when a node moves, as the move test checks.
     */
    private String parentIds;

    /**
     * Set on create; the second child of a parent is expected to get 2.
     */
    private Integer weight;

    /**
     * Null while the node is live; the LogicDelete annotation names this field and sets it to 1 on
     * delete.
     */
    private Integer deleted;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public void setParent(Node parent) {
        this.parent = parent;
    }

    @Override
    public String getParentIds() {
        return parentIds;
    }

    @Override
    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    @Override
    public Integer getWeight() {
        return weight;
    }

    @Override
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }
}
