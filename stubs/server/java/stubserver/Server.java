/*
 * Stand-in for the game's servers, which can't be had here: the community server
 * (server.example:8080), the login server of the Xo SDK (community.example:80), the channel
 * login check (sdk.example:5555) and the vendor's pages (cs.vendor.example:80). One process
 * listens on 127.0.0.1 at 8080, 80 and 5555; the hosts file points those names here. It keeps
 * what it is sent in memory (a run starts clean) and reads operator content from data.json.
 * The requests and their replies are those the app's code sends and parses (PROTOCOL-NOTES.md).
 *
 * How to add a request:
 *  - put it in the area class it belongs to, or in a new class (one per area) with a method
 *    `static void register()` that calls Server.mid("<mid>", handler) for a request of
 *    /GameServer/client/index.jsp, or Server.path("/some/path", handler) for any other path
 *    (a path ending in "/" also takes every path below it); a new class goes into AREAS below;
 *  - a handler gets a Req (params of the query string and form body, the raw body) and returns
 *    Server.ok(content) (the envelope {"status":0,"code":0,"description","content"}),
 *    Server.text(...) / Server.bytes(...) for anything else, null for "404 Not Found", or throws
 *    new Fail(code, text), which answers {"status":-1,"code":code,"description":text} (HTTP 200);
 *  - users and the data file are in Store; an area keeps its own state in its own fields;
 *    requests run one at a time, so no locking is needed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Server {

    static final Runnable[] AREAS = {Accounts::register, Social::register, Mail::register,
            Notices::register, Games::register, Files::register, Channel::register, Discussion::register,
            GameGlue::register, Xo::register};

    static final int[] PORTS = {8080, 80, 5555};

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    public static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A failed request: answered with status -1, this code and this text (shown to the user). */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** One request: its path, its parameters (query string and form body) and its raw body. */
    public static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** The parameter, or null when it is absent, empty or "null" (how clients send a null). */
        public String get(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        public String get(String name, String def) {
            String v = get(name);
            return v == null ? def : v;
        }

        /** The parameter, or a failure "missing parameter" when it is absent. */
        public String need(String name) {
            String v = get(name);
            if (v == null) throw new Fail(101, "缺少参数 " + name);
            return v;
        }

        /** "http://host[:port]" as the client named this server, for URLs it will fetch. */
        public String base() {
            return "http://" + ex.getRequestHeaders().getFirst("Host");
        }
    }

    static final Map<String, Handler> MIDS = new HashMap<>();
    static final Map<String, Handler> PATHS = new HashMap<>();

    public static void mid(String mid, Handler h) {
        MIDS.put(mid, h);
    }

    public static void path(String path, Handler h) {
        PATHS.put(path, h);
    }

    public static Reply ok(JSONObject content) {
        return ok("成功", content);
    }

    public static Reply ok(String description, JSONObject content) {
        return json(new JSONObject(Map.of("status", 0, "code", 0, "description", description,
                "content", content == null ? new JSONObject() : content)));
    }

    public static Reply json(JSONObject o) {
        return text("application/json; charset=utf-8", o.toString());
    }

    public static Reply text(String type, String body) {
        return bytes(type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(type, body);
    }

    static Reply fail(int code, String description) {
        return json(new JSONObject(Map.of("status", -1, "code", code, "description", description)));
    }

    /** Routes by path; /GameServer/client/index.jsp routes further by its mid. */
    static synchronized Reply dispatch(Req r) throws Exception {
        Handler h = PATHS.get(r.path);
        for (Map.Entry<String, Handler> e : PATHS.entrySet()) {
            String p = e.getKey();
            if (h == null && p.endsWith("/") && r.path.startsWith(p)) h = e.getValue();
        }
        if (h == null) return null;
        try {
            return h.handle(r);
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    static Reply byMid(Req r) throws Exception {
        Handler h = MIDS.get(r.need("mid"));
        if (h == null) throw new Fail(101, "未知请求 mid=" + r.get("mid"));
        return h.handle(r);
    }

    static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            reply = dispatch(r);
            String mid = r.get("mid");
            log(ex.getRequestMethod() + " " + r.ex.getRequestHeaders().getFirst("Host") + r.path
                    + (mid == null ? "" : " mid=" + mid) + " -> "
                    + (reply == null ? "404" : reply.body.length < 300 ? new String(reply.body, StandardCharsets.UTF_8) : reply.body.length + " bytes"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "服务器错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : reply.type);
        byte[] body = reply == null ? "Not Found".getBytes(StandardCharsets.UTF_8) : reply.body;
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public static void main(String[] args) throws Exception {
        Store.load(args.length > 0 ? args[0] : "stubs/server");
        path("/GameServer/client/index.jsp", Server::byMid);
        for (Runnable area : AREAS) area.run();
        for (int port : PORTS) {
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) {
                log("port " + port + " is already taken (another server of another run?): " + e.getMessage());
                System.exit(1);
                return;
            }
            s.createContext("/", Server::serve);
            s.start();
        }
        log("stub server ready on 127.0.0.1 ports 8080 80 5555");
    }
}
