package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for parseTreeNode complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="parseTreeNode">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
 *       &lt;sequence>
 *         &lt;element name="partOfSpeech" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="token" type="{http://com.ibm.smarts.schema}tokenInfo"/>
 *         &lt;element name="head" type="{http://com.ibm.smarts.schema}tokenInfo"/>
 *         &lt;element name="children" type="{http://com.ibm.smarts.schema}parseTreeNode" maxOccurs="unbounded"/>
 *         &lt;element name="parent" type="{http://com.ibm.smarts.schema}parseTreeNode"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parseTreeNode", propOrder = {
    "partOfSpeech",
    "token",
    "head",
    "children",
    "parent"
})
public class ParseTreeNode
    extends SmartsObject
{

    @XmlElement(required = true)
    protected String partOfSpeech;
    @XmlElement(required = true)
    protected TokenInfo token;
    @XmlElement(required = true)
    protected TokenInfo head;
    // A required list with maxOccurs unbounded; in memory it is still null until first accessed.
    @XmlElement(required = true)
    protected List<ParseTreeNode> children;
    // A back-reference to the enclosing node. A graph that links child and parent both ways is
    // cyclic, and a plain JAXB marshal of it would not end.
    @XmlElement(required = true)
    protected ParseTreeNode parent;

    /**
     * Gets the value of the partOfSpeech property.
     * 
     * @return
     *      possible object is
     *      {@link String }
     *      
     */
    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    /**
     * Sets the value of the partOfSpeech property.
     * 
     * @param value
     *      allowed object is
     *      {@link String }
     *      
     */
    public void setPartOfSpeech(String value) {
        this.partOfSpeech = value;
    }

    /**
     * Gets the value of the token property.
     * 
     * @return
     *      possible object is
     *      {@link TokenInfo }
     *      
     */
    public TokenInfo getToken() {
        return token;
    }

    /**
     * Sets the value of the token property.
     * 
     * @param value
     *      allowed object is
     *      {@link TokenInfo }
     *      
     */
    public void setToken(TokenInfo value) {
        this.token = value;
    }

    /**
     * Gets the value of the head property.
     * 
     * @return
     *      possible object is
     *      {@link TokenInfo }
     *      
     */
    public TokenInfo getHead() {
        return head;
    }

    /**
     * Sets the value of the head property.
     * 
     * @param value
     *      allowed object is
     *      {@link TokenInfo }
     *      
     */
    public void setHead(TokenInfo value) {
        this.head = value;
    }

    /**
     * Gets the value of the children property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the children property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChildren().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParseTreeNode }
     *    
     */
    public List<ParseTreeNode> getChildren() {
        // Lazy allocation is the same as OverwriteModeller.getEntry.
        if (children == null) {
            children = new ArrayList<ParseTreeNode>();
        }
        return this.children;
    }

    /**
     * Gets the value of the parent property.
     * 
     * @return
     *      possible object is
     *      {@link ParseTreeNode }
     *      
     */
    public ParseTreeNode getParent() {
        return parent;
    }

    /**
     * Sets the value of the parent property.
     * 
     * @param value
     *      allowed object is
     *      {@link ParseTreeNode }
     *      
     */
    public void setParent(ParseTreeNode value) {
        this.parent = value;
    }
    
    protected List<ParseTreeNode> basicGetChildren() {
        return this.children;
    }

    @Override
    protected String getObjectType() {
        return "ParseTreeNode";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

        featureList.add(createFeature(false, false, false, 188, "partOfSpeech", clazz));
        if (factory != null) {
            // Only the class is needed; each call builds a throwaway instance to get it.
            clazz = factory.createTokenInfo().getClass();
        }
        // clazz is reassigned before each reference feature; without that, a feature would inherit
        // the previous feature's element class.
        featureList.add(createFeature(false, false, true, 189, "token", clazz));
        if (factory != null) {
            clazz = factory.createTokenInfo().getClass();
        }
        featureList.add(createFeature(false, false, true, 185, "head", clazz));
        if (factory != null) {
            clazz = factory.createParseTreeNode().getClass();
        }
        // Children (187) is the only list feature here, so it is set through setList and not
        // through set.
        featureList.add(createFeature(true, false, true, 187, "children", clazz));
        if (factory != null) {
            clazz = factory.createParseTreeNode().getClass();
        }
        // The third flag is true for the TokenInfo and ParseTreeNode features and false for the
        // String feature.
        featureList.add(createFeature(false, false, true, 186, "parent", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 185:
                setHead(((TokenInfo)value));
                break;
            case 186:
                setParent(((ParseTreeNode)value));
                break;
            case 188:
                setPartOfSpeech(((String)value));
                break;
            case 189:
                setToken(((TokenInfo)value));
                break;
            // Passing 187 to set throws; lists must use setList.
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setList(int featureID, Object value) {
        switch (featureID) {
            case 187:
                // Assigns the caller's list directly and does not copy it.
                this.children = ((List<ParseTreeNode>) value);
                return;
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 185:
                return getHead();
            case 186:
                return getParent();
            case 187:
                // get allocates an empty children list if none exists, while basicGet below
                // returns null instead.
                return getChildren();
            case 188:
                return getPartOfSpeech();
            case 189:
                return getToken();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 185:
                return getHead();
            case 186:
                return getParent();
            case 187:
                return basicGetChildren();
            case 188:
                return getPartOfSpeech();
            case 189:
                return getToken();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
