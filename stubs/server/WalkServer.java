package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement server: stands for the app's backend, which can't be had.
 * A small HTTP server on the JDK's own server, on 127.0.0.1 at the port of strings.xml's
 * api_base_url. It reads its data from stubs/server-data.xml and builds every answer from that
 * data and the request (protocol: the app's TaskRequestUrlFactory and xmlparser classes).
 * Users are kept in memory while it runs.
 */
public class WalkServer {

    /** The data file. */
    public static final File DATA = new File("stubs/server-data.xml");
    /** The app's resource values, where the server's address is set. */
    private static final File STRINGS = new File("src/main/res/values/strings.xml");

    private final HttpServer http;
    private final Document data;
    /** user id -> point balance */
    private final Map<String, Integer> users = new LinkedHashMap<>();

    private WalkServer(int port) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DATA);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server at the address that strings.xml's api_base_url names. */
    public static WalkServer start() throws Exception {
        String strings = new String(Files.readAllBytes(STRINGS.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"api_base_url\">([^<]*)<").matcher(strings);
        if (!m.find()) {
            throw new IllegalStateException("no api_base_url in " + STRINGS);
        }
        return new WalkServer(URI.create(m.group(1)).getPort());
    }

    public void stop() {
        http.stop(0);
    }

    /** The users the server has issued, with their balances. */
    public Map<String, Integer> users() {
        return users;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        String type = "text/xml; charset=UTF-8";
        synchronized (this) {
            if (path.startsWith("/api/user/id/")) {
                answer = userId();
            } else if (path.startsWith("/web/")) {
                type = "text/html; charset=UTF-8";
                answer = page(path, params(path, "/web/"));
            } else {
                answer = null;
            }
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * The key/value segments that follow the call's path, e.g. .../lang/ja/p/android/ gives
     * lang=ja, p=android. The first segment after the prefix names the page for /web/.
     */
    static Map<String, String> params(String path, String prefix) {
        String[] parts = path.substring(prefix.length()).split("/");
        Map<String, String> map = new HashMap<>();
        map.put("", parts[0]);
        for (int i = 1; i + 1 < parts.length; i += 2) {
            map.put(parts[i], parts[i + 1]);
        }
        return map;
    }

    /** E1: a new end-user id, remembered with balance 0. */
    private String userId() {
        String id = String.format("U%04d", users.size() + 1);
        users.put(id, 0);
        return "<data><enduser id=\"" + id + "\"/></data>";
    }

    /** The terms, help and Q&A pages. */
    private String page(String path, Map<String, String> params) {
        Element page = find("page", "name", params.get(""));
        if (page == null) {
            return null;
        }
        String body = esc(page.getTextContent().trim());
        if (params.containsKey("enduser_id")) {
            body = "User " + esc(params.get("enduser_id")) + "<br>" + body;
        }
        return html(page.getAttribute("title"), body);
    }

    private Element find(String tag, String attr, String value) {
        NodeList list = data.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.getAttribute(attr).equals(value)) {
                return e;
            }
        }
        return null;
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + body + "</p></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
