/*
 * Keeps one version string per ontology in the ontology-version store and reads the version
 * bundled in a properties file, so the two can be compared. storeOntoVersion replaces any existing
 * record by deleting it before storing. getVerFromStore only accepts a search that finds exactly
 * one record. Versions are compared as three numeric dot-separated parts, and malformed input
 * falls back to defaults instead of throwing.
 */
package com.ibm.smarts.ontology.cluemanager;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.OntoVersion;
import com.ibm.smarts.store.api.provider.IOntoVersionStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OntoVersionHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(OntoVersionHelper.class);
    protected IStoreProvider storeProvider;
    static final String DEFAULT_VERSION = "0.0.1";
    static final String ONTO_STORE_ID = "ontology-resource-version";
    static final String VERSION_PROP = "build.version";
    /**
     * Location used by the public constructor; the package-private constructor lets callers in the
     * package read a different properties file.
     */
    private static final String VERSION_FILE_LOCATION = "/onto/versions/version.properties";

    private String propPath;

    protected String getPropPath() {
        return propPath;
    }

    public OntoVersionHelper(final IStoreProvider storeProvider) {
        this(storeProvider, VERSION_FILE_LOCATION);
    }

    OntoVersionHelper(final IStoreProvider storeProvider, final String propPath) {
        this.storeProvider = storeProvider;
        this.propPath = propPath;
    }

    /**
     * Builds a search where the ontologyID field equals the given id, using the same store
     * instance the caller will run it against.
     */
    protected IStoreQuery buildVerQuery(final String ontologyId, final IOntoVersionStore ovs) {
        final IStoreQuery sq = ovs.getQueryBuilder()
                .addQuery("ontologyID", ontologyId).build();
        return sq;
    }

    protected OntoVersion createOntoVersion(final String ontoId, final String ver) {
        final OntoVersion ov = new OntoVersion();
        ov.setOntologyID(ontoId);
        ov.setVersion(ver);
        return ov;
    }

    protected void deleteOntoVersion(final RequestContext rtx, final String ontoId) {
        // A failure is only logged, so the caller carries on even if an old record remains.
        final StoreStatus ss = this.storeProvider.getOntoVersionStore(rtx).delete(ontoId);
        if (!ss.isSuccess()) {
            LOGGER.error("Failed to delete ontology version for ontology: {} , cause: {}", ontoId, ss.toString());
        } else {
            LOGGER.debug("Ontology version for: {}, was deleted: {}", ontoId, ss.toString());
        }
    }


    protected void storeOntoVersion(final RequestContext rtx, final String ontoId, final String ver) {

        // Remove any existing record
        this.deleteOntoVersion(rtx, ontoId);

        final OntoVersion ov = this.createOntoVersion(ontoId, ver);
        // The record key is the hex form of the id's hashCode, so the same id always maps to the
        // same key.
        final IRecord<OntoVersion> rec = IRecord.create(ov, Integer.toHexString(ontoId.hashCode()));
        final StoreStatus ss = this.storeProvider.getOntoVersionStore(rtx).store(rec);
        if (!ss.isSuccess()) {
            LOGGER.error("There was an error storing the ontology version for ontology: {}, caused by: {}", ontoId, ss.toString());
        } else {
            LOGGER.debug("The ontology version: {} for ontology: {} was stored: {}", ver, ontoId, ss.toString());
        }
    }

    protected String getVerFromStore(final RequestContext rtx, final String ontologyId) {
        final IOntoVersionStore ovs = this.storeProvider.getOntoVersionStore(rtx);
        final List<IRecordResult<OntoVersion>> recs = ovs.executeSearch(buildVerQuery(ontologyId, ovs));
        // Returns the version only when exactly one record matches; zero matches and several
        // matches both yield an empty string.
        if (!recs.isEmpty() && recs.size() <= 1) {
            return recs.get(0).getRecord().getRecord().getVersion();
        }
        return "";
    }

    protected String getVersionFromProp() {
        try {
            final Properties props = KnowledgeDiscoveryHelper.loadProperties(this.getPropPath());
            // Returns null when the file loads but has no build.version entry; only a load failure
            // falls back to 0.0.1.
            return props.getProperty(VERSION_PROP);
        } catch (final Exception e) {
            LOGGER.error("Failed to load ontology version from properties file", e);
            return DEFAULT_VERSION;
        }
    }

    protected Long safeParse(final String s) {
        try {
            final Long i = Long.parseLong(s);
            return i;
        } catch (final NumberFormatException e) {
            LOGGER.error("Could not parse part of the ontology version: {}", e.toString());
            // A part such as "x" therefore counts as 0, so "1.x.3" splits to 1, 0, 3.
            return Long.valueOf(0L);
        }
    }

    protected long[] splitVersion(final String ver) {
        final String[] split1 = ver.split("\\.");
        if (split1.length != 3) {
            LOGGER.error("The version string is not a valid format: {}", ver);
            return new long[] {0L, 0L, 1L};
        }
        final long v = safeParse(split1[0]);
        final long r = safeParse(split1[1]);
        final long m = safeParse(split1[2]);
        return new long[] {v, r, m};
    }

    protected int compareVersions(final String propsStr, final String storedStr) {
        // returns 0 if equal, -1 if prop is lower than stored, and 1 if prop is higher than stored.

        final long[] props = splitVersion(propsStr);
        final long[] stored = splitVersion(storedStr);
        // Compares numerically from the first part down, so "1.2.10" against "1.2.9" reaches the
        // third part and returns 1, where a string comparison would rank it lower.
        if (props[0] != stored[0]) {
            return Long.compare(props[0], stored[0]);
        } else if (props[1] != stored[1]) {
            return Long.compare(props[1], stored[1]);
        } else if (props[2] != stored[2]) {
            return Long.compare(props[2], stored[2]);
        } else {
            return 0;
        }
    }

}
