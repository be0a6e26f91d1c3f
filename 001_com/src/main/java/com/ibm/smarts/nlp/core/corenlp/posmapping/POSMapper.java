package com.ibm.smarts.nlp.core.corenlp.posmapping;

import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPToken;

import java.util.List;

/**
 * Maps the part of speech tags of a language's CoreNLP model onto the tags the assemblers expect.
 * The implementation of a language is named by the property "corenlp.posmapper" of its processing
 * settings and created through its no-argument constructor.
 */
public interface POSMapper {

    /**
     * Rewrites the part of speech of the given tokens in place.
     */
    void apply(List<CoreNLPToken> tokens);
}
