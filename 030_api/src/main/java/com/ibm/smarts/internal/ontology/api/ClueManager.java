package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ClueHit;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This service is responsible for the clue store and the semantic search
 */
public interface ClueManager<T> {
    /**
     * Updates graph and rebuilds concept search index if needed for the given ontology.
     *
     * @param rc        the request context.
     * @param ontoModel the ontology.
     */
    void updateClues(@Nonnull T ontoModel, RequestContext rc) throws Exception;
    
    /**
     * Initializes the ontology clue store.
     *
     * @param ontology the ontology.
     */
    void indexClues(@Nonnull T ontology, RequestContext rc) throws Exception;
    
    /**
     * Delete all ontology clues.
     *
     * @param ontology the ontology.
     * @param rc the request context.
     */
    void deleteClues(@Nonnull T ontology, RequestContext rc);
    
    /**
     * Delete all data ontology clues.
     *
     * @param ontology the ontology.
     * @param rc the request context.
     */
    void deleteDataClues(@Nonnull T ontology, RequestContext rc);
    
    /**
     * Searches for a list of clue hits for the given search text.
     *
     * @param searchText search text.
     * @param rc         request context.
     * @param locale     request locale
     * @return list of clue hits
     * @throws Exception
     */
    List<ClueHit> searchClues(@Nonnull String searchText, @Nonnull RequestContext rc, @Nullable Locale locale)
            throws Exception;
    
    /**
     * Checks if the arguments pair holds any valid clue reference.
     *
     * @param moduleId   the SmartsModule id
     * @param strVal     the string value to lookup
     * @param rc         request context.
     * @return true if the value is a match, false otherwise.
     */
    boolean matchDataClue(@Nonnull String moduleId, @Nonnull String strVal, @Nonnull RequestContext rc);
    
    /**
     * Returns a list of ClueHits matching the search text asynchronously.
     *
     * @param searchText the search text.
     * @param rc         request context.
     * @param locale     request locale
     * @return a completable future.
     */
    CompletableFuture<List<ClueHit>> searchCluesAsync(@Nonnull String searchText, @Nonnull RequestContext rc,
                                                      @Nullable Locale locale);
    
    /**
     * Lookup individual names from the given names.
     *
     * @param rc    request context.
     * @param names individuals to lookup.
     * @return a list with the preferred names of the individuals.
     */
    List<String> lookupIndividuals(@Nonnull RequestContext rc, @Nonnull String... names);
}
