/*
 * JPA entity for books in the example app, with framework Hibernate types for a list column and a
 * map column. Because it implements LogicDeletable through isDelete, framework deletes set that
 * flag instead of removing the row, which is what the API tests expect. The date is read and
 * written as yyyy-MM-dd by both form binding and JSON.
 */
package com.zalsatia.example;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.eneity.type.LogicDeletable;
import com.zalsatia.framework.rest.eneity.usertype.FieldType;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotBlank;

import org.hibernate.annotations.Type;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 普通实体：标签存为",a,b,"，属性存为json，删除时只设置isDelete
 */
@Entity
public class Book implements AbstractEntity<Long>, LogicDeletable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A blank name fails validation; the API then answers with code 400 and reports name as the
     * property.
     */
    @NotBlank
    private String name;

    /**
     * Mapped through the framework's collection user type; JSON arrays and single form values both
     * bind to this list.
     */
    @Type(type = FieldType.COLLECT_TYPE)
    private List<String> tags;

    /**
     * Stored through the framework's JSON user type, so the map reads back equal.
     */
    @Type(type = FieldType.JSON_TYPE)
    private Map<String, String> attrs;

    /**
     * Keeps the day only. DateTimeFormat serves form fields and JsonFormat serves JSON, so both
     * request kinds accept 2001-02-03.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date published;

    /**
     * Null until the row is deleted; the tests expect true afterwards.
     */
    private Boolean isDelete;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public Date getPublished() {
        return published;
    }

    public void setPublished(Date published) {
        this.published = published;
    }

    @Override
    public Boolean getIsDelete() {
        return isDelete;
    }

    @Override
    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }
}
