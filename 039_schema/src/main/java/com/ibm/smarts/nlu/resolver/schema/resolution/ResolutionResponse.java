/*
 * Carries the outcome of resolving a sentence's NLU entities: a SentenceResolution tied to a
 * module, a list of global candidate SentenceResolutions, the unsupported entities and the NLU
 * entities themselves. Every list argument is copied into the object's own final lists, so later
 * changes to the caller's lists do not show here. The getters, however, return those internal
 * lists live. toJSON serialises through a private toJSONObject, and fromJSONObject rebuilds an
 * instance from that shape, treating any missing array as an empty list.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResolutionResponse {


	private final String moduleId;
	private final List<Entity> nluEntities = new ArrayList<>();
	//if null check globalCandidates.
	private final SentenceResolution resolutionInModule;  //target
	private final List<SentenceResolution> globalCandidates = new ArrayList<>();
	private final List<Entity> unsupportedEntities = new ArrayList<>();


	/**
	 * Builds a response with no module and no module resolution; nluEntities and
	 * unsupportedEntities stay empty. The argument must not be null, since it goes straight to
	 * addAll.
	 */
	public ResolutionResponse(List<SentenceResolution> globalCandidates) {
		this.moduleId = null;
		this.resolutionInModule = null;
		this.globalCandidates.addAll(globalCandidates);
	}



	public List<Entity> getNluEntities() {
		return nluEntities;
	}

	/**
	 * globalCandidates may be null and the list is then left empty. nluEntities and
	 * unsupportedEntities must not be null, because they are passed straight to addAll.
	 */
	public ResolutionResponse(String moduleId, List<Entity> nluEntities, SentenceResolution resolutionInModule,
			 List<SentenceResolution> globalCandidates, List<Entity> unsupportedEntities) {
		this.moduleId = moduleId;
		this.nluEntities.addAll(nluEntities);
		this.resolutionInModule = resolutionInModule;
		if (globalCandidates != null) {
			this.globalCandidates.addAll(globalCandidates);
		}
		this.unsupportedEntities.addAll(unsupportedEntities);

	}

	public String getModuleId() {
		return moduleId;
	}

	public SentenceResolution getResolutionInModule() {
		return resolutionInModule;
	}

	public List<SentenceResolution> getGlobalCandidates() {
		return globalCandidates;
	}

	public List<Entity> getUnsupportedEntities() {
		return unsupportedEntities;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ResolutionResponse)) return false;
		ResolutionResponse that = (ResolutionResponse) o;
		return Objects.equals(getModuleId(), that.getModuleId()) &&
			Objects.equals(getNluEntities(), that.getNluEntities()) &&
			Objects.equals(getResolutionInModule(), that.getResolutionInModule()) &&
			Objects.equals(getGlobalCandidates(), that.getGlobalCandidates()) &&
			Objects.equals(getUnsupportedEntities(), that.getUnsupportedEntities());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getModuleId(), getNluEntities(), getResolutionInModule(), getGlobalCandidates(), getUnsupportedEntities());
	}

	@Override
	public String toString() {
		return "ResolutionResponse{" +
			"moduleId='" + moduleId + '\'' +
			", nluEntities=" + nluEntities +
			", resolutionInModule=" + resolutionInModule +
			", globalCandidates=" + globalCandidates +
			", unsupportedEntities=" + unsupportedEntities +
			'}';
	}

	/**
	 * resolutionInModule is written only when present. The three lists are always written, as
	 * empty arrays when they have no elements, so the output keeps the same keys every time apart
	 * from resolutionInModule.
	 */
	private com.ibm.json.java.JSONObject toJSONObject() {
		com.ibm.json.java.JSONObject json = new com.ibm.json.java.JSONObject();
		json.put("moduleId", this.moduleId);
		if(resolutionInModule != null) {
			json.put("resolutionInModule", resolutionInModule.toJSONObject());
		}

		JSONArray jsonGlobalCandidates = new JSONArray();
		globalCandidates.forEach(g -> jsonGlobalCandidates.add(g.toJSONObject()));
		json.put("globalCandidates", jsonGlobalCandidates);
		JSONArray jsonEntities = new JSONArray();
		unsupportedEntities.forEach(e -> jsonEntities.add(e.toJSON()));
		json.put("unsupportedEntities", jsonEntities);

		JSONArray jsonnluEntities = new JSONArray();
		nluEntities.forEach(e -> jsonnluEntities.add(e.toJSON()));
		json.put("nluEntities", jsonnluEntities);

		return json;
	}

	/**
	 * The only public way to serialise: the JSONObject built by toJSONObject is rendered as a
	 * string.
	 */
	public String toJSON() {
		JSONObject jsonObject = this.toJSONObject();
		return jsonObject.toString();
	}


	/**
	 * Accepts the shape that toJSONObject writes. A missing resolutionInModule stays null and each
	 * missing array becomes an empty list. Nested objects are rebuilt through
	 * SentenceResolution.fromJSONObject and EntityFactory.createEntityFromJSON.
	 */
	public static ResolutionResponse fromJSONObject(com.ibm.json.java.JSONObject jsonObject) {
		String moduleId = (String)jsonObject.get("moduleId");

		com.ibm.json.java.JSONObject jsonResolutionInModule = (com.ibm.json.java.JSONObject) jsonObject.get("resolutionInModule");
		SentenceResolution resolutionInModule = null;
		if(jsonResolutionInModule != null) {
			resolutionInModule = SentenceResolution.fromJSONObject(jsonResolutionInModule);
		}

		List<SentenceResolution> globalCandidates = new ArrayList<>();
		JSONArray jsonGlobalCandidates = (JSONArray) jsonObject.get("globalCandidates");
		if(jsonGlobalCandidates != null) {
			for(Object obj : jsonGlobalCandidates) {
				SentenceResolution resolution = SentenceResolution.fromJSONObject((JSONObject)obj);
				globalCandidates.add(resolution);
			}
		}

		List<Entity> unsupportedEntities = new ArrayList<>();
		JSONArray jsonUnsupportedEntities = (JSONArray) jsonObject.get("unsupportedEntities");
		if(jsonUnsupportedEntities != null) {
			for(Object obj : jsonUnsupportedEntities) {
				Entity entity = EntityFactory.createEntityFromJSON((JSONObject)obj);
				unsupportedEntities.add(entity);
			}
		}

		List<Entity> nluEntities = new ArrayList<>();
		JSONArray jsonNluEntities = (JSONArray) jsonObject.get("nluEntities");
		if(jsonNluEntities != null) {
			for(Object obj : jsonNluEntities) {
				Entity entity = EntityFactory.createEntityFromJSON((JSONObject)obj);
				nluEntities.add(entity);
			}
		}
		// Goes through the five-argument constructor, which copies each freshly built list into
		// the new instance's own lists.
		return new ResolutionResponse(moduleId, nluEntities, resolutionInModule, globalCandidates, unsupportedEntities);
	}


}
