/*
 * Lazily creates one shared holder for pipelines kept by key and for the annotator factory that
 * the proxy annotators read.
 */
package com.ibm.smarts.nlp.pipeline;

import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to store instances of the pipeline by key and the factory class provided on first access.
**/
public class PipelineInstance {
    private final Map<String, StanfordCoreNLP> pipelines = new ConcurrentHashMap<String, StanfordCoreNLP>();
    private final IAnnotatorFactory factory;
    private static volatile PipelineInstance instance;

    private PipelineInstance(IAnnotatorFactory factory){
        this.factory = factory;
    }

    /**
     * Uses double-checked locking on the volatile field, so only the factory from the first call
     * is kept and factories passed later are ignored.
     */
    public static PipelineInstance getInstance(IAnnotatorFactory factory){
        if (null == instance) {
            synchronized(PipelineInstance.class) {
                if (null == instance) {
                    instance = new PipelineInstance(factory);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live concurrent map itself, so callers add and share pipelines through it
     * directly.
     */
    public Map<String,StanfordCoreNLP> getMap(){
        return instance.pipelines;
    }

    /**
     * Reads the static instance without creating it, so it fails with a NullPointerException until
     * getInstance has run.
     */
    public static IAnnotatorFactory getFactory(){
            return instance.factory;
    }
}
