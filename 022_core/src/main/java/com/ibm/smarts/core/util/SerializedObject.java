package com.ibm.smarts.core.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.smarts.core.exceptions.InternalException;

/**
 * An object in JSON form together with the name of its class, so that it can be rebuilt as the
 * same type on the other side, e.g. the credentials and attributes of a Request sent through a
 * message queue. In JSON: {"className":"...","json":{...}}.
 */
public class SerializedObject {

    public final String className;
    public final JsonNode json;

    @JsonCreator
    public SerializedObject(@JsonProperty("className") String className, @JsonProperty("json") JsonNode json) {
        this.className = className;
        this.json = json;
    }

    /**
     * The object is written with the shared Jackson mapper, so its class must be a Jackson bean
     * (or a String, number, collection or map of such).
     */
    public static SerializedObject from(Object obj) {
        JsonNode jn = JsonParserHelper.toJsonNode(obj);
        // The runtime class is recorded, not the declared one, so a subclass comes back as that
        // subclass. getClass is called on obj, so obj must not be null.
        return new SerializedObject(obj.getClass().getName(), jn);
    }

    /**
     * Rebuilds the object as an instance of the recorded class. A collection or map comes back
     * with Jackson's default element types.
     */
    public Object toInstance() {
        Class<?> klass;
        try {
            // The context class loader is tried first, to reach classes that only the running
            // application can see. Without one, this class's own loader is used.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // With true, the class's static initializers run before the JSON is parsed.
            klass = Class.forName(className, true, (cl != null) ? cl : SerializedObject.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A class name neither loader knows becomes an InternalException that carries the
            // name.
            throw new InternalException(e, "Unknown class of serialized object", className);
        }
        Object ret = JsonParserHelper.parseJson(json, klass);
        return ret;
    }

    @Override
    public String toString() {
        return ToString.with(this) //
                .field("className", className) //
                .field("json", json) //
                .get();
    }
}
