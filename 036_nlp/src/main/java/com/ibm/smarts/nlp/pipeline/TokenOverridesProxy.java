/*
 * Wraps the token-overrides annotator built by the shared factory and passes annotate, requires
 * and requirementsSatisfied through unchanged.
 */
package com.ibm.smarts.nlp.pipeline;

import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.Annotator;

import java.util.Properties;
import java.util.Set;

public class TokenOverridesProxy implements Annotator {
    private final Annotator impl;

    public TokenOverridesProxy(String name, Properties props) {
        // The factory is looked up while the object is built, so PipelineInstance must already
        // hold one.
        impl = PipelineInstance.getFactory().createTokenOverrides(name, props);
    }

    @Override
    public void annotate(Annotation annotation) {
        impl.annotate(annotation);
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requirementsSatisfied() {
        return impl.requirementsSatisfied();
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requires() {
        return impl.requires();
    }
}
