/*
 * Declares the text analysis entry points, which return TextInfo for an array of texts under a
 * request context or a locale, or for one question.
 */
package com.ibm.smarts.nlp.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.TextInfo;

import java.util.List;
import java.util.Locale;

public interface SmartNLP {

	public List<TextInfo> describeText(RequestContext requestContext, String[] text);

	public List<TextInfo> describeText(Locale locale, String[] text);

	public TextInfo describeQuestion(RequestContext requestContext, String question);
}
