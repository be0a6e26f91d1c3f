/*
 * Holds one parameter of a question template as Jackson builds it from JSON through the annotated
 * constructor: a token type, a list of column types and a modifier. No setters exist, so the
 * values stay as they were deserialized, and the concepts list is kept exactly as passed in.
 */
package com.ibm.smarts.question.generator.internal.templates;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.model.qg.ColumnType;
import com.ibm.smarts.model.qg.Modifier;
import com.ibm.smarts.model.qg.TokenType;

import java.util.List;

public class QuestionParameter {

  private TokenType type;
  private List<ColumnType> concepts;
  private Modifier modifier;

  @JsonCreator
  QuestionParameter(@JsonProperty("type") TokenType type,
      @JsonProperty("concepts") List<ColumnType> concepts,
      @JsonProperty("modifier") Modifier modifier) {
    this.type = type;
    this.concepts = concepts;
    this.modifier = modifier;
  }

  public TokenType getType() {
    return type;
  }

  public List<ColumnType> getConcepts() {
    return concepts;
  }

  public Modifier getModifier() {
    return modifier;
  }

}
