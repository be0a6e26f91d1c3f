package com.ibm.smarts.questionanalyzer.core.interpretation;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.nlp.core.corenlp.analyzer.PostProcessor;
import com.ibm.smarts.qa.api.SemanticAnnotation;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b> class InterpretationUnit </b>
 * <p>
 * Holds a phrase of the statement together with its semantic annotations.
 */
public class InterpretationUnit {

    /**
     * A unit is one phrase of the question, with annotations only when the phrase needs semantic
     * analysis.
     */
    private PhraseInfo phraseInfo;

    private List<SemanticAnnotation> semanticAnnotations;

    public InterpretationUnit(PhraseInfo info) {
        this.phraseInfo = info;
        // Stop words and single numbers keep a null annotation list, which hasSemanticAnnotation
        // reports and toTextInfo cannot handle.
        if (this.requireSemanticAnalysis()) {
            semanticAnnotations = new ArrayList<>();
            // a multi-token phrase of nouns only gets one annotation per token
            if (phraseInfo.getTokens().size() > 1 && allNouns(phraseInfo)) {
                // For example, a two-noun phrase gets two annotations, each holding a new
                // one-token phrase with that token's text, so the classifier sees each noun
                // separately.
                phraseInfo.getTokens().forEach(t -> {
                    PhraseInfo p = new PhraseInfo();
                    p.setText(t.getText());
                    p.getTokens().add(t);
                    SemanticAnnotation sa1 = new SemanticAnnotation(p);
                    this.semanticAnnotations.add(sa1);
                });
            } else {
                SemanticAnnotation sa = new SemanticAnnotation(phraseInfo);
                this.semanticAnnotations.add(sa);
            }
        }
    }

    private boolean allNouns(PhraseInfo phrase) {
        return phrase.getTokens().stream().allMatch(t -> PostProcessor.POS_NOUN.contains(t.getPOSlocal()));
    }

    /**
     * Shares the phrase and the same annotation list, so concepts set through the copy change the
     * original too; copy() instead builds fresh annotations.
     */
    public InterpretationUnit(InterpretationUnit copy) {
        this.phraseInfo = copy.phraseInfo;
        this.semanticAnnotations = copy.semanticAnnotations;
    }

    /**
     * Get start position of the span of atoms in the parent statement
     *
     * @return start position
     */
    public int getStartIndex() {
        // -1 marks a missing or empty phrase; two such units count as overlapping in
        // detectOverlap.
        if (phraseInfo == null || phraseInfo.getTokens().isEmpty()) {
            return -1;
        }
        // Reports the token's position within its phrase, as stored on the token.
        return phraseInfo.getTokens().get(0).getPositionInPhrase();
    }

    /**
     * Get end position of the span of atoms in the parent statement
     * 
     * @return end position
     */
    public int getEndIndex() {
        if (phraseInfo == null || phraseInfo.getTokens().isEmpty()) {
            return -1;
        }
        List<TokenInfo> tokens = phraseInfo.getTokens();
        return tokens.get(tokens.size() - 1).getPositionInPhrase();
    }

    /**
     * Detect whether the current IUnit starts at the same position as the candidate IUnit
     * 
     * @param aIU
     *        test IUnit
     * @return if any overlap exist
     */
    public boolean detectOverlap(InterpretationUnit aIU) {
        // A unit with no phrase never reports overlap, while a candidate with no phrase is
        // compared by its -1 start.
        if (getUnit() == null) {
            return false;
        }
        if (getStartIndex() == aIU.getStartIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Get the pure size of word
     * 
     * @return size of the statement
     */
    public int size() {
        // Counts phrases, not words: 1 for any phrase, however many tokens it has.
        if (getUnit() == null) {
            return 0;
        }
        return 1;
    }

    /**
     * @return the unit
     */
    public PhraseInfo getUnit() {
        return phraseInfo;
    }

    /**
     * pure NLP text
     * 
     * @return String of text from phrase info
     */
    public String getText() {
        return phraseInfo.getText();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(getText());
        try {
            // A marshalling failure only leaves the JSON out of the text.
            sb.append(JAXBHelper.marshalToJSON(getUnit()));
        } catch (IOException e) {
            // ignore
        }
        if (this.hasSemanticAnnotation()) {
            sb.append(getSemanticAnnotations());
        }
        sb.append(")");
        return sb.toString();
    }

    public InterpretationUnit copy() {
        InterpretationUnit copy = new InterpretationUnit(phraseInfo);
        return copy;
    }

    public boolean isStopWord() {
        // Only single-token phrases qualify; a phrase of several low-significance tokens is still
        // analyzed.
        return phraseInfo.getTokens().size() == 1 &&
                phraseInfo.getTokens().get(0).getSignificance() <= Significance.LOW;
    }

    public boolean isDidit() {
        // Single-token phrases tagged CD, as with a bare number.
        return phraseInfo.getTokens().size() == 1 &&
                PartOfSpeech.CD.name().equals(this.phraseInfo.getTokens().get(0).getPOSlocal());
    }

    public boolean isKeyword() {
        return false;
    }

    public List<SemanticAnnotation> getSemanticAnnotations() {
        return this.semanticAnnotations;
    }

    public void setSemanticAnnotations(List<SemanticAnnotation> semanticAnnotations) {
        this.semanticAnnotations = semanticAnnotations;

    }

    public boolean hasSemanticAnnotation() {
        return null != this.semanticAnnotations;
    }

    public boolean requireSemanticAnalysis() {
        return !isStopWord() && !isDidit();
    }

    public boolean hasSingleSemanticAnnotation() {
        return this.hasSemanticAnnotation() && this.semanticAnnotations.size() == 1;
    }

    /**
     * Generate a TextInfo object from the phrases of the semantic annotations
     * 
     * @param language
     *        The target language
     * @return A TextInfo containing the phrases of the semantic annotations,
     *         which can be used for semantic analysis
     */

    public TextInfo toTextInfo(String language) {
        TextInfo ti = new TextInfo();
        ti.setLanguage(language);
        // One phrase per annotation, in annotation order. ConceptAnnotator relies on this order to
        // line up the classifier results with the annotations.
        this.getSemanticAnnotations().forEach(sa -> ti.getPhrases().add(sa.getPhraseInfo()));
        return ti;
    }

}
