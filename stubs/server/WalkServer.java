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
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * data and the request (protocol: the app's TaskRequestUrlFactory, MapRequestFactory and xmlparser
 * classes). Files (images) are served from stubs/files/. Users, their points and history live in
 * memory while it runs, starting from the users of the data file.
 */
public class WalkServer {

    /** The data file. */
    public static final File DATA = new File("stubs/server-data.xml");
    /** The files that the data names. */
    private static final File FILES = new File("stubs/files");
    /** The app's resource values, where the server's address is set. */
    private static final File STRINGS = new File("src/main/res/values/strings.xml");

    private final HttpServer http;
    private final Document data;
    private final String base;
    /** user id -> point balance */
    private final Map<String, Integer> users = new LinkedHashMap<>();
    /** user id -> history rows: date, name, change, balance */
    private final Map<String, List<String[]>> history = new HashMap<>();
    /** user id -> points given: point id, time */
    private final Map<String, List<String[]>> grants = new HashMap<>();
    /** user id -> stamps, "course/checkpoint" */
    private final Map<String, Set<String>> stamps = new HashMap<>();
    /** "user/course" of the completion prizes given */
    private final Set<String> completions = new HashSet<>();

    private WalkServer(String base) throws Exception {
        this.base = base;
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DATA);
        for (Element user : all(data.getDocumentElement(), "user")) {
            users.put(user.getAttribute("id"), Integer.parseInt(user.getAttribute("balance")));
            List<String[]> rows = new ArrayList<>();
            for (Element h : all(user, "history")) {
                rows.add(new String[] {h.getAttribute("date"), h.getAttribute("name"),
                        h.getAttribute("change"), h.getAttribute("balance")});
            }
            history.put(user.getAttribute("id"), rows);
            List<String[]> got = new ArrayList<>();
            for (Element g : all(user, "got")) {
                got.add(new String[] {g.getAttribute("point"), g.getAttribute("date")});
            }
            grants.put(user.getAttribute("id"), got);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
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
        return new WalkServer(m.group(1));
    }

    public void stop() {
        http.stop(0);
    }

    /** The users the server knows, with their balances. */
    public Map<String, Integer> users() {
        return users;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "text/xml; charset=UTF-8";
        synchronized (this) {
            if (path.startsWith("/files/") || path.startsWith("/api/image/spotthumb/thumb_name/")) {
                String name = path.startsWith("/files/") ? path.substring("/files/".length())
                        : params(path.substring("/api/image/spotthumb".length())).get("thumb_name");
                File f = new File(FILES, name);
                body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                type = "image/png";
            } else {
                String answer = answer(path);
                if (path.startsWith("/web/")) {
                    type = "text/html; charset=UTF-8";
                }
                body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) {
                os.write(body);
            }
        }
    }

    /** The answer to a call, or null for an unknown path. */
    private String answer(String path) {
        String[] calls = {"/api/user/id", "/api/org/list", "/api/org/info", "/api/spot/category",
                "/api/spot/list", "/api/spot/info", "/api/spot/oldtime", "/api/point/get", "/api/point/detail",
                "/api/walkrally/list", "/api/walkrally/info", "/api/item/stamp", "/api/item/complete",
                "/api/content/arcontent", "/api/content/arcode", "/web/infolist", "/web/map/markerpoint",
                "/web/map/spot", "/web/map/arwalk", "/web/map/course",
                "/web/"};
        for (String call : calls) {
            if (path.startsWith(call.endsWith("/") ? call : call + "/")) {
                Map<String, String> p = params(path.substring(call.length()));
                switch (call) {
                    case "/api/user/id": return userId();
                    case "/api/org/list": return orgList();
                    case "/api/org/info": return orgInfo(p.get("org_id"));
                    case "/api/spot/category": return categories();
                    case "/api/spot/list": return spotList(p);
                    case "/api/spot/info": return spotInfo(p.get("spot_id"));
                    case "/api/spot/oldtime": return oldPhotos(p.get("spot_id"));
                    case "/api/point/get": return pointGet(p.get("enduser_id"), p.get("point_id"));
                    case "/api/point/detail": return pointDetail(p.get("enduser_id"));
                    case "/api/walkrally/list": return courseList();
                    case "/api/walkrally/info": return courseInfo(p.get("course_id"), p.get("stamp_id"));
                    case "/api/item/stamp": return stampItem(p.get("enduser_id"), p.get("course_id"), p.get("checkpoint_id"));
                    case "/api/item/complete": return completeItem(p.get("enduser_id"), p.get("course_id"));
                    case "/api/content/arcontent": return contents(List.of(p.get("content_id").split(":")), "id");
                    case "/api/content/arcode": return contents(List.of(p.get("code")), "marker");
                    case "/web/map/markerpoint": return markerMap(p);
                    case "/web/infolist": return infoPage(p.get("info_id"));
                    case "/web/map/spot": return spotMap(p);
                    case "/web/map/arwalk": return arwalkMap(p);
                    case "/web/map/course": return courseMap(p);
                    default: return page(path.substring(call.length()).split("/")[0], p.get("enduser_id"));
                }
            }
        }
        return null;
    }

    /** The key/value segments of a call, e.g. /lang/ja/p/android/ gives lang=ja, p=android. */
    static Map<String, String> params(String rest) {
        String[] parts = rest.split("/");
        Map<String, String> map = new HashMap<>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            map.put(parts[i], parts[i + 1]);
        }
        return map;
    }

    // ---- calls ----

    /** E1: a new end-user id, remembered with balance 0. */
    private String userId() {
        String id;
        for (int n = users.size() + 1; users.containsKey(id = String.format("U%04d", n)); n++) {
            // the next free id
        }
        users.put(id, 0);
        history.put(id, new ArrayList<>());
        grants.put(id, new ArrayList<>());
        return "<data><enduser id=\"" + id + "\"/></data>";
    }

    /** E2: every organization. */
    private String orgList() {
        StringBuilder sb = new StringBuilder("<data>");
        for (Element org : all(data.getDocumentElement(), "org")) {
            sb.append("<org id=\"").append(org.getAttribute("id")).append("\">")
                    .append(tag("name", org.getAttribute("name"))).append("</org>");
        }
        return sb.append("</data>").toString();
    }

    /** E4: one organization with its background image. */
    private String orgInfo(String id) {
        Element org = find("org", id);
        if (org == null) {
            return "NO_DATA";
        }
        return "<data><org id=\"" + id + "\">" + tag("name", org.getAttribute("name"))
                + tag("text_color", org.getAttribute("text_color"))
                + tag("backimage", file(org.getAttribute("backimage"))) + "</org></data>";
    }

    /** E3: the categories with their sub-categories. */
    private String categories() {
        Element cats = all(data.getDocumentElement(), "categories").get(0);
        StringBuilder sb = new StringBuilder("<data>");
        for (Element c : all(cats, "category")) {
            sb.append("<category id=\"").append(c.getAttribute("id")).append("\" order=\"")
                    .append(c.getAttribute("order")).append("\">").append(tag("name", c.getAttribute("name")))
                    .append(tag("icon_image", file(c.getAttribute("icon"))))
                    .append(tag("text_color", c.getAttribute("text_color")))
                    .append(tag("back_color", c.getAttribute("back_color")));
            for (Element s : all(c, "sub")) {
                sb.append("<sub_category id=\"").append(s.getAttribute("id")).append("\" order=\"")
                        .append(s.getAttribute("order")).append("\">").append(tag("name", s.getAttribute("name")))
                        .append("</sub_category>");
            }
            sb.append("</category>");
        }
        return sb.append(tag("update_date", cats.getAttribute("update_date"))).append("</data>").toString();
    }

    /** E7: one spot with its detail fields and images. */
    private String spotInfo(String id) {
        Element spot = find("spot", id);
        if (spot == null) {
            return "NO_DATA";
        }
        StringBuilder sb = new StringBuilder("<data><spot id=\"" + id + "\">");
        sb.append(spotFields(spot, null)).append(tag("note", text(spot, "note")));
        String[] optional = {"tel", "fax", "mail_address", "business_hours", "spot_holiday", "address",
                "parking_area", "area", "detail_url", "facebook", "twitter"};
        for (String name : optional) {
            if (spot.hasAttribute(name)) {
                sb.append(tag(name, spot.getAttribute(name)));
            }
        }
        for (Element img : all(spot, "image")) {
            sb.append("<images order=\"").append(img.getAttribute("order")).append("\">")
                    .append(tag("image", file(img.getAttribute("file")))).append(tag("note", img.getAttribute("note")))
                    .append("</images>");
        }
        return sb.append("</spot></data>").toString();
    }

    /** The fields that the spot list and the spot info share; stamp flags the checkpoints of the course. */
    private String spotFields(Element spot, String course) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag("name", spot.getAttribute("name"))).append(tag("summary", spot.getAttribute("summary")))
                .append(tag("image", file(spot.getAttribute("image"))))
                .append(tag("update_date", spot.getAttribute("update_date")))
                .append(tag("video_hosting_service_url", spot.getAttribute("video")))
                .append(tag("ustream", spot.getAttribute("ustream")));
        for (Element c : all(data.getDocumentElement(), "category")) {
            StringBuilder subs = new StringBuilder();
            for (Element s : all(c, "sub")) {
                for (Element subid : all(spot, "subid")) {
                    if (subid.getTextContent().equals(s.getAttribute("id"))) {
                        subs.append(tag("subid", s.getAttribute("id")));
                    }
                }
            }
            if (subs.length() > 0) {
                sb.append("<category id=\"").append(c.getAttribute("id")).append("\">").append(subs).append("</category>");
            }
        }
        sb.append("<locale>").append(tag("latitude", spot.getAttribute("lat")))
                .append(tag("longitude", spot.getAttribute("lon"))).append("</locale>");
        sb.append("<icon>").append(tag("timemachine", flag(spot, "timemachine", null)))
                .append(tag("ar_contents", flag(spot, "ar_contents", null))).append(tag("point", flag(spot, "point", null)))
                .append(tag("stamp", flag(spot, "stamp", course))).append("</icon>");
        return sb.toString();
    }

    /** A spot's condition flag, "1" or "0": point, stamp (a checkpoint of the course), time machine, AR. */
    private String flag(Element spot, String condition, String course) {
        boolean on;
        switch (condition) {
            case "point": on = !all(spot, "point").isEmpty(); break;
            case "timemachine": on = !all(spot, "old").isEmpty(); break;
            case "ar_contents": on = spot.hasAttribute("content"); break;
            default: on = course != null && isCheckpoint(spot.getAttribute("id"), course);
        }
        return on ? "1" : "0";
    }

    /** Whether the spot is a checkpoint of the course. */
    private boolean isCheckpoint(String spotId, String course) {
        Element c = find("course", course);
        if (c != null) {
            for (Element cp : all(c, "checkpoint")) {
                if (cp.getAttribute("spot").equals(spotId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * E5: the spots within range of the position, of any listed sub-category and with any listed
     * condition, nearest first, cut at the limit.
     */
    private String spotList(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat"));
        double lon = Double.parseDouble(p.get("long"));
        List<Element> found = filter(p);
        found.removeIf(spot -> distance(lat, lon, spot) > Double.parseDouble(p.get("range")));
        found.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        if (p.containsKey("limit") && found.size() > Integer.parseInt(p.get("limit"))) {
            found = found.subList(0, Integer.parseInt(p.get("limit")));
        }
        if (found.isEmpty()) {
            return "NO_DATA";
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (Element spot : found) {
            sb.append("<spot id=\"").append(spot.getAttribute("id")).append("\">").append(spotFields(spot, p.get("stamp_id")));
            for (Element point : all(spot, "point")) {
                String id = point.getAttribute("id");
                sb.append("<present_set id=\"PS_").append(id).append("\"><present id=\"PR_").append(id)
                        .append("\"><point id=\"").append(id).append("\"/>")
                        .append(tag("available_start", point.getAttribute("start")))
                        .append(tag("available_end", point.getAttribute("end"))).append("</present></present_set>");
                sb.append("<point id=\"").append(id).append("\">").append(tag("name", point.getAttribute("name")))
                        .append(tag("num", point.getAttribute("num"))).append(tag("term", point.getAttribute("term")))
                        .append("<locale>")
                        .append(tag("latitude", spot.getAttribute("lat"))).append(tag("longitude", spot.getAttribute("lon")))
                        .append(tag("range", point.getAttribute("range"))).append("</locale></point>");
            }
            sb.append("</spot>");
        }
        return sb.append("</data>").toString();
    }

    /** The spots of any of the search_category sub-categories and any of the search_option conditions. */
    private List<Element> filter(Map<String, String> p) {
        List<Element> found = new ArrayList<>();
        for (Element spot : all(data.getDocumentElement(), "spot")) {
            boolean category = !p.containsKey("search_category");
            for (Element subid : all(spot, "subid")) {
                category |= p.containsKey("search_category")
                        && List.of(p.get("search_category").split(":")).contains(subid.getTextContent());
            }
            boolean condition = !p.containsKey("search_option");
            if (p.containsKey("search_option")) {
                for (String option : p.get("search_option").split(":")) {
                    condition |= flag(spot, option, p.get("stamp_id")).equals("1");
                }
            }
            if (category && condition) {
                found.add(spot);
            }
        }
        return found;
    }

    /** Metres between a position and a place of the data, a spot or a content (haversine). */
    static double distance(double lat, double lon, Element place) {
        double lat2 = Math.toRadians(Double.parseDouble(place.getAttribute("lat")));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(place.getAttribute("lon")) - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** E8: the old photos of a spot. */
    private String oldPhotos(String id) {
        Element spot = find("spot", id);
        if (spot == null || all(spot, "old").isEmpty()) {
            return "NO_DATA";
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (Element old : all(spot, "old")) {
            sb.append("<spot_oldtime id=\"").append(old.getAttribute("id")).append("\">")
                    .append(tag("disp_order", old.getAttribute("order"))).append(tag("title", old.getAttribute("title")))
                    .append(tag("note", old.getAttribute("note"))).append(tag("image", file(old.getAttribute("file"))))
                    .append(tag("detail_year", old.getAttribute("year"))).append("</spot_oldtime>");
        }
        return sb.append(tag("update_date", spot.getAttribute("update_date"))).append("</data>").toString();
    }

    /**
     * E13: gives the point to the user, within the point's period and the spot's open period, once
     * per term (0 once, 1 a day, 2 a week, 3 a month); adds it to the balance and the history.
     */
    private String pointGet(String user, String pointId) {
        Element point = find("point", pointId);
        if (point == null || !users.containsKey(user)) {
            return "NG_ERROR_VALUE";
        }
        Element spot = (Element) point.getParentNode();
        LocalDateTime now = LocalDateTime.now();
        if (spot.hasAttribute("open_start") && outside(now, spot.getAttribute("open_start"), spot.getAttribute("open_end"))) {
            return "NG_TERM_OUTSIDE_PARENT\n" + spot.getAttribute("open_start") + "\n" + spot.getAttribute("open_end");
        }
        if (outside(now, point.getAttribute("start"), point.getAttribute("end"))) {
            return "NG_TERM_OUTSIDE\n" + point.getAttribute("start") + "\n" + point.getAttribute("end");
        }
        List<String[]> got = grants.get(user);
        for (String[] g : got) {
            if (g[0].equals(pointId) && sameTerm(LocalDateTime.parse(g[1], TIME), now, point.getAttribute("term"))) {
                return "FAILED";
            }
        }
        int num = Integer.parseInt(point.getAttribute("num"));
        users.put(user, users.get(user) + num);
        String time = now.format(TIME);
        got.add(new String[] {pointId, time});
        history.get(user).add(new String[] {now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")),
                point.getAttribute("name"), String.valueOf(num), String.valueOf(users.get(user))});
        return "<data><point id=\"" + pointId + "\">" + tag("point_num", String.valueOf(num))
                + tag("timestamp", time) + "</point></data>";
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static boolean outside(LocalDateTime now, String start, String end) {
        return now.isBefore(LocalDateTime.parse(start, TIME)) || now.isAfter(LocalDateTime.parse(end, TIME));
    }

    /** Whether two grants fall in the same term: ever (0), day (1), week (2) or month (3). */
    private static boolean sameTerm(LocalDateTime a, LocalDateTime b, String term) {
        switch (term) {
            case "1": return a.toLocalDate().equals(b.toLocalDate());
            case "2": return a.toLocalDate().with(DayOfWeek.MONDAY).equals(b.toLocalDate().with(DayOfWeek.MONDAY));
            case "3": return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
            default: return true;
        }
    }

    /** E9: every course. */
    private String courseList() {
        StringBuilder sb = new StringBuilder("<data>");
        for (Element c : all(data.getDocumentElement(), "course")) {
            sb.append("<course id=\"").append(c.getAttribute("id")).append("\">").append(courseFields(c)).append("</course>");
        }
        return sb.append("</data>").toString();
    }

    private String courseFields(Element c) {
        return tag("disp_order", c.getAttribute("order")) + tag("name", c.getAttribute("name"))
                + tag("summary", c.getAttribute("summary")) + tag("thumb_image", file(c.getAttribute("thumb")))
                + tag("valid_start", c.getAttribute("valid_start")) + tag("valid_end", c.getAttribute("valid_end"))
                + tag("update_date", c.getAttribute("update_date"));
    }

    /** E10: a course with its sheet, checkpoints and their spots. */
    private String courseInfo(String id, String activeCourse) {
        Element c = find("course", id);
        if (c == null) {
            return "NO_DATA";
        }
        StringBuilder sb = new StringBuilder("<data><course id=\"" + id + "\">" + courseFields(c));
        sb.append(tag("title_color", c.getAttribute("title_color"))).append(tag("note", c.getAttribute("note")))
                .append(tag("note_color", c.getAttribute("note_color"))).append(tag("course_type", c.getAttribute("type")))
                .append(tag("course_map_image", file(c.getAttribute("map"))));
        List<Element> checkpoints = all(c, "checkpoint");
        sb.append("<sheet>").append(tag("stamp_num", String.valueOf(checkpoints.size())))
                .append(tag("back_image", file(c.getAttribute("back")))).append(tag("stamp_frame", file(c.getAttribute("frame"))))
                .append("</sheet>");
        sb.append(presentSets(children(c, "point"), false));
        for (Element cp : checkpoints) {
            Element spot = find("spot", cp.getAttribute("spot"));
            sb.append("<checkpoint id=\"").append(cp.getAttribute("id")).append("\">").append(tag("type", "0"))
                    .append(tag("route_order", cp.getAttribute("order"))).append(tag("content_id", cp.getAttribute("content")))
                    .append(tag("stamp_image", file(cp.getAttribute("stamp")))).append("<locale>")
                    .append(tag("latitude", spot.getAttribute("lat"))).append(tag("longitude", spot.getAttribute("lon")))
                    .append(tag("range", "0")).append("</locale>");
            sb.append(presentSets(all(cp, "point"), false));
            sb.append("<spot id=\"").append(spot.getAttribute("id")).append("\">").append(spotFields(spot, activeCourse)).append("</spot>");
            sb.append("</checkpoint>");
        }
        return sb.append("</course></data>").toString();
    }

    /** E11: records the user's stamp and answers the checkpoint's prize. */
    private String stampItem(String user, String courseId, String checkpointId) {
        Element c = find("course", courseId);
        Element cp = find("checkpoint", checkpointId);
        if (!users.containsKey(user) || c == null || cp == null || cp.getParentNode() != c) {
            return "NG_ERROR_VALUE";
        }
        stamps.computeIfAbsent(user, u -> new HashSet<>()).add(courseId + "/" + checkpointId);
        return prize(all(cp, "point"));
    }

    /** E12: the completion prize, once every checkpoint is stamped, once per user. */
    private String completeItem(String user, String courseId) {
        Element c = find("course", courseId);
        if (!users.containsKey(user) || c == null) {
            return "NG_ERROR_VALUE";
        }
        for (Element cp : all(c, "checkpoint")) {
            if (!stamps.getOrDefault(user, Set.of()).contains(courseId + "/" + cp.getAttribute("id"))) {
                return "NG_ERROR_VALUE";
            }
        }
        if (!completions.add(user + "/" + courseId)) {
            return "NO_DATA";
        }
        return prize(children(c, "point"));
    }

    /** The prize answer: one present set per point. */
    private static String prize(List<Element> points) {
        return points.isEmpty() ? "NO_DATA" : "<data>" + presentSets(points, true) + "</data>";
    }

    /** One present set per point, its present naming the point or not. */
    private static String presentSets(List<Element> points, boolean withPoint) {
        StringBuilder sb = new StringBuilder();
        for (Element point : points) {
            String id = point.getAttribute("id");
            sb.append("<present_set id=\"PS_").append(id).append("\"><present id=\"PR_").append(id)
                    .append(withPoint ? "\"><point id=\"" + id + "\"/></present>" : "\"/>").append("</present_set>");
        }
        return sb.toString();
    }

    /** E15/E16: the AR contents whose attribute (id or marker) is one of the values. */
    private String contents(List<String> values, String attr) {
        StringBuilder sb = new StringBuilder("<data>");
        boolean found = false;
        for (Element ct : all(data.getDocumentElement(), "content")) {
            if (!values.contains(ct.getAttribute(attr))) {
                continue;
            }
            found = true;
            sb.append("<content id=\"").append(ct.getAttribute("id")).append("\">")
                    .append(tag("content_type", ct.getAttribute("type"))).append(tag("title", ct.getAttribute("title")))
                    .append(tag("note", ct.getAttribute("note"))).append(tag("url", ct.getAttribute("url")))
                    .append(tag("title_image", file(ct.getAttribute("title_image")))).append(tag("capture_off", "0"))
                    .append(tag("tw_desc", ct.getAttribute("tw_desc"))).append(tag("marker_type", "1"))
                    .append(tag("update_date", ct.getAttribute("update_date")))
                    .append("<id_marker id=\"").append(ct.getAttribute("marker")).append("\" width=\"80\">")
                    .append(tag("marker_image", "")).append(tag("marker_outside", "0")).append("</id_marker>");
            if (ct.hasAttribute("range")) {
                sb.append("<locale>").append(tag("latitude", ct.getAttribute("lat"))).append(tag("longitude", ct.getAttribute("lon")))
                        .append(tag("range", ct.getAttribute("range"))).append("</locale>");
            }
            String place = tag("scale", "1.0") + "<offset x=\"0\" y=\"0\" z=\"0\"/><rotate x=\"0\" y=\"0\" z=\"0\"/>" + tag("mode", "0");
            if (ct.getAttribute("type").equals("5")) {
                String[] frames = ct.getAttribute("frames").split(" ");
                sb.append("<billboard_movie width=\"64\" height=\"64\" fps=\"").append(ct.getAttribute("fps"))
                        .append("\" image_count=\"").append(frames.length).append("\" max_frame=\"").append(frames.length).append("\">")
                        .append(place).append(tag("loop_flag", "0")).append(tag("sound", file(ct.getAttribute("sound"))));
                for (int i = 0; i < frames.length; i++) {
                    sb.append("<image_object order=\"").append(i + 1).append("\">").append(esc(file(frames[i]))).append("</image_object>");
                }
                sb.append("</billboard_movie>");
            } else {
                sb.append("<pic1>").append(place).append(tag("image_url", file(ct.getAttribute("image")))).append("</pic1>");
            }
            sb.append("</content>");
        }
        return found ? sb.append("</data>").toString() : "NO_DATA";
    }

    /** E14: the user's balance and history, or NO_DATA without history. */
    private String pointDetail(String user) {
        List<String[]> rows = history.get(user);
        if (rows == null || rows.isEmpty()) {
            return "NO_DATA";
        }
        StringBuilder sb = new StringBuilder("<data>" + tag("point", String.valueOf(users.get(user))));
        for (String[] r : rows) {
            sb.append("<history>").append(tag("date", r[0])).append(tag("name", r[1]))
                    .append(tag("change_point", r[2])).append(tag("balance", r[3])).append("</history>");
        }
        return sb.append("</data>").toString();
    }

    // ---- pages ----

    /** The terms, help and Q&A pages. */
    private String page(String name, String user) {
        Element page = find("page", "name", name);
        if (page == null) {
            return null;
        }
        String body = esc(page.getTextContent().trim());
        if (user != null) {
            body = "User " + esc(user) + "<br>" + body;
        }
        return html(page.getAttribute("title"), "<p>" + body + "</p>");
    }

    /** The information page: every item, or one item; links call the app's page bridge. */
    private String infoPage(String id) {
        StringBuilder sb = new StringBuilder();
        for (Element info : all(data.getDocumentElement(), "info")) {
            if (id != null && !id.equals(info.getAttribute("id"))) {
                continue;
            }
            String link = info.hasAttribute("spot")
                    ? "WebJSListener.gotoSpotInfo('" + info.getAttribute("spot") + "')"
                    : "WebJSListener.startupExternalBrowser('" + info.getAttribute("url") + "')";
            sb.append("<h2>").append(esc(info.getAttribute("title"))).append("</h2><p>")
                    .append(esc(info.getAttribute("date"))).append(" ").append(esc(info.getTextContent().trim()))
                    .append(" <a href=\"javascript:").append(link).append("\">More</a></p>");
        }
        return html("Information", sb.toString());
    }

    /** The spot map page: the spot and where the device is. */
    private String spotMap(Map<String, String> p) {
        Element spot = find("spot", p.get("spot_id"));
        if (spot == null) {
            return html("Map", "<p>No such spot.</p>");
        }
        return html("Map", "<p>" + esc(spot.getAttribute("name")) + " at " + spot.getAttribute("lat") + ", "
                + spot.getAttribute("lon") + "; you are at " + esc(p.get("lat")) + ", " + esc(p.get("long"))
                + ".</p><p><a href=\"javascript:WebJSListener.setTargetSpot('" + spot.getAttribute("id")
                + "')\">Set as destination</a></p>");
    }

    /** The marker-point map page: the AR contents placed at a point, with their distance from the device. */
    private String markerMap(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat"));
        double lon = Double.parseDouble(p.get("long"));
        StringBuilder sb = new StringBuilder("<p>You are at " + esc(p.get("lat")) + ", " + esc(p.get("long")) + ".</p><ul>");
        for (Element ct : all(data.getDocumentElement(), "content")) {
            if (ct.hasAttribute("lat")) {
                sb.append("<li>").append(esc(ct.getAttribute("title"))).append(", marker ").append(ct.getAttribute("marker")).append(", ")
                        .append(Math.round(distance(lat, lon, ct))).append(" m</li>");
            }
        }
        return html("AR markers", sb.append("</ul>").toString());
    }

    /** The AR walk map page: the spots that the search selects, the goal and the device's position. */
    private String arwalkMap(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat"));
        double lon = Double.parseDouble(p.get("long"));
        StringBuilder sb = new StringBuilder("<p>You are at " + esc(p.get("lat")) + ", " + esc(p.get("long")) + ".</p><ul>");
        for (Element spot : filter(p)) {
            String id = spot.getAttribute("id");
            sb.append("<li>").append(esc(spot.getAttribute("name"))).append(id.equals(p.get("goal_id")) ? " (goal)" : "")
                    .append(" ").append(Math.round(distance(lat, lon, spot))).append(" m <a href=\"javascript:WebJSListener.gotoSpotInfo('")
                    .append(id).append("')\">Detail</a> <a href=\"javascript:WebJSListener.setTargetSpot('").append(id)
                    .append("')\">Goal</a></li>");
        }
        return html("Map", sb.append("</ul>").toString());
    }

    /** The course map page: the course's checkpoints and where the device is. */
    private String courseMap(Map<String, String> p) {
        Element c = find("course", p.get("course_id"));
        if (c == null) {
            return html("Course map", "<p>No such course.</p>");
        }
        StringBuilder sb = new StringBuilder("<p>" + esc(c.getAttribute("name")) + "; you are at " + esc(p.get("lat")) + ", "
                + esc(p.get("long")) + ".</p><ol>");
        for (Element cp : all(c, "checkpoint")) {
            Element spot = find("spot", cp.getAttribute("spot"));
            sb.append("<li>").append(esc(spot.getAttribute("name"))).append(" <a href=\"javascript:WebJSListener.gotoSpotInfo('")
                    .append(spot.getAttribute("id")).append("')\">Detail</a></li>");
        }
        return html("Course map", sb.append("</ol>").toString());
    }

    // ---- helpers ----

    /** The direct children with the tag. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        for (Element e : all(parent, tag)) {
            if (e.getParentNode() == parent) {
                out.add(e);
            }
        }
        return out;
    }

    private String file(String name) {
        return name.isEmpty() ? "" : base + "/files/" + name;
    }

    private Element find(String tag, String id) {
        return find(tag, "id", id);
    }

    private Element find(String tag, String attr, String value) {
        for (Element e : all(data.getDocumentElement(), tag)) {
            if (e.getAttribute(attr).equals(value)) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> all(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            out.add((Element) list.item(i));
        }
        return out;
    }

    private static String text(Element parent, String tag) {
        List<Element> list = all(parent, tag);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
