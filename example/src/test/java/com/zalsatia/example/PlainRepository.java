/*
 * Repository for Plain entities keyed by Long; it declares no methods beyond those inherited from
 * BaseRepository.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.repository.BaseRepository;

public interface PlainRepository extends BaseRepository<Plain, Long> {
}
