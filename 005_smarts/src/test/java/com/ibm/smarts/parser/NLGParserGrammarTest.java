/*
 * Checks the template grammar through the parse tree and the realiser: the node kinds a method
 * call yields, how nested calls and placeholders fill in from the arguments, that escapes and
 * spacing pass through as text, and that malformed templates throw ParseException.
 */
package com.ibm.smarts.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.smarts.generated.parser.NLGParserTreeConstants;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.ISmartsNLGRealiser;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The template grammar's rules that the realiser rests on: the tree the methods read, nested
 * calls, placeholders and escapes, and what does not parse.
 */
public class NLGParserGrammarTest {
	private final ISmartsNLGRealiser realiser = SmartsNLGFactory.createRealiser();
	/**
	 * Argument 0 is a list of three column names, two of them holding parentheses or a #, and
	 * argument 1 is the string "3"; {0} and {1} pick them by position.
	 */
	private final List<Object> columns = Arrays.asList(Arrays.asList("Revenue (USD)", "Profit", "Year #1"), "3");

	@Test
	public void methodCallTreeAndNestedCalls() throws ParseException {
		// Start > Expression > Sequence > MethodCall > List > Args > Arg > Argument, Argument
		NLGRealiserExpression list = (NLGRealiserExpression) NLGRealiserExpression.create("#list([a,b,c], or )")
				.jjtGetChild(0).jjtGetChild(0).jjtGetChild(0).jjtGetChild(0);
		assertEquals(NLGParserTreeConstants.JJTLIST, list.getId());
		NLGRealiserExpression arg = (NLGRealiserExpression) list.jjtGetChild(0).jjtGetChild(0);
		assertEquals(NLGParserTreeConstants.JJTARG, arg.getId());
		assertEquals(2, arg.jjtGetNumChildren());
		assertEquals(NLGParserTreeConstants.JJTARGUMENT, ((NLGRealiserExpression) arg.jjtGetChild(1)).getId());

		assertEquals("a, b or c", realiser.realise("#list([a,b,c], or )"));
		// #count({0}) gives 3 for the three names, so numberToText reads "three" and #plural picks
		// "columns".
		assertEquals("three columns", realiser.realise("#numberToText(#count({0})) #plural(#count({0}),column)", columns));
		assertEquals("one million two hundred thirty-four thousand five hundred sixty-seven",
				realiser.realise("#numberToText(1234567)"));
	}

	@Test
	public void placeholdersTakeTheArgumentsAsText() throws ParseException {
		// #list({0}) joins the names with ", " and a final " and ", while {1} prints the plain
		// string.
		assertEquals("Showing 3 of Revenue (USD), Profit and Year #1.",
				realiser.realise("Showing {1} of #list({0}).", columns));
		// A list argument joined as it came; an unknown key gives nothing.
		assertEquals("Revenue (USD),Profit,Year #1 and ", realiser.realise("{0} and {7}", columns));
		// With a map argument, a placeholder names a key, and its one-item list prints as that
		// item.
		assertEquals("Hi Sales!", realiser.realise("Hi {name}!", java.util.Collections.singletonMap("name", Arrays.asList("Sales"))));
	}

	@Test
	public void textEscapesAndWhitespaceAreKept() throws ParseException {
		// Each backslash is doubled in the Java source, so the template holds \( \) \# and \\,
		// which come out as (, ), # and a single backslash; the HTML, the accented letter and the
		// double space before end are unchanged.
		assertEquals("Hello, the list (a) #1 a\\*b <b>é</b>  end",
				realiser.realise("Hello, the list \\(a\\) \\#1 a\\\\*b <b>é</b>  end"));
		assertEquals("", realiser.realise(""));
	}

	@Test
	public void malformedTemplatesDoNotParse() {
		// The cases are an unclosed call, an unknown method, a stray closing parenthesis, an
		// unclosed placeholder and a trailing backslash; each template is its own failure message.
		for (String template : new String[] { "#pickRandomly(a,b", "#unknown(x)", "a ) b", "{0", "ends with \\" }) {
			assertThrows(ParseException.class, () -> realiser.realise(template), template);
		}
	}
}
