package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Instances of this class represent a clue.
 * <p>
 * A Clue is represented by the following attributes
 * 
 * <ul>
 * <li>Text - The representation of the clue as it appears in the data.</li>
 * <li>TextTokenized - The tokenized representation of the clue.</li>
 * <li>TextLemma - The lemmatized representation of the clue.</li>
 * <li>TextLexicalInfo - The representation of the clue containing lexical
 * information.</li>
 * <li>ConceptID - The id of the concept associated to the clue.</li>
 * <li>OntologyID - The id of the ontology associated to the clue.</li>
 * <li>UserID - The id of the user.</li>
 * <li>TenantID - The id of the tenant.</li>
 * </ul>
 * 
 * </p>
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clue", propOrder = { "text", "textTokenized", "textLemma",
		"textLexicalInfo", "conceptID", "ontologyID" , "userID" , "tenantID"})
public class Clue extends SmartsObject {
	// Setters in this class store values as given and do not intern or check for null.
	@XmlElement(required = true)
	protected String text;
	@XmlElement(required = true)
	protected String textTokenized;
	@XmlElement(required = true)
	protected String textLemma;
	protected String textLexicalInfo;
	@XmlElement(required = true)
	protected String conceptID;
	@XmlElement(required = true)
	protected String ontologyID;
	// userID and tenantID are optional elements, unlike the required fields above.
	protected String userID;
	protected String tenantID;

	/**
	 * Default constructor.
	 */
	public Clue() {
	}

	/**
	 * Gets the value of the text property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the text property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setText(String value) {
		this.text = value;
	}

	/**
	 * Gets the value of the textTokenized property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTextTokenized() {
		return textTokenized;
	}

	/**
	 * Sets the value of the textTokenized property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTextTokenized(String value) {
		this.textTokenized = value;
	}

	/**
	 * Gets the value of the textLemma property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTextLemma() {
		return textLemma;
	}

	/**
	 * Sets the value of the textLemma property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTextLemma(String value) {
		this.textLemma = value;
	}

	/**
	 * Gets the value of the textLexicalInfo property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTextLexicalInfo() {
		return textLexicalInfo;
	}

	/**
	 * Sets the value of the textLexicalInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTextLexicalInfo(String value) {
		this.textLexicalInfo = value;
	}

	/**
	 * Gets the value of the conceptID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConceptID() {
		return conceptID;
	}

	/**
	 * Sets the value of the conceptID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConceptID(String value) {
		this.conceptID = value;
	}

	/**
	 * Gets the value of the ontologyID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOntologyID() {
		return ontologyID;
	}

	/**
	 * Sets the value of the ontologyID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOntologyID(String value) {
		this.ontologyID = value;
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return the tenantID
	 */
	public String getTenantID() {
		return tenantID;
	}

	/**
	 * @param tenantID the tenantID to set
	 */
	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	@Override
	protected String getObjectType() {
		return "Clue";
	}

	@Override
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// Feature ids are not in field order; each must match its case in set, get and basicGet,
		// and ids 122 for conceptID match the id ConceptInfo uses for the same name.
		featureList.add(createFeature(false, false, false, 9, "text", null));
		featureList.add(createFeature(false, false, false, 176, "textTokenized",
				null));
		featureList.add(createFeature(false, false, false, 178, "textLemma", null));
		featureList.add(createFeature(false, false, false, 177, "textLexicalInfo",
				null));
		featureList
				.add(createFeature(false, false, false, 122, "conceptID", null));
		featureList
				.add(createFeature(false, false, false, 127, "ontologyID", null));
		featureList
		.add(createFeature(false, false, false, 39, "userID", null));
		featureList
		.add(createFeature(false, false, false, 47, "tenantID", null));
		// Clue features come first, followed by the SmartsObject features.
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	@Override
	protected void set(int featureID, Object value) {
		// Each case casts to String, so a value of another type throws ClassCastException.
		switch (featureID) {
		case 176:
			setTextTokenized((String) value);
			break;
		case 9:
			setText((String) value);
			break;
		case 178:
			setTextLemma((String) value);
			break;
		case 177:
			setTextLexicalInfo((String) value);
			break;
		case 122:
			setConceptID((String) value);
			break;
		case 127:
			setOntologyID((String) value);
			break;
		case 39:
			setUserID((String) value);
			break;
		case 47:
			setTenantID((String) value);
			break;
		// Unknown ids throw instead of falling back to the superclass.
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object get(int featureID) {
		switch (featureID) {
		case 176:
			return getTextTokenized();
		case 9:
			return getText();
		case 39:
			return getUserID();
		case 47:
			return getTenantID();
		case 178:
			return getTextLemma();
		case 177:
			return getTextLexicalInfo();
		case 122:
			return getConceptID();
		case 127:
			return getOntologyID();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object basicGet(int featureID) {
		// All Clue properties are plain strings with no lazy creation, so basicGet returns the
		// same values as get.
		switch (featureID) {
		case 176:
			return getTextTokenized();
		case 9:
			return getText();
		case 39:
			return getUserID();
		case 47:
			return getTenantID();
		case 178:
			return getTextLemma();
		case 177:
			return getTextLexicalInfo();
		case 122:
			return getConceptID();
		case 127:
			return getOntologyID();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
