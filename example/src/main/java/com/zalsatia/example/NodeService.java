/*
 * Node service bean; tree upkeep comes from the base tree implementation.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.web.service.BaseTreeServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class NodeService extends BaseTreeServiceImpl<Node, Long> {
}
