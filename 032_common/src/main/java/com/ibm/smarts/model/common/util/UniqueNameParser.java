package com.ibm.smarts.model.common.util;

import java.util.ArrayList;

public class UniqueNameParser {

	private static final int LENGTHDOTSEPS = "].[".length();
	private static final String RIGHT_SQUARE_BRACKET = "]";
	public static final String ESCAPED_RIGHT_SQUARE_BRACKET = "]]";

	/**
	 * Prefers the "].&[" separator over "].[", so "[a].[b].&[5]" yields "5" and "[a].[b]" yields
	 * "b". Escaped "]]" is turned into "]" before searching.
	 */
	public static String parseLastIdentifier(String uniqueName) throws UniqueNameParserException
	{
		uniqueName = undoEscapedSquareBracket(uniqueName);

		int beginIndex = uniqueName.lastIndexOf("].&[");
		// This is the length of "].&[".
		int lengthSeparator = 4;

		if ( beginIndex < 0)
		{
			beginIndex = uniqueName.lastIndexOf("].[");
			lengthSeparator = LENGTHDOTSEPS;
		}

		if ( beginIndex < 0)
		{
			// With no separator, the identifier starts after the last '[', or at 0 if there is
			// none.
			beginIndex = uniqueName.lastIndexOf("[");
			if (beginIndex >= 0)
			{
				beginIndex = beginIndex + 1;
			}
			else
			{
				beginIndex = 0;
			}
		}
		else
		{
			beginIndex = beginIndex + lengthSeparator;
		}

		int endIndex = uniqueName.length();
		if (uniqueName.endsWith(RIGHT_SQUARE_BRACKET))
		{
			endIndex--;
		}

		return uniqueName.substring(beginIndex, endIndex );
	}

	public static String[] parse(String aUniqueName) throws UniqueNameParserException {

		// A count of -1 returns every identifier.
		return parse(aUniqueName, -1);
	}

	/**
	 * Returns null when parsing fails or yields nothing.
	 */
	public static String parserFirstIdentifier(String aUniqueName) throws UniqueNameParserException {

		String[] result = parse(aUniqueName, 1);
		if ( result != null && result.length > 0 ) {
			return result[0];
		}
		return null;
	}

	public static String[] parse(String aUniqueName, int count) throws UniqueNameParserException
	{
		return parse(aUniqueName, count, true);
	}

	/**
	 * Parses aUniqueName for identifiers between the dots. The parsing either returns counted
	 * identifiers or fails. Failing returns null.
	 *
	 * @param aUniqueName the full name to parse
	 * @param count the number of identifiers to return or -1 for all
	 * @return array of string identifier (without brackets) or null on failure
	 */
	private static String[] parse(String aUniqueName, int count, boolean throwException) throws UniqueNameParserException
	{
		// After each read, pointer points one past ch.
		int pointer=0;

		// trimming white spaces before '[' is ok
		String uniqueName = aUniqueName.trim();

		// empty error (also end of name)
		char ch = nextChar(pointer++, uniqueName);
		// The input is empty or only whitespace.
		if ( ch == '\0') {
			return handleError("XQEMessageKeys.UNP_UNIQUE_NAME_EMPTY, uniqueName, throwException");
		}

		// invalid begin error (name must start with '[')
		if ( ch != '[' ) {
			return handleError("XQEMessageKeys.UNP_UNEXPECTED_CHAR, ch, throwException");
		}

		StringBuilder currentName = null;
		// identifiers parsed so far
		ArrayList<String> names = new ArrayList<String>();
		int counter = 0;

		// Parsing stops once count identifiers are collected, so any text after them is not
		// checked.
		while ( ch != '\0' && (count == -1 || counter < count)){
			if ( currentName == null ) {
				if ( ch == '[' ) {
					currentName = new StringBuilder("");
				}
				// '&' occurs after a BR_OPEN if by intention - this parser does never cut off preceding chars after & -
				// whole single identifier
				else if ( ch == '&') {
					counter++;
					counter--;
				}
				// mdx function - empty identifier
				else if ( ch == '.'){
					// A '.' outside brackets, such as the second dot in "[a]..", adds an empty
					// identifier.
					names.add("");
					counter++;
				}
				else {
					// invalid begin error (name must start with '[', preceding chars not allowed but '&')
					return handleError("XQEMessageKeys.UNP_UNEXPECTED_CHAR, ch, throwException");
				}
			}
			else if ( ch == ']'){
				// If it is the end, handle the rest from here.
				// For dots inside repeated tokens, this will get the token
				// in the right way (except mdx functions).
				// If this is not the end of the string, then this is only
				// checked for a '.' failing in any case. The check on the
				// rest of the constructs will be done in next passes.
				ch = nextChar(pointer, uniqueName);

				// is end of identifier?
				if ( ch == '\0') {
					names.add(currentName.toString());
					counter++;
					currentName = null;
				}
				else {
					pointer++;
					// escaped brace
					if ( ch == ']') {
						currentName.append(ch);
					}
					// end of identifier
					else if ( ch == '.') {
						names.add(currentName.toString());
						counter++;
						currentName = null;
					}
					else  {
						// invalid character error
						return handleError("XQEMessageKeys.UNP_UNEXPECTED_CHAR, ch, throwException");
					}
				}
			}
			else {
				// adding elements
				currentName.append(ch);
			}
			// At the end of input pointer stays put, so nextChar keeps returning '\0' and the loop
			// ends.
			ch = nextChar(pointer, uniqueName);
			if ( ch != '\0') {
				pointer++;
			}
		}
		// end while

		// name error: ends inside identifier
		if ( currentName != null) {
			return handleError("XQEMessageKeys.UNP_UNEXPECTED_ID_END, uniqueName, throwException");
		}

		String[] result = names.toArray(new String[names.size()]);
		return result;
	}

	/**
	 * '\0' marks the end of input, so a real NUL character in the name also ends parsing.
	 */
	private static char nextChar(int pointer, String uniqueName) {
		if ( pointer == uniqueName.length() ) {
			return '\0';
		}
		return uniqueName.charAt(pointer);
	}

	/**
	 * Always returns null, so every parse failure reaches callers as a null result.
	 */
	private static String[] handleError(String message) {
		return null;
	}

	public static String undoEscapedSquareBracket(String identifier)
	{
		return identifier.replaceAll(ESCAPED_RIGHT_SQUARE_BRACKET, RIGHT_SQUARE_BRACKET);
	}

	public static String escapeSquareBrackets(String identifier)
	{
		if ( identifier.contains(RIGHT_SQUARE_BRACKET) ) {
			return identifier.replaceAll(RIGHT_SQUARE_BRACKET, ESCAPED_RIGHT_SQUARE_BRACKET);
		}

		return identifier;
	}
	
	/**
	 * Splits on every dot, including dots inside brackets. "[a].[b].[c]" gives "[a].[b]", and
	 * input without a dot gives "".
	 */
	public static String removeLastIdentifier(String id){
		String[] strs = id.split("\\.");
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<strs.length-1; i++){
			sb.append(strs[i]);
			if (i!=strs.length-2)
				sb.append('.');
		}
		return sb.toString();
	}

}
