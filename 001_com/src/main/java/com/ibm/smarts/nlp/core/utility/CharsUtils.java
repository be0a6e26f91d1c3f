/*
 * Screens text one code point at a time against fixed numeric ranges. containsInvalidCharacters
 * reports whether any code point falls in one of them. preProcessString cuts input to 170 chars
 * and drops each such code point. isValid holds the rule both share; a null input stays null and
 * an empty one stays empty.
 */
package com.ibm.smarts.nlp.core.utility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a util class to match input string to be pre-processed and removes  unwanted Characters from the response string.
 * 
 */
public class CharsUtils {

	private static final int DEL = 127;

	private static final int THREE_FORTH = 190;

	private static final int CANADIAN_ABORIGINAL_LOW = 5120;
	private static final int CANADIAN_ABORIGINAL_HIGH = 5788;
	private static final int KHMER_LOW = 6016;
	private static final int KHMER_HIGH = 6479;

	private static final int HALFWIDE_LOW = 65280;
	private static final int HALFWIDE_HIGH = 100351;

	private static final int SIMBOLS1_LOW = 8160;
	private static final int SIMBOLS1_HIGH = 10495;

	private static final int EXCEPTIONS_LOW = 8352;
	private static final int EXCEPTION_HIGH = 8383;

	private static final int SIMBOLS2_LOW = 11776;
	private static final int SIMBOLS2_HIGH = 11849;

	private static final int HEXAGRAM_LOW = 19904;
	private static final int HEXAGRAM_HIGH = 19967;

	private static final int HIEROG_LOW = 55296;
	private static final int HIEROG_HIGH = 63743;

	private static final int ANCIENT_SYMBOLS_LOW = 65536;
	private static final int ANCIENT_SYMBOLS_HIGH = 65999;

	private static final int MAX_LENGTH = 170;

	/**
	 * These exempt code points only from the 127 to 190 check; for example 176 passes while 180 is
	 * dropped.
	 */
	private static final Set<Integer> SET_OF_EXCEPTIONS = new HashSet<Integer>(
			Arrays.asList(165, 176, 160, 163, 9400, 186));

	/**
	 * Code points rejected regardless of the ranges; 304 is the only one.
	 */
	private static final Set<Integer> IDENTIFIED_INVALID_SET = new HashSet<Integer>(Arrays.asList(304));

	public static boolean containsInvalidCharacters(String text) {
		if (text != null && !text.isEmpty()) {
			for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
				// codePointAt at a high surrogate returns the full code point; the loop then steps
				// past the whole pair.
				int character = text.codePointAt(i);
				if (!isValid(character)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private CharsUtils(){ //Hide the public constructor for this utility class.
	}
		
	private static String deleteSpecialChars(String text) {

		// remove empty string
		if (StringUtils.isEmpty(text)) {
			return " ";
		}

		StringBuilder newListControlChars = new StringBuilder();

		// Steps one char at a time. At a low surrogate, codePointAt yields the lone surrogate,
		// which lies in the 55296 to 63743 range and is dropped, so a surrogate pair is appended
		// at most once.
		for (int i = 0; i < text.length(); i++) {
			// process character at position i
			int character = text.codePointAt(i);
			if (isValid(character)) {
				char[] s = Character.toChars(character);
				String newCharachterToAdd = new String(s);
				newListControlChars.append(newCharachterToAdd);
			}
		}
		return newListControlChars.toString();
	}

	/**
	 * A code point is valid when it lies outside every listed range (bounds inclusive) and is not
	 * 304. The block from 8160 to 10495 is split: 8353 to 8382 stay valid, while 8160 to 8352 and
	 * 8383 to 10495 do not.
	 */
	private static boolean isValid(int intVal) {

		// check special Characters
		Boolean specialCharSet = (intVal >= DEL && intVal <= THREE_FORTH) && !(SET_OF_EXCEPTIONS.contains(intVal));

		Boolean specialCharSetTwo = (intVal >= SIMBOLS1_LOW && intVal <= EXCEPTIONS_LOW);

		Boolean specialCharSetThree = (intVal >= EXCEPTION_HIGH && intVal <= SIMBOLS1_HIGH);

		Boolean specialCharSetFour = (intVal >= HEXAGRAM_LOW && intVal <= HEXAGRAM_HIGH);
		Boolean specialCharSetFive = (intVal >= SIMBOLS2_LOW && intVal <= SIMBOLS2_HIGH);
		Boolean specialCharSetSix = (intVal >= HIEROG_LOW && intVal <= HIEROG_HIGH);
		Boolean specialCharSetSeven = (intVal >= ANCIENT_SYMBOLS_LOW && intVal <= ANCIENT_SYMBOLS_HIGH);
		Boolean specialCharSetEight = (intVal >= CANADIAN_ABORIGINAL_LOW && intVal <= CANADIAN_ABORIGINAL_HIGH);
		Boolean specialCharSetNine = (intVal >= KHMER_LOW && intVal <= KHMER_HIGH);
		Boolean specialCharSetTen = (intVal >= HALFWIDE_LOW && intVal <= HALFWIDE_HIGH);

		return !specialCharSet && !specialCharSetTwo && !specialCharSetThree && !specialCharSetFive
				&& !specialCharSetFour && !specialCharSetSix && !specialCharSetSeven && !specialCharSetEight
				&& !specialCharSetNine && !specialCharSetTen && !IDENTIFIED_INVALID_SET.contains(intVal);
	}

	public static String preProcessString(String text) {

		String validatedString;

		if (text == null) {
			validatedString = null;
		} else if (StringUtils.isEmpty(text)) {
			validatedString = "";
		} else if (text.length() > MAX_LENGTH) {
			validatedString = text.substring(0, MAX_LENGTH);
			// remove unwanted control characters
			validatedString = deleteSpecialChars(validatedString);
		} else {
			validatedString = deleteSpecialChars(text);
		}

		return validatedString;
	}
}
