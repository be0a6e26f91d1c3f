/*
 * Wraps a DatasetInfo as the IDataSet that DataColumn refers to, reading id, name and bivariate
 * statistics from it. Column flattening and the dimensional test are delegated to
 * SmartsModuleUtil.
 */
package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IDataSet;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.List;

public class DataSet implements IDataSet {
	
	
	private DatasetInfo ds;
	public DataSet(DatasetInfo ds) {
		this.ds=ds;
	}

	@Override
	public String getId() {
		return ds.getId();
	}

	@Override
	public String getName() {
		return ds.getName();
	}
	
	@Override
	public List<ColumnInfo> getColumns(){
		
		// Returns the columns as flattened by SmartsModuleUtil, not the nested structure of the
		// DatasetInfo.
		return SmartsModuleUtil.getFlattenedColumns(this.ds);
	}
	
	@Override
	public List<BivariateStatistics> getBivariateStatistics(){
		return this.ds.getBivariateStatistics();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ds == null) ? 0 : ds.hashCode());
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
		DataSet other = (DataSet) obj;
		// Equality compares the wrapped DatasetInfo by reference, so wrappers of equal but
		// distinct infos differ; hashCode stays consistent because identical references share a
		// hash.
		if (ds == null) {
			if (other.ds != null)
				return false;
		} else if (ds != other.ds)
			return false;
		return true;
	}

	@Override
	public boolean isDimensional() {
		return SmartsModuleUtil.isDimension(ds);
	}

}
