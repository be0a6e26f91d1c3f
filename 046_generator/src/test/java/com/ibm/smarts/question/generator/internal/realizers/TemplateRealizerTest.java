/*
 * Tests TemplateRealizer, which turns an IQR (question type, intent and columns) into a list of
 * question texts. Each case builds its columns with column() and compares the exact list returned,
 * so both the wording and the order of the questions are checked. The second test shows that
 * columns which do not fit the template give an empty list rather than a failure.
 */
package com.ibm.smarts.question.generator.internal.realizers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.model.qg.Column;
import com.ibm.smarts.model.qg.ColumnType;
import com.ibm.smarts.model.qg.IQR;
import com.ibm.smarts.model.qg.Modifier;
import com.ibm.smarts.model.qg.Order;
import com.ibm.smarts.model.qg.QuestionIntent;
import com.ibm.smarts.model.qg.QuestionType;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The shipped templates (classpath /templates) filled from question columns shaped as
 * TemplatedQuestionStrategy builds them for each kind of question.
 */
public class TemplateRealizerTest {

	/**
	 * A descending top modifier whose text "10" shows up in the expected which question as "top
	 * 10".
	 */
	private static final Modifier TOP_10 = new Modifier("top", Order.DESC, "10", false);

	/**
	 * The id is "sales." plus the name, and the pretty name is the plain name; that pretty name is
	 * the text the expected questions show, e.g. "Revenue".
	 */
	private static Column column(String name, ColumnType type, Modifier modifier) {
		Column column = new Column("sales." + name, "sales", "sample", true);
		column.setType(type);
		column.setPrettyName(name);
		column.setModifier(modifier);
		return column;
	}

	/**
	 * A new realizer for each call, so nothing carries over between assertions; the columns keep
	 * the order given here.
	 */
	private static List<String> realize(QuestionType type, QuestionIntent intent, Column... columns) {
		return new TemplateRealizer().realize(new IQR(type, intent, Arrays.asList(columns)));
	}

	@Test
	public void eachKindOfQuestionIsFilledFromItsColumns() {
		// The measure carrying the modifier fills the "by" part, and the entity fills the "Which"
		// part.
		assertEquals(Arrays.asList("Which Region are in the top 10 by Revenue?"),
				realize(QuestionType.WHICH, QuestionIntent.SHOW,
						column("Revenue", ColumnType.MEASURE, TOP_10), column("Region", ColumnType.ENTITY, null)));
		assertEquals(Arrays.asList("What is influencing Revenue?"),
				realize(QuestionType.WHAT, QuestionIntent.SHOW_INFLUENCER, column("Revenue", ColumnType.MEASURE, null)));
		// The two measures fill the compare template in the order given, then the entity follows
		// "by".
		assertEquals(Arrays.asList("Compare Revenue to Quantity by Product line"),
				realize(QuestionType.COMPARE, QuestionIntent.SHOW, column("Revenue", ColumnType.MEASURE, null),
						column("Quantity", ColumnType.MEASURE, null), column("Product line", ColumnType.ENTITY, null)));
		// A PLANNED column and an ACTUAL column fill the do template in that order.
		assertEquals(Arrays.asList("Do Planned revenue and Revenue match?"),
				realize(QuestionType.DO, QuestionIntent.SHOW, column("Planned revenue", ColumnType.PLANNED, null),
						column("Revenue", ColumnType.ACTUAL, null)));
	}

	@Test
	public void columnsThatFitNoTemplateGiveNoQuestion() {
		// The which template wants the measure with the top 10 modifier.
		assertTrue(realize(QuestionType.WHICH, QuestionIntent.SHOW,
				column("Revenue", ColumnType.MEASURE, null), column("Region", ColumnType.ENTITY, null)).isEmpty());
		// Without a pretty name the entity does not count, and the compare template has three columns.
		Column unnamed = column("Region", ColumnType.ENTITY, null);
		// One space rather than null, so this checks that a blank pretty name is treated as
		// missing.
		unnamed.setPrettyName(" ");
		assertTrue(realize(QuestionType.COMPARE, QuestionIntent.SHOW, column("Revenue", ColumnType.MEASURE, null),
				column("Quantity", ColumnType.MEASURE, null), unnamed).isEmpty());
	}
}
