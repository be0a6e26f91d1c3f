package com.ibm.smarts.combinations.generator.api;

/**
 * The requirements for columns.
 * Can specify the expected quantity of values and if nulls are allowed.
 */
public interface IFilter {

    /**
     * The amount of distinct values expected for a given column.
     * @return an interger bigger than 0.
     */
    int getSelectedValuesCount();

    /**
     * True if the nulls have to be avoid while creating the combinations.
     * @return true if nulls have to be avoid, else false.
     */
    boolean excludesNulls();

}
