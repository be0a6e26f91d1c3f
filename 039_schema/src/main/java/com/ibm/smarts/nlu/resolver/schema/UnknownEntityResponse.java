/*
 * Mutable pair of a rewritten sentence and its entity list, as returned by
 * IUnknownEntityResolver.resolveUnknownEntities. Either field can be replaced through its setter
 * after construction. equals and hashCode compare both fields through their getters, so changing
 * either field while the object sits in a hash-based collection changes its hash.
 */
package com.ibm.smarts.nlu.resolver.schema;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import java.util.List;
import java.util.Objects;

public class UnknownEntityResponse {

	private String newSentence;
	private List<Entity> newEntities;

	public UnknownEntityResponse(String newSentence, List<Entity> newEntities) {
		super();
		this.newSentence = newSentence;
		// Stores the caller's list reference itself, so later changes to that list show through
		// getNewEntities.
		this.newEntities = newEntities;
	}

	public String getNewSentence() {
		return newSentence;
	}

	public void setNewSentence(String newSentence) {
		this.newSentence = newSentence;
	}

	public List<Entity> getNewEntities() {
		return newEntities;
	}

	public void setNewEntities(List<Entity> newEntities) {
		this.newEntities = newEntities;
	}

	@Override
	public String toString() {
		return "UnknownEntityResponse{" +
			"newSentence='" + newSentence + '\'' +
			", newEntities=" + newEntities +
			'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UnknownEntityResponse)) return false;
		UnknownEntityResponse that = (UnknownEntityResponse) o;
		return Objects.equals(getNewSentence(), that.getNewSentence()) &&
			Objects.equals(getNewEntities(), that.getNewEntities());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getNewSentence(), getNewEntities());
	}
}
