/*
 * Builds a JSON trace of one analysis run. Each enterStep call appends a new step object that
 * holds empty annotator, merger and arbitrator arrays, and makes it the current step. The
 * logOutput and logErrorOutput calls append name, time and result or error entries to one of those
 * arrays of the current step. logTime stamps the step's total duration, and toString serializes
 * every step in order.
 */
package com.ibm.smarts.questionanalyzer.core.log;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;

import java.util.List;

public class Report {
	
	private static final String STEP = "step";
	public static final String ANNOTATOR = "annotator";
	public static final String MERGER = "merger";
	public static final String ARBITRATOR = "arbitrator";
	private static final String NAME = "name";
	private static final String RESULTS = "results";
	private static final String TIME = "time";
	private static final String ERROR = "error";
	private static final String INPUT = "input";

	/**
	 * Holds one JSON object per enterStep call, in call order.
	 */
	JSONArray steps = new JSONArray();
	
	/**
	 * This is the target of all log calls and stays null until the first enterStep, so each log
	 * method needs enterStep to have run first.
	 */
	JSONObject currStep;
	
	public void enterStep(String stepName) {
		currStep = new JSONObject();
		currStep.put(STEP, stepName);
		currStep.put(ANNOTATOR, new JSONArray());
		currStep.put(MERGER, new JSONArray());
		currStep.put(ARBITRATOR, new JSONArray());
		steps.add(currStep);
	}

	public void logErrorOutput(String annotatorName, String type, String error) {
		JSONObject annotator = new JSONObject();
		annotator.put(NAME, annotatorName);
		annotator.put(ERROR, error);
		// The type must be one of the three array keys created in enterStep, because no other key
		// has an array to append to.
		JSONArray annotators = (JSONArray) currStep.get(type);
		annotators.add(annotator);
	}
		
	public void logOutput(String annotatorName, String type, Interpretation interpretation, long elapsedTime) {
		JSONObject annotator = new JSONObject();
		annotator.put(NAME, annotatorName);
		// Converts nanoseconds to milliseconds, so an elapsed time of 2,500,000 becomes 2.5.
		double time = (double)elapsedTime / 1000000.0;
		annotator.put(TIME, time);
		JSONArray results = new JSONArray();
		annotator.put(RESULTS, results);	
		// A null interpretation is still recorded, with placeholder text, so the entry still shows
		// in the trace.
		String interpretationText =(null==interpretation)?"!!!interpretation is NULL!!!":interpretation.toText();
		results.add(interpretationText);
		JSONArray annotators = (JSONArray) currStep.get(type);
		annotators.add(annotator);
	}
	
	public void logOutput(String annotatorName, String type, Interpretation input, List<Interpretation> interpretations, long elapsedTime) {
		JSONObject annotator = new JSONObject();
		annotator.put(NAME, annotatorName);
		double time = (double)elapsedTime / 1000000.0;
		annotator.put(TIME, time);
		JSONArray results = new JSONArray();
		// The input key is written only when an input is given; the four-argument overload always
		// omits it by passing null.
		if(null!=input){
			annotator.put(INPUT,input.toText());
		}
		annotator.put(RESULTS, results);
		for(Interpretation inter : interpretations){
			results.add(inter.toText());
		}
		JSONArray annotators = (JSONArray) currStep.get(type);
		annotators.add(annotator);
	}
	
	
	public void logOutput(String annotatorName, String type, List<Interpretation> interpretations, long elapsedTime) {
		logOutput(annotatorName, type,null, interpretations, elapsedTime);
	}

	public void logTime(long elapsedTime) {
		double time = (double)elapsedTime / 1000000.0;
		// This overwrites any earlier time of the current step, so only the last call counts.
		currStep.put(TIME, time);
	}

	public String toString() {
		return steps.toString();
	}
}
