/*
 * Applies the Adam optimizer to one parameter matrix: each call folds the gradient into running
 * first and second moment averages, corrects their start-up bias for step t, and returns the
 * weights moved against the scaled gradient. The moments persist between calls, so each instance
 * must serve one matrix of fixed shape.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

public class Adam {

	private double learningRate;
	private static final double ALPHA = 1e-2;
	private static final double BETA1 = 0.9;
	private static final double BETA2 = 0.999;
	private static final double EPSILON = 1e-08;
	private double[][] m = null;
	private double[][] v = null;
	
	public Adam(double learningRate){
		this.learningRate = learningRate;
	}
	
	public Adam(){
		this.learningRate = ALPHA;
	}

	public double[][] update(double[][] dw, double[][] w, int t) {
		if(m== null)
			m = NumJa.multiply(1 - BETA1, dw);
		else
			m = NumJa.add(NumJa.multiply(BETA1, m), NumJa.multiply(1 - BETA1, dw));
		if(v== null)
			v = NumJa.multiply(1 - BETA2, NumJa.power(dw, 2));
		else
			v = NumJa.add(NumJa.multiply(BETA2, v), NumJa.multiply(1 - BETA2, NumJa.power(dw, 2)));
	    // t must start at 1: at t=1, f1 = 0.1 undoes the first m = 0.1·dw, and f2 = 0.001 undoes v
	    // = 0.001·dw², so the step is about learningRate·dw/|dw|; t=0 would make f1 zero.
	    double f1 = 1 - Math.pow(BETA1, t);
	    double[][] mCorrect =  NumJa.divide(m, f1);
	    double f2 = 1 - Math.pow(BETA2, t);
	    double[][] vCorrect = NumJa.divide(v, f2);
	    double[][] diff = NumJa.divide( NumJa.multiply(learningRate, mCorrect),  NumJa.add(NumJa.sqrt(vCorrect), EPSILON));
		return  NumJa.subtract(w, diff);
	}
}
