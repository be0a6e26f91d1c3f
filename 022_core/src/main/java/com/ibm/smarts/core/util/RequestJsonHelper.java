/*
 * Converts a Request to a JSON string and back. JsonBuilder writes the identity fields directly.
 * It wraps credentials, permissions and each attribute value as a SerializedObject turned into a
 * JSON node, and nests the attributes under one object. JsonParser reverses this by reading each
 * nested node as a SerializedObject and then an instance. Null optional fields are left out on
 * write and come back as null on read, or as Locale.ENGLISH for the product locale.
 */
package com.ibm.smarts.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.core.api.IAssetPermissions;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.exceptions.json.JsonSerializeException;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestJsonHelper {

    public static final String UUID_FIELD = "uuid";
    public static final String LOCALE_FIELD = "locale";
    public static final String PRODUCTLOCALE_FIELD = "productLocale";
    public static final String IS_TRACING_FIELD = "isTracing";
    public static final String CREDENTIALS_FIELD = "credentials";
    public static final String ATTRIBUTES_FIELD = "attributes";
    private static final String PERMISSIONS_FIELD = "permissions";

    private final static Logger LOGGER = LoggerFactory.getLogger(RequestJsonHelper.class);

    private static class JsonBuilder {

        private final Request req;
        private final JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

        public JsonBuilder(Request req) {
            this.req = req;
        }

        /**
         * Any failure, including a null uuid or locale whose toString throws, or a credentials or
         * permissions value that cannot be serialized, is rethrown as one JsonSerializeException
         * carrying the request.
         */
        public String build() {
            try {
                ObjectNode rcNode = this.nodeFactory.objectNode();
                rcNode.put(UUID_FIELD, this.req.uuid.toString());
                rcNode.put(LOCALE_FIELD, this.req.locale.toString());
                if (this.req.productLocale != null) {
                    rcNode.put(PRODUCTLOCALE_FIELD, this.req.productLocale.toString());
                }
                rcNode.put(IS_TRACING_FIELD, this.req.isTracing);
                // A null value yields no node, so the field is left out and the parser reads it
                // back as null.
                JsonNode credsNode = this.serializeValue(this.req.credentials);
                if (credsNode != null) {
                    rcNode.put(CREDENTIALS_FIELD, credsNode);
                }
                JsonNode permsNode = this.serializeValue(this.req.permissions);
                if (permsNode != null) {
                    rcNode.put(PERMISSIONS_FIELD, permsNode);
                }
                ObjectNode attrNode = this.getAttributes();
                rcNode.set(ATTRIBUTES_FIELD, attrNode);

                return rcNode.toString();

            } catch (Throwable e) {
                throw new JsonSerializeException(e, "Failed to generate JSON", this.req);
            }
        }

        /**
         * Failures are caught per key so one bad attribute does not lose the rest; a failing or
         * null value is simply missing from the output, and its key is absent after a round trip.
         */
        private ObjectNode getAttributes() {
            ObjectNode ret = this.nodeFactory.objectNode();
            for (String key : this.req.attributes.keySet()) {
                Object value = this.req.attributes.get(key);

                JsonNode attrNode = null;
                try {
                    attrNode = this.serializeValue(value);
                } catch (Throwable th) {
                    LOGGER.error("failed to serialize request context attribute " + key, th);
                }
                if (attrNode != null) {
                    ret.put(key, attrNode);
                }
            }
            return ret;
        }

        /**
         * Two steps, each with its own error message: the value is wrapped as a SerializedObject,
         * then that wrapper is converted to a JSON node.
         */
        private <T> JsonNode serializeValue(T value) {
            JsonNode ret;
            if (value != null) {
                SerializedObject so;
                try {
                    so = SerializedObject.from(value);
                } catch (Throwable th) {
                    throw new InternalException(th, "Could not create SerializedObject from " + value);
                }

                try {
                    ret = JsonParserHelper.toJsonNode(so);
                } catch (Throwable th) {
                    throw new InternalException(th, "Could not convert SerializedObject to JSON: " + so);
                }
            } else {
                ret = null;
            }
            return ret;
        }
    }


    private static class JsonParser {
        private final JsonNode jsonNode;

        public JsonParser(String json) {
            this.jsonNode = JsonParserHelper.parseJson(json);
        }

        /**
         * uuid, locale, isTracing and attributes must be present, since a missing one makes get
         * return null and the call fail with a NullPointerException; only productLocale has a
         * fallback.
         */
        public Request build() {
            UUID id = UUID.fromString(this.jsonNode.get(UUID_FIELD).asText());
            Locale locale = LocaleUtils.toLocale(this.jsonNode.get(LOCALE_FIELD).asText());
            Locale productLocale = this.jsonNode.get(PRODUCTLOCALE_FIELD) != null ? LocaleUtils.toLocale(this.jsonNode.get(PRODUCTLOCALE_FIELD).asText()) : Locale.ENGLISH;
            boolean isTracing = this.jsonNode.get(IS_TRACING_FIELD).asBoolean();
            //noinspection unchecked
            ICredentials creds = (ICredentials) this.deserializeNode(this.jsonNode.get(CREDENTIALS_FIELD));
            IAssetPermissions perms = (IAssetPermissions) this.deserializeNode(this.jsonNode.get(PERMISSIONS_FIELD));

            Request req = new Request(id, locale, productLocale, creds, perms, isTracing);

            // Must be a JSON object; the builder always writes one, even when the request has no
            // attributes.
            ObjectNode attrNode = (ObjectNode) this.jsonNode.get(ATTRIBUTES_FIELD);
            this.setAttributes(req, attrNode);

            return req;
        }

        private void setAttributes(Request req, ObjectNode jn) {
            Iterator<Map.Entry<String, JsonNode>> iter = jn.fields();
            while (iter.hasNext()) {
                Map.Entry<String, JsonNode> field = iter.next();
                String key = field.getKey();
                JsonNode value = field.getValue();

                // Each value is read as a SerializedObject, mirroring serializeValue on the write
                // side, and its toInstance result is stored under the same key.
                SerializedObject so = JsonParserHelper.parseJson(value, SerializedObject.class);
                Object obj = so.toInstance();
                req.setAttribute(key, obj);
            }
        }

        /**
         * An absent field gives null from get, which is passed through as null rather than
         * deserialized.
         */
        private <T> T deserializeNode(JsonNode jn) {
            T ret;
            if (jn != null) {
                SerializedObject so = JsonParserHelper.parseJson(jn, SerializedObject.class);
                //noinspection unchecked
                ret = (T) so.toInstance();
            } else {
                ret = null;
            }
            return ret;
        }
    }


    public static String toJson(Request req) {
        JsonBuilder bldr = new JsonBuilder(req);
        String ret = bldr.build();
        return ret;
    }

    public static Request fromJson(String json) {
        JsonParser jp = new JsonParser(json);
        Request ret = jp.build();
        return ret;
    }

}
