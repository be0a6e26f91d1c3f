/*
 * Holds one question template as Jackson deserializes it: an id, a question type, the template
 * text and its list of QuestionParameter entries. The package-private annotated constructor is the
 * only place the fields are set, and the getters hand back the stored references, including the
 * parameter list itself.
 */
package com.ibm.smarts.question.generator.internal.templates;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.model.qg.QuestionType;

import java.util.List;

public class QuestionTemplate {

  private String id;
  private QuestionType questionType;
  private String text;
  private List<QuestionParameter> parameters;

  @JsonCreator
  QuestionTemplate(@JsonProperty("id") String id,
      @JsonProperty("questionType") QuestionType questionType,
      @JsonProperty("text") String text, @JsonProperty("parameters") List<QuestionParameter> parameters) {

    this.id = id;
    this.questionType = questionType;
    this.text = text;
    this.parameters = parameters;
  }

  public String getId() {
    return id;
  }

  public QuestionType getQuestionType() {
    return questionType;
  }

  public String getText() {
    return text;
  }

  public List<QuestionParameter> getParameters() {
    return parameters;
  }
}
