/*
 * Holds classification steps in registration order and hands them out through an iterator over the
 * live list, so steps run in the order register was called and duplicates are kept.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.ontology.classifier.ClassificationStep;
import com.ibm.smarts.ontology.classifier.Pipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SmartsModuleClassificationPipeline implements Pipeline<ClassificationStep<SmartsModuleClassificationPkg>> {

	private List<ClassificationStep<SmartsModuleClassificationPkg>> classificationSteps = new ArrayList<>();

	@Override
	public Iterator<ClassificationStep<SmartsModuleClassificationPkg>> getIterator() {
		// Removing through this iterator removes the step from the pipeline itself.
		return classificationSteps.listIterator();
	}

	@Override
	public void register(ClassificationStep<SmartsModuleClassificationPkg> step) {
		classificationSteps.add(step);
	}

}
