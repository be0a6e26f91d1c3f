package com.ibm.smarts.store.api.provider;

/**
 * Counter statistics kept per key by {@link IUserActionStore}: hits counts the actions recorded,
 * score sums their adjustments. A score equal to hits means every action was a plain use; a
 * negative score means dislikes outweigh the rest.
 */
public class UserActionStorable {

	/**
	 * Both start at zero. Neither is clamped, and the setters replace them as given, so hits and
	 * score need not agree.
	 */
	private int hits;
	private int score;

	public UserActionStorable() {
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Records one more action: hits grows by one and the amount, which may be negative, is added to
	 * the score.
	 */
	public void incrementBy(int amount) {
		// Hits grows even when the amount is zero or negative.
		hits++;
		score += amount;
	}
}
