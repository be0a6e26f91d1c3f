/*
 * Plain value object behind IPrescription: a flag saying whether the calibrated prediction met the
 * goal, the expected change of the target as a Metric, and the list of feature changes that
 * produce it. The constructor stores the list it is given without copying it.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import java.util.List;

public class Prescription implements IPrescription{

	boolean goalAchieved;
	Metric expectedResult;
	List<PrescriptionItem> prescriptionItems;
	
	public Prescription(boolean goalAchieved, Metric expectedResult, List<PrescriptionItem> prescriptionItems) {
		super();
		this.goalAchieved = goalAchieved;
		this.expectedResult = expectedResult;
		this.prescriptionItems = prescriptionItems;
	}

	@Override
	public boolean isGoalAchieved() {
		return goalAchieved;
	}

	@Override
	public Metric expectedResult() {
		return expectedResult;
	}

	@Override
	public List<PrescriptionItem> getPrescriptionItem() {
		return prescriptionItems;
	}

}
