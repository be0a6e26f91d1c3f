/*
 * Scores a sentence against every intent label of a trained linear classifier. It returns one
 * Intent per label with that label's probability, in the counter's key order and unsorted.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.smarts.conversation.nlu.schema.intent.Intent;

import edu.stanford.nlp.classify.Classifier;
import edu.stanford.nlp.classify.ColumnDataClassifier;
import edu.stanford.nlp.classify.LinearClassifier;
import edu.stanford.nlp.ling.Datum;
import edu.stanford.nlp.stats.Counter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IntentClassifier
{
	private ColumnDataClassifier cdc;
	private Classifier<String, String> classifier;

	public IntentClassifier(Classifier<String,String> classifier, ColumnDataClassifier cdc)
	{
		this.cdc = cdc;
		this.classifier = classifier;
	}
	
    public List<Intent> classify(String sentence) {
    	Datum<String, String> datum = getDatum(sentence);
    	// The cast requires the classifier to be a LinearClassifier; probabilityOf gives a
    	// probability for each label, not just the best one.
    	Counter<String> scores = ((LinearClassifier)classifier).probabilityOf(datum);
    	Set<String> keys = scores.keySet();
    	List<Intent> intents = new ArrayList<Intent>();
    	for(String key:keys) {
    		intents.add(new Intent(key, scores.getCount(key)));
    	}
    	return intents;
    }
    
    private Datum<String, String> getDatum(String sentence)
    {		
    	// The column format expects the class in the first column, so a placeholder label "0" and
    	// a tab come before the text.
    	return cdc.makeDatumFromLine("0\t" + sentence);
    }
}
