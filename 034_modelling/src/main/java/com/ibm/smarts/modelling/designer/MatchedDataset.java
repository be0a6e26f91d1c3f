/*
 * Holds one dataset candidate with its score, matched features, covered text, text analysis and
 * the set of token lemmas drawn from that analysis.
 */
package com.ibm.smarts.modelling.designer;

import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.TextInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MatchedDataset {

	private String id;
	private Float score;
	private List<MatchedFeature> matchedFeatures;
	private String coveredText;
	private List<TextInfo> textInfo;
	/**
	 * Starts as an empty set, so getTokens returns a non-null set even from the one- and
	 * two-argument constructors.
	 */
	private Set<String> tokens = Collections.emptySet();

	private DatasetInfo dataset;

	public MatchedDataset(String id) {
		this.id = id;
	}

	public MatchedDataset(String id, DatasetInfo dataset) {
		this.id = id;
		this.dataset = dataset;
	}

	public MatchedDataset(String id, Float score, String coveredText, List<TextInfo> textInfo, List<MatchedFeature> matchedFeatures) {
		this.id = id;
		this.score = score;
		this.coveredText = coveredText;
		this.matchedFeatures = matchedFeatures;
		this.textInfo = textInfo;
		// Gathers the lemma of every token in every phrase of each TextInfo into a set, so
		// repeated lemmas collapse to one; a null textInfo list throws here.
		tokens = textInfo.stream().flatMap(t -> t.getPhrases().stream())
				.flatMap(p -> p.getTokens().stream())
				.map(tkn -> tkn.getLemma())
				.collect(Collectors.toSet());
	}

	public String getId() {
		return id;
	}

	public Float getScore() {
		return score;
	}

	public List<MatchedFeature> getMatchedFeatures() {
		return matchedFeatures;
	}

	public List<TextInfo> getTextInfo() {
		return textInfo;
	}

	public DatasetInfo getDataset() {
		return dataset;
	}

	public void setDataset(DatasetInfo dataset) {
		this.dataset = dataset;
	}

	public Set<String> getTokens() {
		return tokens;
	}

	/**
	 * Hash and equality use only id, so two instances with the same id but different scores count
	 * as one in sets and maps; id must not be null.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MatchedDataset) {
			return id.equals(((MatchedDataset)obj).getId());
		}
		return false;
	}
}
