/*
 * Holds a list of data columns plus an optional matrix row column and an optional matrix column
 * column, turning null constructor arguments into empty Optionals for callers.
 */
package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.api.IMatrixDataGroup;

import java.util.List;
import java.util.Optional;

/**
 * 
 * This class represents a group of IDataColumns
 *
 */
public class MatrixDataGroup implements IMatrixDataGroup {
	List<IDataColumn> chartDataGroup;
	Optional<IDataColumn> row;
	Optional<IDataColumn> column;
	
	public MatrixDataGroup(List<IDataColumn> chartDataGroup, IDataColumn row, IDataColumn column) {
		// The list is stored as given, not copied, so later changes by the caller show through
		// getChatDataGroup.
		this.chartDataGroup = chartDataGroup;
		// The null check is needed because Optional.of throws on null.
		this.row = row == null ? Optional.empty() : Optional.of(row);
		this.column = column == null ? Optional.empty() : Optional.of(column);
	}

	/**
	 * 
	 * @return a group of IDataColumns
	*/
	@Override
	public List<IDataColumn> getChatDataGroup() {
		return chartDataGroup; 
	}
	
	/**
	 * 
	 * @return Optional row
	*/
	@Override
	public Optional<IDataColumn> getMatrixRow() {
		return this.row;
	}
	
	/**
	 * 
	 * @return Optional column
	*/
	@Override
	public Optional<IDataColumn> getMatrixColumn() {
		return this.column;
	}

}
