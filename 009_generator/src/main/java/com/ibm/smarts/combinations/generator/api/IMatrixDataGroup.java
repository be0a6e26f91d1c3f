package com.ibm.smarts.combinations.generator.api;

import java.util.List;
import java.util.Optional;

/**
 * Similar to {@link IDataGroup} but contains a {@code List<IDataColumn>} of exactly two elements for X and Y column respectively.
 */
public interface IMatrixDataGroup {

    /**
     * The pair holds the X column first and the Y column second.
     */
    List<IDataColumn> getChatDataGroup();

    /**
     * Empty when the group has no matrix row column.
     */
    Optional<IDataColumn> getMatrixRow();

    Optional<IDataColumn> getMatrixColumn();

}
