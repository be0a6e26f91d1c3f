package com.ibm.smarts.visualization.recommender.api;

/**
 * 
 * Supported Basic Type for Feature Extraction and AutoBinding - inspired by WACA Type
 */
public enum BasicType {
	NONE("NONE"),
	DATE("http://www.ibm.com/ontologies/waca/domain/common#Temporal"),
	LOCATION("http://www.ibm.com/ontologies/waca/domain/common#Geography"),
	CATEGORY("http://www.ibm.com/ontologies/waca/application#Categorical"),
	ENTITY("http://www.ibm.com/ontologies/waca/domain/common#Entity"),
	MEASURE("http://www.ibm.com/ontologies/waca/domain/common#Measure");
	
	static final String COMMA_SEPARARTOR=",";
	String ontologyConcept;
	
	/**
	 * Basic Type, with its Ontology name
	 */
	private BasicType(String ontologyConcept){
		this.ontologyConcept = ontologyConcept;
	}
	
	@Override
	public String toString() {
		return this.name();
	}
	
	/**
	 * Helper for the Ontology name
	 * @return an Ontology name
	 */
	public String getOntologyConcept() {
		return ontologyConcept;
	}
	
	/**
	 * Helper to generate Binding for External Viz Recommender API with the correct Type
	 * @return the CSV representation for External Viz Recommender API Row
	 */
	public String toRowString(){
		// Produces four comma-separated fields in the order NONE, DATE, LOCATION, MEASURE; the
		// type fills its own field and the rest say NONE. ENTITY matches no case and returns an
		// empty string.
		StringBuilder sb = new StringBuilder();			
		switch(this){
		//NONE and CATEGORY share the same row layout
		case NONE:	
		case CATEGORY:		
			// NONE and CATEGORY go in the first field, so both give e.g.
			// "CATEGORY,NONE,NONE,NONE".
			sb.append(this.name()).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE);
			break;
		case DATE:
			sb.append(NONE).append(COMMA_SEPARARTOR)
			.append(this.name()).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE);
			break;
		case LOCATION:		
			sb.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(this.name()).append(COMMA_SEPARARTOR)
			.append(NONE);			
			break;
		case MEASURE:
			sb.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(NONE).append(COMMA_SEPARARTOR)
			.append(this.name());			
			break;
		default:
			break;
			
		}
		return sb.toString();
	}
}
