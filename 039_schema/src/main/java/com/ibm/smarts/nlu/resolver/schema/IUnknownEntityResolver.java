/*
 * Takes an entity list, its sentence and request configuration, and returns an
 * UnknownEntityResponse holding a new sentence and entity list.
 */
package com.ibm.smarts.nlu.resolver.schema;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import java.util.List;

public interface IUnknownEntityResolver {

	public UnknownEntityResponse resolveUnknownEntities(List<Entity> entityList, String sentence, IRequestConfig requestConfig);
}
