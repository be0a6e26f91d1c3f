package com.ibm.smarts.nlp.pipeline;

import edu.stanford.nlp.pipeline.Annotator;

import java.util.Properties;

/**
 * Factory class should be used to creation of Annotators ,since some of the annotators requires custom properties
 * , to pass those properties in this factory class is used as registry.
 * **/
public interface IAnnotatorFactory {
    /**Create a light-weight version of LemmaAnnotator.**/
    Annotator createLemmaAnnotatorLW(final String name, Properties props);

    /**
     * Creates the annotator behind TokenOverridesProxy.
     */
    Annotator createTokenOverrides(String name, Properties props);
}
