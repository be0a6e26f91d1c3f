/*
 * Realises templates by turning caller values into a map from key to parsed argument expression,
 * then parsing the template with that map and stringifying the tree. Positional inputs get keys
 * "0", "1" and so on through realiseListOfLists, while the Map overload keeps the caller's keys.
 * Each value list is joined with commas and passed through NLGRealiserExpression.decorateArgument
 * before the template is parsed.
 */
package com.ibm.smarts.nlg.api;

import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.parser.NLGRealiserExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartsNLGApiImpl implements ISmartsNLGRealiser {
	
	public String realise(String realisationString, Object ... values) throws ParseException {
		// A lone argument shaped like List<List<String>> is taken as the whole positional list,
		// not as one value.
		if(values.length == 1 && objectIsListListString(values[0]))
		{
			return realiseListOfLists(realisationString, (List<List<String>>) values[0]);
		}
		else {
			List<List<String>> paramsAsLists = new ArrayList<List<String>>();
			
			for(Object o:values) {
				if(o instanceof List) {
					//skip any empty list before processing the arguments
					List<String> list = (List)o;
					// Dropping empty lists shifts later indices, e.g. ("a", empty list, "b") puts
					// "b" under key "1".
					if(list.size() > 0) {
						paramsAsLists.add(list);
					}
				}
				else if(o instanceof String){
					paramsAsLists.add(Arrays.asList((String)o));
				}
				else {
					throw new IllegalArgumentException("An illegal argument was passed to the realise function.  Arguments must be either be a String or a List<String>.");
				}
			}
			String result = "";
			try {
				result = realiseListOfLists(realisationString, paramsAsLists);
			} catch(ClassCastException e) {
				throw new IllegalArgumentException("An illegal argument was passed to the realise function.  Arguments must be either be a String or a List<String>.");
			}
			return result;
		}
	}
	
	/**
	 * True only for a non-empty List whose first element is a non-empty List starting with a
	 * String. A failed cast yields false, and later elements are never checked.
	 */
	private boolean objectIsListListString(Object param)
	{
		try {
			List<Object> outer = (List<Object>)param;
			if(outer.size() > 0) {
				List<String> inner = (List<String>) outer.get(0);
				if(inner.size() > 0) {
					if(inner.get(0) instanceof String) {
						return true;
					}
				}
			}
		} catch(ClassCastException e) {
			//do nothing, already false
		}
		return false;
	}
	
	public String realise(String realisationString, Map<String, List<String>> values) throws ParseException
	{
		Map<String, NLGRealiserExpression> argExpMap = new HashMap<>();
		
		for(Map.Entry<String, List<String>> entry: values.entrySet()) {
			argExpMap.put(entry.getKey(), NLGRealiserExpression.decorateArgument(String.join(",", entry.getValue())));
		}
		return NLGRealiserExpression.create(realisationString, argExpMap).stringify();
	}
	
	/**
	 * Unlike the varargs overload, this keeps empty lists, so each key matches the value's
	 * position in values.
	 */
	public String realise(String realisationString, List<Object> values) throws ParseException {
		List<List<String>> listOfLists = new ArrayList<List<String>>();
		for(Object o : values) {
			if(o instanceof List) {
				listOfLists.add((List<String>)o);
			} else if(o instanceof String) {
				listOfLists.add(Arrays.asList((String)o));
			} else {
				throw new IllegalArgumentException("An illegal argument was passed to the realise function.  Arguments must be either be a String or a List<String>.");
			}
		}
		return realiseListOfLists(realisationString, listOfLists);
	}

	
	public String realise(String realisationString) throws ParseException {
		return NLGRealiserExpression.create(realisationString).stringify();
	}
	
	String realiseListOfLists(String realisationString, List<List<String>> values) throws ParseException {
		// Process list of values
		// Index starts at 0 in realisationString
		Map<String, NLGRealiserExpression> argExpMap = new HashMap<>();
		for(int i = 0; i < values.size(); i++) {
			// E.g. [["x"],["y","z"]] maps "0" to decorated "x" and "1" to decorated "y,z".
			argExpMap.put(String.valueOf(i), NLGRealiserExpression.decorateArgument(String.join(",", values.get(i))));
		}
		return NLGRealiserExpression.create(realisationString, argExpMap).stringify();
	}
}
