package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.smarts.schema.TokenInfo;

import java.util.List;
import java.util.Locale;

public class PostProcessorFR extends PostProcessor {

	public PostProcessorFR() {
		// French adds no head adjustment; only the base processing applies.
		this.locale = Locale.FRENCH;
    }
    
    // to do: need to understand how NEs mentions in french
	@Override
    public void adjustHead(List<TokenInfo> tokens) {}
}
