/*
 * Holds one scored combination of insight recipe columns together with the filters that apply to
 * it. The constructors copy incoming elements into the instance's own ArrayLists and treat a null
 * list as empty. setFilters refills its list in place, while setColumnCombinations swaps in the
 * caller's list itself. The score is fixed at construction, so a different score needs a new
 * instance; equality and hashing cover columns, filters and score.
 */
package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * combination of IRColumns and filters
 */
public class IRCombination {
    /**
     * Starts as an empty list so that a null argument to a constructor still leaves a usable list.
     */
    private List<IRColumn> columnCombinations = new ArrayList<>();
    private List<BaseFilter> filters = new ArrayList<>();
    /**
     * Final with no setter: the score can only be given through a constructor.
     */
    private final double score;

    /**
     * Stores the caller's list reference, unlike setFilters, so later changes the caller makes to
     * that list show up here.
     */
    public void setColumnCombinations(List<IRColumn> columnCombinations){
        this.columnCombinations = columnCombinations;
    }

    @JsonCreator
    public IRCombination(@JsonProperty("columnCombinations") List<IRColumn> columnCombinations,
                         @JsonProperty("filters") List<BaseFilter> filters,
                         @JsonProperty("score") double score){
        if(columnCombinations!=null){
            this.columnCombinations.addAll(columnCombinations);
        }
        if(filters!=null){
            this.filters.addAll(filters);
        }
        this.score = score;
    }

    /**
     * Copies the other combination's lists into new ones; the IRColumn and filter objects inside
     * are the same instances, not duplicates.
     */
    public IRCombination(IRCombination combinationFilters){
        List<IRColumn> columnCombinations = combinationFilters.getColumnCombinations();
        if(columnCombinations!=null){
            this.columnCombinations.addAll(columnCombinations);
        }
        List<BaseFilter> filters = combinationFilters.getFilters();
        if(filters!=null){
            this.filters.addAll(filters);
        }
        this.score = combinationFilters.getScore();
    }

    /**
     * Empties the owned list and copies the new filters in, so a list reference obtained earlier
     * from getFilters stays attached and shows the change.
     */
    public void setFilters(List<BaseFilter> filters){
        this.filters.clear();
        this.filters.addAll(filters);
    }

    public List<IRColumn> getColumnCombinations() {
        return columnCombinations;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this combination.
     */
    public List<BaseFilter> getFilters(){
        return filters;
    }

    public double getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IRCombination)) return false;
        IRCombination that = (IRCombination) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==;
        // column lists compare element by element through IRColumn.equals.
        return Double.compare(that.getScore(), getScore()) == 0 &&
                getColumnCombinations().equals(that.getColumnCombinations()) &&
                Objects.equals(getFilters(), that.getFilters());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getColumnCombinations(), getFilters(), getScore());
    }

    @Override
    public String toString() {
        return  "IRCombination{" +
                "columnCombinations=" + columnCombinations +
                ", filters=" + filters +
                ", score=" + score +
                '}';
    }
}
