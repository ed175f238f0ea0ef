/*
 * Spring Data repository for Book on the framework's base repository.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.repository.BaseRepository;

public interface BookRepository extends BaseRepository<Book, Long> {
}
