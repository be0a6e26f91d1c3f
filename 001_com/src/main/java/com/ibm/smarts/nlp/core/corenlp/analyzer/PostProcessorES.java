package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.smarts.schema.TokenInfo;

import java.util.List;
import java.util.Locale;

public class PostProcessorES extends PostProcessor {
	public PostProcessorES() {
		// Spanish adds no head adjustment; only the base processing applies.
		this.locale = new Locale("es");
    }
    
    // to do: need to understand how NEs mentions in spanish
	@Override
    public void adjustHead(List<TokenInfo> tokens) {}
}
