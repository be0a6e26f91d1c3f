/*
 * Turns a request context into scored question representations by building one strategy object per
 * requested strategy name through the factory and then running each in list order. The strategies
 * are created once in the constructor, and generate concatenates their results without sorting or
 * removing duplicates.
 */
package com.ibm.smarts.question.generator.api;

import com.ibm.smarts.model.qg.ScoredIQR;
import com.ibm.smarts.question.generator.internal.strategies.QGStrategy;
import com.ibm.smarts.question.generator.internal.strategies.QGStrategyFactory;

import java.util.ArrayList;
import java.util.List;

public class QuestionGenerator {

	private List<QGStrategy> strategies;
	private QuestionContext questionContext;

	public QuestionGenerator(QuestionContext questionContext) {
		this.questionContext = questionContext;
		this.strategies = new ArrayList<QGStrategy>();
		// Strategies are fixed here; the context's strategy names must be set before construction
		// to have any effect.
		createQStrategies(questionContext);
	}

	public List<QGStrategy> getStrategies() {
		if (strategies == null) {
			strategies = new ArrayList<QGStrategy>();
		}
		return strategies;
	}

	public QuestionContext getQuestionContext() {
		return questionContext;
	}

	/**
	 * Appends to the existing list, so each extra call adds strategies again. An empty name list
	 * yields causal, semantic and templated in that order; listed names are handled one by one, so
	 * ["TemplateQuestion", "TemplateQuestion"] adds two templated strategies, and names matching
	 * no case add nothing.
	 */
	public void createQStrategies(QuestionContext questionContext) {
		if (questionContext.getQgStrategies().isEmpty()) {
			strategies.add(QGStrategyFactory.createCausalQStrategy(questionContext));
			strategies.add(QGStrategyFactory.createSemanticQStrategy(questionContext));
			strategies.add(QGStrategyFactory.createTemplatedQStrategy(questionContext));
		} else {
			for (String qgStrategy : questionContext.getQgStrategies()) {
				switch (qgStrategy) {
				case "CausalQuestion":
					strategies.add(QGStrategyFactory.createCausalQStrategy(questionContext));
					break;
				case "SemanticQuestion":
					strategies.add(QGStrategyFactory.createSemanticQStrategy(questionContext));
					break;
				case "TemplateQuestion":
					strategies.add(QGStrategyFactory.createTemplatedQStrategy(questionContext));
					break;
				}
			}
		}
	}

	/**
	 * Output order follows strategy order; with no strategies, for example when every name was
	 * unrecognised, the result is an empty list.
	 */
	public List<ScoredIQR> generate() {
		List<ScoredIQR> scoredIQRList = new ArrayList<ScoredIQR>();

		// generate questions from each of the strategies
		for (QGStrategy strategy : strategies) {
			scoredIQRList.addAll(strategy.generateScoredIQR());
		}
		return scoredIQRList;
	}
}
