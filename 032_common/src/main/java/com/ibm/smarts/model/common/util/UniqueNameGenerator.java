package com.ibm.smarts.model.common.util;

/**
 * A utility class with static methods for generating unique cube member identifiers. 
 */
public final class UniqueNameGenerator {
	public static final String OPEN_BRACE = "[";
	public static final String CLOSE_BRACE = "]";
	public static final String BRACE_DOT = "].";
	public static final String DOT_SEPARATOR = "].[";
	public static final String DOT = ".";
	public static final String ARROW = "->";
	public static final String COLON = ":";
	
	private static final int THREE = 3;

	private UniqueNameGenerator() {
	}

	/**
	 * Appends to the supplied parent unique name the supplied child name following
	 * the pattern parentName.childname.
	 * 
	 * @param parent the parent portion of the name
	 * @param child the child name to be added to the end of the list.
	 * 
	 * @return the appended unique name.
	 */
	public static String appendUniqueName(String parent, String child) {
		// The parent is used as given and not bracketed; only the child is wrapped, so "[a]" and
		// "b" yield "[a].[b]".
		StringBuilder buffer = new StringBuilder(parent);
		buffer.append(DOT);
		buffer.append(createSingleNamePart(child));
		return buffer.toString();
	}

	/**
	 * Appends to the supplied parent unique name the supplied child name and grand child names following
	 * the pattern parentName.childname.grandChildName.
	 * 
	 * @param parent the parent portion of the name
	 * @param child the child name to be added to the end of the list.
	 * @param grandchild the grandchild name to be added to the end of the list.
	 * 
	 * @return the appended unique name.
	 */
	public static String appendUniqueName(String parent, String child, String grandchild) {
		// Each longer overload builds on the shorter one, so every added level is wrapped and
		// escaped by createSingleNamePart.
		StringBuilder buffer = new StringBuilder(appendUniqueName(parent,
				child));
		buffer.append(DOT);
		buffer.append(createSingleNamePart(grandchild));
		return buffer.toString();
	}

	/**
	 * Appends to the supplied parent unique name the supplied child name, grand child name, and great grandchild name following
	 * the pattern parentName.childname.grandChildName.greatGrandChildName.
	 * 
	 * @param parent the parent portion of the name
	 * @param child the child name to be added to the end of the list.
	 * @param grandchild the grandchild name to be added to the end of the list.
	 * @param greatGrandchild the great grandchild name to be added to the end of the list.
	 * 
	 * @return the appended unique name.
	 */
	public static String appendUniqueName(String parent, String child,
			String grandchild, String greatGrandchild) {
		StringBuilder buffer = new StringBuilder(appendUniqueName(parent,
				child, grandchild));
		buffer.append(DOT);
		buffer.append(createSingleNamePart(greatGrandchild));
		return buffer.toString();
	}

	/**
	 * Appends to the supplied parent unique name the supplied child name, grand child name, great grandchild name and great great grandchild name following
	 * the pattern parentName.childname.grandChildName.greatGrandChildName.greatGreatGrandChildName.
	 * 
	 * @param parent the parent portion of the name
	 * @param child the child name to be added to the end of the list.
	 * @param grandchild the grandchild name to be added to the end of the list.
	 * @param greatGrandchild the great grandchild name to be added to the end of the list.
	 * @param greatGreatGrandchild the great great grandchild name to be added to the end of the list.
	 * 
	 * @return the appended unique name.
	 */
	public static String appendUniqueName(String parent, String child,
			String grandchild, String greatGrandchild,
			String greatGreatGrandchild) {
		StringBuilder buffer = new StringBuilder(appendUniqueName(parent,
				child, grandchild, greatGrandchild));
		buffer.append(DOT);
		buffer.append(createSingleNamePart(greatGreatGrandchild));
		return buffer.toString();
	}

	/**
	 * Returns the string [<code>part</code>], with square brackets in the part escaped.
	 * 
	 * @param part the name part; null yields "[]"
	 * 
	 * @return the string representation with brackets.
	 */
	public static String createSingleNamePart(String part) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		
		// A null part gives "[]" instead of "[null]", unlike the unescaped createUniqueName
		// overloads.
		if(part != null)
			buffer.append(UniqueNameParser.escapeSquareBrackets(part));
		
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}
	
	
	/**
	 * Returns the string [<code>part</code>].
	 * 
	 * @param part The unique name part encoded as [part].
	 * 
	 * @return the string representation with brackets.
	 */
	public static String createUniqueName(String part) {
		return createSingleNamePart(part);
	}	

	
	/**
	 * Returns the string [<code>part1</code>].[<code>part2</code>].
	 * 
	 * @param part1 The part of the unique name encoded as [part1].
	 * @param part2 The second part of the unique name encoded as [part2].
	 * 
	 * @return the string representation of the two parts encoded correctly.
	 */
	public static String createUniqueName(String part1, String part2) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		// Parts are appended as given without escaping; a null part appears as the text "null".
		buffer.append(part1);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part2);
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}	

	/**
	 * Returns the string [<code>part1</code>].[<code>part2</code>], with square brackets in the parts escaped.
	 * 
	 * @param part1 The part of the unique name encoded as [part1].
	 * @param part2 The second part of the unique name encoded as [part2].
	 * 
	 * @return the string representation of the two parts encoded correctly.
	 */
	public static String createEscapedUniqueName(String part1, String part2) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		buffer.append(UniqueNameParser.escapeSquareBrackets(part1));
		buffer.append(DOT_SEPARATOR);
		buffer.append(UniqueNameParser.escapeSquareBrackets(part2));
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}	
	
	/**
	 * Returns the string [<code>part1</code>].[<code>part2</code>].[<code>part3</code>].
	 * 
	 * @param part1 The part of the unique name encoded as [part1].
	 * @param part2 The second part of the unique name encoded as [part2].
	 * @param part3 The third part of the unique name encoded as [part3].
	 * 
	 * @return the string representation of the three parts encoded correctly.
	 */
	public static String createUniqueName(String part1, String part2, String part3) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		buffer.append(part1);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part2);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part3);
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}

	/**
	 * Returns the string [<code>part1</code>].[<code>part2</code>].[<code>part3</code>], with square brackets in the parts escaped.
	 * 
	 * @param part1 The part of the unique name encoded as [part1].
	 * @param part2 The second part of the unique name encoded as [part2].
	 * @param part3 The third part of the unique name encoded as [part3].
	 * 
	 * @return the string representation of the three parts encoded correctly.
	 */
	public static String createEscapedUniqueName(String part1, String part2, String part3) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		buffer.append(UniqueNameParser.escapeSquareBrackets(part1));
		buffer.append(DOT_SEPARATOR);
		buffer.append(UniqueNameParser.escapeSquareBrackets(part2));
		buffer.append(DOT_SEPARATOR);
		buffer.append(UniqueNameParser.escapeSquareBrackets(part3));		
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}

	/**
	 * Returns the string [<code>part1</code>].[<code>part2</code>].[<code>part3</code>].[<code>part4</code>].
	 * 
	 * @param part1 The part of the unique name encoded as [part1].
	 * @param part2 The second part of the unique name encoded as [part2].
	 * @param part3 The third part of the unique name encoded as [part3].
	 * @param part4 The fourth part of the unique name encoded as [part4].
	 * 
	 * @return the string representation of the four parts encoded correctly.
	 */
	public static String createUniqueName(String part1, String part2, String part3, String part4) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		buffer.append(part1);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part2);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part3);
		buffer.append(DOT_SEPARATOR);
		buffer.append(part4);
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}
	
	/**
	 * Returns the parts, each enclosed in square brackets and separated by periods,
	 * e.g. [a].[b].[c].
	 * 
	 * @param parts the String array of parts to concatenate
	 * 
	 * @return the concatenated parts.
	 */
	public static String createUniqueName(String[] parts) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(OPEN_BRACE);
		// An empty array gives lastPart of -1 and throws ArrayIndexOutOfBoundsException; a single
		// part yields "[a]".
		int lastPart = parts.length - 1;
		for (int i = 0; i < lastPart; ++i) {
			// Parts are not escaped here, unlike the createEscapedUniqueName variants, so a part
			// containing "]" produces a name that parses differently.
			buffer.append(parts[i]);
			buffer.append(DOT_SEPARATOR);
		}
		buffer.append(parts[lastPart]);
		buffer.append(CLOSE_BRACE);
		return buffer.toString();
	}

	/**
	 * Returns the two parts joined by a period.
	 * 
	 * @param part1 first part of unique name
	 * @param part2 second part of unique name
	 * 
	 * @return the concatenated parts "<code>part1.part2</code>"
	 * example : assume part1="a" and part2="b"  result= a.b
	 */
	public static String join(String part1, String part2) {
		StringBuilder buffer = new StringBuilder();
		// Neither part is bracketed or escaped; a null part appears as "null".
		buffer.append(part1);
		buffer.append(DOT);
		buffer.append(part2);
		return buffer.toString();
	}

	
	/**
	 * @param model to join to
	 * @param d physical part
	 * 
	 * @return "<code>model</code>->:<code>d</code>"
	 * example : assume model="Model" and d="d"  result= Model->:d
	 */
	public static String joinModelPhysicalParts(String model, String d) {
		StringBuilder munBuf = new StringBuilder();
		munBuf.append(model);
		// Unlike joinModelLogicalPhysicalParts, the colon is always written, even when d is empty
		// or null.
		munBuf.append(UniqueNameGenerator.ARROW);
		munBuf.append(UniqueNameGenerator.COLON);
		munBuf.append(d);
		return munBuf.toString();
	}
	
	/**
	 * @param model to join to
	 * @param logical logical part, skipped if null or empty
	 * @param physical physical part, skipped together with its colon if null or empty
	 * 
	 * @return "<code>model</code>-><code>logical</code>:<code>physical</code>"
	 * example : assume model="Model", logical=null and physical="d"  result= Model->:d
	 */
	public static String joinModelLogicalPhysicalParts(String model, String logical, String physical) {
		StringBuilder munBuf = new StringBuilder();
		munBuf.append(model);
		munBuf.append(UniqueNameGenerator.ARROW);
		// An empty logical part leaves "->" followed directly by ":" or by nothing; with both
		// parts empty the result is "Model->".
		if (logical!=null && logical.length()>0)
			munBuf.append(logical);
		// The colon is written only together with a non-empty physical part, so "Model->L" has no
		// trailing colon.
		if (physical!=null && physical.length()>0) {
			munBuf.append(UniqueNameGenerator.COLON);
			munBuf.append(physical);
		}
		return munBuf.toString();
	}
	
	
	/**
	 * Returns the identifier unchanged.
	 */
	public static String cleanIdentifier(String id) {
		return id;
	}
	

	/**
	 * Returns the content of the last bracketed part of the member unique name,
	 * "#" if that part is empty, or the value itself if no such part is found.
	 */
	public static String getSAPBusinessKeyFromMUN(String propertyValue) {
		String memberUniqueNameKey = propertyValue;

		// DOT_SEPARATOR is "].[", three characters long, so adding THREE moves the index to the
		// first character of the last part. For "[a].[b]" the separator is at 2 and the part
		// starts at 5, giving "b".
		int partTwoStartInx = propertyValue.lastIndexOf(DOT_SEPARATOR);		
		if (partTwoStartInx != -1) {
			partTwoStartInx = partTwoStartInx + THREE;
			int partTwoEndInx = propertyValue.indexOf(CLOSE_BRACE, partTwoStartInx);
			if (partTwoEndInx != -1) {
				memberUniqueNameKey = propertyValue.substring(partTwoStartInx, partTwoEndInx);
				// An empty last part, as in "[a].[]", yields "#" rather than an empty key; a value
				// with no separator or no closing bracket after it is returned unchanged.
				if(memberUniqueNameKey == null || memberUniqueNameKey.length() == 0)
					memberUniqueNameKey = "#";
			}
		}
		
		return memberUniqueNameKey;
	}

	/**
	 * test for string enclosed in [] 
	 */
	public static boolean hasOutterBraces(String name) {
		// A null name throws NullPointerException; the single string "[" is not counted, yet "[]"
		// and "[a].[b]" both pass since only the ends are checked.
		return name.startsWith(OPEN_BRACE) && name.endsWith(CLOSE_BRACE);
	}
	
}
