package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binding; propOrder sets the element order of type, governor and dependent in the
 * XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nLPDependency", propOrder = {
    "type",
    "governor",
    "dependent"
})
public class NLPDependency extends SmartsObject {

    @XmlElement(required = true)
    protected String type;
    @XmlElement(required = true)
    protected NLPDependencyNode governor;
    @XmlElement(required = true)
    protected NLPDependencyNode dependent;

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the governor property.
     *
     * @return possible object is {@link NLPDependencyNode }
     */
    public NLPDependencyNode getGovernor() {
        return governor;
    }

    /**
     * Sets the value of the governor property.
     *
     * @param value allowed object is {@link NLPDependencyNode }
     */
    public void setGovernor(NLPDependencyNode value) {
        this.governor = value;
    }

    /**
     * Gets the value of the dependent property.
     *
     * @return possible object is {@link NLPDependencyNode }
     */
    public NLPDependencyNode getDependent() {
        return dependent;
    }

    /**
     * Sets the value of the dependent property.
     *
     * @param value allowed object is {@link NLPDependencyNode }
     */
    public void setDependent(NLPDependencyNode value) {
        this.dependent = value;
    }

    @Override
    protected String getObjectType() {
        return "NLPDependency";
    }

    // Governor and dependent both hold NLPDependencyNode, so the factory is asked twice and the
    // same clazz variable is reused for each entry.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory of) {
        List<FeatureObject> fol = new ArrayList<FeatureObject>();
        // ID 10 is also used for "type" in NLPMentionsEntity, so IDs are shared across classes for
        // same-named properties.
        fol.add(createFeature(false, false, false, 10, "type", null));
        Class<?> clazz = null;
        if (of != null) {
            clazz = of.createNLPDependencyNode().getClass();
        }
        fol.add(createFeature(false, false, true, 154, "governor", clazz));
        if (of != null) {
            clazz = of.createNLPDependencyNode().getClass();
        }
        fol.add(createFeature(false, false, true, 155, "dependent", clazz));
        fol.addAll(super.getFeatureList(of));
        return fol;
    }

    // A value of the wrong type fails with ClassCastException; IDs other than 10, 154 and 155
    // throw a RuntimeException.
    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 10:
                setType((String) value);
                return;
            case 154:
                setGovernor((NLPDependencyNode) value);
                return;
            case 155:
                setDependent((NLPDependencyNode) value);
                return;
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 10:
                return getType();
            case 154:
                return getGovernor();
            case 155:
                return getDependent();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // Mirrors get exactly; keep both switches in step when adding a feature.
    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 10:
                return getType();
            case 154:
                return getGovernor();
            case 155:
                return getDependent();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }
}
