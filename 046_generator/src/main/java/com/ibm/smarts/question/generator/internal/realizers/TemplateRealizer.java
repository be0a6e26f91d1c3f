/*
 * Turns an IQR into natural-language questions by filling the registered question templates.
 * realize takes each registry template whose question type equals the IQR's. It keeps a template
 * only when its count of COLUMN parameters equals the number of IQR columns that have a non-blank
 * pretty name. It then gives each parameter a distinct matching column through
 * columnMatchesParameter and formats the template text with the chosen names. A template is
 * skipped when any parameter stays unfilled.
 */
package com.ibm.smarts.question.generator.internal.realizers;

import com.ibm.smarts.model.qg.Column;
import com.ibm.smarts.model.qg.ColumnType;
import com.ibm.smarts.model.qg.IQR;
import com.ibm.smarts.model.qg.Modifier;
import com.ibm.smarts.model.qg.QuestionType;
import com.ibm.smarts.model.qg.TokenType;
import com.ibm.smarts.question.generator.internal.templates.QuestionParameter;
import com.ibm.smarts.question.generator.internal.templates.QuestionTemplate;
import com.ibm.smarts.question.generator.internal.templates.QuestionTemplateRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateRealizer implements QuestionRealizer {

  private static final Logger LOGGER = LoggerFactory.getLogger(TemplateRealizer.class);

  @Override
  public List<String> realize(IQR iqr) {
    // A null IQR yields an immutable empty list instead of an exception.
    if (null == iqr) {
      return Collections.emptyList();
    }
    final List<QuestionTemplate> qTemplates =
        QuestionTemplateRegistry.instance().get();
    final QuestionType qType = iqr.getQuestionType();
    // Columns with null or blank pretty names are dropped here, so they neither count toward the
    // column match nor appear in a question.
    final List<Column> iqrCols = findColumnsWithProperName(iqr);
    final long iqrColCount = iqrCols.size();

    final List<String> realizations = new ArrayList<>();
    for (QuestionTemplate t: qTemplates) {
      final long startTime = System.currentTimeMillis();
      if (!t.getQuestionType().equals(qType)) {
        continue;
      }
      // count how many columns the template has
      final long tColCount = t.getParameters()
          .stream()
          .filter(p -> p.getType().equals(TokenType.COLUMN))
          .count();

      // if the template has as many columns as the IQR, let's try to fill it in
      if (tColCount == iqrColCount) {
        final List<QuestionParameter> params = t.getParameters();
        final int paramsCount = params.size();
        final List<String> paramValues = new ArrayList<>();
        // Greedy fill in parameter order: each parameter takes some matching column whose pretty
        // name is not yet used. Two columns sharing a pretty name can therefore fill only one
        // slot.
        for (QuestionParameter param: params) {
          iqrCols.stream()
            .filter(c -> !paramValues.contains(c.getPrettyName()))
            .filter(c -> columnMatchesParameter(c, param))
            .findAny()
            .ifPresent(c -> paramValues.add(c.getPrettyName()));
        }
        // A non-COLUMN parameter never matches, so a template that contains one always fails this
        // check and produces nothing.
        if (paramsCount == paramValues.size()) {
          // Values are passed in parameter order, so the format specifiers in the template text
          // must follow that same order.
          realizations.add(
              String.format(t.getText(), paramValues.toArray()));
        }
      }
      LOGGER.debug(
          "Realized a {}-template in {}ms",
          t.getQuestionType(),
          (System.currentTimeMillis() - startTime));
    }

    return realizations;
  }

  private List<Column> findColumnsWithProperName(IQR iqr) {
    return iqr.getColumns()
        .stream()
        .filter(c -> null != c.getPrettyName())
        .filter(c -> !StringUtils.isBlank(c.getPrettyName()))
        .collect(Collectors.toList());
  }

  /**
   * True only for a COLUMN parameter whose concept list holds the column's type and whose modifier
   * equals the column's. Two null modifiers also count as equal.
   */
  private boolean columnMatchesParameter(Column column, QuestionParameter parameter) {
    if (null == column || null == parameter) {
      return false;
    }
    if (!parameter.getType().equals(TokenType.COLUMN)) {
      return false;
    }
    final List<ColumnType> parameterConcepts = parameter.getConcepts();
    if (null == parameterConcepts || !parameterConcepts.contains(column.getType())) {
      return false;
    }
    final Modifier parameterModifier = parameter.getModifier();
    final Modifier columnModifier = column.getModifier();
    // Exactly one null side is a mismatch, so the equals call below never runs on a null parameter
    // modifier.
    if ((null == parameterModifier && null != columnModifier)
        || (null != parameterModifier && null == columnModifier)) {
      return false;
    }
    return (null == parameterModifier && null == columnModifier)
        || parameter.getModifier().equals(column.getModifier());
  }

}
