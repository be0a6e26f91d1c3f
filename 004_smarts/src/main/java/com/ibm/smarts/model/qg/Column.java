/*
 * Holds one column reference used inside a question representation: its identifiers, an explicit
 * flag, a type, filter token lists, a token, a modifier, an aggregator and an operator. Jackson
 * builds it from four properties through the annotated constructor and fills the rest through the
 * setters; every field can be changed and has a plain getter and setter.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Column {
    private String columnIdForExpression;
    /**
     * Separate from columnIdForExpression, and stays null until setId is called, because the JSON
     * constructor does not take it.
     */
    private String id;
    private String prettyName;
    private String datasetId;
    private String smartsModuleId;

    /**
     * False unless the constructor or setExplicit sets it; the constructor reads it from the JSON
     * property isExplicit.
     */
    private boolean isExplicit;
    private ColumnType type;

    /**
     * Both filter lists stay null until set; unlike the list getters in IQR, their getters do not
     * substitute an empty list, so callers must check for null.
     */
    private List<Token> includeFilters;
    private List<Token> excludeFilters;

    private Token token;
    private Modifier modifier;
    /**
     * aggregator and operator are free strings, not checked against any enum.
     */
    private String aggregator;
    private String operator;

    /**
     * Only these four values are set here; type, token, modifier, filters, aggregator, operator,
     * id and prettyName start null.
     */
    @JsonCreator
    public Column(@JsonProperty(value = "columnIdForExpression") String columnIdForExpression,
                  @JsonProperty(value = "datasetId") String datasetId,
                  @JsonProperty(value = "smartsModuleId") String smartsModuleId,
                  @JsonProperty(value = "isExplicit") boolean isExplicit) {
        this.columnIdForExpression = columnIdForExpression;
        this.datasetId = datasetId;
        this.smartsModuleId = smartsModuleId;
        this.isExplicit = isExplicit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColumnIdForExpression() {
        return columnIdForExpression;
    }

    public void setColumnIdForExpression(String columnIdForExpression) {
        this.columnIdForExpression = columnIdForExpression;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public String getSmartsModuleId() {
        return smartsModuleId;
    }

    public void setSmartsModuleId(String smartsModuleId) {
        this.smartsModuleId = smartsModuleId;
    }

    public boolean isExplicit() {
        return isExplicit;
    }

    public void setExplicit(boolean explicit) {
        isExplicit = explicit;
    }

    public List<Token> getIncludeFilters() {
        return includeFilters;
    }

    public void setIncludeFilters(List<Token> includeFilters) {
        this.includeFilters = includeFilters;
    }

    public List<Token> getExcludeFilters() {
        return excludeFilters;
    }

    public void setExcludeFilters(List<Token> excludeFilters) {
        this.excludeFilters = excludeFilters;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public String getAggregator() {
        return aggregator;
    }

    public void setAggregator(String aggregator) {
        this.aggregator = aggregator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public ColumnType getType() {
        return type;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public String getPrettyName() {
        return prettyName;
    }

    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }
}
