/*
 * Static helpers used across the ontology code. They read an ontology's IRI, data factory and
 * annotation values, fetch the clue and resource managers stored as RequestContext attributes, and
 * format elapsed time. They also load text, JSON or Properties from the classpath or the file
 * system. Every public load method funnels into loadContent, which picks the stream source from
 * isClassPath and the parser from the class token. The variants without isClassPath read from the
 * classpath.
 */
package com.ibm.smarts.ontology.util;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;

public class KnowledgeDiscoveryHelper {

    private static final String UTF_8 = "UTF-8";

    /**
     * Attribute names under which getClueManager and getOntologyResourceManager look up their
     * objects; the context must have been filled under these exact keys.
     */
    public static final String ATTR_CLUEMGR = "clueManager";

    public static final String ATTR_RESOURCEMGR = "resourceManager";

    public static final String ATTR_SERVICEINITOWNER = "serviceInitOwner";

    /**
     * Returns an ontology id extracted from an OWLOntology Object.
     * 
     * @param ontology
     *            an OWLOntology object
     * @return a string representation fo an ontology id
     */
    public static String getOntologyID(OWLOntology ontology) {
        // get() throws when the ontology has no IRI, as with an anonymous ontology; getIRI below
        // behaves the same.
        return ontology.getOntologyID().getOntologyIRI().get().toString();
    }

    public static IRI getIRI(OWLOntology ontology) {
        return ontology.getOntologyID().getOntologyIRI().get();
    }

    public static OWLDataFactory getOWLDataFactory(OWLOntology ontology) {
        // The factory comes from the manager that owns this ontology, so created entities belong
        // to that manager.
        return ontology.getOWLOntologyManager().getOWLDataFactory();
    }

    /**
     * Returns true if an annotation Object has specified OWLAnnotationProperty.
     * 
     * @param annotation
     *            an OWLAnnotation object
     * @param property
     *            an OWLAnnotationProperty object
     * @return a boolean value
     */
    public static boolean hasProperty(OWLAnnotation annotation, OWLAnnotationProperty property) {
        return annotation.getProperty().equals(property);
    }

    public static OWLLiteral getOWLLiteral(OWLAnnotation annotation) {
        // asLiteral() is empty when the annotation value is an IRI or anonymous individual, and
        // get() then throws.
        return annotation.getValue().asLiteral().get();
    }

    /**
     * Returns the ClueManager stored in the request context.
     * 
     * @param ctx
     *            a request context object holding the ClueManager
     * @return a ClueManager object
     */
    public static ClueManager<OWLOntology> getClueManager(RequestContext ctx) {
        // A null context and a missing attribute both end in the same IllegalStateException; the
        // generic type argument of the returned ClueManager is not checked by the cast.
        Object clueMgr = Optional.ofNullable(ctx).isPresent() ? ctx.getAttribute(ATTR_CLUEMGR) : null;
        if (null == clueMgr) {
            throw new IllegalStateException(
                    "RequestContext is missing or ClueManager is missing in the RequestContxt!!!");
        }
        return (ClueManager<OWLOntology>) clueMgr;
    }

    public static OntologyResourceManager getOntologyResourceManager(RequestContext ctx) {
        Object resourceMgr = Optional.ofNullable(ctx).isPresent() ? ctx.getAttribute(ATTR_RESOURCEMGR) : null;
        if (null == resourceMgr) {
            throw new IllegalStateException(
                    "RequestContext is missing or OntologyResourceManager is missing in the RequestContxt!!!");
        }
        // An attribute of another type fails here with a ClassCastException rather than the
        // IllegalStateException above.
        return (OntologyResourceManager) resourceMgr;
    }

    /**
     * Returns boolean true if one of the objects is null. returns false if all
     * object are not null.
     * 
     * @param objects
     * @return a boolean value
     */
    public static boolean isAnyObjectNull(Object... objects) {
        // Stops at the first null; called with no arguments it returns false.
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    public static String outputElapsedTimeInMicroSec(long beginNanoTime) {
        // Truncates toward zero, e.g. a difference of 1,234,567 ns gives "1234 µs"; beginNanoTime
        // must come from System.nanoTime in the same JVM.
        return Long.toString(TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - beginNanoTime)) + " \u00b5s";
    }

    public static String outputElapsedTimeInMilliSec(long beginNanoTime) {
        return Long.toString(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - beginNanoTime)) + " ms";
    }

    public static Properties loadProperties(String path) throws IOException {
        return loadContent(path, Properties.class, true);
    }

    public static Properties loadProperties(String path, boolean isClassPath) throws IOException {
        return loadContent(path, Properties.class, isClassPath);
    }

    public static JSONObject loadJSONContent(String path) throws IOException {
        return loadContent(path, JSONObject.class, true);
    }

    public static String loadContentAsString(String path) throws IOException {
        return loadContent(path, String.class, true);
    }

    public static JSONObject loadJSONContent(String path, boolean isClassPath) throws IOException {
        return loadContent(path, JSONObject.class, isClassPath);
    }

    public static String loadContentAsString(String path, boolean isClassPath) throws IOException {
        return loadContent(path, String.class, isClassPath);
    }

    @SuppressWarnings("unchecked")
    private static <T> T loadContent(String path, Class<T> clazz, boolean isClassPath) throws IOException {
        InputStream in = null;

        try {
            if (isClassPath) {
                in = loadFromClasspath(path);
            } else {
                in = loadFromFS(path);
            }

            // A missing classpath resource and a nonexistent file both arrive here as null and are
            // reported as an IOException naming the path.
            if (in == null) {
                throw new IOException(String.format("%s is missing.", path));
            }

            if (String.class.equals(clazz)) {
                // Text is decoded as UTF-8.
                return clazz.cast(IOUtils.toString(in, UTF_8));
            } else if (JSONObject.class.equals(clazz)) {
                return clazz.cast(JSONObject.parse(in));
            } else if (Properties.class.equals(clazz)) {
                Properties props = new Properties();
                // Properties.load(InputStream) reads ISO 8859-1 with escapes, unlike the UTF-8
                // used for strings.
                props.load(in);
                return clazz.cast(props);
            } else {
                // Only reachable with a class other than String, JSONObject or Properties, which
                // the public methods never pass.
                throw new IOException("Unknown type to load");
            }
        } finally {
            // Runs on success and on any failure; closeQuietly accepts a null stream and ignores
            // errors on close.
            IOUtils.closeQuietly(in);
        }
    }

    private static InputStream loadFromFS(String path) throws IOException {
        InputStream in = null;

        File file = new File(path);
        // exists() is also true for a directory, in which case FileUtils.openInputStream throws an
        // IOException instead of returning null.
        if (file.exists()) {
            in = FileUtils.openInputStream(new File(path));
        }

        return in;
    }

    public static InputStream loadFromClasspath(String path) {
        // A name without a leading '/' is first looked up under this class's package, e.g.
        // "x.properties" as com/ibm/smarts/ontology/util/x.properties, then as "x.properties" from
        // the system class loader's root.
        InputStream in = KnowledgeDiscoveryHelper.class.getResourceAsStream(path);
        if (in == null) {
            in = ClassLoader.getSystemResourceAsStream(path);
        }

        return in;
    }
}
