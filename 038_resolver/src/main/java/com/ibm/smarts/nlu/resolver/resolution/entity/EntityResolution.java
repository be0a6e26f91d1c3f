/*
 * Holds one candidate resolution: the resolver entity from the NLU request paired with the feature
 * a search matched it to. The constructor copies the feature's asset and dataset references, match
 * reason, confidence and feature type into final fields, and parses the feature's column-info JSON
 * once. The entity, lexical distance, cost and set of processing rules stay mutable for later
 * processing steps. Equality and hashing cover both the fixed and the mutable fields.
 */
package com.ibm.smarts.nlu.resolver.resolution.entity;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.nlu.resolver.internal.processor.ProcessingRules;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedFeature;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Class to store the entity resolution information
 * this class holds the NLU entity from the NLU analyzer and the feature it was resolved to
 */
public class EntityResolution {

    private final MatchedFeature matchedFeature;
    private final String moduleId;
    private final String datasetId;
    /**
     * Null when the matched feature carries no column-info string or an empty one; otherwise the
     * parsed JSON.
     */
    private final ColumnInfo colInfo;
    private final MatchReason matchReason;
    private final FeatureType type;
    private final double matchConfidence;
    private ResolverEntity nluEntity;
    private double lexicalDistance;
    /**
     * Stays 0.0 unless set by the three-argument constructor or by setCost.
     */
    private double cost;
    /**
     * An EnumSet, so adding a rule twice keeps one copy and iteration follows the ProcessingRules
     * declaration order.
     */
    private EnumSet<ProcessingRules> applicableRules = EnumSet.noneOf(ProcessingRules.class);

    /**
     * Both match and match.getFeature() are dereferenced here, so neither may be null.
     */
    public EntityResolution(ResolverEntity nluEntity, MatchedFeature match) {
        this.nluEntity = nluEntity;
        this.matchedFeature = match;
        this.moduleId = match.getFeature().getAssetRef();
        this.datasetId = match.getFeature().getDatasetRef();
        this.matchReason = match.getMatchReason();
        this.matchConfidence = match.getConfidence();
        this.type = match.getFeatureType();
        String colInfoJSON = match.getFeature().getColumnInfo();
        // A null or empty string skips unmarshalling rather than handing blank input to the JSON
        // parser.
        if (colInfoJSON != null && !colInfoJSON.isEmpty()) {
            this.colInfo = CommonJAXBHelper.unmarshalFromJSON(ColumnInfo.class, colInfoJSON);
        } else {
            this.colInfo = null;
        }
    }

    /**
     * Runs the two-argument constructor first, then sets cost, which would otherwise remain 0.0.
     */
    public EntityResolution(ResolverEntity nluEntity, MatchedFeature match, double cost) {
        this(nluEntity, match);
        this.cost = cost;
    }

    public ResolverEntity getNluEntity() {
        return nluEntity;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public ColumnInfo getColInfo() {
        return colInfo;
    }

    public MatchReason getMatchReason() {
        return matchReason;
    }

    public double getMatchConfidence() {
        return matchConfidence;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void addRule(ProcessingRules rule) {
        applicableRules.add(rule);
    }

    /**
     * Rules in the list that are not present are ignored.
     */
    public void removeRules(List<ProcessingRules> rules) {
        applicableRules.removeAll(rules);
    }

    /**
     * The new rule is added even when oldRule was absent; if both arguments are the same rule, it
     * ends up present.
     */
    public void replaceRule(ProcessingRules oldRule, ProcessingRules newRule) {
        applicableRules.remove(oldRule);
        applicableRules.add(newRule);
    }

    public void setNluEntity(ResolverEntity nluEntity) {
        this.nluEntity = nluEntity;
    }

    /**
     * Returns the internal set itself, so changes a caller makes to it change this resolution's
     * rules and its equality.
     */
    public Set<ProcessingRules> getApplicableRules() {
        return applicableRules;
    }

    public FeatureType getType() {
        return type;
    }

    public MatchedFeature getMatchedFeature() {
        return matchedFeature;
    }

    public double getLexicalDistance() {
        return lexicalDistance;
    }

    public void setLexicalDistance(double lexicalDistance) {
        this.lexicalDistance = lexicalDistance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityResolution)) return false;
        EntityResolution that = (EntityResolution) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(that.getLexicalDistance(), getLexicalDistance()) == 0 &&
                Double.compare(that.getMatchConfidence(), getMatchConfidence()) == 0 &&
                Double.compare(that.getCost(), getCost()) == 0 &&
                Objects.equals(getNluEntity(), that.getNluEntity()) &&
                Objects.equals(getMatchedFeature(), that.getMatchedFeature()) &&
                Objects.equals(getModuleId(), that.getModuleId()) &&
                Objects.equals(getDatasetId(), that.getDatasetId()) &&
                Objects.equals(getColInfo(), that.getColInfo()) &&
                getMatchReason() == that.getMatchReason() &&
                getType() == that.getType() &&
                Objects.equals(getApplicableRules(), that.getApplicableRules());
    }

    @Override
    public int hashCode() {
        // Cost, lexical distance, entity and rules are all mutable and feed the hash. Changing any
        // of them while the object sits in a hash-based collection leaves it in the wrong bucket.
        return Objects.hash(getNluEntity(), getMatchedFeature(), getModuleId(), getDatasetId(), getColInfo(),
                getMatchReason(), getType(), getLexicalDistance(), getMatchConfidence(), getCost(),
                getApplicableRules());
    }

    @Override
    public String toString() {
        // Each call marshals matchedFeature and colInfo to pretty-printed JSON.
        return "EntityResolution{" +
                " nluEntity=" + nluEntity +
                ", matchedFeature=" + CommonJAXBHelper.marshalToJSON(matchedFeature, true) +
                ", moduleId='" + moduleId + '\'' +
                ", datasetId='" + datasetId + '\'' +
                ", colInfo=" + CommonJAXBHelper.marshalToJSON(colInfo, true) +
                ", matchReason=" + matchReason +
                ", type=" + type +
                ", lexicalDistance=" + lexicalDistance +
                ", matchConfidence=" + matchConfidence +
                ", cost=" + cost +
                ", applicableRules=" + applicableRules +
                '}';
    }
}
