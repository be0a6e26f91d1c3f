/*
 * A post-processing step maps a resolution context to a resolution context.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;

import java.util.function.UnaryOperator;

public interface IPostProcessor extends UnaryOperator<ResolutionContext> {}
