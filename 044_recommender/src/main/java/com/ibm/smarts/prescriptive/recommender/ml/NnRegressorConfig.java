/*
 * Holds the neural regressor's tunable settings with defaults: 10000 epochs, 16 hidden units and a
 * 0.01 learning rate. NnRegressor reads the epoch count, hidden size and learning rate. Each of
 * its Adam optimizers gets that learning rate.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

public class NnRegressorConfig {


	private int epochNo = 10000;
	private int nnSize = 16;
	private double lr = 0.01;
	private double rlDecayRate = 0.0001;
	private double minLearningRate = 0.0001;

	public int getEpochNo() {
		return epochNo;
	}

	public void setEpochNo(int epochNo) {
		this.epochNo = epochNo;
	}

	public int getNnSize() {
		return nnSize;
	}

	public void setNnSize(int nnSize) {
		this.nnSize = nnSize;
	}


	public double getLearningRate() {
		return lr;
	}

	public void setLearningRate(double lr) {
		this.lr = lr;
	}

	public double getDecayRate() {
		return rlDecayRate;
	}

	public void setDecayRate(double rlDecayRate) {
		this.rlDecayRate = rlDecayRate;
	}

	public double getMinLearningRate() {
		return minLearningRate;
	}

	public void setMinLearningRate(double minLearningRate) {
		this.minLearningRate = minLearningRate;
	}


}
