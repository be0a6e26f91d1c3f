package com.ibm.smarts.qa.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Object wrapping a phrase and its own attributes 
 *
 */
public class InterpretationUnit {

	private PhraseInfo phraseInfo;
	
    private int startIndex;
    
    private int endIndex;
    
    private boolean isStopWord;
    
    private List<SemanticAnnotation> semanticAnnotations;

    /**
     * Constructor
     * 
     * @param info  phrase info
     */
    public InterpretationUnit(PhraseInfo info) {
        // Both indices default to 0, so a unit built this way carries no span of its own.
        this(info, 0, 0, new ArrayList<>(0));
    }

    /**
     * 
     * @param info
     * @param startIndex
     * @param endIndex
     */
    public InterpretationUnit(PhraseInfo info, int startIndex, int endIndex) {
        this(info, startIndex, endIndex, new ArrayList<>(0));
    }

    /**
     * 
     * @param info
     * @param startIndex
     * @param endIndex
     * @param sas
     */
    public InterpretationUnit(PhraseInfo info, int startIndex, int endIndex, List<SemanticAnnotation> sas) {
        this.phraseInfo = info;
        this.setStartIndex(startIndex);
        this.setEndIndex(endIndex);

        // A null annotation list becomes an empty list, so hasSemanticAnnotation() and toString()
        // never meet null.
        this.semanticAnnotations = (null != sas ? sas : new ArrayList<>(0));
        // a single low-significance token counts as a stop word
        this.isStopWord = ((phraseInfo.getTokens().size() == 1) && (phraseInfo.getTokens().get(0).getSignificance() <= Significance.LOW));
    }
    
    /**
     * 
     * @return true if semantic annotation exists
     */
    public boolean hasSemanticAnnotation() {
        return !semanticAnnotations.isEmpty();
    }
    
    /**
     * 
     * @return true if single semantic annotation exists
     */
    public boolean hasSingleSemanticAnnotation() {
        // The size check alone would suffice, since a size of 1 already means non-empty.
        return hasSemanticAnnotation() && (1 == semanticAnnotations.size());
    }

    /**
     * 
     * @return phrase info
     */
    public PhraseInfo getPhraseInfo() {
        return phraseInfo;
    }
    
    /**
     * 
     * @param phraseInfo
     */
    public void setPhraseInfo(PhraseInfo phraseInfo) {
		this.phraseInfo = phraseInfo;
    }

    /**
     * 
     * @return true if the intepretation unit is a stopword
     */
    public boolean isStopWord() {
        return isStopWord;
    }

    /**
     * 
     * @return text
     */
    @JsonIgnore
    public String getText() {
        return phraseInfo.getText();
    }

    /**
     * 
     * @return start offset
     */
    public int getStartIndex() {
        return startIndex;
    }

	@Override
	public String toString() {
		String phraseString = "" ;
		try {
			// A failed marshal leaves the phrase as the empty string, so toString() still returns
			// a value instead of throwing.
			phraseString = JAXBHelper.marshalToJSON(this.getPhraseInfo());
		} catch (IOException e) {
		    // Do nothing, the phrase is left empty in the string form
		}
		return "InterpretationUnit [phraseInfo=\"" + phraseString + "\", startIndex=" + startIndex + ", endIndex="
				+ endIndex + ", isStopWord=" + isStopWord + ", semanticAnnotations=" + semanticAnnotations + "]";
	}

	/**
	 * 
	 * @param startIndex
	 */
	private void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return end offset
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * 
	 * @param endIndex
	 */
	private void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * 
	 * @return semantic annotations if any
	 */
	public List<SemanticAnnotation> getSemanticAnnotations() {
        return semanticAnnotations;
    }
	
	/**
	 * Start char offset in the original text
	 * @return start char offset
	 */
	public int getCharOffsetBegin() {
        // Takes the first token's begin offset; an empty token list makes get(0) throw
        // IndexOutOfBoundsException.
        return phraseInfo.getTokens().get(0).getCharOffsetBegin();
    }
	
	/**
     * End char offset in the original text
     * @return end char offset
     */
    public int getCharOffsetEnd() {
        // Takes the last token's end offset, so for tokens at 0-4 and 6-10 this gives 10; it
        // throws on an empty token list.
        return phraseInfo.getTokens().get(phraseInfo.getTokens().size() - 1).getCharOffsetEnd();
    }
}
