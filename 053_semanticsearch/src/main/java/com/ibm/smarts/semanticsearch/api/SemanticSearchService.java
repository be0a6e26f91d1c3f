/*
 * Declares three search entry points that each return a SemanticSearchResult for a request
 * context, with an optional asset type and optional asset references. Two of them take a question
 * string, and the third takes a list of NLU entities instead of a question.
 */
package com.ibm.smarts.semanticsearch.api;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SemanticSearchResult;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface SemanticSearchService {
    
    @Deprecated
    public SemanticSearchResult search(
		    @Nonnull RequestContext reqCtx,
		    @Nonnull String question,
		    @Nullable String assetType,
		    @Nullable String...assetRefs);
    
    public SemanticSearchResult deepSearch(
		    @Nonnull RequestContext reqCtx,
		    @Nonnull String question,
		    @Nullable String assetType,
		    @Nullable String...assetRefs);
    public SemanticSearchResult searchWithNluEntities(
		    @Nonnull RequestContext reqCtx,
		    @Nonnull List<Entity> entities,
		    @Nullable String assetType,
		    @Nullable String...assetRefs);

}
