package com.ibm.smarts.ca.core.rest.server;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the host stand-in and the services for tests, in this JVM, as their web.xml starts them:
 * each in an embedded Jetty web app on a free port, with its own class loader (a service's listener
 * keeps its server in a static field, so two services cannot share one). Each starts once per JVM.
 */
public final class ServiceHarness {

    /** The host routes (/bi/v1/smarts/NAME) that reach each part's service. */
    private static final Map<String, List<String>> ROUTES = Map.of(
            "006_ca", Arrays.asList("module", "knowledge", "knowledge-discovery", "system"),
            "012_rest", Arrays.asList("content-recommender"),
            "029_rest", Arrays.asList("insights"),
            "033_modeling", Arrays.asList("modeling"),
            "049_rest", Arrays.asList("question-generator"),
            "068_rest", Arrays.asList("visualization-recommender"),
            "035_rest", Arrays.asList("nlg"));
    /** Jars that belong to the test run, not to a service. */
    private static final List<String> TEST_ONLY = Arrays.asList("/org/eclipse/jetty/", "/org/junit/", "/org/opentest4j/",
            "/org/apiguardian/", "/jakarta/servlet/");

    /**
     * Maps a part name, or "stubs" for the host, to its base URL. It is only touched under the
     * class lock taken by host() and start().
     */
    private static final Map<String, String> STARTED = new HashMap<>();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private ServiceHarness() {
    }

    /**
     * Starts the host stand-in (data folder stubs/data) and points the services at it: sets
     * internalDispatcher, and smarts.installRoot to stubs/install unless set. Returns its base URL.
     */
    public static synchronized String host() throws Exception {
        if (!STARTED.containsKey("stubs")) {
            // A value already set, such as one given on the command line, wins. Only the default
            // is filled in.
            System.setProperty("smarts.host.data", System.getProperty("smarts.host.data", new File("stubs/data").getAbsolutePath()));
            System.setProperty("smarts.installRoot",
                    System.getProperty("smarts.installRoot", new File("stubs/install").getAbsolutePath()));
            // The properties are set before the host starts, so it sees them at startup.
            STARTED.put("stubs", startWebApp("stubs"));
            // Set only after the start, because the URL carries the port the server picked.
            System.setProperty("internalDispatcher", STARTED.get("stubs"));
        }
        return STARTED.get("stubs");
    }

    /**
     * Starts a part's service (e.g. "006_ca") from its src/main/webapp/WEB-INF/web.xml, after the
     * host, and points the host's routes for it at it. Returns its base URL. A listener that fails
     * fails the start.
     */
    public static synchronized String start(String part) throws Exception {
        // The host comes first, so the service finds internalDispatcher and installRoot when its
        // listeners run.
        host();
        if (!STARTED.containsKey(part)) {
            STARTED.put(part, startWebApp(part));
            // A part with no entry in ROUTES gets no route properties, but its URL is still
            // returned.
            ROUTES.getOrDefault(part, Collections.emptyList()).forEach(r -> System.setProperty("smarts.route." + r, STARTED.get(part)));
        }
        return STARTED.get(part);
    }

    private static String startWebApp(String part) throws Exception {
        File webapp = new File(part, "src/main/webapp").getAbsoluteFile();
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(webapp.getPath());
        context.setDescriptor(new File(webapp, "WEB-INF/web.xml").getPath());
        // Child-first loading, so each web app uses its own copies of the service classes.
        context.setParentLoaderPriority(false);
        // A failing listener then raises an error here instead of leaving an unavailable context.
        context.setThrowUnavailableOnStartupException(true);
        // JAX-RS keeps its runtime in a static field: each service loads its own, as in its own container
        context.addSystemClass("-javax.ws.rs.");
        List<String> classpath = new ArrayList<>();
        // Under Maven the test class path is in surefire's property. Elsewhere java.class.path is
        // used.
        String testClasspath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        for (String entry : testClasspath.split(File.pathSeparator)) {
            // Separators are normalised so the "/" patterns in TEST_ONLY also match Windows paths.
            String path = entry.replace(File.separatorChar, '/');
            if (!path.endsWith("test-classes") && TEST_ONLY.stream().noneMatch(path::contains)) {
                classpath.add(entry);
            }
        }
        // Jetty splits the extra class path on "," or ";", not on File.pathSeparator.
        context.setExtraClasspath(String.join(";", classpath));
        QueuedThreadPool threads = new QueuedThreadPool();
        // Daemon threads never keep the JVM alive once the tests end.
        threads.setDaemon(true);
        threads.setName(part);
        Server server = new Server(threads);
        // No port is set, so a free one is bound. getLocalPort gives it only after start.
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        server.setHandler(context);
        try {
            server.start();
            if (!context.isAvailable()) {
                throw new IllegalStateException(part + " did not start", context.getUnavailableException());
            }
        } catch (Throwable failed) {
            // The server is stopped so a failed start holds no port or threads. The part is not
            // recorded, so a later call tries again.
            server.stop();
            throw failed;
        }
        return "http://localhost:" + connector.getLocalPort();
    }

    /** Sends a request with a JSON body (none when null) to a path of the host, e.g. /bi/v1/..., or to a URL. */
    public static HttpResponse<String> send(String method, String pathOrUrl, String json) throws Exception {
        // A path starting with "/" goes to the host, which is started if needed.
        URI uri = URI.create(pathOrUrl.startsWith("/") ? host() + pathOrUrl : pathOrUrl);
        HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
