/*
 * Holds a question's type, intent, columns, tokens and an optional semantic path. The JSON
 * constructor sets type, intent and columns, and the deprecated one sets type, columns and tokens
 * but no intent. The list getters create empty ArrayLists lazily and return the stored list, so
 * callers can add to it directly.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An Intermediate Query Representation (IQR)
 *
 */
public class IQR {

    /**
     * Null until setSemanticPath is called; its getter does not substitute an empty path.
     */
    private SemanticPath semanticPath;
    private QuestionType questionType;
    private QuestionIntent questionIntent;
    private List<Column> columns;
    private List<Token> tokens;

    /**
     * tokens are not set here, so they stay null until getTokens first creates an empty list.
     */
    @JsonCreator
    public IQR(@JsonProperty(value = "questionType") QuestionType questionType,
               @JsonProperty(value = "questionIntent") QuestionIntent questionIntent,
               @JsonProperty(value = "columns") List<Column> columns) {

        this.questionType = questionType;
        this.questionIntent = questionIntent;
        this.columns = columns;
    }

    /**
     * questionIntent stays null with this constructor.
     */
    @Deprecated
    public IQR(QuestionType questionType, List<Column> columns, List<Token> tokens) {
        this.questionType = questionType;
        this.columns = columns;
        this.tokens = tokens;
    }

    public SemanticPath getSemanticPath() {
        return semanticPath;
    }

    public void setSemanticPath(SemanticPath semanticPath) {
        this.semanticPath = semanticPath;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public QuestionIntent getQuestionIntent() {
        return questionIntent;
    }

    public void setQuestionIntent(QuestionIntent questionIntent) {
        this.questionIntent = questionIntent;
    }

    /**
     * Replaces a null list with an empty ArrayList on first access, and returns that same list
     * afterwards.
     */
    public List<Column> getColumns() {
        if(this.columns == null) {
            this.columns = new ArrayList<>();
        }

        return this.columns;
    }

    /**
     * Works the same way as getColumns for tokens: it creates the list lazily and returns the
     * stored list.
     */
    public List<Token> getTokens() {
        if(this.tokens == null) {
            this.tokens = new ArrayList<>();
        }

        return this.tokens;
    }
}
