package com.ibm.smarts.store.core.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.store.api.config.TypeName;

import java.util.Map;

/**
 * Type Class.
 * 
 * This class models the underlying type definitions as seen in the Types json
 * file. The base index, schema and name can be retrieved as Strings for 
 * Elasticsearch operations.
 * 
 * We use the Jackson annotation library to perform deserialization from 
 * the json models. Hence, any new addition to the underlying json model
 * will require corresponding addition to this class. 
 * 
 * @see Registry
 * 
 *
 */
public class Type {
	private final TypeName typeName;
	private final String esType;
	private final String baseIndex;
	private final Map<String, StoreLocale> locales;
	
	@JsonCreator
	public Type ( @JsonProperty("typeName") final TypeName typeName,
			      @JsonProperty("esType") final String esType,
			      @JsonProperty("esBaseIndex") final String baseIndex,
			      @JsonProperty("locale") final Map<String, StoreLocale> locales ) {
		this.typeName = typeName;
		this.esType = esType;
		this.baseIndex = baseIndex;
		this.locales = locales;
	}
	
	public TypeName getTypeName() {
		return typeName;
	}

	public String getEsType() {
		return esType;
	}

	public String getBaseIndex() {
		return baseIndex;
	}
	
	/**
	 * Excluded from serialization because it takes an argument and is not a property.
	 */
	@JsonIgnore
	public String getIndex(final String locale) {		
		try {
			return getIndexInternal(locale);
		} catch ( NullPointerException e ) {
			// unknown locale: fall back to the en locale
			return getIndexInternal("en");
		}
	}
	
	/**
	 * Index name is baseIndex, an underscore and the locale postfix, for example "docs" and "fr"
	 * give "docs_fr".
	 */
	protected String getIndexInternal(final String locale) {
		final StoreLocale sl = locales.get(locale);
		return baseIndex + "_" + sl.getIndexPostfix();
	}

	public Map<String, StoreLocale> getLocales(){
		return locales;
	}

	@JsonIgnore
	public String getSchema(final String locale) {		
		return getLocaleMapping(locale).toString();
	}
	
	/**
	 * Falls back to the "en" template for an unknown locale, the same rule as getIndex.
	 */
	public ObjectNode getLocaleMapping (final String locale) {
		try {
			return locales.get(locale).getTemplate();
		} catch ( NullPointerException e ) {
			// use the en locale as default
			return locales.get("en").getTemplate();
		}
	}

}
