package com.ibm.smarts.store.api.query;

import java.util.Collections;
import java.util.Map;

/**
 * A Record.
 *
 *
 */
public interface IRecord<T> {

    /**
     * Getter.
     * @return The record.
     */
    T getRecord();

    /**
     * Gets the Id - i.e. ID of the document.
     * @return id.
     */
    String getId();

    /**
     * Gets the document version.
     *
     * @return the version of the document.
     */
    default String getRecordVersion() {
        // An empty string means "no version"; convertToString leaves the version out in that case.
        return "";
    }

    /**
     * The document resource uris.
     *
     * @return The resource uri for the document.
     */
    default Map<String, String> getResourceURI() {
        // An immutable empty map, so callers cannot add entries to the default.
        return Collections.emptyMap();
    }

    /**
     * Generator function to create a {@link IRecord} instance.
     *
     * @param record The record.
     * @param id ID of the document.
     * @param <T> The record type.
     * @return a {@link IRecord} instance.
     */
    static <T> IRecord<T> create(T record, String id) {
        return new IRecord<T>() {
            @Override
            public T getRecord() {
                return record;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String toString() {
                // Passes "" so the version is left out of the text, matching the default
                // getRecordVersion.
                return IRecord.convertToString(record, id, "");
            }
        };
    }

    /**
     * Generator function to create a {@link IRecord} instance.
     *
     * @param record The record.
     * @param id ID of the document.
     * @param version The version of the document.
     * @param <T> The record type.
     * @return a {@link IRecord} instance.
     */
    static <T> IRecord<T> create(T record, String id, String version) {
        return new IRecord<T>() {
            @Override
            public T getRecord() {
                return record;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getRecordVersion() {
                return version;
            }

            @Override
            public String toString() {
                // A null version makes convertToString throw, because it calls isEmpty on the
                // version.
                return IRecord.convertToString(record, id, version);
            }
        };
    }

    /**
     * Creates a {@link IRecord} instance.
     *
     * @param record The record.
     * @param id ID of the document.
     * @param version The version of the document.
     * @param urlMap The IDoc resource uri.
     * @param <T> The record type.
     * @return the created instance.
     */
    static <T> IRecord<T> create(T record, String id, String version, Map<String, String> urlMap) {
        return new IRecord<T>() {
            @Override
            public T getRecord() {
                return record;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getRecordVersion() {
                return version;
            }

            @Override
            public Map<String, String> getResourceURI() {
                // Returned as given, which may be null, unlike the empty-map default.
                return urlMap;
            }

            @Override
            public String toString() {
                return IRecord.convertToString(record, id, version);
            }
        };
    }

    /**
     * Converts the record to a String.
     *
     * @param record The record.
     * @param id ID of the document.
     * @param version The version of the document.
     * @param <T> The record type.
     * @return the String representation of the instance.
     */
    static <T> String convertToString(T record, String id, String version) {
        StringBuilder sb = new StringBuilder();
        sb.append("[IRecord");
        sb.append(" id=" + id);
        // The version must be non-null; only an empty string suppresses it.
        if (!version.isEmpty()) {
            sb.append(" version=" + version);
        }
        sb.append(" record=" + record);
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
