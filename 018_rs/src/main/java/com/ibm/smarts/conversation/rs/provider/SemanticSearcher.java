/*
 * Adapts column search to the conversation provider: each NLU entity is converted to its JSON
 * text, and the resulting list goes with an optional module to the provider's semantic lookup,
 * whose matches are returned as given.
 */
package com.ibm.smarts.conversation.rs.provider;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.nlu.resolver.providers.search.IColumnSearch;
import com.ibm.smarts.schema.MatchedEntity;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Semantic Search based on the NLU entities
 */
class SemanticSearcher implements IColumnSearch
{
    ConversationCaProvider provider;

    SemanticSearcher(ConversationCaProvider provider)
    {
        this.provider = provider;
    }

    public List<MatchedEntity> search(List<Entity> nluEntities)
    {
        // The module is passed on as null.
        return search(null, nluEntities);
    }

    public List<MatchedEntity> search(String module, List<Entity> nluEntities)
    {
        // Entities reach the provider as JSON strings, not as entity objects.
        List<String> entities = nluEntities.stream().map((e) -> (e.toJSON().toString())).collect(Collectors.toList());
        return provider.findSemanticResults(entities, module);
    }
}
