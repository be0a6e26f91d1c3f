/*
 * Adapts filter search to the conversation provider by forwarding the module and the NLU entities
 * to its similarity classifier lookup. Unlike the semantic searcher, the entities are passed as
 * objects rather than JSON strings.
 */
package com.ibm.smarts.conversation.rs.provider;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.nlu.resolver.providers.search.IFilterSearch;
import com.ibm.smarts.schema.MatchedEntity;

import java.util.List;

class SimilaritySearcher implements IFilterSearch
{
    ConversationCaProvider provider;

    SimilaritySearcher(ConversationCaProvider provider)
    {
        this.provider = provider;
    }

    public List<MatchedEntity> search(String module, List<Entity> nluEntities)
    {
        return provider.findSimilarityClassifierEntities(module, nluEntities);
    }
}
