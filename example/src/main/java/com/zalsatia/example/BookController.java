/*
 * REST controller at /books with the inherited CRUD endpoints, reached as /api/books.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.web.controller.BaseCrudController;
import com.zalsatia.framework.rest.web.controller.SearchableController;

@SearchableController("/books")
public class BookController extends BaseCrudController<Book, Long> {
}
