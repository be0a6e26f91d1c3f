/*
 * Holds classification steps in registration order and hands them out through a list iterator, so
 * callers run them in that order. There is no deduplication: a step registered twice runs twice.
 */
package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.ontology.classifier.ClassificationStep;
import com.ibm.smarts.ontology.classifier.Pipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TextSemanticAnalysisPipeline implements Pipeline<ClassificationStep<TextSemanticAnalysisPkg>> {
	private List<ClassificationStep<TextSemanticAnalysisPkg>> classificationSteps;

	TextSemanticAnalysisPipeline() {
		classificationSteps = new ArrayList<>();
	}

	@Override
	public Iterator<ClassificationStep<TextSemanticAnalysisPkg>> getIterator() {
		return classificationSteps.listIterator();
	}

	@Override
	public void register(ClassificationStep<TextSemanticAnalysisPkg> cs) {
		classificationSteps.add(cs);

	}
}
