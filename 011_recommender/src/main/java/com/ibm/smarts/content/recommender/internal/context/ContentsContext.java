/*
 * Accumulates the intermediate results of one content-generation run over an analysis scope: a
 * resolved topic, a decision tree with its driver node groups, candidate column combinations from
 * the tree and from predictive steps, guided combinations, filters, excluded column sets and the
 * produced contents. Each stage stores its output through a setter or an add method, and the next
 * stage reads it back through the matching getter. The getters return the live collections, so
 * anything added through them is seen by every later reader. The client manager is resolved from
 * the request at construction but can be replaced with setClientManager.
 */
package com.ibm.smarts.content.recommender.internal.context;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.ResolvedTopic;
import com.ibm.smarts.content.recommender.internal.context.drivers.DecisionTree;
import com.ibm.smarts.content.recommender.internal.context.drivers.Node;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.FieldRecommendationRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ContentsContext {

    // input
    private final AnalysisScope scope;

    // steps of generate contents
    private ResolvedTopic resolvedTopic;
    private DecisionTree decisionTree;
    /**
     * Each inner list is one group of driver nodes; the field starts as an empty list, so it is
     * null only if setDrivers is given null.
     */
    private List<List<Node>> drivers = new ArrayList<>();

    /**
     * This list and the next have no setter: they are created with the context and only grow
     * through their add methods.
     */
    private List<CandidateCombination> decisionTreeCombinations = new ArrayList<>();
    private List<CandidateCombination> candidatePredictiveCombinations = new ArrayList<>();

    private List<IRCombination> guidedCombinations = new ArrayList<>();
    private List<BaseFilter> topBottomInclusionFilters = new ArrayList<>();
    private List<IRContent> irContents = new ArrayList<>();
    /**
     * Each element is a set of column names, so {a, b} and {b, a} are the same entry and are kept
     * once.
     */
    private Set<Set<String>> nonPermissibleCombos = new HashSet<>();

    // Convenience references
    private final RequestContext requestContext;
    private SmartsCaClientManager clientManager;

    private List<FieldRecommendationRecord> interestingFields = new ArrayList<>();
    private List<FieldRecommendationRecord> influencerFields = new ArrayList<>();
    private List<CandidateCombination> relatedCombinations = new ArrayList<>();

    private QuickAccessSmartsModule indexedSM;

    /**
     * Overrides the manager resolved from the request, including a null one when the request had
     * no creator attribute.
     */
    public void setClientManager(SmartsCaClientManager clientManager) {
        this.clientManager = clientManager;
    }

    /**
     * Returns null for a missing request or a missing creator attribute; otherwise builds a
     * manager for this request through the stored creator.
     */
    private SmartsCaClientManager getSmartsCaClientManager(RequestContext requestContext) {
        if (requestContext == null) {
            return null;
        }

        ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator == null) {
            return null;
        }

        return clientManagerCreator.create(requestContext);
    }

    /**
     * interestFields is kept by reference, so later changes the caller makes to that list show in
     * getInterestingFields. resolvedTopic and decisionTree stay null until their setters run.
     */
    public ContentsContext(AnalysisScope scope, RequestContext requestContext, List<FieldRecommendationRecord> interestFields, QuickAccessSmartsModule quick) {
        this.scope = scope;
        this.requestContext = requestContext;
        this.clientManager = getSmartsCaClientManager(requestContext);
        this.interestingFields = interestFields;

        // Gives the influencer list a fresh empty list here; setInfluencers later swaps in a whole
        // list.
        this.influencerFields = new ArrayList<>();

        this.indexedSM = quick;
    }


    public RequestContext getRequestContext() {
        return requestContext;
    }

    public AnalysisScope getScope() {
        return scope;
    }

    public SmartsCaClientManager getClientManager() {
        return clientManager;
    }

    public ResolvedTopic getResolvedTopic() {
        return resolvedTopic;
    }

    public void setResolvedTopic(ResolvedTopic resolvedTopic) {
        this.resolvedTopic = resolvedTopic;
    }

    public DecisionTree getDecisionTree() {
        return decisionTree;
    }

    public void setDecisionTree(DecisionTree decisionTree) {
        this.decisionTree = decisionTree;
    }

    public List<List<Node>> getDrivers() {
        return drivers;
    }

    public void setDrivers(List<List<Node>> drivers) {
        this.drivers = drivers;
    }

    public List<CandidateCombination> getDecisionTreeCombinations() {
        return decisionTreeCombinations;
    }

    public void addDecisionTreeCombination(CandidateCombination candidate) {
        decisionTreeCombinations.add(candidate);
    }

    /**
     * Appends every candidate in order; passing null throws NullPointerException from
     * ArrayList.addAll.
     */
    public void addDecisionTreeCombinations(List<CandidateCombination> candidates) {
        decisionTreeCombinations.addAll(candidates);
    }

    public List<FieldRecommendationRecord> getInterestingFields() {
        return interestingFields;
    }

    public void setInfluencers(List<FieldRecommendationRecord> recs) {
        this.influencerFields = recs;
    }


    public List<FieldRecommendationRecord> getInfluencers() {
        return influencerFields;
    }

    public void setInterestingFields(List<FieldRecommendationRecord> recs) {
        this.interestingFields = recs;
    }

    public List<CandidateCombination> getRelatedCombinations() {
        return relatedCombinations;
    }

    /**
     * Replaces the list reference, so later changes the caller makes to the passed list show in
     * getRelatedCombinations.
     */
    public void setRelatedCombinations(List<CandidateCombination> combinations) {
        this.relatedCombinations = combinations;
    }

    public QuickAccessSmartsModule getIndexedSM() {
        return indexedSM;
    }

    public void setIndexedSM(QuickAccessSmartsModule indexedSM) {
        this.indexedSM = indexedSM;
    }

    public void addPredictiveCandidateCombination(CandidateCombination combination) {
        candidatePredictiveCombinations.add(combination);
    }

    public List<BaseFilter> getTopBottomInclusionFilters() {
        return topBottomInclusionFilters;
    }

    public List<CandidateCombination> getCandidatePredictiveCombinations() {
        return candidatePredictiveCombinations;
    }

    public List<IRContent> getIRContents() {
        return irContents;
    }

    public void addIRContent(IRContent ir) {
        this.irContents.add(ir);
    }

    /**
     * Appends in the given order after any contents already added one by one through addIRContent.
     */
    public void addIRContents(List<IRContent> irs) { this.irContents.addAll(irs); }

    public List<IRCombination> getGuidedCombinations() {
        return guidedCombinations;
    }

    public void setGuidedCombinations(List<IRCombination> guidedCombinations) {
        this.guidedCombinations = guidedCombinations;
    }

    public Set<Set<String>> getNonPermissibleCombos() {
        return nonPermissibleCombos;
    }

    public void setNonPermissibleCombos(Set<Set<String>> nonPermissibleCombos) {
        this.nonPermissibleCombos = nonPermissibleCombos;
    }

    /**
     * Compares every one of the sixteen fields, with lists compared element by element in order.
     * CandidateCombination does not override equals, so two contexts holding separately built but
     * identical combinations compare unequal. Because the lists keep growing as stages run, the
     * result can change over the life of a context.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ContentsContext))
            return false;
        ContentsContext that = (ContentsContext) o;
        return Objects.equals(getScope(), that.getScope()) && Objects.equals(getResolvedTopic(), that.getResolvedTopic()) && Objects.equals(getDecisionTree(), that.getDecisionTree()) && Objects.equals(getDrivers(), that.getDrivers()) && Objects.equals(getDecisionTreeCombinations(), that.getDecisionTreeCombinations()) && Objects.equals(getCandidatePredictiveCombinations(), that.getCandidatePredictiveCombinations()) && Objects.equals(getGuidedCombinations(), that.getGuidedCombinations()) && Objects.equals(getTopBottomInclusionFilters(), that.getTopBottomInclusionFilters()) && Objects.equals(irContents, that.irContents) && Objects.equals(getNonPermissibleCombos(), that.getNonPermissibleCombos()) && Objects.equals(getRequestContext(), that.getRequestContext()) && Objects.equals(getClientManager(), that.getClientManager()) && Objects.equals(getInterestingFields(), that.getInterestingFields()) && Objects.equals(influencerFields, that.influencerFields) && Objects.equals(getRelatedCombinations(), that.getRelatedCombinations()) && Objects.equals(getIndexedSM(), that.getIndexedSM());
    }

    /**
     * Hashes the same sixteen fields that equals compares, keeping the two consistent. The hash
     * changes whenever a stage adds to a collection, so a context held in a hash-based collection
     * is no longer found after it changes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getScope(), getResolvedTopic(), getDecisionTree(), getDrivers(), getDecisionTreeCombinations(), getCandidatePredictiveCombinations(), getGuidedCombinations(), getTopBottomInclusionFilters(), irContents, getNonPermissibleCombos(), getRequestContext(), getClientManager(), getInterestingFields(), influencerFields, getRelatedCombinations(), getIndexedSM());
    }

    /**
     * Prints every field, and each collection prints all its elements, so the output grows with
     * the run's results.
     */
    @Override
    public String toString() {
        return "ContentsContext{" +
                "scope=" + scope +
                ", resolvedTopic=" + resolvedTopic +
                ", decisionTree=" + decisionTree +
                ", drivers=" + drivers +
                ", decisionTreeCombinations=" + decisionTreeCombinations +
                ", candidatePredictiveCombinations=" + candidatePredictiveCombinations +
                ", guidedCombinations=" + guidedCombinations +
                ", topBottomInclusionFilters=" + topBottomInclusionFilters +
                ", irContents=" + irContents +
                ", nonPermissibleCombos=" + nonPermissibleCombos +
                ", requestContext=" + requestContext +
                ", clientManager=" + clientManager +
                ", interestingFields=" + interestingFields +
                ", influencerFields=" + influencerFields +
                ", relatedCombinations=" + relatedCombinations +
                ", indexedSM=" + indexedSM +
                '}';
    }
}
