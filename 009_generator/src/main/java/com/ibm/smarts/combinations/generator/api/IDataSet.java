/*
 * Describes a data set by its id and name, exposing its column infos, bivariate statistics and
 * whether it is dimensional.
 */
package com.ibm.smarts.combinations.generator.api;

import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;

public interface IDataSet {

    String getId();

    String getName();

    List<ColumnInfo> getColumns();

    List<BivariateStatistics> getBivariateStatistics();

    boolean isDimensional();

}
