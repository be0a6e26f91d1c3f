/*
 * Picks the Entity subclass to build, either from JSON or from span fields. Neither path returns
 * null.
 */
package com.ibm.smarts.conversation.nlu.schema.entity;

import com.ibm.json.java.JSONObject;

public class EntityFactory {

    private EntityFactory() { }

    public static Entity createEntityFromJSON(JSONObject json){
        // The duckling check comes first, so a duckling entity whose id is columnModifier still
        // becomes a DucklingEntity.
        Object extractor = json.get("extractor");
        if(Entity.NER_DUCKLING.equals(extractor)){
            return new DucklingEntity(json);
        } else if(ColumnModifierEntity.COLUMN_MODIFIER.equals(json.get("entity"))) {
            return new ColumnModifierEntity(json);
        } else {
            return new Entity(json);
        }
    }

    public static Entity createEntity(String id, String text, long start, long end, String extractor, String instanceOf) {
        // Unlike the JSON path, which checks only the "entity" key, this path also accepts a
        // columnModifier parent through instanceOf.
        if(ColumnModifierEntity.COLUMN_MODIFIER.equals(id) || ColumnModifierEntity.COLUMN_MODIFIER.equals(instanceOf)) {
            return new ColumnModifierEntity(id, text, start, end, extractor, instanceOf);
        } else {
            return new Entity(id, text, start, end, extractor, instanceOf);
        }
    }
}
