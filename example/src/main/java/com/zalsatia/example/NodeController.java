/*
 * REST controller at /nodes with CRUD plus the tree endpoints from BaseTreeController.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.web.controller.BaseTreeController;
import com.zalsatia.framework.rest.web.controller.SearchableController;

@SearchableController("/nodes")
public class NodeController extends BaseTreeController<Node, Long> {
}
