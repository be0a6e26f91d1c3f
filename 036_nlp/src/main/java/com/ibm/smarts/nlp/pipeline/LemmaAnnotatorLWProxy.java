/*
 * Forwards every Annotator call to the lemma annotator that the shared factory in PipelineInstance
 * creates, so a pipeline can build this class by name.
 */
package com.ibm.smarts.nlp.pipeline;

import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.Annotator;

import java.util.Properties;
import java.util.Set;

/**
 * An annotator that delegates to the light-weight lemma annotator created by the registered factory.
 *
**/
public class LemmaAnnotatorLWProxy implements Annotator {
  private final Annotator impl;

  public LemmaAnnotatorLWProxy(final String name, Properties props) {
      // PipelineInstance.getInstance must have been called first, or getFactory dereferences a
      // null instance.
      impl = PipelineInstance.getFactory().createLemmaAnnotatorLW(name,props);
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
