/*
 * Each processor takes and returns a context and resolution pair; the shown implementations update
 * the resolution in place and return the same pair.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;

import java.util.function.UnaryOperator;

public interface IProcessor extends UnaryOperator<Pair<ResolutionContext, EntityResolution>> {}
