/*
 * Repository for Node using the framework's tree-aware base interface.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.repository.BaseTreeRepository;

public interface NodeRepository extends BaseTreeRepository<Node, Long> {
}
