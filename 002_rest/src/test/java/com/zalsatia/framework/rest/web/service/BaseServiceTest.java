/*
 * Checks that BaseService.delete asks beforeDelete first. When beforeDelete returns false, neither
 * the repository's delete nor afterDelete runs; when it returns true, both run for the same
 * entity. A one-element array lets the anonymous subclass read a flag that the test flips between
 * calls.
 */
package com.zalsatia.framework.rest.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.repository.BaseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class BaseServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    void refusedDeleteRunsNeitherDeleteNorAfterHook() {
        BaseRepository<AbstractEntity<Long>, Long> repository = mock(BaseRepository.class);
        // Captured locals must be effectively final, so the flag lives in an array that can still
        // change later.
        boolean[] allowed = {false};
        List<Object> afterDeleted = new ArrayList<>();
        BaseService<AbstractEntity<Long>, Long> service = new BaseService<AbstractEntity<Long>, Long>() {
            @Override
            public BaseRepository<AbstractEntity<Long>, Long> getBaseRepository() {
                return repository;
            }

            @Override
            public boolean beforeDelete(AbstractEntity<Long> t) {
                return allowed[0];
            }

            @Override
            public void afterDelete(AbstractEntity<Long> t) {
                afterDeleted.add(t);
            }
        };
        // AbstractEntity is written as a lambda returning id 1, so it has a single abstract
        // method.
        AbstractEntity<Long> entity = () -> 1L;
        service.delete(entity);
        verify(repository, never()).delete(entity);
        assertEquals(Collections.emptyList(), afterDeleted);

        allowed[0] = true;
        // Once allowed, delete reaches the repository and afterDelete receives the same entity.
        service.delete(entity);
        verify(repository).delete(entity);
        assertEquals(Collections.singletonList(entity), afterDeleted);
    }
}
