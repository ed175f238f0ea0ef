/*
 * Book service bean; all operations come from BaseServiceImpl.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.web.service.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class BookService extends BaseServiceImpl<Book, Long> {
}
