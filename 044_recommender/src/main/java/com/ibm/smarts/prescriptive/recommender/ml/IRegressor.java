/*
 * Contract for a regressor trained on a rectangle of data, predicting one target column from
 * listed feature columns. It exposes layer sizes, feature statistics and column names.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveException;

import java.util.List;

public interface IRegressor {

	double predict(double[][] rowOfData) throws PrescriptiveException;

	void fit(RectangleOfData rectangleOfData, int tragetColumnIndex, List<Integer> featureColumnsIndexes);

	int getInputSize();
	int getOutputSize();
	
	List<ColStatistics> getInputColStatistics();
	 int getTragetColumnIndex();
	 List<Integer> getFeatureColumnsIndexes();
	 
	 String getColId(int index);
}
