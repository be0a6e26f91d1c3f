package com.ibm.smarts.nlp.core.corenlp.fastload;

import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.util.Properties;

/**
 * CoreNLP pipeline built when {@link FastLoadHelper#useFastLoader()} is on.
 * <p>
 * The fast path is meant to cache the dependency parser's precomputed hidden layer values in
 * {@link FastLoadHelper#getCacheFolder()} (see edu.stanford.nlp.parser.nndep.ClassifierFastLoad).
 * CoreNLP 3.9.2 creates the parser's classifier inside its private model loading, so that cache
 * cannot be wired in through the library's API; this pipeline loads the annotators as
 * {@link StanfordCoreNLP} does.
 */
public class StanfordCoreNLPFastLoad extends StanfordCoreNLP {

    public StanfordCoreNLPFastLoad(Properties props) {
        // The properties pass through unchanged, so the annotators are chosen and loaded exactly
        // as by the plain pipeline.
        super(props);
    }
}
