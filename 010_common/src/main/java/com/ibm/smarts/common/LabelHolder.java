package com.ibm.smarts.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.TextInfo;

/**
 * Holds the labels for the name, description and comment columns.
 *
 */
public class LabelHolder {

	/**
	 * Each label may be null; nothing here checks or defaults them, so callers must handle a
	 * missing label.
	 */
	private TextInfo nameLabel;
	private TextInfo descriptionLabel;
	private TextInfo commentLabel;

	/**
	 * Creates a new LabelHolder with no labels set
	 */
	public LabelHolder() {
		// Delegates to the JSON creator with all three labels null, so a holder built this way
		// reports no labels until the setters run.
		this(null, null, null);
	}

	/**
	 * Creates a new LabelHolder with the supplied properties
	 *
	 * @param nameLabel - the label for the name column
	 * @param descriptionLabel - the label for the description column
	 * @param commentLabel - the label for the comment column
	 */
	@JsonCreator
	public LabelHolder(@JsonProperty("columnNameLabel") TextInfo nameLabel, 
			@JsonProperty("columnDescriptionLabel") TextInfo descriptionLabel,
			@JsonProperty("columnCommentLabel") TextInfo commentLabel) {
		this.nameLabel = nameLabel;
		this.descriptionLabel = descriptionLabel;
		this.commentLabel = commentLabel;
	}

	/**
	 * Return the name label
	 * @return the name label
	 */
	public TextInfo getNameLabel() {
		return nameLabel;
	}

	/**
	 * Return the description label
	 * @return the description label
	 */
	public TextInfo getDescriptionLabel() {
		return descriptionLabel;
	}

	/**
	 * Return the comment label
	 * @return the comment label
	 */
	public TextInfo getCommentLabel() {
		return commentLabel;
	}

	/**
	 * Set the name label
	 */
	public void setNameLabel(TextInfo nameLabel) {
		this.nameLabel = nameLabel;
	}

	/**
	 * Set the description label
	 */
	public void setDescriptionLabel(TextInfo descriptionLabel) {
		this.descriptionLabel = descriptionLabel;
	}

	/**
	 * Set the comment label
	 */
	public void setCommentLabel(TextInfo commentLabel) {
		this.commentLabel = commentLabel;
	}

}
