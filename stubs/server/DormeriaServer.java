/*
 * Stand-in for the Dormeria content server, which can't be had here. Plain Java on
 * com.sun.net.httpserver; every answer is computed from its data folder:
 *   files/F.tsv          a data file (title<TAB>url a line): /dormeria/get/data?file=F
 *   lists/D/T.tsv        a category: /dormeria/get/file?page=P&dir=D&type=T, searched by /dormeria/query
 *   pages/HOST/PATH      the stored copy of http(s)://HOST/PATH: /dormeria/get/html, /dormeria/get/html/text
 * Run alone: java stubs/server/DormeriaServer.java PORT [DATA_FOLDER]  (default stubs/server/data)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DormeriaServer {
    static final int PAGE_SIZE = 10;
    static final String HTML_PROXY = "/dormeria/get/html?source=0&path=";
    private static final Pattern HREF = Pattern.compile("(?i)(href\\s*=\\s*\")([^\"]*)(\")");

    private final Path data;

    DormeriaServer(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Dormeria stand-in server on http://localhost:" + port);
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one); stop it with stop(0). */
    public static HttpServer start(int port, Path data) throws IOException {
        DormeriaServer server = new DormeriaServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/dormeria/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        http.start();
        return http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/dormeria/get/data": {
                List<String[]> rows = rows(inside("files", q.get("file") + ".tsv"));
                if (rows == null) {
                    send(exchange, 404, "text/plain", "no such file");
                } else {
                    send(exchange, 200, "application/json", "{\"result\":" + json(rows) + "}");
                }
                break;
            }
            case "/dormeria/get/file": {
                List<String[]> rows = rows(inside("lists", q.get("dir") + "/" + q.get("type") + ".tsv"));
                send(exchange, 200, "application/json", page(rows == null ? new ArrayList<>() : rows, q));
                break;
            }
            case "/dormeria/query": {
                String content = q.getOrDefault("content", "");
                List<String[]> found = new ArrayList<>();
                Path dir = inside("lists", q.get("dir"));
                if (dir != null && Files.isDirectory(dir)) {
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                            for (String[] row : rows(file)) {
                                if (row[0].contains(content)) {
                                    found.add(row);
                                }
                            }
                        }
                    }
                }
                send(exchange, 200, "application/json", page(found, q));
                break;
            }
            case "/dormeria/get/html":
            case "/dormeria/get/html/text": {
                String url = q.getOrDefault("path", "");
                Path file = pageFile(url);
                if (file == null) {
                    send(exchange, 404, "text/plain", "no stored copy of " + url);
                } else if (path.endsWith("/text")) {
                    send(exchange, 200, "text/plain", text(read(file)));
                } else {
                    send(exchange, 200, "text/html", rewriteLinks(read(file), url, base));
                }
                break;
            }
            default:
                send(exchange, 404, "text/plain", "unknown endpoint " + path);
        }
    }

    /** Query parameters, URL-decoded; "path" takes the rest of the query as it stands. */
    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        int at = ("&" + raw).indexOf("&path=");
        if (at >= 0) {
            params.put("path", raw.substring(at + "path=".length()));
            raw = at == 0 ? "" : raw.substring(0, at - 1);
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A file of the data folder, or null when the name would lead out of it. */
    private Path inside(String folder, String name) {
        if (name == null) {
            return null;
        }
        Path root = data.resolve(folder);
        Path file = root.resolve(name).normalize();
        return file.startsWith(root) ? file : null;
    }

    /** The stored copy of a page url: pages/HOST/PATH, a folder's index.html for a path ending in /. */
    private Path pageFile(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (uri.getHost() == null) {
                return null;
            }
            Path file = inside("pages", uri.getHost() + (path.endsWith("/") ? path + "index.html" : path));
            return file != null && Files.isRegularFile(file) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The rows of a .tsv file (title, url), or null when there is no such file. */
    private static List<String[]> rows(Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", 2);
            if (cells.length == 2) {
                rows.add(cells);
            }
        }
        return rows;
    }

    /** One page of rows: {"result":{"currPage":P,"totalNum":N,"dataList":[…]}}. */
    private static String page(List<String[]> rows, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        int from = Math.min(rows.size(), Math.max(0, page) * PAGE_SIZE);
        List<String[]> slice = rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
        return "{\"result\":{\"currPage\":" + page + ",\"totalNum\":" + rows.size() + ",\"dataList\":" + json(slice) + "}}";
    }

    private static String json(List<String[]> rows) {
        StringBuilder out = new StringBuilder("[");
        for (String[] row : rows) {
            out.append(out.length() > 1 ? "," : "")
                    .append("{\"title\":").append(string(row[0]))
                    .append(",\"url\":").append(string(row[1])).append("}");
        }
        return out.append("]").toString();
    }

    private static String string(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Each link, made absolute against the page's url, goes back through this server's proxy. */
    static String rewriteLinks(String html, String pageUrl, String base) {
        Matcher m = HREF.matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String link = m.group(2);
            try {
                URI target = new URI(pageUrl).resolve(link.trim());
                if ("http".equals(target.getScheme()) || "https".equals(target.getScheme())) {
                    link = base + HTML_PROXY + target;
                }
            } catch (Exception e) {
                // a link that is no URI stays as it is
            }
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + link + m.group(3)));
        }
        return m.appendTail(out).toString();
    }

    /** The text a reader sees: no scripts, styles or tags, entities decoded, white space folded. */
    static String text(String html) {
        return html.replaceAll("(?is)<(script|style|title)[^>]*>.*?</\\1>", " ")
                .replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
