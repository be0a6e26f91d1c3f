/*
 * Base for text analysis steps: fixes the package type to TextSemanticAnalysisPkg and passes the
 * request context up.
 */
package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.classifier.AbstractClassificationStep;

public abstract class AbstractTextSemanticAnalysisStep extends AbstractClassificationStep<TextSemanticAnalysisPkg> {
	protected AbstractTextSemanticAnalysisStep(RequestContext requestContext) {
		super(requestContext);
	}
}
