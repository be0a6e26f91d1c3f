package com.ibm.smarts.schema;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypeAdapter;
import com.ibm.smarts.model.value.decor.ValueDecoration;
import com.ibm.smarts.model.value.decor.ValueDecorationAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * Instances of this class define a column.
 * 
 * <p>
 * In addition to the attributes inherited from
 * {@link OverwritableItemObject}, the following information are stored in
 * this class:
 * <ul>
 * <li>The source category of this column.</li>
 * <li>The DataType of this column.</li>
 * <li>The default aggregation to use for this column.</li>
 * <li>The usage to use for this column.</li>
 * <li>The key type to use for this column.</li>
 * <li>An optional SemanticInfo info.</li>
 * <li>An optional list of sample values.</li>
 * <li>An optional list of sample distinct values.</li>
 * <li>An optional list of counts for the sample distinct values.</li>
 * <li>An optional list of statistics computed for this column.</li>
 * <li>An optional list of sample statistics computed for this column.</li>
 * <li>An optional list of value decorations for this column.</li>
 * <li>An expression for the column.</li>
 * </ul>
 * </p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnInfo", propOrder = { "sourceCategory", "dataType",
		"defaultAggregation", "usage", "keyType", "semanticInfo", "samples",
		"sampleDistinctValues", "sampleDistinctValueCounts", "statistics",
		"sampleStatistics", "valueDecorations", "expression" })
public class ColumnInfo extends OverwritableItemObject {
	// Serialized as a plain string in the schema.
	@XmlSchemaType(name = "string")
	protected SourceCategoryType sourceCategory;
	// DataType is converted to and from its string form by DataTypeAdapter during XML binding.
	@XmlElement(required = true, type = String.class)
	@XmlJavaTypeAdapter(DataTypeAdapter.class)
	protected DataType dataType;
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected AggregationType defaultAggregation;
	// When the element is absent on unmarshal the schema default "automatic" applies.
	@XmlElement(defaultValue = "automatic")
	@XmlSchemaType(name = "NMTOKEN")
	protected UsageType usage;
	protected String keyType;
	protected SemanticInfo semanticInfo;
	protected List<String> samples;
	protected List<String> sampleDistinctValues;
	// Presumably parallel to sampleDistinctValues, but nothing here keeps the two lists the same
	// length.
	@XmlElement(type = Integer.class)
	protected List<Integer> sampleDistinctValueCounts;
	protected List<Statistic> statistics;
	protected List<Statistic> sampleStatistics;
	// Each decoration is written as a string through ValueDecorationAdapter.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(ValueDecorationAdapter.class)
	protected List<ValueDecoration> valueDecorations;
	@XmlElement(required = true)
	protected String expression;

	/**
	 * Gets the value of the sourceCategory property.
	 * 
	 * @return possible object is {@link SourceCategoryType }
	 * 
	 */
	public SourceCategoryType getSourceCategory() {
		return sourceCategory;
	}

	/**
	 * Sets the value of the sourceCategory property.
	 * 
	 * @param value
	 *            allowed object is {@link SourceCategoryType }
	 * 
	 */
	public void setSourceCategory(SourceCategoryType value) {
		this.sourceCategory = value;
	}

	/**
	 * Gets the value of the dataType property.
	 * 
	 * @return possible object is {@link DataType }
	 * 
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the value of the dataType property.
	 * 
	 * @param value
	 *            allowed object is {@link DataType }
	 * 
	 */
	public void setDataType(DataType value) {
		this.dataType = value;
	}

	/**
	 * Gets the value of the defaultAggregation property.
	 * 
	 * @return possible object is {@link AggregationType }
	 * 
	 */
	public AggregationType getDefaultAggregation() {
		return defaultAggregation;
	}

	/**
	 * Sets the value of the defaultAggregation property.
	 * 
	 * @param value
	 *            allowed object is {@link AggregationType }
	 * 
	 */
	public void setDefaultAggregation(AggregationType value) {
		this.defaultAggregation = value;
	}

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return possible object is {@link UsageType }
	 * 
	 */
	public UsageType getUsage() {
		return usage;
	}

	/**
	 * Sets the value of the usage property.
	 * 
	 * @param value
	 *            allowed object is {@link UsageType }
	 * 
	 */
	public void setUsage(UsageType value) {
		this.usage = value;
	}

	/**
	 * Gets the value of the keyType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKeyType() {
		return keyType;
	}

	/**
	 * Sets the value of the keyType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKeyType(String value) {
		this.keyType = value;
	}

	/**
	 * Gets the value of the semanticInfo property.
	 * 
	 * @return possible object is {@link SemanticInfo }
	 * 
	 */
	public SemanticInfo getSemanticInfo() {
		return semanticInfo;
	}

	/**
	 * Sets the value of the semanticInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link SemanticInfo }
	 * 
	 */
	public void setSemanticInfo(SemanticInfo value) {
		this.semanticInfo = value;
	}

	/**
	 * Gets the value of the samples property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the samples property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSamples().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getSamples() {
		// All list getters create an empty list on first access, so they never return null,
		// whereas the basicGet methods return null for an unset list.
		if (samples == null) {
			samples = new ArrayList<String>();
		}
		return this.samples;
	}

	/**
	 * Gets the value of the sampleDistinctValues property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the sampleDistinctValues property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSampleDistinctValues().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getSampleDistinctValues() {
		if (sampleDistinctValues == null) {
			sampleDistinctValues = new ArrayList<String>();
		}
		return this.sampleDistinctValues;
	}

	/**
	 * Gets the value of the sampleDistinctValueCounts property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the sampleDistinctValueCounts property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSampleDistinctValueCounts().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 * 
	 */
	public List<Integer> getSampleDistinctValueCounts() {
		if (sampleDistinctValueCounts == null) {
			sampleDistinctValueCounts = new ArrayList<Integer>();
		}
		return this.sampleDistinctValueCounts;
	}

	/**
	 * Gets the value of the statistics property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the statistics property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStatistics().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Statistic }
	 * 
	 * 
	 */
	public List<Statistic> getStatistics() {
		if (statistics == null) {
			statistics = new ArrayList<Statistic>();
		}
		return this.statistics;
	}

	/**
	 * Gets the value of the sampleStatistics property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the sampleStatistics property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSampleStatistics().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Statistic }
	 * 
	 * 
	 */
	public List<Statistic> getSampleStatistics() {
		if (sampleStatistics == null) {
			sampleStatistics = new ArrayList<Statistic>();
		}
		return this.sampleStatistics;
	}

	/**
	 * Gets the value of the valueDecorations property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the valueDecorations property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getValueDecorations().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ValueDecoration }
	 * 
	 * 
	 */
	public List<ValueDecoration> getValueDecorations() {
		if (valueDecorations == null) {
			valueDecorations = new ArrayList<ValueDecoration>();
		}
		return this.valueDecorations;
	}

	/**
	 * Gets the value of the expression property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Sets the value of the expression property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExpression(String value) {
		this.expression = value;
	}

	// Raw accessors for the list fields; they return null when a list was never created, letting
	// feature code skip absent lists.
	protected List<String> basicGetSamples() {
		return samples;
	}

	protected List<String> basicGetSampleDistinctValues() {
		return sampleDistinctValues;
	}

	protected List<Integer> basicGetSampleDistinctValueCounts() {
		return sampleDistinctValueCounts;
	}

	protected List<Statistic> basicGetStatistics() {
		return statistics;
	}

	protected List<Statistic> basicGetSampleStatistics() {
		return sampleStatistics;
	}

	protected List<ValueDecoration> basicGetValueDecorations() {
		return valueDecorations;
	}

	@Override
	protected String getObjectType() {
		return "ColumnInfo";
	}

	@Override
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// The second flag is true only for the enum-typed features, which pass their enum class as
		// the type.
		featureList.add(createFeature(false, true, false, 17, "sourceCategory",
				SourceCategoryType.class));
		featureList.add(createFeature(false, false, false, 19, "dataType", null));
		featureList.add(createFeature(false, true, false, 25, "defaultAggregation",
				AggregationType.class));
		featureList.add(createFeature(false, true, false, 20, "usage",
				UsageType.class));
		featureList.add(createFeature(false, false, false, 26, "keyType", null));
		// clazz is reused, so without a factory every object feature here is registered with a
		// null class.
		Class<?> clazz = null;
		if (factory != null)
			clazz = factory.createSemanticInfo().getClass();
		featureList.add(createFeature(false, false, true, 18, "semanticInfo", clazz));
		// The first flag is true for every list feature and matches the ids handled by setList.
		featureList.add(createFeature(true, false, false, 23, "samples", null));
		featureList.add(createFeature(true, false, false, 24, "sampleDistinctValues",
				null));
		featureList.add(createFeature(true, false, false, 15, "sampleDistinctValueCounts",
				null));
		// Both statistics lists hold Statistic elements and so use the same factory class.
		if (factory != null)
			clazz = factory.createStatistic().getClass();
		featureList.add(createFeature(true, false, true, 27, "statistics", clazz));
		if (factory != null)
			clazz = factory.createStatistic().getClass();
		featureList.add(createFeature(true, false, true, 22, "sampleStatistics", clazz));
		featureList.add(createFeature(true, false, false, 21, "valueDecorations", null));
		featureList.add(createFeature(false, false, false, 16, "expression", null));
		// ColumnInfo features precede those of OverwritableItemObject, which handles every other
		// id.
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	@Override
	protected void set(int featureID, Object value) {
		// Ids not listed here are passed to OverwritableItemObject, which owns the inherited
		// features.
		switch (featureID) {
		case 16:
			setExpression((String) value);
			break;
		case 17:
			setSourceCategory((SourceCategoryType) value);
			break;
		case 18:
			setSemanticInfo((SemanticInfo) value);
			break;
		case 19:
			// Stores a DataType object directly; conversion from a string happens only in the XML
			// adapter.
			setDataType((DataType) value);
			break;
		case 20:
			setUsage((UsageType) value);
			break;
		case 25:
			setDefaultAggregation((AggregationType) value);
			break;
		case 26:
			setKeyType((String) value);
			break;
		default:
			super.set(featureID, value);
		}
	}

	@Override
	protected void setList(int featureID, Object value) {
		// Lists are assigned as given without copying, so the caller and this object share one
		// list.
		switch (featureID) {
		case 15:
			this.sampleDistinctValueCounts = (List<Integer>) value;
			break;
		case 21:
			this.valueDecorations = (List<ValueDecoration>) value;
			break;
		case 22:
			this.sampleStatistics = (List<Statistic>) value;
			break;
		case 23:
			this.samples = (List<String>) value;
			break;
		case 24:
			this.sampleDistinctValues = (List<String>) value;
			break;
		case 27:
			this.statistics = (List<Statistic>) value;
			break;
		default:
			super.setList(featureID, value);
		}
	}

	@Override
	protected Object get(int featureID) {
		// List features go through the lazy getters and therefore never return null.
		switch (featureID) {
		case 15:
			return getSampleDistinctValueCounts();
		case 16:
			return getExpression();
		case 17:
			return getSourceCategory();
		case 18:
			return getSemanticInfo();
		case 19:
			return getDataType();
		case 20:
			return getUsage();
		case 21:
			return getValueDecorations();
		case 22:
			return getSampleStatistics();
		case 23:
			return getSamples();
		case 24:
			return getSampleDistinctValues();
		case 25:
			return getDefaultAggregation();
		case 26:
			return getKeyType();
		case 27:
			return getStatistics();
		default:
			return super.get(featureID);
		}
	}

	@Override
	protected Object basicGet(int featureID) {
		// Same ids as get, but list features return the raw field, which may be null.
		switch (featureID) {
		case 15:
			return basicGetSampleDistinctValueCounts();
		case 16:
			return getExpression();
		case 17:
			return getSourceCategory();
		case 18:
			return getSemanticInfo();
		case 19:
			return getDataType();
		case 20:
			return getUsage();
		case 21:
			return basicGetValueDecorations();
		case 22:
			return basicGetSampleStatistics();
		case 23:
			return basicGetSamples();
		case 24:
			return basicGetSampleDistinctValues();
		case 25:
			return getDefaultAggregation();
		case 26:
			return getKeyType();
		case 27:
			return basicGetStatistics();
		default:
			return super.basicGet(featureID);
		}
	}

}
