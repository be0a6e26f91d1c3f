package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for phraseInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="phraseInfo">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="text" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="tokens" type="tokenInfo" maxOccurs="unbounded"/>
 *         &lt;element name="entities" type="nlpMentionsEntity" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "phraseInfo", propOrder =
{ "text", "tokens", "entities" })
public class PhraseInfo extends SmartsObject {

	// Required by the schema, yet JAXB leaves this null when the element is absent on unmarshal;
	// nothing here enforces it.
	@XmlElement(required = true)
	protected String text;
	@XmlElement(required = true)
	protected List<TokenInfo> tokens;
	@XmlElement(required = true)
	protected List<NLPMentionsEntity> entities;
	
	/**
	 * Gets the value of the text property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link String }
	 *     
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the text property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link String }
	 *     
	 */
	public void setText(String value) {
		this.text = value;
	}

	/**
	 * Gets the value of the tokens property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the tokens property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getTokens().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link TokenInfo }
	 * 
	 * 
	 */
	public List<TokenInfo> getTokens() {
		// Lazy creation means get never returns null, but it also turns an absent list into an
		// empty one the first time anyone reads it.
		if (tokens == null) {
			tokens = new ArrayList<TokenInfo>();
		}
		return this.tokens;
	}

	/**
	 * Gets the value of the entities property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the entities property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getEntities().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link NLPMentionsEntity }
	 * 
	 * 
	 */
	public List<NLPMentionsEntity> getEntities() {
		if (entities == null) {
			entities = new ArrayList<NLPMentionsEntity>();
		}
		return this.entities;
	}


	// Raw field access for basicGet; returns null when the list was never set or read, so callers
	// can tell "absent" from "empty".
	protected List<TokenInfo> basicGetTokens() {
		return tokens;
	}

	protected List<NLPMentionsEntity> basicGetEntities() {
		return entities;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "PhraseInfo";
	}

	// Own features come first and the superclass features last, so feature list order follows this
	// class's propOrder before inherited members.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature objects for each simple attribute
		featureList.add(createFeature(false, false, false, 9, "text", null));
		// generate feature object for containment attribute
		// get created types
		Class<?> clazzsponsers = null;
		// With no factory the feature carries a null element class; the list is still built, just
		// without the concrete containment type.
		if (factory != null) {
			clazzsponsers = factory.createTokenInfo().getClass();
		}
		// Feature 55 is a many-valued containment of tokens; its ID must match the case in
		// setList, get and basicGet.
		featureList.add(createFeature(true, false, true, 55, "tokens", clazzsponsers));

		Class<?> clazzentities = null;
		if (factory != null) {
			clazzentities = factory.createNLPMentionsEntity().getClass();
		}
		featureList.add(createFeature(true, false, true, 56, "entities", clazzentities));
		
		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// Only text is settable one value at a time; list features must go through setList, and any
	// other ID throws rather than reaching the superclass.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 9: // text
			setText((String)value);
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
		case 55: // tokens
			// Replaces the list reference outright with an unchecked cast; the caller's list
			// becomes the live list, and a null here is re-created on the next getTokens.
			tokens = (List)value;
			return;
		case 56: // entities
			entities = (List)value;
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	protected Object get(int featureID) {
		switch (featureID)
		{
		case 9: // text
			return getText();
		case 55: // tokens
			return getTokens();
		case 56: // entities
			return getEntities();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// Unlike get, list features come back without lazy creation, so this may return null.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 9: // text
			return getText();
		case 55: // tokens
			return basicGetTokens();
		case 56: // entities
			return basicGetEntities();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
