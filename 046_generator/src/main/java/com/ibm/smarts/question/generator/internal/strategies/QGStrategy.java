/*
 * Contract for strategies that produce a list of scored IQRs.
 */
package com.ibm.smarts.question.generator.internal.strategies;

import com.ibm.smarts.model.qg.ScoredIQR;

import java.util.List;

public interface QGStrategy {

  List<ScoredIQR> generateScoredIQR();
}
