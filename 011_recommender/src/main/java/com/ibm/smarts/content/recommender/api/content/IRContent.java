/*
 * Holds one insight recipe independent of any SMARTS model: id, topic, scored column-and-filter
 * combinations, filters for the whole recipe and free-text details. Score and aggregation type are
 * set only through setters. Every constructor funnels into the four-argument one, which copies
 * combinations and global filters into owned lists and treats null as empty. The copy constructor
 * also carries details, but score and aggregation type start again at 0.0 and null. Setters for
 * the two lists clear and refill them in place, so list references obtained from the getters stay
 * valid.
 */
package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.schema.AggregationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class contains the model agnostic structured representation of an
 * Insight Recipe.
 */
public class IRContent {
    private String id;
    private String topicId;
    /**
     * Both lists are owned by the instance; the constructors and setters copy elements in rather
     * than keeping the caller's list.
     */
    private List<IRCombination> combinations = new ArrayList<>();
    private List<BaseFilter> globalFilters = new ArrayList<>();
    /**
     * No constructor takes the score; it stays 0.0 until setScore is called.
     */
    private double score;
    private String details;
    private AggregationType aggregationType;

    public IRContent(String id, String topicId, List<IRCombination> combinations,
                     List<BaseFilter> globalFilters){
        this.id = id;
        this.topicId = topicId;
        if(combinations!=null){
            this.combinations.addAll(combinations);
        }
        if(globalFilters!=null){
            this.globalFilters.addAll(globalFilters);
        }
    }

    /**
     * Builds the recipe from JSON using id, topicId, combinations, globalFilters and details; the
     * lists pass through the same null-to-empty copying.
     */
    @JsonCreator
    public IRContent(@JsonProperty("id") String id,
                     @JsonProperty("topicId") String topicId,
                     @JsonProperty("combinations") List<IRCombination> combinations,
                     @JsonProperty("globalFilters") List<BaseFilter> globalFilters,
                     @JsonProperty("details") String details) {
        this(id, topicId, combinations, globalFilters);
        this.details = details;
    }

    /**
     * The new lists hold the same IRCombination objects as the source, so changing one of those
     * combinations alters both recipes.
     */
    public IRContent(IRContent irContent) {
        this(irContent.getId(), irContent.getTopicId(), irContent.getCombinations(),
                irContent.globalFilters);
        this.details = irContent.getDetails();
    }

    /**
     * Clears and refills the existing list, so earlier references from getCombinations see the new
     * contents.
     */
    public void setCombinations(List<IRCombination> combinations){
        this.combinations.clear();
        this.combinations.addAll(combinations);
    }

    public String getId() {
        return id;
    }

    public double getScore(){
        return score;
    }

    public void setScore(double score){
        this.score = score;
    }

    public String getTopicId(){
        return topicId;
    }

    /**
     * Returns the live list; modifying it changes this recipe.
     */
    public List<IRCombination> getCombinations(){
        return combinations;
    }

    public List<BaseFilter> getGlobalFilters() {
        return globalFilters;
    }

    /**
     * Same in-place replacement as setCombinations, applied to the recipe-wide filters.
     */
    public void setGlobalFilters(List<BaseFilter> filters) {
        this.globalFilters.clear();
        this.globalFilters.addAll(filters);
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IRContent)) return false;
        IRContent irContent = (IRContent) o;
        // getId and getTopicId are dereferenced directly, so this comparison needs a non-null id
        // and topic on this instance, while details may be null on either side; aggregation type
        // is compared by reference.
        return Double.compare(irContent.getScore(), getScore()) == 0 &&
                getId().equals(irContent.getId()) &&
                getTopicId().equals(irContent.getTopicId()) &&
                getCombinations().equals(irContent.getCombinations()) &&
                getGlobalFilters().equals(irContent.getGlobalFilters()) &&
                Objects.equals(getDetails(), irContent.getDetails()) &&
                getAggregationType() == irContent.getAggregationType();
    }

    @Override
    public int hashCode() {
        // Covers the same seven values as equals, keeping equal recipes on equal hash codes.
        return Objects.hash(getId(), getTopicId(), getCombinations(), getGlobalFilters(), getScore(), getDetails(),  getAggregationType());
    }

    @Override
    public String toString() {
        return  "IRContent{" +
                "id='" + id + '\'' +
                ", topicId='" + topicId + '\'' +
                ", combinations=" + combinations +
                ", globalFilters=" + globalFilters +
                ", score=" + score +
                ", details='" + details + '\'' +
                ", aggregationType=" + aggregationType +
                '}';
    }
}
