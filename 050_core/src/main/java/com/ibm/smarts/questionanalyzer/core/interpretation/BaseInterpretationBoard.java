package com.ibm.smarts.questionanalyzer.core.interpretation;

/**
 * A base interpretation board contains raw interpretations
 *
 */
public interface BaseInterpretationBoard {

}
