package com.ibm.smarts.common.learning;

/**
 * Defines user sentiment for something such as actions or related items.
 */
public enum Sentiment {
	/**
	 * NONE marks the absence of any expressed sentiment.
	 */
	NONE,
	LIKE,
	DISLIKE,
	USE
}
