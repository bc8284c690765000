/*
 * Stand-in for the app's web API, which can't be had here. It serves the paths the app calls on
 * www.residence-services.example and www.service.example from in-memory data seeded from
 * stubs/data.json, on 127.0.0.1, and routes https URLs on those two hosts to itself.
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn implements HttpHandler {

    private static final String PORT_PROPERTY = "webapi.port";
    private static final List<String> HOSTS =
            Arrays.asList("www.residence-services.example", "www.service.example");
    private static ApiStandIn running;

    private final JSONArray properties, users, points, inspections, faults;
    private final Path uploads;

    private ApiStandIn(JSONObject data) throws IOException, JSONException {
        properties = data.getJSONArray("properties");
        users = data.getJSONArray("users");
        points = data.getJSONArray("points");
        inspections = data.getJSONArray("inspections");
        faults = data.getJSONArray("faults");
        uploads = Files.createTempDirectory("uploads");
    }

    /**
     * Starts the stand-in and routes the two https hosts to it, once per JVM (Robolectric loads
     * this class again in each sandbox, so the port is kept in a system property). Returns the port.
     */
    public static synchronized int start() throws IOException, JSONException {
        String port = System.getProperty(PORT_PROPERTY);
        if (port != null) {
            return Integer.parseInt(port);
        }
        running = new ApiStandIn(new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", running);
        server.start();
        final int local = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!HOSTS.contains(u.getHost())) {
                    throw new IOException("no route to " + u.getHost());
                }
                return new URL("http", "127.0.0.1", local, u.getFile()).openConnection();
            }
        });
        System.setProperty(PORT_PROPERTY, String.valueOf(local));
        return local;
    }

    /** The stand-in started in this class loader, for tests to look at its data. */
    public static ApiStandIn running() {
        return running;
    }

    public synchronized JSONObject inspection(String id) {
        return find(inspections, "id", id);
    }

    public synchronized JSONObject fault(String id) {
        return find(faults, "id", id);
    }

    public Path uploads() {
        return uploads;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/upload.php")) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
                form.putAll(form(new String(body, StandardCharsets.UTF_8)));
                answer = answer(path, form);
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] out = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/api/login":
                return login(form.get("email"), form.get("password"));
            case "/api/tenant/new/inspection": {
                JSONObject refused = checkUnit(form);
                if (refused != null) {
                    return refused;
                }
                JSONObject inspection = newRecord(inspections, form).put("pointname", points.getString(0));
                return new JSONObject().put("error", false).put("inspection", inspectionAnswer(inspection));
            }
            case "/api/tenant/new/fault": {
                JSONObject refused = checkUnit(form);
                if (refused != null) {
                    return refused;
                }
                JSONObject fault = newRecord(faults, form).put("items", new JSONArray());
                return new JSONObject().put("error", false).put("fault", new JSONObject().put("faultid", fault.getString("id")));
            }
            case "/ins/fetch_all_inspections.php":
                return listForUser(inspections, form.get("user_id"), "inspection_id", "inspection_reference", "INS-");
            case "/ins/fetch_all_faults.php":
                return listForUser(faults, form.get("user_id"), "fault_id", "fault_reference", "FLT-");
            case "/api/admin/new/inspection": {
                JSONObject inspection = find(inspections, "id", form.get("inspectionid"));
                return inspection == null ? error("Inspection not found")
                        : new JSONObject().put("error", false).put("inspection", inspectionAnswer(inspection));
            }
            case "/api/admin/new/fault/comment":
                return faultComment(find(faults, "id", form.get("faultid")));
            case "/ins/fetch_all_fault_items.php":
                return faultItems(find(faults, "id", form.get("fault_id")));
            case "/api/admin/contractor/fault/item":
                return faultItem(form.get("faultitemid"));
            default:
                return null;
        }
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = find(users, "email", email);
        if (user == null || password == null || password.isEmpty() || !password.equals(user.getString("password"))) {
            return error("Login credentials are wrong. Please try again!");
        }
        JSONObject property = find(properties, "propertyid", user.getString("propertyid"));
        JSONObject unit = find(property.getJSONArray("units"), "unitid", user.getString("unitid"));
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"name", "userid", "username", "email", "clientid", "propertyid", "unitid", "role"}) {
            answer.put(key, user.getString(key));
        }
        answer.put("propertyname", property.getString("propertyname"));
        answer.put("unitnumber", unit == null ? "" : unit.getString("unitnumber"));
        return new JSONObject().put("error", false).put("user", answer);
    }

    /** The error for a blank field or a unit that isn't the client's property's, or null when the unit is. */
    private JSONObject checkUnit(Map<String, String> form) throws JSONException {
        for (String key : new String[] {"clientid", "propertyid", "unitid", "unitnumber"}) {
            if (form.get(key) == null || form.get(key).trim().isEmpty()) {
                return error("Please fill in the " + key);
            }
        }
        JSONObject property = find(properties, "propertyid", form.get("propertyid"));
        JSONObject unit = property == null ? null : find(property.getJSONArray("units"), "unitid", form.get("unitid"));
        if (property == null || !property.getString("clientid").equals(form.get("clientid")) || unit == null
                || !unit.getString("unitnumber").equals(form.get("unitnumber"))) {
            return error("That unit is not one of the client's");
        }
        return null;
    }

    /** Adds a NEW record for the form's unit to the rows and returns it. */
    private JSONObject newRecord(JSONArray rows, Map<String, String> form) throws JSONException {
        JSONObject record = new JSONObject().put("id", rows.length() + 1).put("clientid", form.get("clientid"))
                .put("propertyid", form.get("propertyid")).put("unitid", form.get("unitid")).put("status", "NEW");
        rows.put(record);
        return record;
    }

    private JSONObject listForUser(JSONArray rows, String userid, String idKey, String referenceKey, String prefix)
            throws JSONException {
        JSONObject user = find(users, "userid", userid);
        if (user == null) {
            return new JSONObject().put("success", 0).put("message", "No such user");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("clientid").equals(user.getString("clientid"))) {
                data.put(new JSONObject().put(idKey, row.getInt("id")).put(referenceKey, prefix + row.getInt("id")));
            }
        }
        return new JSONObject().put("success", 1).put("data", data);
    }

    private JSONObject faultComment(JSONObject fault) throws JSONException {
        if (fault == null) {
            return error("Fault not found");
        }
        JSONArray items = fault.getJSONArray("items");
        JSONObject first = items.length() == 0 ? null : items.getJSONObject(0);
        return new JSONObject().put("error", false).put("fault", new JSONObject()
                .put("faultid", fault.getString("id"))
                .put("fault_item_id", first == null ? "" : first.getString("id"))
                .put("fault_item_name", first == null ? "" : first.getString("reference"))
                .put("property_name", find(properties, "propertyid", fault.getString("propertyid")).getString("propertyname"))
                .put("faultstatus", fault.getString("status")));
    }

    private JSONObject faultItems(JSONObject fault) throws JSONException {
        if (fault == null) {
            return new JSONObject().put("success", 0).put("message", "Fault not found");
        }
        JSONArray items = fault.getJSONArray("items");
        JSONArray data = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            data.put(new JSONObject().put("fault_item_id", items.getJSONObject(i).getInt("id"))
                    .put("fault_item_reference", items.getJSONObject(i).getString("reference")));
        }
        return new JSONObject().put("success", 1).put("data", data);
    }

    private JSONObject faultItem(String itemid) throws JSONException {
        for (int i = 0; i < faults.length(); i++) {
            JSONObject item = find(faults.getJSONObject(i).getJSONArray("items"), "id", itemid);
            if (item != null) {
                return new JSONObject().put("error", false).put("faultitem", new JSONObject()
                        .put("fault_id", faults.getJSONObject(i).getString("id"))
                        .put("fault_item_id", item.getString("id"))
                        .put("fault_item_reference", item.getString("reference")));
            }
        }
        return error("Fault item not found");
    }

    /** Stores each file part of a multipart body and answers with the description and what was stored. */
    private JSONObject upload(String contentType, byte[] body) throws JSONException, IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(boundary);
        JSONObject answer = new JSONObject().put("error", false);
        JSONArray files = new JSONArray();
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                answer.put(name, content);
            } else {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                Files.write(uploads.resolve(Paths.get(fileName).getFileName()), bytes);
                files.put(new JSONObject().put("name", fileName).put("bytes", bytes.length));
            }
        }
        return answer.put("files", files);
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        return start < 0 ? null : headers.substring(start + name.length() + 3, headers.indexOf('"', start + name.length() + 3));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("error_msg", message);
    }

    private static JSONObject inspectionAnswer(JSONObject inspection) throws JSONException {
        return new JSONObject().put("inspectionid", inspection.getString("id"))
                .put("pointname", inspection.getString("pointname"))
                .put("inspectionstatus", inspection.getString("status"));
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
