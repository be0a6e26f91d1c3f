/*
 * Wraps JAXBHelper's JSON and XML conversions so that failures surface as the project's serialize
 * or deserialize exceptions, each carrying a message plus the arguments involved (object, source,
 * stream or target class). Every method is static and stateless and forwards directly to the
 * matching JAXBHelper method. The JSON methods catch Exception, the XML methods catch only
 * JAXBException, and toJsonNode(T) catches any Throwable, so other failure types pass through
 * unchanged.
 */
package com.ibm.smarts.common.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.exceptions.json.JsonSerializeException;
import com.ibm.smarts.core.exceptions.xml.XmlDeserializeException;
import com.ibm.smarts.core.exceptions.xml.XmlSerializeException;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Wrapper class on top of  schema JaxB Helper which will wrap the exception
 *
 */
public class CommonJAXBHelper {

    /**
     * Converts the object to a json string
     *
     * @param obj
     * @return
     */
    public static <T> String marshalToJSON(T obj) {
        try {
            return JAXBHelper.marshalToJSON(obj);
        } catch (Exception e) {
            // The caught exception becomes the cause, and only obj is recorded as an argument; the
            // pretty and file variants below follow the same pattern.
            throw new JsonSerializeException(e, "marshal to json failed", new Object[]{obj});
        }
    }


    /**
     * Converts the object to a json string
     *
     * @param <T>
     * @param obj
     * @param pretty pretty-print the json
     * @return
     */
    public static <T> String marshalToJSON(T obj, boolean pretty) {
        try {
            return JAXBHelper.marshalToJSON(obj, pretty);
        } catch (Exception e) {
            throw new JsonSerializeException(e, "marshal to json failed", new Object[]{obj});
        }
    }

    /**
     * Converts the object to a json string including NULL values
     *
     * @param <T>
     * @param obj
     * @param pretty pretty-print the json
     * @return
     */
    public static <T> String marshalAllToJSON(T obj, boolean pretty) {
        try {
            return JAXBHelper.marshalAllToJSON(obj, pretty);
        } catch (Exception e) {
            throw new JsonSerializeException(e, "marshal to json failed", new Object[]{obj});
        }
    }


    /**
     * Converts the object to a json string including NULL values, and stores it in a file
     *
     * @param <T>
     * @param obj
     * @param pretty pretty-print the json
     */
    public static <T> void marshalAllToJSON(T obj, String fileName, boolean pretty) {
        try {
            // The file name is not among the recorded exception arguments, only the object.
            JAXBHelper.marshalAllToJSON(obj, fileName, pretty);
        } catch (Exception e) {
            throw new JsonSerializeException(e, "marshal to json failed", new Object[]{obj});
        }
    }


    /**
     * Any failure, including malformed JSON, becomes JsonDeserializeException, which records both
     * the source text and the target class.
     */
    public static <T> T unmarshalFromJSON(Class<T> clazz, String jsonSource) {
        try {
            return JAXBHelper.unmarshalFromJSON(clazz, jsonSource);
        } catch (Exception e) {
            throw new JsonDeserializeException(e, "unmarshal from json failed", new Object[]{jsonSource, clazz});
        }
    }

    /**
     * The stream object itself, not its contents, is recorded in the exception arguments.
     */
    public static <T> T unmarshalFromJSON(Class<T> clazz, InputStream jsonSource) {
        try {
            return JAXBHelper.unmarshalFromJSON(clazz, jsonSource);
        } catch (Exception e) {
            throw new JsonDeserializeException(e, "unmarshal from json stream failed", new Object[]{jsonSource, clazz});
        }
    }

    /**
     * Reads a JSON array into a list of clazz; failures are reported like the single-object
     * variant.
     */
    public static <T> List<T> unmarshalListFromJSON(Class<T> clazz, String jsonSource) {
        try {
            return JAXBHelper.unmarshalListFromJSON(clazz, jsonSource);
        } catch (Exception e) {
            throw new JsonDeserializeException(e, "unmarshal from json failed", new Object[]{jsonSource, clazz});
        }
    }

    /**
     * Only JAXBException is wrapped here; any other exception from parsing propagates as is.
     */
    public static <T> T unmarshalFromXML(Class<T> clazz, InputStream xmlSource) {
        try {
            return JAXBHelper.unmarshalFromXML(clazz, xmlSource);
        } catch (JAXBException e) {
            throw new XmlDeserializeException(e, "unmarshal from xml stream failed", new Object[]{xmlSource, clazz});
        }
    }


    /**
     * The class is passed explicitly alongside obj; the exception records the object, the stream
     * and the class.
     */
    public static <T> void marshalToXML(Class<T> clazz, T obj, OutputStream os) {
        try {
            JAXBHelper.marshalToXML(clazz, obj, os);
        } catch (JAXBException e) {
            throw new XmlSerializeException(e, "marshal to xml stream failed", new Object[]{obj, os, clazz});
        }
    }


    /**
     * Catches Throwable, so Errors raised while building the tree are also wrapped as
     * JsonSerializeException.
     */
    public static <T> JsonNode toJsonNode(T obj) {
        try {
            return JAXBHelper.toJsonNode(obj);
        } catch (Throwable e) {
            throw new JsonSerializeException(e, "marshal to JsonNode failed", new Object[]{obj});
        }
    }

    /**
     * Converts an existing JsonNode tree into an instance of klass, reporting failures as
     * deserialization errors.
     */
    public static <T> T parseJson(Class<T> klass, JsonNode jn) {
        try {
            return JAXBHelper.parseJson(klass, jn);
        } catch (Exception e) {
            throw new JsonDeserializeException(e, "unmarshal from JsonNode failed", new Object[]{jn, klass});
        }
    }

    /**
     * Parses JSON text into a tree; unlike toJsonNode(T), failures here count as deserialization
     * errors.
     */
    public static JsonNode toJsonNode(String json) {
        try {
            return JAXBHelper.toJsonNode(json);
        } catch (Exception e) {
            throw new JsonDeserializeException(e, "unmarshal to JsonNode failed", new Object[]{json});
        }
    }

    /**
     * Writes JSON to the stream; the exception records the stream before the object, unlike the
     * other marshal methods.
     */
    public static <T> void marshalToJSON(T obj, OutputStream jsonOut) {
        try {
            JAXBHelper.marshalToJSON(obj, jsonOut);
        } catch (Exception e) {
            throw new JsonSerializeException(e, "marshal to json stream failed", new Object[]{jsonOut, obj});
        }
    }

}
