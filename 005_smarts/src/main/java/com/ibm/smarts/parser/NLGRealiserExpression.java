/*
 * Parse-tree node for NLG templates that also renders the tree back to text. create feeds the
 * template as UTF-8 bytes to NLGParser, optionally with a map of pre-parsed argument expressions,
 * and returns the root built by Start. stringify then walks the tree recursively: it emits leaf
 * values and sends method nodes to helpers, which render their argument subtrees and leave the
 * wording to NLGUtilities. decorateArgument turns caller values into argument expressions after
 * backslash-escaping reserved characters and keywords.
 */
package com.ibm.smarts.parser;

import com.ibm.smarts.generated.parser.NLGParser;
import com.ibm.smarts.generated.parser.NLGParserTreeConstants;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.generated.parser.SimpleNode;
import com.ibm.smarts.simpleNlg.NLGUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NLGRealiserExpression extends SimpleNode {
	private static final String DEFAULT_SEPARATOR = ", ";
	private static final String DEFAULT_END_SEPARATOR = " and ";
	private static final String reservedCharPattern = "[#(){}\\[\\]]";
	private static final String reservedStringsPattern = String.format("(\\b(%s)\\b)", String.join("|", new String[]{
			"plural", "pickRandomly", "numberToText", "list", "prettify", "count", "determiner"
	}));
	/**
	 * Matches one reserved character (#, parentheses, braces or square brackets) or a method
	 * keyword as a whole word, so "list" matches but "lists" does not.
	 */
	private static final Pattern reservedTokenPattern = Pattern.compile(String.format("%s|%s", reservedCharPattern, reservedStringsPattern));
	/**
	 * $0 is the whole match, and the doubled backslash yields one literal backslash in replaceAll,
	 * e.g. escape("a(b)") gives "a\(b\)".
	 */
	private static final String RESERVED_TOKEN_ESCAPE_PATTERN = "\\\\$0";
	private static final Charset charset = StandardCharsets.UTF_8;

	public NLGRealiserExpression(int id) {
		super(id);
	}
	
	/**
	 * The map is set on the parser only when argMap is non-null. With null, the parser's args
	 * field is left as it is.
	 */
	public static NLGRealiserExpression create(String expressionString, Map<String, NLGRealiserExpression> argMap) throws ParseException {
		InputStream targetStream = new ByteArrayInputStream(expressionString.getBytes(charset));
		NLGParser parser = new NLGParser(targetStream, charset.name());
		if(argMap != null) {
			parser.args = argMap;			
		}
		return parser.Start();
	}
	
	public static NLGRealiserExpression create(String expressionString) throws ParseException {
		return create(expressionString, null);
	}
	
	/**
	 * Commas are not reserved, so "a,b" becomes "(a,b)" before parsing, with no argument map.
	 */
	public static NLGRealiserExpression decorateArgument(String arg) throws ParseException {
		return create("(" + NLGRealiserExpression.escape(arg) + ")");
	}
	
	protected static String escape(String arg) {
		return reservedTokenPattern.matcher(arg).replaceAll(RESERVED_TOKEN_ESCAPE_PATTERN);
	}
	
	/**
	 * These static overloads only forward to NLGUtilities. The instance overloads with node
	 * parameters render the arguments first.
	 */
	private static String plural(long val, String plural) {
		return NLGUtilities.plural(val, plural);
	}
	
	private static String plural(long val, String plural, String lexicalCategory) {
		return NLGUtilities.plural(val, plural, lexicalCategory);
	}
	
	private static String list(String[] list) {
		return list(list, DEFAULT_END_SEPARATOR);
	}
	
	private static String list(String[] list, String endSep) {
		return list(list, endSep, DEFAULT_SEPARATOR);
	}

	/**
	 * NLGUtilities.list takes delim before endSep, the reverse of this method's parameter order.
	 */
	private static String list(String[] list, String endSep, String delim) {
		return NLGUtilities.list(list, delim, endSep);
	}
	
	private static String pickRandomly(String[] randomStrings) {
		return NLGUtilities.pickRandomly(randomStrings);
	}
	
	private static String numberToText(long number, long ceiling, String pre) {
		return NLGUtilities.numberToText(number, ceiling, pre);
	}

	private static String numberToText(long number, long ceiling) {
		return NLGUtilities.numberToText(number, ceiling);
	}
	
	private static String numberToText(long number) {
		return NLGUtilities.numberToText(number);
	}
	
	private static String prettify(String phrase) {
		return NLGUtilities.prettify(phrase);
	}
	
	private static String determiner(String determiner, String subject) {
		return NLGUtilities.determiner(determiner, subject);
	}
	
	private static String determiner(String determiner, String subject, long count) {
		return NLGUtilities.determiner(determiner, subject, count);
	}
	
	public String stringify() {
		return stringify(this);
	}
	
	// Arguments: count, word to pluralise and an optional lexical category
	private String plural(NLGRealiserExpression node) {
		NLGRealiserExpression[] methodArgs = getChildArgNodes(node);
		// Needs at least two arguments, the count and the word.
		NLGRealiserExpression pluralizer = methodArgs[0];
		NLGRealiserExpression toPluralize = methodArgs[1];
		// The lexical category is used only when exactly three arguments are given.
		String lexicalCategory = methodArgs.length == 3 ? stringify(methodArgs[2]) : null;
		
		// The rendered count is parsed as a double and rounded up, so "2.1" gives 3 and "0.5"
		// gives 1. Non-numeric text throws NumberFormatException.
		long pluralCount = (long) Math.ceil(Double.parseDouble(stringify(pluralizer)));
		String toPluralizeString = stringify(toPluralize);
		
		String finalString = (lexicalCategory == null) ? plural(pluralCount, toPluralizeString) : plural(pluralCount, toPluralizeString, lexicalCategory);
		return finalString;
	}
	
	private String list(NLGRealiserExpression node) {
		NLGRealiserExpression[] argsNodes = getChildArgNodes(node);
		NLGRealiserExpression[] firstArgNodes = getArgNodes(argsNodes[0]);
		
		int numListArgs = firstArgNodes.length;
		int numArgs = argsNodes.length;
		
		String[] listArgsString = new String[numListArgs];
		for(int i = 0; i < numListArgs; i++) {
			listArgsString[i] = stringify(firstArgNodes[i]);
		}
		
		String finalString;
		
		// Items come only from Argument nodes nested in the first argument. With two arguments the
		// second is the end separator. With three, the second is the delimiter and the third the
		// end separator. The defaults are ", " and " and ".
		if(numArgs == 1) {
			finalString = list(listArgsString);
		} else if(numArgs == 2) {
			String endSep = stringify(argsNodes[1]);
			finalString = list(listArgsString, endSep);
		} else {
			String delim = stringify(argsNodes[1]);
			String endSep = stringify(argsNodes[2]);
			finalString = list(listArgsString, endSep, delim);
		}
		
		return finalString;
	}
	
	private String numberToText(NLGRealiserExpression node) {
		NLGRealiserExpression[] methodArgs = getChildArgNodes(node);
		long numArgs = methodArgs.length;
		// Long.parseLong needs a whole decimal integer, so "2.5" is rejected here, unlike in
		// plural.
		long number = Long.parseLong(stringify(methodArgs[0]));
		String finalString;
		
		if(numArgs == 1) {
			finalString = numberToText(number); 
		} else if(numArgs == 2 ){
			long ceiling = Long.parseLong(stringify(methodArgs[1]));
			finalString = numberToText(number, ceiling);
		} else {
			long ceiling = Long.parseLong(stringify(methodArgs[1]));
			String pre = stringify(methodArgs[2]);
			finalString = numberToText(number, ceiling, pre);
		}
		
		return finalString;
	}
	
	private String prettify(NLGRealiserExpression node) {
		NLGRealiserExpression[] methodArgs = getChildArgNodes(node);
		return prettify(stringify(methodArgs[0]));
	}
	
	private String pickRandomly(NLGRealiserExpression node) {
		NLGRealiserExpression[] methodArgs = getChildArgNodes(node);
		int numArgs = methodArgs.length;

		String[] pickRandomArgsString = new String[numArgs];
		
		for(int i = 0; i < numArgs; i++) {
			pickRandomArgsString[i] = stringify(methodArgs[i]);
		}
		
		return pickRandomly(pickRandomArgsString);
	}
	
	// differs from the other methods in that we need to count ALL arguments, even nested
	private String count(NLGRealiserExpression node) {
		NLGRealiserExpression[] argsNodes = getChildArgNodes(node);
		 
		if(argsNodes.length == 0) {
		      throw new IllegalArgumentException("#count method requires at least one argument");
		}
		
		int allArgs = getArgNodes(node).length;
		// allArgs counts every Argument node below this node, without entering nested method
		// calls. E.g. 2 top-level arguments and 5 Argument nodes in all give 3, while 2 and 2 give
		// 2. When allArgs is smaller, the top-level count is used.
		int numListArgs = (allArgs > argsNodes.length) ? allArgs - argsNodes.length : argsNodes.length;
		
		 return String.valueOf(numListArgs);
	}
	
	private String determiner(NLGRealiserExpression node) {
		NLGRealiserExpression[] methodArgs = getChildArgNodes(node);
		if(methodArgs.length < 2) {
			throw new IllegalArgumentException("#determiner method requires 2 arguments");
		}

		String determiner = stringify(methodArgs[0]);
		String subject = stringify(methodArgs[1]);
		
		String finalString;
		if(methodArgs.length == 2) {
			finalString = determiner(determiner, subject);
		} else {
			// The three-argument form needs a whole-number count for Long.parseLong.
			long count = Long.parseLong(stringify(methodArgs[2]));
			finalString = determiner(determiner, subject, count);
		}
		
		return finalString;
	}
	
	/**
	 * A leaf appends its stored value. A non-leaf with a method id goes to the matching helper, a
	 * non-leaf PlaceHolder renders as nothing, and any other non-leaf joins its children's output
	 * in order. A null leaf value would append as "null".
	 */
	private String stringify(NLGRealiserExpression node) {
		StringBuilder builder = new StringBuilder();
		
		if(node.jjtGetNumChildren() > 0 ) {
			switch(node.getId()) {
				case NLGParserTreeConstants.JJTPLACEHOLDER:
					// do nothing;
					break;
				case NLGParserTreeConstants.JJTPLURAL:
					builder.append(plural(node));
					break;
				case NLGParserTreeConstants.JJTLIST:
					builder.append(list(node));
					break;
				case NLGParserTreeConstants.JJTNUMBERTOTEXT:
					builder.append(numberToText(node));
					break;
				case NLGParserTreeConstants.JJTPRETTIFY:
					builder.append(prettify(node));
					break;
				case NLGParserTreeConstants.JJTPICKRANDOMLY:
					builder.append(pickRandomly(node));
					break;
				case NLGParserTreeConstants.JJTCOUNT:
					builder.append(count(node));
					break;
				case NLGParserTreeConstants.JJTDETERMINER:
					builder.append(determiner(node));
					break;
				default:
					for(int i = 0; i < node.jjtGetNumChildren(); i++) {
						NLGRealiserExpression childNode = (NLGRealiserExpression)node.jjtGetChild(i);
						builder.append(stringify(childNode));
					}
			}
		} else {
			builder.append(node.jjtGetValue());
		}
		
		return builder.toString();
	}

	private NLGRealiserExpression[] getArgNodes(NLGRealiserExpression node) {
		List<NLGRealiserExpression> argsList = getArgList(node);
		NLGRealiserExpression[] args = new NLGRealiserExpression[argsList.size()];
		return argsList.toArray(args);
	}
	
	private NLGRealiserExpression getArgsNodeFromMethodNode(NLGRealiserExpression node) {
		// Takes the first child of the method node's first child as the node holding its
		// arguments. Every method helper depends on this fixed shape.
		return (NLGRealiserExpression)node.jjtGetChild(0).jjtGetChild(0);
	}
	
	private NLGRealiserExpression[] getChildArgNodes(NLGRealiserExpression node) {
		List<NLGRealiserExpression> argsList = getChildArgList(getArgsNodeFromMethodNode(node));
		NLGRealiserExpression[] args = new NLGRealiserExpression[argsList.size()];
		return argsList.toArray(args);
	}

	/**
	 * Keeps only direct children of kind Argument, ListArgument or ExpandedArgument, in source
	 * order.
	 */
	private List<NLGRealiserExpression> getChildArgList(NLGRealiserExpression node) {
		int numChild = node.jjtGetNumChildren();
		List<NLGRealiserExpression> stringArgs = new ArrayList<NLGRealiserExpression>();
		
		for(int i = 0; i < numChild; i++) {
			NLGRealiserExpression child = (NLGRealiserExpression)node.jjtGetChild(i);
			if(child.getId() == NLGParserTreeConstants.JJTARGUMENT || child.getId() == NLGParserTreeConstants.JJTLISTARGUMENT || child.getId() == NLGParserTreeConstants.JJTEXPANDEDARGUMENT ) {
				stringArgs.add(child);
			}
		}
		
		return stringArgs;
	}

	/**
	 * Collects Argument nodes depth-first, each before its own nested Arguments, and never adds
	 * the starting node itself. A MethodCall yields an empty list, so arguments of nested method
	 * calls are never collected.
	 */
	private List<NLGRealiserExpression> getArgList(NLGRealiserExpression node) {
		int numChild = node.jjtGetNumChildren();
		List<NLGRealiserExpression> stringArgs = new ArrayList<NLGRealiserExpression>();
		
		if(node.getId() == NLGParserTreeConstants.JJTMETHODCALL) {
			return stringArgs;
		}
		
		for(int i = 0; i < numChild; i++) {
			NLGRealiserExpression child = (NLGRealiserExpression)node.jjtGetChild(i);
			if(child.getId() == NLGParserTreeConstants.JJTARGUMENT) {
				stringArgs.add(child);
			}
			stringArgs.addAll(getArgList(child));
		}
		
		return stringArgs;
	}
	
}
