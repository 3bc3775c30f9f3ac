/*
 * Stand-in for the app's server: a small HTTP server on localhost that answers the addresses the
 * app decrypts from its e_* string resources (manga list, chapters of a manga, panels of a
 * chapter, info items) as the JSON its Deserializers read, and serves the cover, panel and info
 * images. Every answer is computed from the data files under /server on the class path
 * (stubs/server/data). The /api addresses refuse a request without the header
 * HEADER_NAME: HEADER_VALUE with 403; images are open, since Picasso and FileDownloader do not
 * send that header.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StubServer {
    public static final int PORT = 8089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    public static final String HEADER_NAME = "X-Sydalix-Key";
    public static final String HEADER_VALUE = "sydalix-stand-in-key";
    private static final int MOST_COMMENTED_COUNT = 3;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once; later calls return the same base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/api/", StubServer::api);
            s.createContext("/images/", StubServer::image);
            s.start();
            server = s;
        }
        return BASE_URL;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + start());
    }

    // GET /api/manga, /api/manga/{mangaId}/chapters, /api/manga/{mangaId}/chapters/{chapterNumber}/panels,
    // /api/info; the query (v, u) is accepted and not needed.
    private static void api(HttpExchange ex) throws IOException {
        if (!HEADER_VALUE.equals(ex.getRequestHeaders().getFirst(HEADER_NAME))) {
            send(ex, 403, "application/json; charset=utf-8", bytes("{\"isSuccess\":false,\"data\":[]}"));
            return;
        }
        String[] p = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        JsonObject answer;
        if (p.length == 1 && p[0].equals("manga")) {
            answer = mangaList();
        } else if (p.length == 3 && p[0].equals("manga") && p[2].equals("chapters")) {
            answer = chapters(p[1]);
        } else if (p.length == 5 && p[0].equals("manga") && p[2].equals("chapters") && p[4].equals("panels")) {
            answer = panels(p[1], p[3]);
        } else if (p.length == 1 && p[0].equals("info")) {
            answer = info();
        } else {
            send(ex, 404, "application/json; charset=utf-8", bytes("{\"isSuccess\":false,\"data\":[]}"));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(answer)));
    }

    /** {isSuccess, data: [MangaModel], mostCommentedManga: [{mangaId, commentPluginCount}], mangaVersion} */
    private static JsonObject mangaList() throws IOException {
        JsonObject file = readObject("manga.json");
        JsonArray data = new JsonArray();
        List<JsonObject> commented = new ArrayList<>();
        for (JsonElement e : file.getAsJsonArray("manga")) {
            JsonObject manga = e.getAsJsonObject().deepCopy();
            manga.addProperty("coverImage", absolute(manga.get("coverImage").getAsString()));
            // The newest chapter gives the manga's time and its "new chapter" fields.
            JsonArray chapters = chaptersOf(manga.get("mangaId").getAsString());
            if (chapters.size() > 0) {
                JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
                manga.addProperty("time", last.get("time").getAsString());
                manga.addProperty("lastModified", last.get("time").getAsString());
                manga.addProperty("newChapter", last.get("title").getAsString());
                manga.addProperty("hiddenNewChapter", last.get("chapterNumber").getAsString());
            }
            data.add(manga);
            if (manga.get("commentPluginCount").getAsLong() > 0) {
                commented.add(manga);
            }
        }
        commented.sort((a, b) -> Long.compare(b.get("commentPluginCount").getAsLong(),
                a.get("commentPluginCount").getAsLong()));
        JsonArray mostCommented = new JsonArray();
        for (JsonObject manga : commented.subList(0, Math.min(MOST_COMMENTED_COUNT, commented.size()))) {
            JsonObject item = new JsonObject();
            item.add("mangaId", manga.get("mangaId"));
            item.add("commentPluginCount", manga.get("commentPluginCount"));
            mostCommented.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", true);
        answer.add("data", data);
        answer.add("mostCommentedManga", mostCommented);
        answer.add("mangaVersion", file.get("mangaVersion"));
        return answer;
    }

    /** {isSuccess, data: [ChapterModel]}; isSuccess false for an unknown manga. */
    private static JsonObject chapters(String mangaId) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement e : chaptersOf(mangaId)) {
            JsonObject chapter = e.getAsJsonObject().deepCopy();
            chapter.remove("panels");
            data.add(chapter);
        }
        return parcel(findManga(mangaId) != null, data);
    }

    /** {isSuccess, data: [PanelModel]} with urls on this server; isSuccess false for an unknown chapter. */
    private static JsonObject panels(String mangaId, String chapterNumber) throws IOException {
        JsonArray data = new JsonArray();
        boolean found = false;
        for (JsonElement e : chaptersOf(mangaId)) {
            JsonObject chapter = e.getAsJsonObject();
            if (!chapter.get("chapterNumber").getAsString().equals(chapterNumber)) {
                continue;
            }
            found = true;
            JsonArray files = chapter.getAsJsonArray("panels");
            for (int i = 0; i < files.size(); i++) {
                JsonObject panel = new JsonObject();
                // Numbers that rise in page order: the app orders a downloaded chapter by its panel ids.
                panel.addProperty("id", String.valueOf(chapter.get("id").getAsLong() * 100 + i + 1));
                panel.addProperty("mangaId", mangaId);
                panel.addProperty("chapterNumber", chapterNumber);
                panel.addProperty("url", BASE_URL + "/images/" + files.get(i).getAsString());
                data.add(panel);
            }
        }
        return parcel(found, data);
    }

    /** {isSuccess, data: [InfoModel]} */
    private static JsonObject info() throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement e : readArray("info.json")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("url", absolute(item.get("url").getAsString()));
            item.addProperty("coverImage", absolute(item.get("coverImage").getAsString()));
            data.add(item);
        }
        return parcel(true, data);
    }

    // GET /images/{file}: the PNG files under /server/images.
    private static void image(HttpExchange ex) throws IOException {
        byte[] body = resource("images/" + ex.getRequestURI().getPath().substring("/images/".length()));
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
        } else {
            send(ex, 200, "image/png", body);
        }
    }

    private static JsonObject parcel(boolean isSuccess, JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", isSuccess);
        answer.add("data", isSuccess ? data : new JsonArray());
        return answer;
    }

    private static JsonObject findManga(String mangaId) throws IOException {
        for (JsonElement e : readObject("manga.json").getAsJsonArray("manga")) {
            if (e.getAsJsonObject().get("mangaId").getAsString().equals(mangaId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray chaptersOf(String mangaId) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonElement e : readArray("chapters.json")) {
            if (e.getAsJsonObject().get("mangaId").getAsString().equals(mangaId)) {
                found.add(e);
            }
        }
        return found;
    }

    /** Paths in the data files that start with "/" are on this server. */
    private static String absolute(String url) {
        return url.startsWith("/") ? BASE_URL + url : url;
    }

    private static JsonObject readObject(String name) throws IOException {
        return GSON.fromJson(new String(resource(name), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static JsonArray readArray(String name) throws IOException {
        return GSON.fromJson(new String(resource(name), StandardCharsets.UTF_8), JsonArray.class);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
