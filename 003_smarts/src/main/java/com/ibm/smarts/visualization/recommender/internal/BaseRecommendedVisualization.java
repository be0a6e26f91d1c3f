/*
 * Holds the state shared by recommended visualizations: label, score, rank, column bindings,
 * combination id, sentiment, and natural-language label, title and description with their locale.
 * Constructors build an instance from its fields or copy another one, optionally replacing score
 * and rank. Bindings, sentiment and natural-language text are filled in later through setters.
 * equals and hashCode cover the mutable fields too, so an instance's hash changes after setScore,
 * setRank, setColumnBindings or setNaturalLanguage.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRecommendedVisualization implements IRecommendedVisualization {

    final static Logger  LOGGER = LoggerFactory
			.getLogger(BaseRecommendedVisualization.class);
    
	protected String label;
	protected double score;
	/**
	 * Stays -1 when the constructor without a rank is used, until setRank is called.
	 */
	protected int rank = -1;
	/**
	 * Starts empty; setColumnBindings appends to this list rather than replacing it.
	 */
	protected List<Binding> columnBinding = new ArrayList<>();
	protected Locale locale;
	protected String combinationId;
	/**
	 * Sentiment defaults to NONE and the three natural-language strings default to empty until
	 * setNaturalLanguage runs; locale stays null until then.
	 */
	protected Sentiment sentiment = Sentiment.NONE;
	protected String naturalLanguageLabel = "";
	protected String naturalLanguageTitle = "";
	protected String naturalLanguageDescription = "";

	/**
	 * Create a base visualization object
	 *
	 * @param label         label of visualization
	 * @param score         score of visualization
	 * @param rank          rank of visualization
	 * @param combinationId combination identifier of visualization
	 */
	public BaseRecommendedVisualization(String label, double score, int rank, String combinationId) {
		this.label = label;
		this.score = score;
		this.rank = rank;
		this.combinationId = combinationId;
	}

	/**
	 * Leaves rank at its default of -1.
	 */
	public BaseRecommendedVisualization(String label, double score, String combinationId) {
		this.label = label;
		this.score = score;
		this.combinationId = combinationId;
	}

	/**
	 * The copy shares the other instance's binding list object, so bindings later appended to
	 * either one appear in both. Sentiment and locale are not copied, so the copy starts with NONE
	 * and a null locale.
	 */
	public BaseRecommendedVisualization(BaseRecommendedVisualization other) {
		this.label = other.label;
		this.score = other.score;
		this.rank = other.rank;
		this.columnBinding = other.columnBinding;
		this.combinationId = other.combinationId;
		this.naturalLanguageLabel = other.naturalLanguageLabel;
		this.naturalLanguageTitle = other.naturalLanguageTitle;
		this.naturalLanguageDescription = other.naturalLanguageDescription;
	}

	/**
	 * Copies every field that the single-argument copy constructor copies, then replaces score and
	 * rank, for example when re-ranking a recommendation.
	 */
	public BaseRecommendedVisualization(BaseRecommendedVisualization other, double score, int rank) {
		this(other);
		this.score = score;
		this.rank = rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Calling this twice with the same list leaves each binding in the list twice.
	 */
	public void setColumnBindings(List<Binding> bindings) {
		columnBinding.addAll(bindings);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public double getScore() {
		return score;
	}

    public void setScore(double score) {
        this.score = score;
    }

	public String getCombintaionId() {
		return combinationId;
	}

	@Override
	public List<Binding> getColumnBindings() {
		return columnBinding;
	}

	@Override
	public int getRank() {
		return rank;
	}

	/**
	 * Returns false at this level.
	 */
	public boolean isMatrix() {
		return false;
	}
	
	public String getNaturalLanguageLabel() {
		return naturalLanguageLabel;
	}

	public String getNaturalLanguageTitle() {
		return naturalLanguageTitle;
	}

	public String getNaturalLanguageDescription() {
		return naturalLanguageDescription;
	}
	
	
	public Sentiment getSentiment() {
		return sentiment;
	}

	public void setSentiment(Sentiment sentiment) {
		this.sentiment = sentiment;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof BaseRecommendedVisualization))
			return false;
		BaseRecommendedVisualization that = (BaseRecommendedVisualization) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Any two
		// BaseRecommendedVisualization instances whose fields match are equal, even if they are
		// different subclasses.
		return Double.compare(that.getScore(), getScore()) == 0 &&
				getRank() == that.getRank() &&
				Objects.equals(getLabel(), that.getLabel()) &&
				Objects.equals(columnBinding, that.columnBinding) &&
				Objects.equals(locale, that.locale) &&
				Objects.equals(combinationId, that.combinationId) &&
				getSentiment() == that.getSentiment() &&
				Objects.equals(getNaturalLanguageLabel(), that.getNaturalLanguageLabel()) &&
				Objects.equals(getNaturalLanguageTitle(), that.getNaturalLanguageTitle()) &&
				Objects.equals(getNaturalLanguageDescription(), that.getNaturalLanguageDescription());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal objects share a hash. Changing
		// score, rank, bindings or natural language moves the instance to a different hash bucket.
		return Objects.hash(getLabel(), getScore(), getRank(), columnBinding, locale, combinationId, getSentiment(), getNaturalLanguageLabel(),
				getNaturalLanguageTitle(), getNaturalLanguageDescription());
	}

	@Override
	public void setNaturalLanguage(String label, String title, String description, Locale loc) {
		// This is the only place the locale is set.
		this.naturalLanguageLabel = label;
		this.naturalLanguageTitle = title;
		this.naturalLanguageDescription = description;
		this.locale = loc;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "BaseRecommendedVisualization{" +
				"label='" + label + '\'' +
				", score=" + score +
				", rank=" + rank +
				", columnBinding=" + columnBinding +
				", locale=" + locale +
				", combinationId='" + combinationId + '\'' +
				", sentiment=" + sentiment +
				", naturalLanguageLabel='" + naturalLanguageLabel + '\'' +
				", naturalLanguageTitle='" + naturalLanguageTitle + '\'' +
				", naturalLanguageDescription='" + naturalLanguageDescription + '\'' +
				'}';
	}

}
