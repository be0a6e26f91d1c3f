/*
 * A search contract that maps a piece of text and its entities to matched entities.
 */
package com.ibm.smarts.nlu.resolver.providers.search;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.schema.MatchedEntity;

import java.util.List;

public interface IFilterSearch {
    List<MatchedEntity> search(String text, List<Entity> entities);
}
