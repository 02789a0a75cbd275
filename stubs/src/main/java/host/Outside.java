// The stand-in host's outside systems: one loopback HTTP server (127.0.0.1) answering as the systems the project talks to, recording every request.
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Outside {
    /** 一个外部系统：收到请求，答复报文 */
    public interface System {
        Answer handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public String body;
    }

    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(Object json) {
            return text(json instanceof String ? (String) json : JSONObject.toJSONString(json));
        }

        public static Answer text(String text) {
            return new Answer(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 路径第一段 -> 外部系统（/files/ 下载场景目录里的文件） */
    private static final Map<String, System> SYSTEMS = new LinkedHashMap<>();

    static {
        SYSTEMS.put("files", Outside::file);
        SYSTEMS.put("app", OutsideApp::handle);
        SYSTEMS.put("xsc", OutsideXsc::handle);
        SYSTEMS.put("wg", OutsideWg::handle);
        SYSTEMS.put("shr", OutsideShr::handle);
    }

    private static HttpServer server;
    private static File files;

    private Outside() {
    }

    public static void start(JSONObject config) throws IOException {
        stop();
        files = new File(config.getString("files") == null ? "." : config.getString("files"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", config.getIntValue("port")), 0);
        server.createContext("/", Outside::serve);
        server.start();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getQuery();
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String[] segments = request.path.split("/");
        System system = SYSTEMS.get(segments.length > 1 ? segments[1] : "");
        Answer answer;
        try {
            answer = system == null ? new Answer(404, "text/plain", "no such system".getBytes(StandardCharsets.UTF_8)) : system.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("method", request.method);
        record.put("path", request.path + (request.query == null ? "" : "?" + request.query));
        record.put("body", request.body);
        record.put("status", answer.status);
        synchronized (Outside.class) {
            Report.add("outside", record);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer file(Request request) throws IOException {
        File file = new File(files, request.path.substring("/files/".length()));
        if (!file.isFile()) {
            return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
