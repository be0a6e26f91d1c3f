/*
 * Finds the UIMA annotator's data directory and XML descriptor and builds an AnalysisEngine from
 * them. Each path argument is optional: a file-system path is checked and canonicalised, while
 * null means a fixed location on the classpath is used. createAnalysisEngine first resolves the
 * datapath into a ResourceManager, then parses the descriptor into a ResourceSpecifier, and then
 * passes both with the caller's parameters to UIMAFramework. Resolution and parsing problems
 * become the unchecked UIMAServiceProviderException, and only engine construction itself throws
 * ResourceInitializationException.
 */
package com.ibm.smarts.nlp.core.uima;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to resolve UIMA resources, e.g. the UIMA resource config datapath and the
 * UIMA descriptor(s).
 *
 */
public class UIMAResourceHelper {

    /**
     * System property keys written by setSystemProperties; no method of this class reads them
     * back.
     */
    private static final String SYSTEM_UIMA_DATAPATH_KEY = "uima_datapath";
    private static final String SYSTEM_UIMA_DESCRIPTOR_KEY = "uima_descriptor";
    /**
     * Classpath folder that serves as the datapath, and as the root for getInputStream lookups,
     * whenever no datapath is given.
     */
    private static final String CLASSPATH_UIMA_DATAPATH = "lw/config/resources";
    private static final String CLASSPATH_UIMA_DESCRIPTOR = CLASSPATH_UIMA_DATAPATH + "/LWAnnotator1.xml";

    private static final Logger LOGGER = LoggerFactory.getLogger(UIMAResourceHelper.class);

    private UIMAResourceHelper() {}

    /**
     *
     * Add system properties for UIMA datapath and UIMA descriptor if specified.
     *
     * @param uimaDatapath
     *            the filepath to a UIMA datapath.
     * @param uimaDescriptor
     *            the filepath to a UIMA descriptor.
     */
    public static void setSystemProperties(String uimaDatapath, String uimaDescriptor) {
        // A null argument leaves any existing value of that property in place instead of clearing
        // it.
        if (uimaDatapath != null) {
            System.setProperty(SYSTEM_UIMA_DATAPATH_KEY, uimaDatapath);
        }
        if (uimaDescriptor != null) {
            System.setProperty(SYSTEM_UIMA_DESCRIPTOR_KEY, uimaDescriptor);
        }
    }

    /**
     *
     * Get an InputStream for the specified filename.
     *
     * @param uimaDatapath
     *            the filepath to the UIMA datapath.
     * @param filename
     *            the filename within the datapath.
     * @return an InputStream.
     */
    public static InputStream getInputStream(String uimaDatapath, String filename) {
        // With no datapath, the file is loaded as a classpath resource; the "/" separator is used
        // because classloader resource names are slash-separated on every platform. The caller
        // owns the returned stream and must close it.
        if (uimaDatapath == null) {
            String resourcePath = CLASSPATH_UIMA_DATAPATH + "/" + filename;
            InputStream resourceStream = UIMAResourceHelper.class.getClassLoader().getResourceAsStream(resourcePath);
            if (resourceStream == null) {
                throw new UIMAServiceProviderException("UIMA file not found on classpath " + resourcePath);
            }
            return resourceStream;
        }
        String pathPrefix = uimaDatapath != null ? uimaDatapath : CLASSPATH_UIMA_DATAPATH;
        // A file-system path, so it is joined with the platform separator.
        String filepath = pathPrefix + File.separator + filename;

        File dictionaryFile = new File(filepath);
        try {
            return new FileInputStream(dictionaryFile);
        } catch (FileNotFoundException e) {
            throw new UIMAServiceProviderException("UIMA file not found " + filepath, e);
        }
    }

    /**
     *
     * Create an AnalysisEngine with the specified datapath, descriptor, and parameters.
     *
     * @param uimaDatapath
     *            file path to the resources required for UIMA to run. null if these are resolved from the classpath.
     * @param uimaDescriptor
     *            file path to the XML file describing the annotator. null if these are resolved from the classpath.
     * @param params
     *            parameters for creating the AnalysisEngine.
     * @return an AnalysisEngine.
     * @throws ResourceInitializationException
     *             if UIMA resources are not available.
     */
    public static AnalysisEngine createAnalysisEngine(String uimaDatapath, String uimaDescriptor,
                                                      Map<String, Object> params)
                                                                                 throws ResourceInitializationException {
        // The datapath is resolved before the descriptor, so a bad datapath is reported even if
        // the descriptor is also wrong.
        ResourceManager resourceManager = createResourceManager(uimaDatapath);
        ResourceSpecifier resourceSpecifier = createResourceSpecifier(uimaDescriptor);
        return UIMAFramework.produceAnalysisEngine(resourceSpecifier, resourceManager, params);
    }

    private static ResourceManager createResourceManager(String uimaDatapath) {
        ResourceManager resourceManager = UIMAFramework.newDefaultResourceManager();

        String datapath = (uimaDatapath == null) ? getDatapathFromClasspath() : getDatapath(uimaDatapath);

        try {
            resourceManager.setDataPath(datapath);
            LOGGER.info("UIMA resource datapath: " + datapath);
        } catch (MalformedURLException e) {
            throw new UIMAServiceProviderException("invalid UIMA datapath " + datapath, e);
        }
        return resourceManager;
    }

    private static String getDatapathFromClasspath() {
        URL url = UIMAResourceHelper.class.getClassLoader().getResource(CLASSPATH_UIMA_DATAPATH);
        // Rejects a missing resource and one inside a jar: the datapath has to be a real directory
        // whose path can be taken from the URI.
        if (url == null || "jar".equalsIgnoreCase(url.getProtocol())) {
            throw new UIMAServiceProviderException("missing UIMA resources on classpath " + url);
        }

        try {
            // URI.getPath decodes escapes such as %20, so a folder name with spaces becomes a
            // usable file path.
            return url.toURI().getPath();
        } catch (URISyntaxException e) {
            throw new UIMAServiceProviderException("invalid classpath URI for UIMA datapath " + CLASSPATH_UIMA_DATAPATH,
                                                   e);
        }
    }

    private static String getDatapath(String uimaDatapath) {
        File uimaFolder = new File(uimaDatapath);
        // The path must exist and be a directory; getCanonicalPath then resolves relative segments
        // against the working directory.
        if (!uimaFolder.exists() || !uimaFolder.isDirectory()) {
            throw new UIMAServiceProviderException("UIMA datapath not a directory" + uimaDatapath);
        }

        try {
            return uimaFolder.getCanonicalPath();
        } catch (IOException e) {
            throw new UIMAServiceProviderException("invalid UIMA datapath " + uimaDatapath, e);
        }
    }

    private static ResourceSpecifier createResourceSpecifier(String uimaDescriptor) {
        // The classpath case yields a URL string and the file case a canonical path, and both
        // reach the same XMLInputSource constructor.
        String descriptorPath = (uimaDescriptor == null) ? getInputSourceFromClasspath() : getInputSource(uimaDescriptor);

        ResourceSpecifier resourceSpecifier;
        try {
            XMLInputSource inputSource = new XMLInputSource(descriptorPath);
            resourceSpecifier = UIMAFramework.getXMLParser().parseResourceSpecifier(inputSource);
        } catch (InvalidXMLException e) {
            throw new UIMAServiceProviderException("invalid XML in UIMA descriptor " + descriptorPath, e);
        } catch (IOException e) {
            throw new UIMAServiceProviderException("invalid path for UIMA descriptor " + descriptorPath, e);
        }

        LOGGER.info("UIMA descriptor: " + descriptorPath);
        return resourceSpecifier;
    }

    private static String getInputSourceFromClasspath() {
        URL url = UIMAResourceHelper.class.getClassLoader().getResource(CLASSPATH_UIMA_DESCRIPTOR);
        if (url == null) {
            throw new UIMAServiceProviderException("missing UIMA descriptor on classpath " + url);
        }
        return url.toString();
    }

    private static String getInputSource(String uimaDescriptor) {
        File descriptorFile = new File(uimaDescriptor);
        // Unlike getDatapath, only existence is checked here, not the kind of file.
        if (!descriptorFile.exists()) {
            throw new UIMAServiceProviderException("missing UIMA descriptor file " + uimaDescriptor);
        }

        try {
            return descriptorFile.getCanonicalPath();
        } catch (IOException e) {
            throw new UIMAServiceProviderException("invalid UIMA descriptor filepath " + uimaDescriptor, e);
        }
    }
}
