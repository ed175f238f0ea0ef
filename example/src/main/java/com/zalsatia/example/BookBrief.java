/*
 * Projection exposing only Book's id and name, chosen by the name brief.
 */
package com.zalsatia.example;

import org.springframework.data.rest.core.config.Projection;

/**
 * ?projection=brief
 */
@Projection(name = "brief", types = Book.class)
public interface BookBrief {
    Long getId();

    String getName();
}
