package com.ibm.smarts.nlp.api.grammar;

/**
 * Common significance values for word level analysis, such as the significance of a token or phrase.
 * 
 * Higher values are more 'important': a token marked TRIVAL does not matter much for its processing,
 * while a token marked IMPORTANT should be treated as significant in subsequent processing.
 */
public class Significance {
	/**
	 * Compare these numerically: TRIVAL 1 < LOW 2 < MEDIUM 5 < IMPORTANT 8.
	 */
	public static int IMPORTANT=8;
	public static int TRIVAL=1;
	public static int LOW=2;
	public static int MEDIUM= 5;

}
