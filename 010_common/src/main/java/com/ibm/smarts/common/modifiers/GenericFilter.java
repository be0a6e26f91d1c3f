/*
 * Holds a column filter defined by a free-form expression string and an invert flag. It can be
 * built by Jackson, copied, or negated into a new instance. It writes itself back out as a
 * JSONObject holding the base fields plus "expression" and "invertFlag".
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;

public class GenericFilter extends BaseFilter {

    private String expression;
    private boolean invertFlag;

    /**
     * Jackson binds the flag here from "invert", while toJSONObject writes "invertFlag".
     * FilterTypeDeserializer reads "invertFlag" and passes it in by position.
     */
    @JsonCreator
    public GenericFilter(@JsonProperty("columnId") String columnId, @JsonProperty("filterId") String filterId,
                        @JsonProperty("label") String label, @JsonProperty("expression") String expression,
                        @JsonProperty("invert") boolean invert) { //$NON-NLS-1$
        super(columnId, filterId, label);
        setExpression(expression);
        this.invertFlag = invert;
    }


    public GenericFilter(GenericFilter source) {
    	super(source.getColumnId(), source.getFilterId(), source.getLabel());
        this.setExpression(source.getExpression());
        this.invertFlag = source.getInvertFlag();
    }


	/**
	 * Returns a new copy with the flag flipped and leaves the source unchanged; for example, a
	 * source with false gives a copy with true.
	 */
	public static GenericFilter negate(GenericFilter source) {
		GenericFilter filter = new GenericFilter(source);
		filter.setInvertFlag(!source.getInvertFlag());
		return filter;
	}

    @Override
    public FilterType getType() {
        return FilterType.GENERIC;
    }

    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String exp) {
        expression = exp;
    }

    public boolean getInvertFlag() {
    	return invertFlag;
    }

    public void setInvertFlag(boolean invertFlag) {
    	this.invertFlag = invertFlag;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        super.toJSONObject(obj);
        obj.put("expression", getExpression()); //$NON-NLS-1$
        // Written under the same key that FilterTypeDeserializer reads back as the invert flag.
        obj.put("invertFlag", invertFlag); //$NON-NLS-1$
        return obj;
    }
}
