package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This annotator describes the entity text with NLP and stores the resulting phrase.
 */
public class NlpAnnotator implements IAnnotator {

    private static final Logger LOGGER = LoggerFactory.getLogger(NlpAnnotator.class);
    private SearchContext searchContext;

    public NlpAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext nluContext) {
        //Ask NLP for tokens and noun-phrases
        TextInfo textInfo = null;
        String entityText = nluContext.getNluEntity().getText();
        // A null entity text skips NLP, leaving the phrase info unchanged.
        if(entityText!=null){
            List<TextInfo> labels = searchContext.getNlp().describeText(searchContext.getReqCtx(), new String[]{entityText});
            if(!labels.isEmpty())
            {
                textInfo = labels.get(0);
            }
        }
        if(textInfo !=null && !textInfo.getPhrases().isEmpty()) {
            // Only the first phrase of the first description is kept; a text with no phrases is
            // skipped.
            PhraseInfo phraseInfo = textInfo.getPhrases().get(0);
            nluContext.setNluPhraseInfo(phraseInfo);
        }
    }
}
