// Stand-in for the host server that the services run inside: one servlet at /bi/* answering the
// host calls the services make (users, module metadata, data queries, the host's own analyses,
// content store, search) from memory and from the data folder, routing /bi/v1/smarts/<name>/...
// to the services themselves, and standing in for the dashboard generator (DashboardGenerator).
package com.ibm.bi.host;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host's REST interface under /bi. Settings: smarts.host.data (the data folder, default
 * stubs/data), smarts.host.capabilities (the user's capabilities, comma-separated) and
 * smarts.route.NAME (see {@link Router}). There is one user, "~".
 */
public class HostServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(HostServlet.class);
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)");

    private final DataFolder folder = new DataFolder(new File(System.getProperty("smarts.host.data", "stubs/data")).getAbsoluteFile());
    private final ContentStore content = new ContentStore();
    private final SearchStore search = new SearchStore();
    private final Router router = new Router();
    private final DashboardGenerator dashboards = new DashboardGenerator(folder, router);
    /** The user's items: type, then item id, then the body as sent. */
    private final Map<String, Map<String, byte[]>> userItems = new ConcurrentHashMap<>();

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        String[] s = path.replaceAll("^/|/$", "").split("/");
        String m = req.getMethod();
        try {
            if (path.equals("/v1/smarts/dashboard-generator/generate") && m.equals("POST")) {
                write(resp, 200, dashboards.generate(DataFolder.JSON.readTree(body(req)), req));
            } else if (path.startsWith("/v1/smarts/")) {
                // the path as sent, not decoded, goes on to the service
                String raw = req.getRequestURI().substring(req.getContextPath().length() + req.getServletPath().length());
                route(raw.substring("/v1/smarts/".length()), req, resp);
            } else if (s.length >= 4 && path.startsWith("/v1/users/~/")) {
                users(m, s, req, resp);
            } else if (s.length >= 3 && path.startsWith("/v1/metadata/")) {
                metadata(m, s, req, resp);
            } else if (s.length == 4 && path.startsWith("/v1/datasets/")) {
                datasets(m, s, req, resp);
            } else if (path.startsWith("/v1/predict/") && m.equals("POST")) {
                predict(s, body(req), resp);
            } else if (s.length >= 2 && path.startsWith("/v1/objects")) {
                objects(m, s, req, resp);
            } else if (path.equals("/v1/search/cm") && m.equals("GET")) {
                ObjectNode answer = DataFolder.JSON.createObjectNode();
                ArrayNode results = answer.putArray("results");
                for (String id : folder.ids()) {
                    results.add(moduleObject(id));
                }
                write(resp, 200, answer);
            } else if (path.startsWith("/v1/collections")) {
                collections(m, s, req, resp);
            } else if (s.length == 3 && path.startsWith("/v1/select/")) {
                List<String> fq = req.getParameterValues("fq") == null ? new ArrayList<>() : Arrays.asList(req.getParameterValues("fq"));
                ArrayNode results = search.select(s[2], req.getParameter("query"), req.getParameter("qf"), fq,
                        Integer.parseInt(param(req, "rows", "10")), Double.parseDouble(param(req, "tie", "0")));
                found(resp, results == null ? null : DataFolder.JSON.createObjectNode().set("results", results));
            } else {
                error(resp, 404, "no such host resource: " + m + " /bi" + path);
            }
        } catch (IllegalArgumentException | JsonProcessingException | ClassCastException e) {
            error(resp, 400, e.getMessage());
        }
    }

    private void route(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String url = Router.target(path);
        if (url == null) {
            error(resp, 404, "no route for /bi/v1/smarts/" + path);
            return;
        }
        try {
            router.forward(url, req, resp);
        } catch (ConnectException e) {
            LOGGER.warn("route to {} failed", url, e);
            error(resp, 502, "the service at " + url + " does not answer");
        }
    }

    private void users(String m, String[] s, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String type = s[3];
        List<String> capabilities = new ArrayList<>();
        for (String c : System.getProperty("smarts.host.capabilities", "canAuthorDashboard,canUseAssistant").split(",")) {
            if (!c.trim().isEmpty()) {
                capabilities.add(c.trim());
            }
        }
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        if (s.length == 4 && m.equals("GET") && type.equals("preferences")) {
            write(resp, 200, answer.put("contentLocale", "en").put("productLocale", "en"));
        } else if (s.length == 4 && m.equals("GET") && type.equals("capabilities")) {
            answer.set("userCapabilities", DataFolder.strings(capabilities));
            write(resp, 200, answer);
        } else if (s.length == 4 && m.equals("GET") && type.equals("user_profile_settings")) {
            // a user who may learn from product usage has implicit learning on
            write(resp, 200, answer.put("implicit_learning", capabilities.contains("canLearnFromProductUsage")));
        } else {
            Map<String, byte[]> items = userItems.computeIfAbsent(type, t -> new LinkedHashMap<>());
            synchronized (items) {
                String id = s.length == 5 ? s[4] : UUID.randomUUID().toString();
                byte[] item = items.get(id);
                if (s.length == 4 && m.equals("GET")) {
                    ArrayNode list = DataFolder.JSON.createArrayNode();
                    for (Map.Entry<String, byte[]> e : items.entrySet()) {
                        try {
                            list.add(((ObjectNode) DataFolder.JSON.readTree(e.getValue())).put("id", e.getKey()));
                        } catch (IOException | ClassCastException notJson) {
                            // items that are not JSON objects are read one by one
                        }
                    }
                    write(resp, 200, list);
                } else if (s.length == 4 && m.equals("POST") || s.length == 5 && m.equals("PUT")) {
                    items.put(id, req.getInputStream().readAllBytes());
                    resp.setHeader("Location", "/bi/v1/users/~/" + type + "/" + id);
                    write(resp, item == null ? 201 : 200, answer.put("id", id));
                } else if (s.length == 5 && m.equals("GET") && item != null) {
                    resp.setContentType("application/octet-stream");
                    resp.getOutputStream().write(item);
                } else if (s.length == 5 && m.equals("DELETE") && item != null) {
                    items.remove(id);
                    write(resp, 200, answer.put("count", 1));
                } else {
                    error(resp, 404, "no user item /" + String.join("/", s));
                }
            }
        }
    }

    private void metadata(String m, String[] s, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        boolean modules = s[2].equals("modules");
        if (modules && s.length == 3 && m.equals("GET")) {
            ArrayNode list = DataFolder.JSON.createArrayNode();
            for (String id : folder.ids()) {
                list.addObject().put("id", id).put("name", folder.table(id).label).putArray("ancestors").addObject()
                        .put("type", "content").put("name", "Team Content");
            }
            write(resp, 200, list);
        } else if (modules && s.length == 4 && m.equals("PUT")) {
            JsonNode module = DataFolder.JSON.readTree(body(req));
            if (!module.isObject() || !folder.save(s[3], (ObjectNode) module)) {
                error(resp, module.isObject() ? 404 : 400, "no module " + s[3] + " to save over");
            } else {
                write(resp, 200, DataFolder.JSON.createObjectNode().put("id", s[3]));
            }
        } else if (m.equals("GET") && (modules && s.length == 4 || s.length == 5 && s[4].equals("metadata")
                && (modules || s[2].equals("base_modules")))) {
            found(resp, folder.module(s[3]));
        } else if (modules && s.length == 5 && s[4].equals("joingraph") && m.equals("GET")) {
            ObjectNode module = folder.module(s[3]);
            if (module == null) {
                error(resp, 404, "no module " + s[3]);
                return;
            }
            ObjectNode graph = DataFolder.JSON.createObjectNode();
            ArrayNode groups = graph.putArray("group");
            module.path("querySubject").forEach(qs -> groups.add(qs.path("identifier").asText()));
            ArrayNode connectors = graph.putArray("connector");
            for (JsonNode r : module.path("relationship")) {
                connectors.addObject().put("leftId", r.path("left").path("ref").asText())
                        .put("rightId", r.path("right").path("ref").asText())
                        .put("cardinality", card(r.path("left")) + ":" + card(r.path("right")));
            }
            ArrayNode items = graph.putArray("queryitem");
            folder.table(s[3]).tableOf.forEach((item, qs) -> items.addObject().putArray(item).add(qs));
            write(resp, 200, graph);
        } else {
            error(resp, 404, "no such metadata resource: /" + String.join("/", s));
        }
    }

    private static String card(JsonNode end) {
        return "many".equals(end.path("maxcard").asText()) ? "N" : "1";
    }

    private void datasets(String m, String[] s, HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        DataFolder.Table table = folder.table(s[2]);
        if (table == null) {
            error(resp, 404, "no module " + s[2]);
        } else if (s[3].equals("data") && (m.equals("GET") || m.equals("POST"))) {
            JsonNode spec = DataFolder.JSON.readTree(part(req, "querySpec"));
            write(resp, 200, ReportQuery.accepts(spec) ? ReportQuery.run(table, spec) : DataQuery.run(table, spec));
        } else if (s[3].equals("fastpatternkeydrivers") && m.equals("POST")) {
            write(resp, 200, new HostAnalyses(table).keyDrivers(DataFolder.JSON.readTree(part(req, "keyDriverSpec"))));
        } else if (s[3].equals("predictexplore") && m.equals("POST")) {
            write(resp, 200, new HostAnalyses(table).explore(DataFolder.JSON.readTree(part(req, "exploreSpec"))));
        } else {
            error(resp, 404, "no such dataset resource: /" + String.join("/", s));
        }
    }

    private void predict(String[] s, String body, HttpServletResponse resp) throws IOException {
        JsonNode request = DataFolder.JSON.readTree(body);
        String id = request.path("moduleId").asText(request.path("tempModuleId").asText());
        DataFolder.Table table = folder.table(id);
        String path = String.join("/", s);
        if (path.equals("v1/predict/recommendations")) {
            if (table == null || table.column(request.path("targetFieldIDForExpression").asText()) < 0) {
                ObjectNode failed = HostAnalyses.status("FAILED");
                ((ArrayNode) failed.get("predictStatus").get("errors")).addObject().put("id", "PREDICT-404")
                        .put("caption", "no module " + id + " with field " + request.path("targetFieldIDForExpression").asText());
                write(resp, 200, failed);
            } else {
                write(resp, 200, new HostAnalyses(table).recommendations(request));
            }
        } else if (path.equals("v1/predict/annotations/executions") && table != null) {
            write(resp, 200, new HostAnalyses(table).annotations(request));
        } else {
            error(resp, 404, "no module " + id + " or no such predict resource: /" + path);
        }
    }

    private void objects(String m, String[] s, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String fields = req.getParameter("fields");
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        if (s.length == 2 && m.equals("DELETE")) {
            int count = 0;
            for (String id : param(req, "ids", "").split(",")) {
                count += id.trim().isEmpty() ? 0 : content.delete(id.trim());
            }
            write(resp, 200, answer.put("count", count));
            return;
        }
        String id = s.length > 2 ? s[2] : "";
        ObjectNode object = content.get(id) != null ? content.get(id) : folder.module(id) != null ? moduleObject(id) : null;
        String sub = s.length == 4 ? s[3] : "";
        if (s.length == 3 && m.equals("GET") || sub.equals("base_module") && m.equals("GET")) {
            if (object == null) {
                error(resp, 404, "no object " + id);
            } else {
                answer.putArray("data").add(ContentStore.view(object, fields));
                write(resp, 200, answer);
            }
        } else if (s.length == 3 && m.equals("PUT")) {
            ObjectNode updated = content.update(id, (ObjectNode) DataFolder.JSON.readTree(body(req)));
            found(resp, updated == null ? null : ContentStore.view(updated, null));
        } else if (s.length == 3 && m.equals("DELETE")) {
            write(resp, 200, answer.put("count", content.delete(id)));
        } else if ((sub.equals("smarts_modules") || sub.equals("items")) && m.equals("GET")) {
            String tags = req.getParameter("tags");
            ArrayNode data = answer.putArray("data");
            content.children(id, req.getParameter("types"), tags == null ? null : Arrays.asList(tags.split(",")))
                    .forEach(o -> data.add(ContentStore.view(o, fields)));
            write(resp, 200, answer);
        } else if ((sub.equals("smarts_modules") || sub.equals("items")) && m.equals("POST")) {
            ObjectNode created = content.create(id, (ObjectNode) DataFolder.JSON.readTree(body(req)),
                    "replace".equals(req.getParameter("updateAction")));
            resp.setHeader("Location", "/bi/v1/objects/" + created.get("id").asText());
            write(resp, 201, ContentStore.view(created, null));
        } else if ((sub.equals("smarts_modules") || sub.equals("items")) && m.equals("DELETE")) {
            int count = 0;
            for (ObjectNode child : content.children(id, null, null)) {
                count += content.delete(child.get("id").asText());
            }
            write(resp, 200, answer.put("count", count));
        } else {
            error(resp, 404, "no such object resource: " + m + " /" + String.join("/", s));
        }
    }

    /** A module of the data folder as a content object. */
    private ObjectNode moduleObject(String id) throws IOException {
        ObjectNode o = DataFolder.JSON.createObjectNode().put("id", id).put("type", "module")
                .put("defaultName", folder.table(id).label).put("version", 1L);
        o.set("permissions", DataFolder.strings(Arrays.asList("read", "write", "execute", "traverse")));
        o.putArray("ancestors").addObject().put("type", "content").put("defaultName", "Team Content");
        return o;
    }

    private void collections(String m, String[] s, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        if (s.length == 2 && m.equals("POST")) {
            JsonNode schema = DataFolder.JSON.readTree(body(req));
            String name = schema.path("name").asText("");
            if (name.isEmpty()) {
                error(resp, 400, "a collection schema needs a name");
            } else if (!search.create(name)) {
                error(resp, 409, "collection " + name + " exists");
            } else {
                write(resp, 201, answer.put("name", name));
            }
        } else if (s.length == 3 && m.equals("GET")) {
            found(resp, search.exists(s[2]) ? answer.put("name", s[2]) : null);
        } else if (s.length == 4 && s[3].equals("documents") && m.equals("PUT")) {
            int count = search.put(s[2], DataFolder.JSON.readTree(body(req)).path("documents"));
            found(resp, count < 0 ? null : answer.put("count", count));
        } else {
            error(resp, 404, "no such collection resource: " + m + " /" + String.join("/", s));
        }
    }

    private static String param(HttpServletRequest req, String name, String otherwise) {
        String value = req.getParameter(name);
        return value == null ? otherwise : value;
    }

    private static String body(HttpServletRequest req) throws IOException {
        return new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A form part of a multipart request, else the request parameter of that name. */
    private static String part(HttpServletRequest req, String name) throws IOException, ServletException {
        String value = req.getParameter(name);
        if (req.getContentType() != null && req.getContentType().startsWith("multipart/")) {
            Part part = req.getPart(name);
            Matcher charset = CHARSET.matcher(part == null || part.getContentType() == null ? "" : part.getContentType());
            value = part == null ? null : new String(part.getInputStream().readAllBytes(),
                    charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
        }
        if (value == null) {
            throw new IllegalArgumentException("the request has no " + name);
        }
        return value;
    }

    private static void found(HttpServletResponse resp, JsonNode json) throws IOException {
        if (json == null) {
            error(resp, 404, "not found");
        } else {
            write(resp, 200, json);
        }
    }

    private static void write(HttpServletResponse resp, int status, JsonNode json) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getOutputStream().write(DataFolder.JSON.writeValueAsBytes(json));
    }

    /** An error in the forms the services read: {errors:[{code, message}]} and {messages:[...]}. */
    private static void error(HttpServletResponse resp, int status, String message) throws IOException {
        ObjectNode body = DataFolder.JSON.createObjectNode();
        body.putArray("errors").addObject().put("code", "HOST-" + status).put("message", message);
        body.putArray("messages").add(message);
        write(resp, status, body);
    }
}
