// Stand-in for the host server: its content store of objects (the services' smarts-module parts among
// them), kept in memory for the host's lifetime. Field values, gzip+base64 payloads included, are
// stored as given.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Objects by id, each with its parent's id, a type, a name, an integer version raised on each
 * update, creation and modification times, tags and any other fields of the bodies sent.
 */
final class ContentStore {

    private static final List<String> KEPT = Arrays.asList("id", "parent", "version", "creationTime");

    private final Map<String, ObjectNode> objects = new LinkedHashMap<>();

    /**
     * A new object under the parent; with replace, an object of the same type and name under the
     * parent is updated instead.
     */
    synchronized ObjectNode create(String parent, ObjectNode body, boolean replace) {
        for (ObjectNode o : children(parent, body.path("type").asText(null), null)) {
            if (replace && o.path("defaultName").asText().equals(body.path("defaultName").asText())) {
                return update(o.get("id").asText(), body);
            }
        }
        String now = Instant.now().toString();
        ObjectNode o = DataFolder.JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("parent", parent)
                .put("type", "object").put("version", 0L).put("creationTime", now);
        objects.put(o.get("id").asText(), o);
        return update(o.get("id").asText(), body);
    }

    /** Sets the body's fields on the object and raises its version; null when there is none. */
    synchronized ObjectNode update(String id, ObjectNode body) {
        ObjectNode o = objects.get(id);
        if (o != null) {
            body.fields().forEachRemaining(f -> {
                if (!KEPT.contains(f.getKey())) {
                    o.set(f.getKey(), f.getValue());
                }
            });
            o.put("version", o.get("version").asLong() + 1).put("modificationTime", Instant.now().toString());
        }
        return o;
    }

    synchronized ObjectNode get(String id) {
        return objects.get(id);
    }

    /** The parent's children of that type (any, when null) having one of the tags (any, when null). */
    synchronized List<ObjectNode> children(String parent, String type, List<String> tags) {
        List<ObjectNode> children = new ArrayList<>();
        for (ObjectNode o : objects.values()) {
            boolean tagged = tags == null;
            for (JsonNode tag : o.path("tags")) {
                tagged = tagged || tags.contains(tag.asText());
            }
            if (parent.equals(o.path("parent").asText()) && (type == null || type.equals(o.path("type").asText())) && tagged) {
                children.add(o);
            }
        }
        return children;
    }

    /** Deletes the object, if stored, and everything below it; the number of objects deleted. */
    synchronized int delete(String id) {
        int count = objects.remove(id) == null ? 0 : 1;
        for (ObjectNode child : children(id, null, null)) {
            count += delete(child.get("id").asText());
        }
        return count;
    }

    /** The object as the content service lists it: id, type, name, version and the fields asked. */
    static ObjectNode view(ObjectNode o, String fields) {
        ObjectNode view = DataFolder.JSON.createObjectNode();
        for (String f : ("id,type,defaultName,version," + (fields == null ? "" : fields)).split(",")) {
            if (!f.isEmpty() && o.has(f)) {
                view.set(f, o.get(f));
            }
        }
        return view;
    }
}
