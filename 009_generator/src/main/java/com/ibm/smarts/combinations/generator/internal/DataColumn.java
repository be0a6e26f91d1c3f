/*
 * Adapts a schema ColumnInfo to the IDataColumn view that the combination generator uses.
 * Descriptive getters forward to ColumnInfo, while statistics, concept ancestry and nullability
 * are derived from it. Each statistic getter scans ci.getStatistics() on first use and caches the
 * first matching value in a field, with a sentinel initial value to tell "not yet read" from
 * "read". Concept queries resolve the column's concept IDs through the ConceptsRegistry singleton
 * and then walk parent links. An optional IFilter narrows quantity and nullability, and equality
 * combines the column info, owning DataSet, hierarchy and filter.
 */
package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.api.IDataSet;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.decor.ValueDecoration;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

public class DataColumn implements IDataColumn{
	
	private static final int DEFAULT_QUANTITY=0;
	/**
	 * Integer.MIN_VALUE marks quantity and nullCount as not yet read; after the first getter call
	 * the field holds a real count or the default, so that scan runs once.
	 */
	private static final int UNINITIALIZED_INT = Integer.MIN_VALUE;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative number, so a stored density
	 * equal to it is treated as unread.
	 */
	private static final double UNINITIALIZED_DOUBLE = Double.MIN_VALUE;
	private static final double DEFAULT_DENSITY=0;
	private static final double DEFAULT_MIN = Double.MIN_VALUE;
	private static final double DEFAULT_MAX = Double.MIN_VALUE;
	private static final int DEFAULT_NULL_COUNT=0;
	/**
	 * The mean and standard deviation defaults act as not-found markers: their getters rescan the
	 * statistics whenever the held value still compares equal to these numbers.
	 */
	private static final double DEFAULT_MEAN=1.0000000001;
	private static final double DEFAULT_STD_DEV=1.0000000001;
	private ColumnInfo ci;
	private DataSet dataset;
	private int quantity = UNINITIALIZED_INT;
	private double density = UNINITIALIZED_DOUBLE;
	private Value mean=new DoubleValue(DEFAULT_MEAN);
	private Value stdDev=new DoubleValue(DEFAULT_STD_DEV);
	private Value min=new DoubleValue(DEFAULT_MIN);
	private Value max=new DoubleValue(DEFAULT_MAX);
	private int nullCount = UNINITIALIZED_INT;
	private boolean nullable = false;
	/**
	 * Null means the column is not hierarchical; isHierchical and getHierarchy both key off this
	 * null check.
	 */
	private List<IDataColumn> hierarchy = null;
	private List<IDataColumn> parentHierarchy = new ArrayList<>();
	private IFilter filter = null;
	private boolean isPrimary = false;

	
	/**
	 * Leaves dataset and filter null, so getDataSet returns null and the statistic getters apply
	 * no filter.
	 */
	public DataColumn(ColumnInfo ci) {
		this.ci = ci;
		
	}
	public DataColumn(ColumnInfo ci, DataSet ds2, IFilter f){
		this.ci=ci;
		this.dataset=ds2;
		this.filter=f;
	}
	public DataColumn(ColumnInfo ci, DataSet ds2, IFilter f, boolean isPrimary) {
		this.ci = ci;
		this.dataset = ds2;
		this.filter = f;
		this.isPrimary = isPrimary;
	}
	public DataColumn(ColumnInfo ci, DataSet ds2, List<IDataColumn> parentHierarchy, IFilter f, boolean isPrimary) {
		this.ci = ci;
		this.dataset = ds2;
		this.parentHierarchy = parentHierarchy;
		this.filter = f;
		this.isPrimary = isPrimary;
	}
	@Override
	public boolean isPrimary() {
		return this.isPrimary;
	}
	@Override
	public IDataSet getDataSet() {
		return dataset;
	}
	@Override
	public String getId() {
		return ci.getId();
	}
	
	@Override
	public String getIdForExpression() {
		return ci.getIdForExpression();
	}
	
	@Override
	public String getName(){
		return ci.getName();
	}
	
	@Override
	public String getDescription(){
		return ci.getDescription();
	}
	
	@Override
	public TextInfo getLabel(){
		return ci.getLabel();
	}
	
	@Override
	public DataType getDataType(){
		return ci.getDataType();
	}
	
	@Override
	public UsageType getUsageType() {
		// Falls back to AUTOMATIC when the column has no semantic info or that info carries no
		// usage.
		if (ci.getSemanticInfo() != null && ci.getSemanticInfo().getUsage() != null)
			return ci.getSemanticInfo().getUsage();
		return UsageType.AUTOMATIC;
	}

	@Override
	public SemanticInfo getSemanticInfo() {
		return ci.getSemanticInfo();
	}
	
	@Override
	public List<String> getSamples(){
		return ci.getSamples();
	}
	
	@Override
	public List<String> getSampleDistinctValues(){
		return ci.getSampleDistinctValues();
	}
	
	@Override
	public List<Integer> getSampleDistinctValueCounts(){
		return ci.getSampleDistinctValueCounts();
	}
	

	@Override
	public List<Statistic> getStatistics(){
		return ci.getStatistics();
	}
	
	
	@Override
	public List<Statistic> getSampleStatistics(){
		return ci.getSampleStatistics();
	}
	
	@Override
	public List<ValueDecoration> getValueDecorations(){
		return ci.getValueDecorations();
	}

	@Override
	public String getExpression() {
		return ci.getExpression();
	}

	@Override
	public List<String> getFlatListOfConcepts() {
		// Columns without semantic info get an empty list, which DataItemComb treats as a column
		// with no concepts.
		if (ci.getSemanticInfo() == null) return Collections.emptyList();
		
		// Maps the column's concept entries to their IDs, resolves them in the registry, and
		// expands each resolved concept to itself plus its ancestors.
		return getFlattenedConceptsList(
				ConceptsRegistry.instance().getConcepts(ci.getSemanticInfo().getConcepts().stream().map(c-> c.getConceptID()).collect(Collectors.toList())));
	}
	
	@Override
	public boolean hasConcept(String conceptID) {
		
		if (ci.getSemanticInfo() == null) return false;
		
		// Breadth-first walk that starts from the column's own concepts and enqueues the parents
		// of each polled concept, so a match on any ancestor's IRI returns true; no visited set is
		// kept, so a concept reachable by two paths is examined twice.
		Queue<Concept> queue = new LinkedList<>();
		
		queue.addAll(ConceptsRegistry.instance().getConcepts(ci.getSemanticInfo().getConcepts().stream().map(c-> c.getConceptID()).collect(Collectors.toList())));
		while (!queue.isEmpty()) {
			Concept c = queue.poll();
			if(c.getIRI().equals(conceptID)) return true;
			queue.addAll(c.getParents());
		}
		
		return false;
	}
	
	@Override
	public boolean hasAnyOfTheseConcepts(List<String> conceptIDs) {
		
		Queue<Concept> queue = new LinkedList<>();
		
		if (ci.getSemanticInfo() == null) return false;
		
		queue.addAll(ConceptsRegistry.instance().getConcepts(ci.getSemanticInfo().getConcepts().stream().map(c-> c.getConceptID()).collect(Collectors.toList())));
		while (!queue.isEmpty()) {
			Concept c = queue.poll();
			// Same walk as hasConcept, but it succeeds as soon as any concept IRI appears in
			// conceptIDs; an empty conceptIDs list always yields false.
			if(conceptIDs.contains(c.getIRI())) return true;
			queue.addAll(c.getParents());
		}
		
		return false;
	}	
	
	private  List<String> getFlattenedConceptsList(List<Concept> c) {
		
		// The set drops IRIs shared between several concepts' ancestries, so the returned list has
		// no duplicates and no guaranteed order.
		Set<String> conceptsList = new HashSet<>();
		for (Concept concept : c) {
			
			// Null entries in the resolved list are skipped rather than failing.
			if (concept != null) {
				conceptsList.add(concept.getIRI());
				// A concept with no parents contributes only its own IRI, and the ancestor lookup
				// is skipped.
				if(concept.getParents().isEmpty()) continue; 
				conceptsList.addAll(concept.getAncestors().stream().map(Concept::getIRI)
						.collect(Collectors.toList()));
			}
		}
		return conceptsList.stream().collect(Collectors.toList());
		
	}
	
	@Override
	public boolean hasStatistic(StatisticType statType) {
		for (Statistic stat : ci.getStatistics()) {
			// Only a statistic of the requested type with a non-null value counts.
			if (stat.getType().equals(statType) && stat.getValue() != null) return true;
		}
		return false;
	}
	
	@Override
	public int getQuantity(){
		if(this.quantity == UNINITIALIZED_INT){
			// Set to 0 before scanning, so a column without a DISTINCT_COUNT statistic is not
			// rescanned on later calls.
			quantity=DEFAULT_QUANTITY;
			for ( Statistic stat : this.ci.getStatistics()){
				if (stat.getType().equals(StatisticType.DISTINCT_COUNT) && stat.getValue() != null){
					if(filter!=null){
						// A filter caps the count at the number of selected values; for example,
						// 50 distinct values with 10 selected gives 10.
						quantity = Math.min(stat.getValue().intValue(), filter.getSelectedValuesCount()); 
					} else {
						quantity= stat.getValue().intValue();
					}
					break;
				}
			}
		}
		return quantity;
	}
	
	
	@Override
	public boolean isQuantityUndefined(){
		// Forces the lazy read so the test below sees the real count; a missing statistic or a
		// count of zero both read as undefined.
		if (quantity == UNINITIALIZED_INT) quantity = getQuantity();
		return  quantity == DEFAULT_QUANTITY ;
	}
	
	@Override
	public Value getMean(){
		// While no MEAN statistic has been found the field keeps the sentinel, so the scan repeats
		// on each call.
		if (Double.compare(mean.doubleValue(), DEFAULT_MEAN) ==0){
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.MEAN) && stat.getValue() != null){
					mean = stat.getValue();
					break;
				}
			}
		}
		
		return mean;
	}
	
	@Override
	public Value getStdDev(){
		

		// As with getMean, the scan repeats on each call until a STDDEV statistic with a value is
		// found.
		if (Double.compare(stdDev.doubleValue(), DEFAULT_STD_DEV) ==0){
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.STDDEV) && stat.getValue() != null){
					stdDev = stat.getValue();
					break;
				}
			}
		}
		return stdDev;
	}
	
	@Override
	public double getDensity() {
		if (Double.compare(this.density, UNINITIALIZED_DOUBLE)==0){
			// Reset to 0 first, so without a DENSITY statistic the method returns 0 and later
			// calls skip the scan.
			this.density=DEFAULT_DENSITY;
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.DENSITY) && stat.getValue() != null){
					density = stat.getValue().doubleValue();
					break;
				}
			}
		}
		return this.density;
	}
	@Override
	public Value getMin() {
		// A missing MIN_VALUE statistic leaves the value at Double.MIN_VALUE, which is returned
		// and causes another scan on the next call; getMax behaves the same way for MAX_VALUE.
		if (Double.compare(this.min.doubleValue(), DEFAULT_MIN)==0){
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.MIN_VALUE) && stat.getValue() != null){
					min = stat.getValue();
					break;
				}
			}
		}
		return this.min;
	}
	@Override
	public Value getMax() {
		if (Double.compare(this.max.doubleValue(), DEFAULT_MAX)==0){
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.MAX_VALUE) && stat.getValue() != null){
					max = stat.getValue();
					break;
				}
			}
		}
		return this.max;
	}
	@Override
	public boolean isNullable() {
		if (this.nullCount == UNINITIALIZED_INT){
			// nullCount is marked as read before scanning, but nullable changes only when a
			// NULL_COUNT statistic with a value exists, so without one the column reports false.
			nullCount=DEFAULT_NULL_COUNT;
			for (Statistic stat:this.ci.getStatistics()) {
				if (stat.getType().equals(StatisticType.NULL_COUNT) && stat.getValue() != null){
					nullCount = stat.getValue().intValue();
					if(filter!=null){
						// With a filter, nullability follows whether the filter lets nulls
						// through, regardless of the counted nulls; without a filter, any count
						// above 0 makes the column nullable.
						nullable = !filter.excludesNulls();
					} else {
						nullable = (nullCount>0);
					}
					break;
				}
			}
		}
		return nullable;
	}
	@Override
	public boolean isHierchical() {
		return hierarchy != null;
	}
	@Override
	public void setHierarchy(List<IDataColumn> hier) {
		this.hierarchy = hier;
	}
	@Override
	public List<IDataColumn> getHierarchy() {
		// Callers get an empty list, not null, for a non-hierarchical column.
		if (!isHierchical()) return Collections.emptyList();
		return hierarchy; 
	}
	
	@Override
	public String toString() {
		return this.ci.getName();
	}
	
	@Override
	public IDataColumn shallowCopy() {
		// The copy shares ci, dataset, the parentHierarchy list and filter with this column and
		// keeps the cached quantity; it starts with no hierarchy, isPrimary false and the other
		// statistics unread.
		DataColumn res = new DataColumn(this.ci);
		res.quantity = this.quantity;
		res.dataset = this.dataset;
		res.parentHierarchy = this.parentHierarchy;
		res.filter = this.filter;
		return res;
	}
	
	@Override
	public List<IDataColumn> getParentHierarchy() {
		return parentHierarchy;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same four fields that equals compares, so parentHierarchy, isPrimary and
		// cached statistics play no part in equality.
		result = prime * result + ((ci == null) ? 0 : ci.hashCode());
		result = prime * result + ((dataset == null) ? 0 : dataset.hashCode());
		result = prime * result + ((hierarchy == null) ? 0 : hierarchy.hashCode());
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataColumn other = (DataColumn) obj;
		if (ci == null) {
			if (other.ci != null)
				return false;
		} else if (!ci.equals(other.ci))
			return false;
		// Delegates to DataSet.equals, which matches only datasets that wrap the same DatasetInfo
		// instance.
		if (dataset == null) {
			if (other.dataset != null)
				return false;
		} else if (!dataset.equals(other.dataset))
			return false;
		if (hierarchy == null) {
			if (other.hierarchy != null)
				return false;
		} else if (!hierarchy.equals(other.hierarchy))
			return false;
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		return true;
	}
	
	@Override
	public void setParentHierarchy(List<IDataColumn> hier) {
		this.parentHierarchy = hier;
	}
	
}
