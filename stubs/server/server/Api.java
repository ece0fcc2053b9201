// Stand-in for the app's backend: the endpoints, computed from in-memory state seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Keeps every collection in one JsonObject built from seed.json at construction. Seeded album
 * images and documents get generated PNG and PDF bytes in blobs, and each seeded attendance day is
 * expanded into one record per student of its group. call resets the request fields, reads
 * parameters from a JSON body, multipart parts and the query string, and drops a trailing /admin.
 * It then finds the caller from a token issued at login and dispatches on method plus route. A
 * thrown Fail becomes the route's error shape through fail, and audience repeats group-addressed
 * items once per matching child for parents.
 */
class Api {
    static final Gson G = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> PUBLIC = Set.of("/user/color", "/user/login", "/user/forgot/password", "/user/support/mail");
    // Routes whose callers read {"error":"text"}; {"message":"text"}; all others read {"error":["text"]}.
    static final Set<String> ERR_STRING = Set.of("/user/login", "/user/forgot/password", "/user/support/mail",
            "/api/event/add", "/api/get/attendance/records", "/api/group/users/list", "/api/group/user/attendance",
            "/api/leave/application", "/api/album/images/add");
    static final Set<String> ERR_MESSAGE = Set.of("/api/user/details/selected");

    final JsonObject db;
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    int seq = 1000;

    record Part(String name, String filename, byte[] data) {}
    static class Reply { int status; JsonObject body; Reply(int s, JsonObject b) { status = s; body = b; } }
    static class Fail extends RuntimeException { int status; Fail(int s, String m) { super(m); status = s; } }

    // request scope (calls are serialised by the server)
    String base, route, token;
    JsonObject in, me;
    List<Part> files;

    Api() {
        db = resolve(loadSeed()).getAsJsonObject();
        blobs.put("files/empty.png", png("#BDBDBD"));
        for (JsonObject a : list("albums"))
            for (JsonElement e : a.getAsJsonArray("images")) {
                JsonObject im = e.getAsJsonObject();
                im.addProperty("file", "seed-" + n(im, "id") + ".png");
                blobs.put("files/" + s(im, "file"), png(s(im, "color")));
            }
        for (JsonObject d : list("documents")) blobs.put("files/" + s(d, "file"), pdf(s(d, "name")));
        JsonArray att = new JsonArray();
        for (JsonObject a : list("attendance"))
            for (JsonObject st : inGroup(n(a, "group_id"))) {
                boolean absent = ids(a.get("absent")).contains(n(st, "user_id"));
                att.add(obj("group_id", n(a, "group_id"), "date", s(a, "date"), "user_id", n(st, "user_id"),
                        "status", a.has("holiday") ? "holiday" : absent ? "absent" : "present"));
            }
        db.add("attendance", att);
    }

    static JsonElement loadSeed() {
        try (InputStream r = Api.class.getResourceAsStream("/seed.json")) {
            if (r != null) return JsonParser.parseReader(new InputStreamReader(r, StandardCharsets.UTF_8));
            try (Reader f = Files.newBufferedReader(Paths.get("stubs/server/seed.json"))) { return JsonParser.parseReader(f); }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found on the class path nor in stubs/server/", e);
        }
    }

    // "@-2" is today minus 2 days (yyyy-MM-dd); "@-2 10:30:00" adds a time.
    static final Pattern REL = Pattern.compile("@([+-]?\\d+)( \\d\\d:\\d\\d:\\d\\d)?");
    static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(resolve(x.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                String d = LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString();
                return new JsonPrimitive(m.group(2) == null ? d : d + m.group(2));
            }
        }
        return e;
    }

    // ---------- small helpers ----------
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static int n(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k).trim()); } catch (Exception e) { return 0; }
    }
    static boolean blank(String v) { return v == null || v.trim().isEmpty() || v.equals("null"); }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }
    static Set<Integer> ids(JsonElement e) {
        Set<Integer> r = new LinkedHashSet<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray())
            try { r.add((int) Double.parseDouble(x.getAsString().trim())); } catch (Exception ignored) { }
        return r;
    }
    List<JsonObject> list(String coll) {
        if (!db.has(coll)) db.add(coll, new JsonArray());
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(coll)) r.add(e.getAsJsonObject());
        return r;
    }
    JsonObject find(String coll, String key, int id) {
        for (JsonObject o : list(coll)) if (n(o, key) == id) return o;
        return null;
    }
    JsonObject add(String coll, JsonObject o) {
        o.addProperty("created_at", LocalDateTime.now().format(DT));
        o.addProperty("created_by", n(me, "user_id"));
        list(coll);
        db.getAsJsonArray(coll).add(o);
        return o;
    }
    JsonObject person(int id) { JsonObject u = find("users", "user_id", id); return u != null ? u : find("students", "user_id", id); }
    List<JsonObject> kids(JsonObject u) { return ids(u.get("students")).stream().map(i -> find("students", "user_id", i)).filter(Objects::nonNull).collect(Collectors.toList()); }
    /** The user's own groups and those of the user's students. */
    Set<Integer> groupIds(JsonObject u) {
        Set<Integer> g = new LinkedHashSet<>(ids(u.get("group_ids")));
        for (JsonObject k : kids(u)) g.addAll(ids(k.get("group_ids")));
        return g;
    }
    List<JsonObject> inGroup(int gid) { return list("students").stream().filter(st -> ids(st.get("group_ids")).contains(gid)).collect(Collectors.toList()); }
    String url(String file) { return file == null ? null : base + "/files/" + file; }
    String role() { return s(me, "role_id"); }
    boolean admin() { return "1".equals(role()) || "2".equals(role()); }
    String in(String k) { return blank(s(in, k)) ? null : s(in, k).trim(); }
    String need(String... keys) {
        for (String k : keys) if (in(k) == null) throw new Fail(400, "Falta el campo " + k);
        return in(keys[0]);
    }
    String save(Part p) {
        String name = (++seq) + "-" + p.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        blobs.put("files/" + name, p.data());
        return name;
    }
    Part file(String name) { return files.stream().filter(p -> p.name().equals(name) && p.data().length > 0).findFirst().orElse(null); }

    /** Ids of the students (parents) or of the caller (admin, staff) a group-addressed item is for. */
    List<Integer> audience(JsonObject item) {
        Set<Integer> g = ids(item.get("group_ids"));
        int uid = n(me, "user_id");
        if (admin()) return List.of(uid);
        if ("3".equals(role()))
            return g.isEmpty() || n(item, "created_by") == uid || !Collections.disjoint(g, ids(me.get("group_ids"))) ? List.of(uid) : List.of();
        List<Integer> r = new ArrayList<>();
        for (JsonObject k : kids(me)) if (g.isEmpty() || !Collections.disjoint(g, ids(k.get("group_ids")))) r.add(n(k, "user_id"));
        return r;
    }
    List<JsonObject> rows(List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject it : items) r.addAll(each(it, List.of(view.apply(it))));
        return r;
    }
    /** A copy of each view for every id the item is for (audience), with that id as user_id. */
    List<JsonObject> each(JsonObject item, List<JsonObject> views) {
        List<JsonObject> r = new ArrayList<>();
        for (int uid : audience(item)) for (JsonObject v : views) { JsonObject c = v.deepCopy(); c.addProperty("user_id", uid); r.add(c); }
        return r;
    }
    static List<JsonObject> newest(List<JsonObject> r) {
        r.sort((a, b) -> String.valueOf(s(b, "created_at")).compareTo(String.valueOf(s(a, "created_at"))));
        return r;
    }
    List<JsonObject> page(List<JsonObject> r) {
        String d = in("date_diff");
        if (d != null) {
            String from = LocalDateTime.now().minusDays(Integer.parseInt(d)).format(DT);
            r = r.stream().filter(x -> String.valueOf(s(x, "created_at")).compareTo(from) >= 0).collect(Collectors.toList());
        }
        int off = Math.min(Math.max(n(in, "offset"), 0), r.size()), lim = in("limit") == null ? r.size() : n(in, "limit");
        return r.subList(off, Math.min(r.size(), off + Math.max(lim, 0)));
    }
    JsonArray groups(Collection<Integer> gids) {
        JsonArray a = new JsonArray();
        for (int g : gids) { JsonObject x = find("groups", "group_id", g); if (x != null) a.add(x.deepCopy()); }
        return a;
    }

    // ---------- views ----------
    JsonObject album(JsonObject a) {
        JsonObject v = a.deepCopy();
        JsonArray ims = v.remove("images").getAsJsonArray();
        v.addProperty("type", "album");
        v.addProperty("album_id", n(a, "id"));
        v.addProperty("total_image", ims.size());
        v.addProperty("album_image", url(ims.size() > 0 ? s(ims.get(0).getAsJsonObject(), "file") : "empty.png"));
        return v;
    }
    JsonObject doc(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.addProperty("type", "document");
        v.addProperty("document_id", n(d, "id"));
        v.addProperty("url", url(s(d, "file")));
        v.addProperty("document_url", url(s(d, "file")));
        return v;
    }
    JsonObject event(JsonObject e) {
        JsonObject v = e.deepCopy(), t = find("event_types", "event_type_id", n(e, "event_type_id"));
        v.addProperty("type", "event");
        v.addProperty("description", s(e, "desc"));
        v.addProperty("event_type_name", s(t, "event_type_name"));
        v.addProperty("event_code", s(t, "event_code"));
        v.add("groups", groups(ids(e.get("group_ids")).isEmpty() ? list("groups").stream().map(g -> n(g, "group_id")).collect(Collectors.toList()) : ids(e.get("group_ids"))));
        return v;
    }
    JsonObject folder(JsonObject f) {
        JsonObject v = typed(f, "document");
        v.addProperty("document_folder_id", n(f, "id"));
        v.addProperty("folder_created_at", s(f, "created_at"));
        JsonArray d = new JsonArray();
        docsIn(f).forEach(d::add);
        v.add("documents", d);
        return v;
    }
    /** A folder's documents, each with its folder_name. */
    List<JsonObject> docsIn(JsonObject f) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject x : list("documents"))
            if (n(x, "document_folder_id") == n(f, "id")) { JsonObject c = doc(x); c.addProperty("folder_name", s(f, "folder_name")); r.add(c); }
        return r;
    }
    /** The documents in no folder, shown one by one. */
    List<JsonObject> looseDocs() {
        return list("documents").stream().filter(x -> find("folders", "id", n(x, "document_folder_id")) == null).collect(Collectors.toList());
    }
    JsonObject typed(JsonObject o, String type) { JsonObject v = o.deepCopy(); v.addProperty("type", type); return v; }
    JsonObject student(JsonObject st) {
        return obj("user_id", n(st, "user_id"), "first_name", s(st, "first_name"), "last_name", s(st, "last_name"),
                "middle_name", s(st, "middle_name"), "dob", s(st, "dob"), "gender", s(st, "gender"));
    }
    JsonArray students(JsonObject u) { JsonArray a = new JsonArray(); for (JsonObject k : kids(u)) a.add(student(k)); return a; }
    JsonObject profile(JsonObject p) {
        return obj("user_id", n(p, "user_id"), "first_name", s(p, "first_name"), "middle_name", s(p, "middle_name"),
                "last_name", s(p, "last_name"), "dob", s(p, "dob"), "gender", s(p, "gender"), "email", s(p, "email"),
                "mobile", s(p, "mobile"), "phone_number", s(p, "mobile"), "user_email_id", s(p, "user_id"),
                "profile_image", url(s(p, "profile_image")));
    }

    Reply ok(Object data) { return new Reply(200, obj("data", data)); }
    Reply msg(String text) { return new Reply(200, obj("message", text)); }
    Reply fail(int status, String text) {
        if (ERR_MESSAGE.contains(route)) return new Reply(status, obj("message", text));
        return new Reply(status, obj("error", ERR_STRING.contains(route) ? text : List.of(text)));
    }

    // ---------- dispatch ----------
    Reply call(String method, String path, String auth, String ctype, byte[] body, String base, String query) {
        this.base = base;
        in = new JsonObject();
        files = new ArrayList<>();
        me = null;
        if (ctype != null && ctype.contains("multipart"))
            multipart(body, ctype, in, files);
        else try { in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); } catch (Exception ignored) { }
        // A GET carries no body: its parameters (a page's limit and offset) come in the query string.
        if (query != null) for (String kv : query.split("&")) {
            String[] p = kv.split("=", 2);
            in.addProperty(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        route = path.replaceAll("/+$", "");
        if (route.endsWith("/admin")) route = route.substring(0, route.length() - 6);
        try {
            token = auth == null ? "" : auth.trim();
            Integer uid = tokens.get(token);
            me = uid == null ? null : person(uid);
            if (me == null && !PUBLIC.contains(route)) return fail(403, "Sesión no válida. Inicie sesión de nuevo.");
            Reply r = route(method + " " + route);
            return r != null ? r : fail(404, "Ruta desconocida: " + method + " " + path);
        } catch (Fail f) {
            return fail(f.status, f.getMessage());
        }
    }

    Reply route(String key) {
        switch (key) {
            case "GET /user/color": {
                JsonObject t = db.getAsJsonObject("theme");
                return ok(List.of(obj("android_primary_color", s(t, "android_primary_color"), "android_secondary_color",
                        s(t, "android_secondary_color"), "sidebar_version", n(t, "sidebar_version"), "version", n(t, "version"))));
            }
            case "POST /user/login": {
                String email = need("email_id", "password");
                JsonObject u = list("users").stream().filter(x -> email.equalsIgnoreCase(s(x, "email"))).findFirst().orElse(null);
                if (u == null || !s(u, "password").equals(s(in, "password"))) throw new Fail(400, "Correo o contraseña incorrectos");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, n(u, "user_id"));
                for (String k : List.of("device_type", "device_uuid", "device_token")) u.addProperty(k, s(in, k));
                Set<Integer> g = groupIds(u);
                JsonObject p = profile(u);
                p.addProperty("api_token", token);
                p.addProperty("role_id", s(u, "role_id"));
                p.addProperty("group_id", g.isEmpty() ? 0 : g.iterator().next());
                p.addProperty("cms_user_id", s(u, "user_id"));
                p.add("students", students(u));
                return ok(List.of(p));
            }
            case "POST /user/forgot/password": {
                String email = need("email_id");
                if (list("users").stream().noneMatch(x -> email.equalsIgnoreCase(s(x, "email"))))
                    throw new Fail(400, "No existe una cuenta con ese correo");
                me = obj("user_id", 0);
                add("password_resets", obj("email", email));
                return msg("Le enviamos un correo para restablecer su contraseña");
            }
            case "POST /user/support/mail": {
                need("email_id", "title");
                JsonObject m = in.deepCopy();
                Part f = file("image");
                if (f != null) m.addProperty("image", save(f));
                if (me == null) me = obj("user_id", 0);
                add("support_mails", m);
                return msg("Gracias, hemos recibido su mensaje");
            }
            case "POST /api/user/details/selected": {
                JsonObject p = in("selected_user_id") == null ? me : person(n(in, "selected_user_id"));
                if (p == null) throw new Fail(400, "Usuario no encontrado");
                return ok(List.of(profile(p)));
            }
            case "GET /api/version": return ok(db.get("app_version"));
            case "POST /api/user/check/valid":
                if (in("email_id") != null && !in("email_id").equalsIgnoreCase(s(me, "email"))) throw new Fail(406, "Sesión no válida");
                return ok(obj("students", students(me)));
            case "GET /api/mobile/sidebar":
                return ok(list("sidebar").stream().filter(x -> s(x, "roles").contains(role()))
                        .sorted(Comparator.comparingInt(x -> n(x, "sort")))
                        .map(x -> obj("sort", n(x, "sort"), "action", s(x, "action"), "display_name", s(x, "display_name")))
                        .collect(Collectors.toList()));
            case "POST /api/user/signout":
                tokens.remove(token);
                return msg("Sesión cerrada");
            case "GET /api/mobile/home/screen": return ok(page(unique(home(null))));
            case "POST /api/albums": return ok(page(home("album")));
            case "POST /api/documents": return ok(page(unique(home("document"))));
            case "POST /api/videos": return ok(page(home("video")));
            case "POST /api/links": return ok(page(home("link")));
            case "POST /api/notification": return ok(page(home("message")));
            case "POST /api/album_images": {
                JsonObject a = find("albums", "id", n(in, "album_id"));
                if (a == null) throw new Fail(400, "Álbum no encontrado");
                List<JsonObject> ims = new ArrayList<>();
                for (JsonElement e : a.getAsJsonArray("images")) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    v.addProperty("album_id", n(a, "id"));
                    v.addProperty("large_image", url(s(v, "file")));
                    v.addProperty("thumbnail_image", url(s(v, "file")));
                    ims.add(v);
                }
                return ok(each(a, ims));
            }
            case "POST /api/album/images/add": {
                // PhotoGridActivity reads {"error":"text"} only from a completed (2xx) upload.
                JsonObject a = find("albums", "id", n(in, "album_id"));
                if (a == null) return new Reply(200, obj("error", "Álbum no encontrado"));
                int c = 0;
                for (Part p : files) {
                    if (!p.name().equals("image") || p.data().length == 0) continue;
                    a.getAsJsonArray("images").add(obj("id", ++seq, "image_name", p.filename(), "file", save(p),
                            "created_at", LocalDateTime.now().format(DT), "created_by", n(me, "user_id")));
                    c++;
                }
                if (c == 0) return new Reply(200, obj("error", "No se recibió ninguna imagen"));
                return msg(c == 1 ? "Se subió 1 foto" : "Se subieron " + c + " fotos");
            }
            case "POST /api/album/add":
                add("albums", obj("id", ++seq, "album_name", need("album_name"), "album_desc", in("album_desc"),
                        "group_ids", ids(in.get("group_ids")), "images", new JsonArray()));
                return msg("Álbum creado");
            case "POST /api/links/add": {
                need("link_name", "link_url");
                add("links", obj("id", ++seq, "link_name", in("link_name"), "link_url", in("link_url"),
                        "link_desc", in("link_desc"), "group_ids", ids(in.get("group_ids"))));
                return msg("Enlace publicado");
            }
            case "POST /api/notification/add": {
                need("title", "description");
                add("messages", obj("notification_id", ++seq, "title", in("title"), "description", in("description"),
                        "group_ids", ids(in.get("group_ids"))));
                return msg("Mensaje enviado");
            }
            case "GET /api/document/folder/list":
            case "GET /api/all/document/document_folder/user": {
                List<JsonObject> r = rows(list("folders"), this::folder);
                r.addAll(rows(looseDocs(), this::doc));
                return ok(page(newest(r)));
            }
            case "POST /api/all/document/document_folder": {
                JsonObject f = find("folders", "id", n(in, "document_folder_id"));
                if (f == null) return ok(List.of());
                return ok(each(f, docsIn(f)));
            }
            case "POST /api/event/monthwise": {
                LocalDate from = LocalDate.of(n(in, "year"), n(in, "month") + 1, 1);
                return ok(events(from.toString(), from.plusMonths(1).minusDays(1).toString(), null));
            }
            case "POST /api/event/event_date": {
                String d;
                try {
                    String[] p = in("event_date").split("-");
                    d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
                } catch (Exception e) { return ok(List.of()); }
                return ok(events(d, d, null));
            }
            case "POST /api/event/daterange":
                return ok(events(in("from_date"), in("to_date"), in.has("event_type_id") ? ids(in.get("event_type_id")) : null));
            case "GET /api/event/types": return ok(db.get("event_types"));
            case "POST /api/event/add": {
                need("title", "start_date", "event_type_id");
                Set<Integer> g = ids(in.get("group_add_id"));
                add("events", obj("event_id", ++seq, "title", in("title"), "desc", in("desc"), "event_type_id", n(in, "event_type_id"),
                        "start_date", in("start_date"), "end_date", in("end_date") == null ? in("start_date") : in("end_date"),
                        "start_time", time(in("start_time")), "end_time", time(in("end_time")), "location", in("location"),
                        "group_ids", g, "day", n(in, "day"), "hour", n(in, "hour"), "min", n(in, "min"),
                        "send_notification", n(in, "send_notification")));
                return msg("Evento creado");
            }
            case "POST /api/group/list": {
                Set<Integer> mine = groupIds(me);
                return ok(list("groups").stream().filter(g -> admin() || mine.contains(n(g, "group_id")))
                        .filter(g -> !"1".equals(in("is_class_group")) || n(g, "is_class_group") == 1).collect(Collectors.toList()));
            }
            case "POST /api/userwise/group/list": {
                JsonObject st = find("students", "user_id", n(in, "selected_user_id"));
                if (st == null) throw new Fail(400, "Alumno no encontrado");
                return ok(groups(ids(st.get("group_ids"))));
            }
            case "POST /api/group/users/list": {
                int gid = Integer.parseInt(need("group_id"));
                return ok(page(inGroup(gid).stream().map(this::student).collect(Collectors.toList())));
            }
            case "POST /api/group/user/attendance": {
                String date = need("attendance_date", "group_id");
                // The app sends the ids of user_add_id with one status ("absent"); the others of the group are present.
                Set<Integer> listed = ids(in.get("user_add_id"));
                for (JsonObject st : inGroup(n(in, "group_id")))
                    mark(n(in, "group_id"), date, n(st, "user_id"), listed.contains(n(st, "user_id")) ? in("status") : "present");
                return msg("Asistencia registrada");
            }
            case "POST /api/userwise/attendance": {
                String date = need("attendance_date", "group_id");
                for (int u : ids(in.get("absent"))) mark(n(in, "group_id"), date, u, "absent");
                for (int u : ids(in.get("present"))) mark(n(in, "group_id"), date, u, "present");
                return msg("Asistencia actualizada");
            }
            case "POST /api/get/attendance/records": {
                String date = need("attendance_date", "group_id");
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject a : list("attendance"))
                    if (n(a, "group_id") == n(in, "group_id") && date.equals(s(a, "date"))) {
                        JsonObject v = student(person(n(a, "user_id")));
                        v.addProperty("status", s(a, "status"));
                        v.addProperty("attendance_date", date);
                        r.add(v);
                    }
                return ok(r);
            }
            case "POST /api/student/attendance": {
                String from = in("from_date") == null ? "0000" : in("from_date"), to = in("to_date") == null ? "9999" : in("to_date");
                TreeMap<String, String> days = new TreeMap<>();
                List<String> rank = List.of("present", "holiday", "absent");
                for (JsonObject a : list("attendance")) {
                    String d = s(a, "date");
                    if (n(a, "user_id") == n(in, "selected_user_id") && d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
                        days.merge(d, s(a, "status"), (x, y) -> rank.indexOf(y) > rank.indexOf(x) ? y : x);
                }
                return ok(days.entrySet().stream().map(e -> obj("date", e.getKey(), "status", e.getValue())).collect(Collectors.toList()));
            }
            case "POST /api/leave/application": {
                need("from_date", "to_date", "subject");
                JsonObject l = in.deepCopy();
                l.addProperty("id", ++seq);
                for (String k : List.of("attachment", "signature_image")) { Part p = file(k); if (p != null) l.addProperty(k, url(save(p))); }
                add("leaves", l);
                return ok("Solicitud de permiso enviada");
            }
            case "POST /api/user/update": {
                JsonObject p = in("selected_user_id") != null ? person(n(in, "selected_user_id")) : in("user_id") != null ? person(n(in, "user_id")) : me;
                if (p == null) throw new Fail(400, "Usuario no encontrado");
                Part img = file("profile_image");
                for (String k : List.of("first_name", "last_name", "middle_name", "dob", "gender", "mobile", "email_id")) {
                    String v = s(in, k);
                    if (v == null || v.equals("null")) continue;
                    if (img != null && k.endsWith("name")) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                    p.addProperty(k.equals("email_id") ? "email" : k, v);
                }
                if (img != null) p.addProperty("profile_image", save(img));
                return ok(List.of(profile(p)));
            }
            case "POST /api/user/add": {
                need("first_name", "last_name", "email_id", "password");
                if (list("users").stream().anyMatch(x -> in("email_id").equalsIgnoreCase(s(x, "email"))))
                    throw new Fail(400, "Ya existe un usuario con ese correo");
                add("users", obj("user_id", ++seq, "role_id", "4", "email", in("email_id"), "password", s(in, "password"),
                        "first_name", in("first_name"), "middle_name", in("middle_name"), "last_name", in("last_name"),
                        "mobile", in("mobile"), "students", ids(me.get("students")), "group_ids", new JsonArray()));
                return msg("Usuario creado");
            }
            case "GET /api/client/details": return ok(List.of(db.get("institute")));
            case "POST /api/eform/list": {
                // A parent's list holds the forms for the chosen student (selected_user_id) only.
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject f : list("forms"))
                    if (in("selected_user_id") == null ? !audience(f).isEmpty() : audience(f).contains(n(in, "selected_user_id"))) r.add(obj("form_id", n(f, "form_id"), "form_name", s(f, "form_name"), "form_desc", s(f, "form_desc")));
                return ok(r);
            }
            case "POST /api/eform/form_data": {
                JsonObject f = find("forms", "form_id", n(in, "form_id"));
                if (f == null) throw new Fail(400, "Formulario no encontrado");
                return ok(f.get("fields"));
            }
            case "POST /api/eform/submit_form": {
                JsonObject f = find("forms", "form_id", n(in, "form_id"));
                if (f == null) throw new Fail(400, "Formulario no encontrado");
                JsonArray vals = in.has("data") && in.get("data").isJsonArray() ? in.getAsJsonArray("data") : new JsonArray();
                for (JsonElement e : f.getAsJsonArray("fields")) {
                    JsonObject fd = e.getAsJsonObject();
                    if (n(fd, "is_required") != 1) continue;
                    boolean filled = false;
                    for (JsonElement v : vals) filled |= Objects.equals(s(fd, "field_name"), s(v.getAsJsonObject(), "field_name")) && !blank(s(v.getAsJsonObject(), "value"));
                    if (!filled) throw new Fail(400, "Falta el campo " + s(fd, "field_name"));
                }
                add("form_submissions", obj("form_id", n(f, "form_id"), "selected_user_id", in("selected_user_id"), "data", vals));
                return msg("Formulario enviado");
            }
            default: return null;
        }
    }

    /** Items of one home type (or all when type is null), one row per student (parents) or one per item. */
    List<JsonObject> home(String type) {
        List<JsonObject> r = new ArrayList<>();
        if (type == null || type.equals("album")) r.addAll(rows(list("albums"), this::album));
        if (type == null || type.equals("document")) {
            // A document in a folder shows as its folder (with its documents); the others one by one.
            r.addAll(rows(list("folders"), this::folder));
            r.addAll(rows(looseDocs(), this::doc));
        }
        if (type == null || type.equals("video")) r.addAll(rows(list("videos"), x -> typed(x, "video")));
        if (type == null || type.equals("link")) r.addAll(rows(list("links"), x -> typed(x, "link")));
        if (type == null || type.equals("message")) r.addAll(rows(list("messages"), x -> typed(x, "message")));
        if (type == null) r.addAll(rows(list("events"), this::event));
        return newest(r);
    }

    /** One row per item, for the lists that show rows one by one (home screen and its documents filter). */
    static List<JsonObject> unique(List<JsonObject> rows) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (JsonObject x : rows) seen.putIfAbsent(s(x, "type") + ":" + s(x, "id") + s(x, "event_id") + s(x, "notification_id"), x);
        return new ArrayList<>(seen.values());
    }

    List<JsonObject> events(String from, String to, Set<Integer> types) {
        List<JsonObject> sel = list("events").stream().filter(e -> (from == null || s(e, "end_date").compareTo(from) >= 0)
                && (to == null || s(e, "start_date").compareTo(to) <= 0)
                && (types == null || types.isEmpty() || types.contains(n(e, "event_type_id")))).collect(Collectors.toList());
        List<JsonObject> r = rows(sel, this::event);
        r.sort(Comparator.comparing(e -> s(e, "start_date") + String.valueOf(s(e, "start_time"))));
        return r;
    }

    static String time(String t) { return t == null ? null : t.length() == 5 ? t + ":00" : t; }

    void mark(int gid, String date, int uid, String status) {
        for (JsonObject a : list("attendance"))
            if (n(a, "group_id") == gid && n(a, "user_id") == uid && date.equals(s(a, "date"))) { a.addProperty("status", status); return; }
        db.getAsJsonArray("attendance").add(obj("group_id", gid, "date", date, "user_id", uid, "status", status));
    }

    // ---------- multipart/form-data ----------
    static void multipart(byte[] b, String ctype, JsonObject in, List<Part> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2, next = indexOf(b, delim, start), he = indexOf(b, "\r\n\r\n".getBytes(), start);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(b, start, he - start, StandardCharsets.UTF_8), name = attr(head, "name"), fn = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            if (fn != null) files.add(new Part(name, fn, data));
            else if (name != null && !in.has(name)) in.addProperty(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }
    static String attr(String head, String k) {
        Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------- seeded files ----------
    static byte[] png(String hex) {
        try {
            BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int c = Integer.parseInt(hex.replace("#", ""), 16);
            for (int i = 0; i < 64; i++) im.setRGB(i % 8, i / 8, c);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            return o.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    static byte[] pdf(String title) {
        String text = "BT /F1 16 Tf 40 120 Td (" + title.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 240]/Contents 4 0 R/Resources<</Font<</F1<</Type/Font"
                + "/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>>>>>>>endobj\n4 0 obj<</Length " + text.length()
                + ">>stream\n" + text + "\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }
}
