/*
 * A MEMBERSHIP constraint: a list of entities, the member strings they are restricted to, and a
 * flag that says whether the members are included or excluded. The flag is either passed in or
 * worked out from the sentence text that comes before the first entity, using the two phrase
 * lists. The JSON form adds "members" and "isInclusion", and fromJSONObject rebuilds the
 * constraint through the constructor that takes an explicit flag.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;
import com.ibm.smarts.nlu.resolver.schema.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Membership extends Constraint{


    /**
     * Exclusion phrases are tested before inclusion phrases because several of them, such as "not
     * in" and "not from", end with an inclusion phrase.
     */
    private static final List<String> EXCLUSIONS = Arrays.asList("exclude", "excluding", "without", "outside", "not in", "not on", "not for", "not including", "not from");
    private static final List<String> INCLUSIONS = Arrays.asList("in", "for", "on", "include", "including", "with", "inside", "from");

    private final List<String> members = new ArrayList<>();
    private final boolean isInclusion;

    /**
     * Works on the trimmed text before the entity. It returns false when that text ends with an
     * exclusion phrase and true when it ends with an inclusion phrase. Otherwise it returns true
     * only if StringUtil finds no exclusion keyword in the text. For example, "sales not in Texas"
     * with the entity starting at 13 gives "sales not in".
     */
    public static boolean isInclusionMembership(String sentence, Entity entity) {
        boolean isInclusion;
        // The entity's start offset is cast to int and must lie between 0 and sentence.length(),
        // or substring throws StringIndexOutOfBoundsException.
        String subSentence = sentence.substring(0, (int)entity.getStart());

        if (StringUtil.endsWithAnyPhrase(subSentence.trim(), EXCLUSIONS)) {
            isInclusion = false;
        }
        else if (StringUtil.endsWithAnyPhrase(subSentence.trim(), INCLUSIONS)) {
            isInclusion = true;
        }
        else {
            isInclusion = StringUtil.findMatchingKeyword(subSentence.trim(), EXCLUSIONS) == null;
        }
        return isInclusion;
    }

    public Membership(List<Entity> entities, String sentence, List<String> members) {
        super(entities, ConstraintType.MEMBERSHIP);
        // Derives the flag from the first entity's position, so the entity list must be non-empty.
        this.isInclusion = isInclusionMembership(sentence, entities.get(0));
        // Members are copied into this object's own list, so later changes to the caller's list do
        // not affect it.
        this.members.addAll(members);
    }

    public Membership(List<Entity> entities, List<String> members, boolean isInclusion) {
        super(entities, ConstraintType.MEMBERSHIP);
        this.isInclusion = isInclusion;
        this.members.addAll(members);
    }

    public boolean isInclusion() {
        return isInclusion;
    }

    public List<String> getMembers() {
        return members;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Membership)) return false;
        if (!super.equals(o)) return false;
        Membership that = (Membership) o;
        return isInclusion() == that.isInclusion() &&
                Objects.equals(getMembers(), that.getMembers());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getMembers(), isInclusion());
    }

    @Override
    public String toString() {
        // Unlike the other subclasses, this prefixes the base toString, so the entities and the
        // type appear as well.
        return  super.toString() + "Membership{" +
                "members=" + members +
                ", isInclusion=" + isInclusion +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JSONArray jsonMembers = new JSONArray();
        jsonMembers.addAll(members);
        json.put("members", jsonMembers);
        json.put("isInclusion", isInclusion);
        return json;
    }

    public static Constraint fromJSONObject(JSONObject jsonObject) {

        JSONArray jsonEntityList = (JSONArray)jsonObject.get("entities");
        List<Entity> nluEntities = new ArrayList<>();
        for (Object obj : jsonEntityList) {
            JSONObject object = (JSONObject)obj;
            Entity entity = EntityFactory.createEntityFromJSON(object);
            nluEntities.add(entity);
        }

        List<String> members = new ArrayList<>();
        // A missing "members" key leaves the member list empty rather than failing.
        if (jsonObject.get("members") != null) {
            JSONArray jsonMembers = (JSONArray) jsonObject.get("members");
            for (Object obj : jsonMembers) {
                members.add((String)obj);
            }
        }
        // "isInclusion" must be present: unboxing a missing value throws NullPointerException.
        boolean isInclusion = (Boolean)jsonObject.get("isInclusion");

        // An empty "entities" array returns null.
        if (!nluEntities.isEmpty()) {
            return new Membership(nluEntities, members, isInclusion);
        }
        return null;
    }
}
