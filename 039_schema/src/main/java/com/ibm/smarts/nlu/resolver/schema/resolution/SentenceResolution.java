/*
 * Records how one sentence resolved within a module: its NLU entities, a confidence score, the
 * Resolution objects found, the entities left unresolved, and a flag marking the result as
 * unjoinable. The entity list is stored as given, without a copy. The resolution list only grows,
 * through addNluResolutions, while setUnresolved replaces the unresolved list outright.
 * toJSONObject and fromJSONObject form the JSON round trip that ResolutionResponse uses for its
 * nested objects, and they nest Resolution and UnResolvedEntity objects in turn.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SentenceResolution {

	private final String moduleId;
	private final String sentence;
	/**
	 * Holds the caller's list reference without copying it. It may be null, in which case
	 * toJSONObject leaves out the entities key.
	 */
	private final List<Entity> nluEntities;
	private final double confidence;
	private List<Resolution> resolutions = new ArrayList<>();
	//entities that don't have any resolutions
	private List<UnResolvedEntity> unresolved = new ArrayList<>();
	//Indicates whether resolved entities are unjoinable
	private boolean isUnjoinable = false;

	public SentenceResolution(String moduleId, String sentence, List<Entity> nluEntities, double confidence) {
		this.moduleId = moduleId;
		this.sentence = sentence;
		this.nluEntities = nluEntities;
		this.confidence = confidence;

	}

	/**
	 * The fifth argument is assigned to isUnjoinable exactly as passed, so passing true marks the
	 * result unjoinable.
	 */
	public SentenceResolution(String moduleId, String sentence, List<Entity> nluEntities, double confidence, boolean isJoinable) {
		this(moduleId, sentence, nluEntities, confidence);
		this.isUnjoinable = isJoinable;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getSentence() {
		return sentence;
	}

	public List<Entity> getNluEntities() {
		return nluEntities;
	}

	public List<UnResolvedEntity> getUnresolved() {
		return unresolved;
	}

	/**
	 * Appends rather than replaces: calling it with lists of sizes 2 and then 3 leaves 5
	 * resolutions.
	 */
	public void addNluResolutions(List<Resolution> nluResolutions) {
		this.resolutions.addAll(nluResolutions);
	}

	public List<Resolution> getResolutions() {
		return resolutions;
	}

	/**
	 * Replaces the list reference outright. Passing null makes toJSONObject skip the unresolved
	 * key.
	 */
	public void setUnresolved(List<UnResolvedEntity> unresolved) {
		this.unresolved = unresolved;
	}

	public double getConfidence() {
		return confidence;
	}

	public boolean isUnjoinable() {
		return isUnjoinable;
	}

	public void setUnjoinable(boolean unjoinable) {
		isUnjoinable = unjoinable;
	}

	/**
	 * Every field takes part in the comparison. confidence is compared with Double.compare, under
	 * which NaN equals NaN and 0.0 differs from -0.0.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SentenceResolution)) return false;
		SentenceResolution that = (SentenceResolution) o;
		return Double.compare(that.getConfidence(), getConfidence()) == 0 &&
			isUnjoinable() == that.isUnjoinable() &&
			Objects.equals(getModuleId(), that.getModuleId()) &&
			Objects.equals(getSentence(), that.getSentence()) &&
			Objects.equals(getNluEntities(), that.getNluEntities()) &&
			Objects.equals(getResolutions(), that.getResolutions()) &&
			Objects.equals(getUnresolved(), that.getUnresolved());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getModuleId(), getSentence(), getNluEntities(), getConfidence(), getResolutions(), getUnresolved(), isUnjoinable());
	}

	@Override
	public String toString() {
		return "SentenceResolution{" +
			"moduleId='" + moduleId + '\'' +
			", sentence='" + sentence + '\'' +
			", nluEntities=" + nluEntities +
			", confidence=" + confidence +
			", resolutions=" + resolutions +
			", unresolved=" + unresolved +
			'}';
	}

	public JSONObject toJSONObject() {
				JSONObject json = new JSONObject();

				json.put("moduleId", this.moduleId);
				json.put("sentence", this.sentence);
				// Each list is written only when non-null. This matters for nluEntities and
				// unresolved, which can be set to null from outside; resolutions is always
				// initialised.
				if(this.nluEntities != null) {
					JSONArray jsonEntities = new JSONArray();
					nluEntities.forEach(e -> jsonEntities.add(e.toJSON()));
					json.put("entities", jsonEntities);
				}

				// Stored as a double and read back by fromJSONObject through a cast to Double.
				json.put("confidence", this.confidence);

				if(this.resolutions != null) {
					JSONArray jsonResolutions = new JSONArray();
					resolutions.forEach(r -> jsonResolutions.add(r.toJSONObject()));
					json.put("resolutions",jsonResolutions);
				}

				if(this.unresolved != null) {
					JSONArray jsonUnresolved = new JSONArray();
					unresolved.forEach(e ->jsonUnresolved.add(e.toJSONObject() ));
					json.put("unresolved", jsonUnresolved);
				}
		// Always written, so fromJSONObject's default for a missing flag applies only to JSON
		// produced some other way.
		json.put("isUnjoinable", this.isUnjoinable);


				return json;
		}

		/**
		 * Requires the entities, resolutions and unresolved arrays and a confidence value. None of
		 * them gets the null checks that ResolutionResponse.fromJSONObject applies, so a missing
		 * one throws NullPointerException.
		 */
		public static SentenceResolution fromJSONObject(JSONObject jsonObject) {
				String moduleId = (String)jsonObject.get("moduleId");
				String sentence = (String)jsonObject.get("sentence");

				List<Entity>  nluEntities = new ArrayList<>();
				JSONArray jsonEntityList = (JSONArray) jsonObject.get("entities");
				for(Object obj : jsonEntityList) {
					Entity entity = EntityFactory.createEntityFromJSON((JSONObject)obj);
					nluEntities.add(entity);
				}

				// The value is cast to Double before unboxing, so it must be stored as a Double;
				// any other numeric type fails the cast.
				double confidence = (Double) jsonObject.get("confidence");

				JSONArray jsonResolutionList = (JSONArray) jsonObject.get("resolutions");
				List<Resolution> resolutions = new ArrayList<>();
				for(Object obj : jsonResolutionList) {
					Resolution resolution = Resolution.fromJSONObject((JSONObject)obj);
					resolutions.add(resolution);
				}

				List<UnResolvedEntity> unresolved = new ArrayList<>();
				JSONArray jsonUnresolvedList = (JSONArray) jsonObject.get("unresolved");
				for(Object obj : jsonUnresolvedList) {
					unresolved.add(UnResolvedEntity.fromJSONObject((JSONObject)obj));
				}

				//if isUnjoinable flag is missing then default to false
				boolean isUnjoinable = false;
				if(jsonObject.get("isUnjoinable") != null) {
					isUnjoinable = (Boolean) jsonObject.get("isUnjoinable");
				}

				// isUnjoinable goes through the constructor, while resolutions and unresolved are
				// applied afterwards because the constructor takes neither.
				SentenceResolution sentenceResolution = new SentenceResolution(moduleId, sentence, nluEntities, confidence, isUnjoinable);
				sentenceResolution.addNluResolutions(resolutions);
				sentenceResolution.setUnresolved(unresolved);
				return sentenceResolution;
			}


}
