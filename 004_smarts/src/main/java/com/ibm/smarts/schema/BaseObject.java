/*
 * Abstract base holding the descriptive fields common to schema objects: id, an id for
 * expressions, name, pretty name, description and comment, three of them with a TextInfo label.
 * JAXB binds the fields directly in propOrder, with only id and name required, and knows
 * SmartsModule, BaseItemObject and OverwritableObject as subclasses. All nine fields are also
 * exposed by feature id: getFeatureList describes them, set writes them, and get and basicGet read
 * them. Subclasses such as BaseItemObject handle their own ids first and pass the rest here.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseObject", propOrder = {
	"id",
	"idForExpression",
	"name",
	"prettyName",
	"label",
	"description",
	"descriptionLabel",
	"comment",
	"commentLabel"
})
@XmlSeeAlso({
	SmartsModule.class,
	BaseItemObject.class,
	OverwritableObject.class

})
abstract public class BaseObject extends SmartsObject {
	@XmlElement(required = true)
	protected String id;
	// Not marked required, like every field below except name, so it may be absent in XML and then
	// stays null.
	protected String idForExpression;
	@XmlElement(required = true)
	protected String name;
	protected String prettyName;
	// The label, descriptionLabel and commentLabel fields are TextInfo objects, the only features
	// here whose class comes from the factory.
	protected TextInfo label;
	protected String description;
	protected TextInfo descriptionLabel;
	protected String comment;
	protected TextInfo commentLabel;

	public String getId() {
		return id;
	}
	
	public void setId(String value) {
		id = value;
	}

	public String getIdForExpression() {
		return idForExpression;
	}

	public void setIdForExpression(String value) {
		idForExpression = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getPrettyName() {
		return prettyName;
	}
	
	public void setPrettyName(String value) {
		prettyName = value;
	}

	public TextInfo getLabel() {
		return label;
	}
	
	public void setLabel(TextInfo value) {
		label = value;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String value) {
		description = value;
	}

	public TextInfo getDescriptionLabel() {
		return descriptionLabel;
	}
	
	public void setDescriptionLabel(TextInfo value) {
		descriptionLabel = value;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String value) {
		comment = value;
	}

	public TextInfo getCommentLabel() {
		return commentLabel;
	}
	
	public void setCommentLabel(TextInfo value) {
		commentLabel = value;
	}

	protected String getObjectType() {
		return "BaseObject";
	}

	// Features are listed in the same order as propOrder and are followed by the superclass's
	// features. Ids 111, 29 and 109 are shared with AnalysisPhase and AnalysisTask for the same
	// names.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList;
		
		featureList = new ArrayList<FeatureObject>();

		Class<?> clazz;
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 111, "id", clazz));
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 34, "idForExpression", clazz));
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 29, "name", clazz));

		clazz = null;
		featureList.add(createFeature(false, false, false, 108, "prettyName", clazz));

		clazz = null;
		// A TextInfo is created only to learn its runtime class; with a null factory all three
		// label features carry a null class.
		if (factory != null) {
			clazz = factory.createTextInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 112, "label", clazz));

		clazz = null;
		featureList.add(createFeature(false, false, false, 109, "description", clazz));
		
		clazz = null;
		if (factory != null) {
			clazz = factory.createTextInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 113, "descriptionLabel", clazz));

		clazz = null;
		featureList.add(createFeature(false, false, false, 110, "comment", clazz));
		
		clazz = null;
		if (factory != null) {
			clazz = factory.createTextInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 107, "commentLabel", clazz));

		featureList.addAll(super.getFeatureList(factory));

		return featureList;
	}

	// Casts the value to the field's type: a value of another type throws ClassCastException, and
	// null clears the field.
	protected void set(int featureID, Object value) {
		switch (featureID) {
			case 111:
				setId((String)value);
				return;
			case 34:
				setIdForExpression((String)value);
				return;
			case 29:
				setName((String)value);
				return;
			case 108:
				setPrettyName((String)value);
				return;
			case 112:
				setLabel((TextInfo)value);
				return;
			case 109:
				setDescription((String)value);
				return;
			case 113:
				setDescriptionLabel((TextInfo)value);
				return;
			case 110:
				setComment((String)value);
				return;
			case 107:
				setCommentLabel((TextInfo)value);
				return;
		}
		
			// Ids outside these nine throw here rather than reaching SmartsObject, so a subclass
			// must handle its own ids before calling this method.
			throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	// Every field here is a scalar or a single object, so get never creates anything.
	protected Object get(int featureID) {
		switch (featureID) {
			case 111:
				return getId();
			case 34:
				return getIdForExpression();
			case 29:
				return getName();
			case 108:
				return getPrettyName();
			case 112:
				return getLabel();
			case 109:
				return getDescription();
			case 113:
				return getDescriptionLabel();
			case 110:
				return getComment();
			case 107:
				return getCommentLabel();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	// Identical to get, since no field here is created lazily; the split between the two matters
	// only in subclasses that add lists, such as BaseItemObject.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 111:
				return getId();
			case 34:
				return getIdForExpression();
			case 29:
				return getName();
			case 108:
				return getPrettyName();
			case 112:
				return getLabel();
			case 109:
				return getDescription();
			case 113:
				return getDescriptionLabel();
			case 110:
				return getComment();
			case 107:
				return getCommentLabel();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

}
