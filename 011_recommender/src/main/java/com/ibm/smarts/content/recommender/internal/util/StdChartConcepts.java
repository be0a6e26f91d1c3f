/*
 * Fixed chart concept ids exposed through getId. PLANNED and ACTUAL are compared with
 * logical-group member concept ids to pair planned and actual columns.
 */
package com.ibm.smarts.content.recommender.internal.util;

public enum StdChartConcepts {
    LONGITUDE("http://www.ibm.com/ontologies/waca/domain/common#Longitude"),
    LATITUDE("http://www.ibm.com/ontologies/waca/domain/common#Latitude"),
    /**
     * Some ids are ontology IRIs; others are plain tokens.
     */
    HIERARCHY("HIERARCHY"),
    CYCLICAL("http://www.ibm.com/ontologies/waca/application#Cyclical"),
    BIVALUED("BIVALUED"),
    CUMULATIVE("http://www.ibm.com/ontologies/waca/application#Cumulative"),
    PLANNED("http://www.ibm.com/ontologies/waca/domain/common#Planned"),
    ACTUAL("http://www.ibm.com/ontologies/waca/domain/common#Actual"),
    ORDINAL("ORDINAL");

    private String id;
    StdChartConcepts(String id){
        this.id = id;

    }

    public String getId(){
        return this.id;
    }
}
