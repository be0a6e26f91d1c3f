/*
 * Holds one extracted span of user text: its entity type id, text, value, character offsets,
 * extractor name and optional instanceOf parent type. It can be built from fields or from JSON,
 * and toJSON writes the same keys the JSON constructor reads. Type checks accept a match on either
 * id or instanceOf. Equality, hashing and ordering use only the start and end offsets, so two
 * entities of different types over the same span count as the same.
 */
package com.ibm.smarts.conversation.nlu.schema.entity;

import com.ibm.json.java.JSONObject;

public class Entity implements Comparable<Entity>, Cloneable {
    private String id;
    protected Object value;
    protected String text;
	private long start;
	private long end;
    private String extractor;
    private String instanceOf;

    public static final String COLUMN = "column";
    public static final String COLUMN_MODIFIER = "columnModifier";
    public static final String SOURCE = "source";
    public static final String FILTER = "filter";
    public static final String TIME = "time";
    public static final String NUMBER = "number";
    public static final String PERCENT = "percent";
    public static final String OPERATOR = "operator";

    public static final String NER_DUCKLING = "ner_duckling";
    public static final String NER_QIF = "ner_qif";
    public static final String NER_CRF = "ner_crf";
    public static final String NER_SEMANTIC = "ner_semantic";
	public static final String NER_NLP = "ner_nlp";

	/**
	 * value starts as the matched text, and subclasses or setValue may replace it.
	 */
	public Entity(String id, String text, long start, long end, String extractor) {
	    this.id = id;
        this.text = text;
		this.value = text;
		this.start = start;
		this.end = end;
		this.extractor = extractor;
	}

	public Entity(String id, String text, long start, long end, String extractor, String instanceOf) {
		this(id, text, start, end, extractor);
		this.instanceOf = instanceOf;
	}

	/**
	 * start and end are unboxed from Long, so a missing key throws NullPointerException. id and
	 * instanceOf are assigned before readValue so that overrides can call type checks.
	 */
	public Entity(JSONObject json) {
        this.id = (String) json.get("entity");
        this.start = (Long) json.get("start");
        this.end = (Long) json.get("end");
        this.extractor = (String) json.get("extractor");
        this.instanceOf = (String) json.get("instanceOf");
        this.text = (String) json.get("text");
        this.readValue(json);
    }

    /**
     * Any value is stored as its string form, so a JSON number 5 becomes "5", and a missing value
     * stays null.
     */
    protected void readValue(JSONObject json) {
	    this.value = json.get("value");
	    this.value = this.value == null ? null : this.value.toString();
    }

    public JSONObject toJSON() {
	    JSONObject json = new JSONObject();
	    json.put("entity", this.id);
	    json.put("start", this.start);
	    json.put("end", this.end);
	    json.put("extractor", this.extractor);
	    json.put("text", this.text);
	    json.put("value", this.value);
	    json.put("instanceOf", this.instanceOf);
	    return json;
    }

	public String getId() {
		return id;
	}

    public void setId(String newId) {
	    this.id = newId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
	/**
	 * Takes int although the offsets are long, so a caller holding a long must narrow it.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public Object getValue() {
		return this.value;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

    public String getExtractor() {
        return extractor;
    }

    public void setExtractor(String extractor) {
        this.extractor = extractor;
    }

    private String getInstanceOf() {
        return this.instanceOf;
    }
    
    /**
     * A null this.extractor gives false, while a null argument would throw.
     */
    private boolean isExtractedBy(String extractor) {
        return extractor.equals(this.extractor);
    }

    public boolean isExtractedByCRF() {
        return isExtractedBy(NER_CRF);
    }
    
    public boolean isExtractedBySemanticSearch() {
        return isExtractedBy(NER_SEMANTIC);
    }
    
    public boolean isColumn() {
        return this.isEntityType(COLUMN);
    }

    public boolean isColumnModifier() {
        return this.isEntityType(COLUMN_MODIFIER);
    }

    public boolean isSource() {
        return isEntityType(SOURCE);
    }

    public boolean isTime() {
        return isEntityType(TIME);
    }

    public boolean isNumber() {
        return isEntityType(NUMBER);
    }

    public boolean isPercent() {
        return isEntityType(PERCENT);
    }

	public boolean isOperator() {
        return isEntityType(OPERATOR);
    }

    /**
     * For example, an entity with id "city" and instanceOf "column" answers true to isColumn.
     */
    public boolean isEntityType(String id) {
        return id.equals(this.getId()) || id.equals(this.getInstanceOf());
    }

    /**
     * Bounds are inclusive, so a span 0–10 contains 3–10 and also 0–10 itself.
     */
    public boolean contains(Entity e2) {

        return e2.getStart() >= this.getStart() && e2.getEnd() <= this.getEnd();
    }

    /**
     * True when either endpoint of e2 lies inside this span, inclusive. For this 3–5 and e2 0–10,
     * neither endpoint is inside, so the result is false.
     */
    public boolean partiallyContains(Entity e2) {
        return (e2.getStart() >= start && e2.getStart() <= end) || (e2.getEnd() >= start && e2.getEnd() <= end);
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (end ^ (end >>> 32));
		result = prime * result + (int) (start ^ (start >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Entity))
			return false;
		Entity other = (Entity) obj;
		if (end != other.end)
			return false;
		if (start != other.start)
			return false;
		return true;
	}

	@Override
	public int compareTo(Entity e2) {
        Entity e1 = this;
		if (e1.getStart() < e2.getStart()) {
			return -1;
		} else if (e1.getStart() == e2.getStart()) {
			if (e1.getEnd() < e2.getEnd()) {
				return -1;
			} else if (e1.getEnd() == e2.getEnd()) {
				return 0;
			}
			return 1;
		}
		return 1;
	}

    @Override
    public Entity clone() throws CloneNotSupportedException {
	    return (Entity) super.clone();
    }

    @Override
    public String toString() {
        return "Entity ["+getBasicString()+"]";
    }

    private String getValueString() {
        return this.value == null ? "null" : this.value.toString();
    }

    /**
     * Shared by subclass toString methods. It leaves out instanceOf.
     */
    protected String getBasicString() {
        return "id=" + this.id + ", text=" + text + ", value=" + getValueString() + ", start=" + this.start + ", end=" + this.end + ", extractor=" + this.extractor;
    }
}
