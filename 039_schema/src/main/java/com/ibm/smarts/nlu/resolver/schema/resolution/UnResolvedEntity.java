/*
 * Records an entity that could not be resolved, together with an optional related entity, that
 * entity's resolution string and a reason code, and turns the record into JSON and back.
 * toJSONObject writes the two entities and the resolution string only when they are non-null, but
 * it always writes the reason by its enum name. fromJSONObject reads those same keys, rebuilds the
 * entities through EntityFactory and parses the reason with valueOf, so a record survives a JSON
 * round trip. Equality and hashing use all four fields.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;

import java.util.Objects;

public class UnResolvedEntity {

    private Entity unresolved;
    private Entity relatedEntity;
    private String relatedEntityResolution;
    private UnResolvedReason reason;

    /**
     * Used when only the entity is known: the related entity and its resolution stay null and the
     * reason defaults to UNKNOWN_ENTITY.
     */
    public UnResolvedEntity(Entity unresolved) {
        this.unresolved = unresolved;
        this.reason = UnResolvedReason.UNKNOWN_ENTITY;
    }

    public UnResolvedEntity(Entity unresolved, Entity relatedEntity, String relatedEntityResolution, UnResolvedReason reason) {
        this.unresolved = unresolved;
        this.relatedEntity = relatedEntity;
        this.relatedEntityResolution = relatedEntityResolution;
        this.reason = reason;
    }

    public Entity getUnresolvedEntity() {
        return unresolved;
    }

    public void setUnresolvedEntity(Entity unresolvedEntity) {
        this.unresolved = unresolvedEntity;
    }

    public Entity getRelatedEntity() {
        return relatedEntity;
    }

    public void setRelatedEntity(Entity relatedEntity) {
        this.relatedEntity = relatedEntity;
    }

    public UnResolvedReason getReason() {
        return reason;
    }

    public void setReason(UnResolvedReason reason) {
        this.reason = reason;
    }

    public String getRelatedEntityResolution() {
        return relatedEntityResolution;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UnResolvedEntity)) return false;
        UnResolvedEntity that = (UnResolvedEntity) o;
        // Entities and the resolution string are compared null-safely, and the reason is compared
        // by identity because it is an enum constant.
        return Objects.equals(unresolved, that.unresolved) &&
                Objects.equals(getRelatedEntity(), that.getRelatedEntity()) &&
                Objects.equals(getRelatedEntityResolution(), that.getRelatedEntityResolution()) &&
                getReason() == that.getReason();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal records hash alike.
        return Objects.hash(unresolved, getRelatedEntity(), getRelatedEntityResolution(), getReason());
    }

    @Override
    public String toString() {
        return "UnResolvedEntity{" +
                "unresolved=" + unresolved +
                ", relatedEntity=" + relatedEntity +
                ", relatedEntityResolution='" + relatedEntityResolution + '\'' +
                ", reason=" + reason +
                '}';
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        if (unresolved != null) {
            json.put("unresolved", unresolved.toJSON());
        }
        if (relatedEntity != null) {
            json.put("relatedEntity", relatedEntity.toJSON());
        }
        if (relatedEntityResolution != null) {
            json.put("relatedEntityResolution", relatedEntityResolution);
        }
        // The reason has no null check here, so it must be set, either by a constructor or by
        // setReason, before this is called.
        json.put("reason", reason.name());
        return json;
    }

    public static UnResolvedEntity fromJSONObject(JSONObject jsonObject) {

        JSONObject unresolved = (JSONObject) jsonObject.get("unresolved");
        Entity unresolvedEntity = null;
        if (unresolved != null) {
            unresolvedEntity = EntityFactory.createEntityFromJSON(unresolved);
        }

        JSONObject related = (JSONObject) jsonObject.get("relatedEntity");
        Entity relatedEntity = null;
        if (related != null ) {
            relatedEntity = EntityFactory.createEntityFromJSON(related);
        }

        String relatedEntityResolution = (String) jsonObject.get("relatedEntityResolution");

        String reason = (String) jsonObject.get("reason");
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException when the "reason" key is missing, so the JSON must carry a valid
        // reason.
        UnResolvedReason unResolvedReason = UnResolvedReason.valueOf(reason);

        return new UnResolvedEntity(unresolvedEntity, relatedEntity, relatedEntityResolution, unResolvedReason);
    }
}
