/*
 * JPA test entity whose only state is a database-generated Long key, which it exposes through
 * getId to satisfy AbstractEntity.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.eneity.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * 测试用实体：既无@LogicDelete也不是LogicDeletable，删除即物理删除
 */
@Entity
public class Plain implements AbstractEntity<Long> {
    /**
     * With IDENTITY generation, id stays null until the row is inserted, so getId returns null for
     * unsaved instances.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Override
    public Long getId() {
        return id;
    }
}
