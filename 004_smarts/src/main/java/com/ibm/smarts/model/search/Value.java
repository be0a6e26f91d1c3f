/*
 * Immutable search value holding an attribute name and value, each with a separate "LC" variant,
 * plus table, asset, tenant, user and id references. Instances come from one of two paths, and
 * both end in the same constructor. Jackson calls the annotated constructor and matches JSON
 * properties by name. The nested builder stores each field through one chainable setter, and build
 * then passes everything to that constructor. Fields never set on the builder stay null. The class
 * also inherits the JSON-ignored data map from DomainBase.
 */
package com.ibm.smarts.model.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlTransient;

public class Value extends DomainBase {
	@XmlTransient
	@JsonIgnoreType
	public static class ValueBuilder {
		private String attributeValueLC;
		private String attributeValue;
		private String attributeNameLC;
		private String attributeName;
		private String tableRef;
		private String assetRef;
		private String assetType;
		private String tenantID;
		private String userId;
		private String id;
		public ValueBuilder attributeValueLC(String attributeValueLC) {
			this.attributeValueLC = attributeValueLC;
			return this;
		}
		public ValueBuilder attributeValue(String attributeValue) {
			this.attributeValue = attributeValue;
			return this;
		}
		public ValueBuilder attributeNameLC(String attributeNameLC) {
			this.attributeNameLC = attributeNameLC;
			return this;
		}
		public ValueBuilder attributeName(String attributeName) {
			this.attributeName = attributeName;
			return this;
		}
		/**
		 * The method is named tenantId but fills the tenantID field, which reaches the constructor
		 * as the tenantID argument.
		 */
		public ValueBuilder tenantId(String tenantID) {
			this.tenantID = tenantID;
			return this;
		}
		public ValueBuilder userId(String userId) {
			this.userId = userId;
			return this;
		} 
		public ValueBuilder assetRef(String assetRef) {
			this.assetRef = assetRef;
			return this;
		}
		public ValueBuilder assetType(String assetType) {
			this.assetType = assetType;
			return this;
		}
		public ValueBuilder tableRef(String tableRef) {
			this.tableRef = tableRef;
			return this;
		}
		/**
		 * Sets the id field, which Jackson binds to the "id" key.
		 */
		public ValueBuilder valueId(String id) {
			this.id = id;
			return this;
		}
		/**
		 * Arguments must follow the constructor's parameter order, which puts id before userId
		 * while the builder declares userId first; both are Strings, so swapping them here would
		 * compile and silently exchange the two values.
		 */
		public Value build() {
			return new Value(this.attributeValueLC, this.attributeValue, this.attributeNameLC, this.attributeName, this.tableRef, this.assetRef, this.assetType, this.tenantID, this.id, this.userId);
		}
	}
	private final String attributeValueLC;
	private final String attributeValue;
	private final String attributeNameLC;
	private final String attributeName;
	private final String tableRef;
	private final String assetRef;
	private final String assetType;
	private final String tenantID;
	private final String id;
	private final String userId;

	@JsonCreator
	public Value(@JsonProperty(value="attributeValueLC")String attributeValueLC, 
				@JsonProperty(value="attributeValue")String attributeValue, 
				@JsonProperty(value="attributeNameLC")String attributeNameLC, 
				@JsonProperty(value="attributeName")String attributeName, 
				@JsonProperty(value="tableRef")String tableRef, 
				@JsonProperty(value="assetRef")String assetRef, 
				@JsonProperty(value="assetType")String assetType, 
				@JsonProperty(value="tenantID")String tenantID, 
				@JsonProperty(value="id")String id,
				@JsonProperty(value="userId")String userId) {
		this.attributeValueLC = attributeValueLC;
		this.attributeValue = attributeValue;
		this.attributeNameLC = attributeNameLC;
		this.attributeName = attributeName;
		this.tableRef = tableRef;
		this.assetRef = assetRef;
		this.assetType = assetType;
		this.tenantID = tenantID;
		this.id = id;
		this.userId = userId;
	}
	
	public String getAttributeValueLC() {
		return attributeValueLC;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public String getAttributeNameLC() {
		return attributeNameLC;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getTableRef() {
		return tableRef;
	}

	public String getAssetRef() {
		return assetRef;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getTenantID() {
		return tenantID;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Lists every field in declaration order except userId and the inherited data map.
	 */
	@Override
	public String toString() {
		return "Value [attributeValueLC=" + attributeValueLC + ", attributeValue=" + attributeValue
				+ ", attributeNameLC=" + attributeNameLC + ", attributeName=" + attributeName + ", tableRef=" + tableRef
				+ ", assetRef=" + assetRef + ", assetType=" + assetType + ", tenantID=" + tenantID + ", id=" + id
				+ "]";
	}
}
