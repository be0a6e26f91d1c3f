/*
 * A search contract that finds matched entities from entities alone, alongside the inherited
 * text-based search.
 */
package com.ibm.smarts.nlu.resolver.providers.search;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.schema.MatchedEntity;

import java.util.List;

public interface IColumnSearch extends IFilterSearch {
    List<MatchedEntity> search(List<Entity> entities);
}
