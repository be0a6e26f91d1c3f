/*
 * Holds the match of one or more NLU entities to a single column of a dataset within a module. It
 * also carries the column's info, a resolution type, a column id that is set later, and any
 * constraints. Entities are copied into an internal list at construction and are exposed only
 * through an unmodifiable view, while the constraint list is handed out live. toJSONObject and
 * fromJSONObject form a JSON round trip: constraints are written only when there are some, and a
 * missing constraints key is read back as an empty list.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

//data resolution for one nlu entity or several nlu entities ready to join over a single column.
public class Resolution {

	//contains multiple entities to be resolved to a single "col"ID
	private final List<Entity> entities = new ArrayList<>();
	private final String moduleId;
	private final String datasetId;
	private final ColumnInfo columnInfo;
	private final String resolutionType;
	private String colId;
	/**
	 * Starts empty and is only ever appended to, by setConstraints and addConstraint; the
	 * reference is never replaced.
	 */
	private List<Constraint> constraints = new ArrayList<>();

	public Resolution(Entity nluEntity, String moduleId, String datasetId, ColumnInfo columnInfo, String resolutionType) {
		this.entities.add(nluEntity);
		this.moduleId = moduleId;
		this.datasetId = datasetId;
		this.columnInfo = columnInfo;
		this.resolutionType = resolutionType;
	}

	public Resolution(List<Entity> nluEntities, String moduleId, String datasetId, ColumnInfo columnInfo, String resolutionType) {
		this.entities.addAll(nluEntities);
		this.moduleId = moduleId;
		this.datasetId = datasetId;
		this.columnInfo = columnInfo;
		this.resolutionType = resolutionType;
	}

	public List<Entity> getEntities() {
		// Callers get a read-only view, so they cannot add entities, but the view still reflects
		// the internal list's contents.
		return Collections.unmodifiableList(entities);
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

	/**
	 * Returns the internal list itself, so edits made by a caller change this Resolution and its
	 * equals and hashCode results.
	 */
	public List<Constraint> getConstraints() {
		return constraints;
	}

	/**
	 * Appends to the existing constraints rather than replacing them: calling it twice with the
	 * same two-element list leaves four entries. A null argument throws NullPointerException from
	 * addAll.
	 */
	public void setConstraints(List<Constraint> constraints) {
		this.constraints.addAll(constraints);
	}

	public void addConstraint(Constraint constraint) {
		this.constraints.add(constraint);
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public String getResolutionType() {
		return resolutionType;
	}

	/**
	 * columnInfo takes no part in equals or in hashCode, so two Resolutions that differ only in
	 * column info are equal and hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Resolution)) return false;
		Resolution that = (Resolution) o;
		return Objects.equals(getEntities(), that.getEntities()) &&
			Objects.equals(getModuleId(), that.getModuleId()) &&
			Objects.equals(getDatasetId(), that.getDatasetId()) &&
			Objects.equals(getResolutionType(), that.getResolutionType()) &&
			Objects.equals(getColId(), that.getColId()) &&
			Objects.equals(getConstraints(), that.getConstraints());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getEntities(), getModuleId(), getDatasetId(), getResolutionType(), getColId(), getConstraints());
	}

	@Override
	public String toString() {
		return "Resolution{" +
			"entities=" + entities +
			", moduleId='" + moduleId + '\'' +
			", datasetId='" + datasetId + '\'' +
			", resolutionType='" + resolutionType + '\'' +
			", colId='" + colId + '\'' +
			", constraints=" + constraints +
			'}';
	}


	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		JSONArray jsonEntities = new JSONArray();
		entities.forEach(e -> jsonEntities.add(e.toJSON()));
		json.put("entities", jsonEntities);
		json.put("moduleId", this.moduleId);
		json.put("datasetId", this.datasetId);
		if (columnInfo != null) {
			try {
				json.put("columnInfo", JAXBHelper.marshalToJSON(columnInfo));
			} catch (IOException e) {
			}
		}
		json.put("resolutionType", this.resolutionType);
		// colId stays null until setColId is called, and the key is written either way.
		json.put("colId", this.colId);

		// An empty constraint list produces no constraints key at all, and fromJSONObject reads a
		// missing key back as an empty list.
		if(!constraints.isEmpty()) {
			JSONArray jsonConstraints = new JSONArray();
			constraints.forEach(c -> jsonConstraints.add(c.toJSONObject()));
			json.put("constraints", jsonConstraints);
		}
		return json;
	}


	public static Resolution fromJSONObject(JSONObject jsonObject) {

		// The entities array must be present, because it is iterated without the null check that
		// the constraints array gets.
		JSONArray jsonEntityList = (JSONArray) jsonObject.get("entities");

		List<Entity> nluEntities = new ArrayList<>();
		for(Object obj : jsonEntityList) {
			JSONObject object = (JSONObject) obj;
			Entity entity = EntityFactory.createEntityFromJSON(object);
			nluEntities.add(entity);
		}

		String moduleId = (String) jsonObject.get("moduleId");
		String datasetId = (String) jsonObject.get("datasetId");

		ColumnInfo columnInfo = null;
		String jsonColumnInfo = (String)jsonObject.get("columnInfo");
		if (jsonColumnInfo != null){
			try {
				columnInfo = JAXBHelper.unmarshalFromJSON(ColumnInfo.class, jsonColumnInfo);
			} catch (IOException e) {
			}
		}

		String resolutionType = (String) jsonObject.get("resolutionType");
		String colId = (String) jsonObject.get("colId");

		List<Constraint> constraints = new ArrayList<>();

		JSONArray jsonConstraintList = (JSONArray) jsonObject.get("constraints");
		if(jsonConstraintList != null) {
			for(Object obj : jsonConstraintList) {
				Constraint constraint = Constraint.fromJSONObject((JSONObject)obj);
				constraints.add(constraint);
			}
		}

		// Built through the list constructor; constraints and colId are applied afterwards because
		// neither is a constructor argument.
		Resolution resolution = new Resolution(nluEntities, moduleId, datasetId, columnInfo, resolutionType);
		resolution.setConstraints(constraints);
		resolution.setColId(colId);
		return resolution;
	}



}
