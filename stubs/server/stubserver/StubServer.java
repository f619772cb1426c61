// Stand-in for the app's backend (the real server can't be had): one small HTTP server on the JDK's
// com.sun.net.httpserver. It takes the API form POSTs (Api does the work), the file uploads, serves the
// uploaded and seed images and the discovery pages, and passes /shop and User!aboutUs.html to ShopApi.
// Runs point http.proxyHost/http.proxyPort at it, so requests for other hosts arrive with absolute URIs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    final HttpServer http;
    final JsonObject seed;
    final Api api;
    final ShopApi shop;
    final Map<String, byte[]> files = new HashMap<>(); // "upload/..." → content
    boolean printCodes;

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        seed = loadSeed();
        api = new Api(this, seed);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("图片").entrySet()) {
            files.put(e.getKey(), png(Color.decode(e.getValue().getAsString())));
        }
        shop = new ShopApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String lastCode(String phone) {
        return api.sent.get(phone);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.printCodes = true;
        System.out.println("StubServer: http://127.0.0.1:" + server.port() + "/Api.ashx");
    }

    void sms(String phone, String code) {
        if (printCodes) System.out.println("SMS " + phone + " 验证码 " + code);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            synchronized (this) {
                if (path.startsWith("/shop") || path.contains("User!aboutUs.html")) {
                    shop.handle(ex);
                } else if (path.toLowerCase().endsWith("/fileupload.ashx")) {
                    upload(ex);
                } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
                    byte[] data = files.get(path.substring(1));
                    if (data == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, imageType(data), data);
                } else if ("GET".equals(ex.getRequestMethod()) && path.matches("/(discover|share)/[^/]+\\.html")) {
                    discoverPage(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
                } else if ("POST".equals(ex.getRequestMethod())) {
                    Map<String, String> p = form(ex);
                    String method = Api.v(p, "method").isEmpty() ? Api.v(p, "interface") : Api.v(p, "method");
                    try {
                        ok(ex, api.call(method.matches("[A-Za-z]+") ? method.toUpperCase() : method, p), p);
                    } catch (Api.Fail f) {
                        fail(ex, f.getMessage());
                    }
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            fail(ex, "服务器内部错误");
        } finally {
            ex.close();
        }
    }

    // ---- helpers for the handlers (ShopApi uses them too) ----

    /** The member stored under that 会员编码/用户编码, or null. */
    Map<String, String> member(String id) {
        return api.members.get(id);
    }

    Map<String, String> memberByPhone(String phone) {
        return api.byPhone(phone);
    }

    /** Query string plus an urlencoded body (reads the body). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A parameter by name, case-insensitively; "" when absent. */
    static String param(Map<String, String> p, String name) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue() == null ? "" : e.getValue();
        }
        return "";
    }

    /** One page by pagesize/pagecurrent (any case, 1-based); all rows when no page size is given. */
    static <T> List<T> page(List<T> rows, Map<String, String> p) {
        if (param(p, "pagesize").isEmpty()) return rows;
        int size = Integer.parseInt(param(p, "pagesize"));
        int current = param(p, "pagecurrent").isEmpty() ? 1 : Math.max(1, Integer.parseInt(param(p, "pagecurrent")));
        int from = (current - 1) * size;
        if (size <= 0 || from >= rows.size()) return new ArrayList<>();
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static String envelope(String result, String errormsg, List<Map<String, String>> dataset, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("errormsg", errormsg);
        o.add("dataset", gson.toJsonTree(dataset));
        o.addProperty("dataSetCount", count);
        return gson.toJson(o);
    }

    static void ok(HttpExchange ex, List<Map<String, String>> rows, Map<String, String> p) throws IOException {
        json(ex, envelope("成功", "", page(rows, p), rows.size()));
    }

    static void fail(HttpExchange ex, String errormsg) throws IOException {
        json(ex, envelope("失败", errormsg, new ArrayList<Map<String, String>>(), 0));
    }

    static void json(HttpExchange ex, String json) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        send(ex, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** A seed array as rows of strings; nested arrays/objects become their JSON text. */
    static List<Map<String, String>> seedRows(JsonObject seed, String key) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!seed.has(key)) return rows;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                row.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
            }
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject loadSeed() throws IOException {
        File file = new File("stubs/server/seed.json");
        InputStream in = file.exists() ? new FileInputStream(file) : StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("seed.json not found (stubs/server/seed.json or class path)");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- uploads and images ----

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (!name.find()) continue;
                String data = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, headEnd).contains("filename=")) file = data.getBytes(StandardCharsets.ISO_8859_1);
                else fields.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.length == 0) {
            json(ex, "{\"result\":\"失败\",\"errormsg\":\"没有收到上传的文件\",\"Files\":[]}");
            return;
        }
        String source = fields.containsKey("fileSource") && !fields.get("fileSource").isEmpty() ? fields.get("fileSource") : "other";
        String dir = "upload/" + source + "/Image/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        files.put(dir + "/" + id + ".png", file);
        files.put(dir + "/" + id + "_s.jpg", scaled(file, 200));
        files.put(dir + "/" + id + "_c.jpg", scaled(file, 800));
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("FilePath", dir);
        saved.put("NewFileName", id + ".png");
        saved.put("ThumbnailFilePath", dir + "/" + id + "_s.jpg");
        saved.put("CompressFilePath", dir + "/" + id + "_c.jpg");
        JsonObject o = new JsonObject();
        o.addProperty("result", "成功");
        o.addProperty("errormsg", "");
        o.add("Files", gson.toJsonTree(java.util.Collections.singletonList(saved)));
        json(ex, gson.toJson(o));
    }

    /** The image shrunk to fit max pixels, as JPEG; the bytes unchanged if they are no image. */
    private static byte[] scaled(byte[] data, int max) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) return data;
            double f = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
            BufferedImage out = new BufferedImage(Math.max(1, (int) (image.getWidth() * f)), Math.max(1, (int) (image.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }

    /** A plain seed picture in one colour with a lighter band. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(480, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 480, 300);
        g.setColor(color.brighter());
        g.fillRect(0, 200, 480, 60);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String imageType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I') return "image/gif";
        return "application/octet-stream";
    }

    // ---- discovery pages (发现链接 / 分享链接) ----

    /** The page of one discovery. Its links end in Index/<JSON>, which SelectDetailWebViewClient hands to the screen. */
    private void discoverPage(HttpExchange ex, String id) throws IOException {
        Map<String, String> d = Api.find(api.discoveries, "发现id", id);
        if (d == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>该发现不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> row = api.discover(d, "");
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(row.get("发现标题"))).append("</title></head><body>");
        h.append("<h2>").append(esc(row.get("发现标题"))).append("</h2><p>").append(esc(row.get("用户昵称"))).append(" · ")
                .append(esc(Api.v(row, "发布时间"))).append("</p><p>").append(esc(row.get("发现简介"))).append("</p>");
        for (Map<String, String> image : Api.list(row.get("发现图片"))) {
            h.append("<img style=\"width:100%\" src=\"").append(esc(Api.v(image, "原图"))).append("\">");
        }
        h.append(Api.v(d, "正文"));
        h.append("<p>阅读 ").append(row.get("阅读次数")).append(" · 赞 ").append(row.get("点赞次数")).append(" · 收藏 ")
                .append(row.get("收藏次数")).append(" · 评论 ").append(row.get("评论次数")).append("</p><p>");
        h.append(action("赞", "赞", "发现ID", id)).append(" ").append(action("关注作者", "关注", "用户编码", Api.v(d, "用户编码")));
        h.append("</p><p>分享到：");
        for (String platform : new String[]{"微信好友", "微信朋友圈", "新浪微博", "QQ空间"}) {
            h.append(action(platform, "share", "分享链接", row.get("分享链接"), "分享平台", platform)).append(" ");
        }
        h.append("</p><h3>评论</h3>");
        for (Map<String, String> c : Api.newest(api.discoverComments, "发现id", id)) {
            h.append("<p><b>").append(esc(Api.v(api.user(c.get("用户编码")), "用户昵称"))).append("</b> ")
                    .append(esc(c.get("评论时间"))).append("<br>").append(esc(c.get("评论内容"))).append("</p>");
        }
        send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String action(String text, String type, String... detail) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("类型", type);
        JsonObject d = new JsonObject();
        for (int i = 0; i < detail.length; i += 2) d.addProperty(detail[i], detail[i + 1]);
        o.add("详情", d);
        return "<a href=\"Index/" + URLEncoder.encode(gson.toJson(o), "UTF-8") + "\">" + esc(text) + "</a>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
