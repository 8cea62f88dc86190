/*
 * Stand-in for the photo services the third-party photo sources call (Facebook Graph, Flickr REST and
 * OAuth, Instagram, Picasa feeds, Photobucket v2, Dropbox v1), which cannot be reached here: a small HTTP
 * server on this machine that serves one local user's albums and photos from a folder of pictures (each
 * sub-folder of photos/ beside this file is an album), in the request and response shapes the navigators
 * read. The SDK reaches it through the setting print.io.photoServicesUrl (AsyncRestClient.route): a fixed
 * service URL https://HOST/PATH arrives here as /HOST/PATH. Sign-in is a plain stand-in: the authorize
 * pages redirect at once to the app's callback with a token of the local user; Photobucket signs in
 * through the print API (PrintApiServer's photobucketv2), which hands out this server's token and address.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request goes through one HttpServer context on the loopback address and is sent to a
 * handler chosen by its path. Each handler lists the photos folder again on every call, so no
 * album or photo state is kept between requests, and any exception becomes a 500 whose body is the
 * exception text. Unlike the real services, each token is a fixed value compared as a plain
 * string, and only Photobucket media is paged.
 */
public class PhotoServicesServer {

    public static final String USER = "localuser";
    public static final String TOKEN = "local-token";

    private final HttpServer server;
    private final File folder;

    public PhotoServicesServer(int port) throws IOException {
        this(port, new File(System.getProperty("localserver.folder", "stubs/localserver"), "photos"));
    }

    public PhotoServicesServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Points the photo sources' service URLs at this server. */
    public void useForSdk() {
        System.setProperty("print.io.photoServicesUrl", getBaseUrl());
    }

    public void stop() {
        System.clearProperty("print.io.photoServicesUrl");
        server.stop(0);
    }

    // The folder of pictures

    private List<File> albums() {
        File[] dirs = folder.listFiles(File::isDirectory);
        List<File> list = new ArrayList<>(Arrays.asList(dirs == null ? new File[0] : dirs));
        list.sort(null);
        return list;
    }

    private List<File> photos(String album) {
        File[] files = new File(folder, album).listFiles(f -> f.getName().matches("(?i).*\\.(png|jpe?g)"));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(null);
        return list;
    }

    private String photoUrl(String album, File photo) {
        return getBaseUrl() + "photos/" + album + "/" + photo.getName();
    }

    private static String type(File photo) {
        return photo.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    // Requests

    private void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] seg = path.substring(1).split("/");

        if (path.startsWith("/photos/")) {
            File file = new File(folder, URLDecoder.decode(path.substring("/photos/".length()), "UTF-8"));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, type(file), Files.readAllBytes(file.toPath()));
            }
        } else if (seg[0].startsWith("graph.")) {
            facebook(ex, seg, q);
        } else if (path.contains("/services/oauth/") || path.startsWith("/api.flickr.com/")) {
            flickr(ex, path, q, auth);
        } else if (path.startsWith("/instagram.com/oauth/authorize") || path.startsWith("/www.dropbox.com/1/oauth2/authorize")) {
            // implicit grant: straight back to the app with the local user's token
            redirect(ex, q.get("redirect_uri") + "#access_token=" + TOKEN);
        } else if (path.startsWith("/api.instagram.com/v1/users/self/media/recent")) {
            instagram(ex, q);
        } else if (path.startsWith("/picasaweb.google.com/data/feed/api/user/default")) {
            picasa(ex, path, auth);
        } else if (path.startsWith("/photobucket/v2/")) {
            photobucket(ex, seg, q, auth);
        } else if (path.startsWith("/api.dropbox.com/1/metadata/dropbox") || path.startsWith("/api-content.dropbox.com/1/")) {
            dropbox(ex, path, q, auth);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Graph: me/albums, ALBUM/photos, PHOTO (its picture); GET, one request per call. */
    private void facebook(HttpExchange ex, String[] seg, Map<String, String> q) throws IOException, JSONException {
        if (!TOKEN.equals(q.get("access_token"))) {
            sendJson(ex, 400, new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
                    .put("type", "OAuthException").put("code", 190)));
            return;
        }
        String id = seg[seg.length - (seg[seg.length - 1].equals("photos") || seg[seg.length - 1].equals("albums") ? 2 : 1)];
        JSONArray data = new JSONArray();
        if (seg[seg.length - 1].equals("albums")) {
            for (File album : albums()) {
                List<File> photos = photos(album.getName());
                data.put(new JSONObject().put("id", album.getName()).put("name", album.getName()).put("count", photos.size())
                        .put("cover_photo", new JSONObject().put("id", album.getName() + ":" + photos.get(0).getName())));
            }
        } else if (seg[seg.length - 1].equals("photos")) {
            for (File photo : photos(id)) {
                String url = photoUrl(id, photo);
                data.put(new JSONObject().put("id", id + ":" + photo.getName()).put("picture", url).put("source", url));
            }
        } else {
            String[] p = URLDecoder.decode(id, "UTF-8").split(":", 2);
            sendJson(ex, 200, new JSONObject().put("id", id).put("picture", photoUrl(p[0], new File(p[1]))));
            return;
        }
        // No paging object is returned, so albums and photos all arrive in one response. The Graph
        // API pages such lists and adds a paging object with cursors.
        sendJson(ex, 200, new JSONObject().put("data", data));
    }

    /** OAuth 1.0a token dance and the REST methods photosets.getList, photosets.getPhotos, photos.search. */
    private void flickr(HttpExchange ex, String path, Map<String, String> q, String auth) throws IOException, JSONException {
        if (path.endsWith("/authorize")) {
            // the page the user signs in on, opened in the login screen's WebView
            redirect(ex, "http://x-oauthflow-flickr?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=local-verifier");
        } else if (auth == null || !auth.contains("oauth_signature=")) {
            send(ex, 401, "text/plain", "oauth_problem=signature_invalid".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/request_token")) {
            // The same fixed request token and secret are handed out whatever consumer key or
            // callback is sent. Flickr issues a new pair for each request.
            sendText(ex, "oauth_callback_confirmed=true&oauth_token=request-token&oauth_token_secret=request-secret");
        } else if (path.endsWith("/access_token")) {
            sendText(ex, "fullname=Local%20User&oauth_token=" + TOKEN + "&oauth_token_secret=local-secret&user_nsid=1%40N00&username=" + USER);
        } else if (!auth.contains("oauth_token=\"" + TOKEN + "\"")) {
            sendJson(ex, 200, new JSONObject().put("stat", "fail").put("code", 98).put("message", "Invalid auth token"));
        } else if ("flickr.photosets.getList".equals(q.get("method"))) {
            JSONArray sets = new JSONArray();
            for (File album : albums()) {
                sets.put(new JSONObject().put("id", album.getName()).put("photos", photos(album.getName()).size())
                        .put("title", new JSONObject().put("_content", album.getName())));
            }
            sendJson(ex, 200, new JSONObject().put("stat", "ok").put("photosets", new JSONObject().put("photoset", sets)));
        } else {
            boolean set = "flickr.photosets.getPhotos".equals(q.get("method"));
            JSONArray list = new JSONArray();
            for (File album : albums()) {
                if (set && !album.getName().equals(q.get("photoset_id"))) continue;
                for (File photo : photos(album.getName())) {
                    String name = photo.getName();
                    list.put(new JSONObject().put("id", name).put("originalformat", name.substring(name.lastIndexOf('.') + 1))
                            .put("url_o", photoUrl(album.getName(), photo)));
                }
            }
            sendJson(ex, 200, new JSONObject().put("stat", "ok").put(set ? "photoset" : "photos", new JSONObject().put("photo", list)));
        }
    }

    private void instagram(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        if (!TOKEN.equals(q.get("access_token"))) {
            sendJson(ex, 400, new JSONObject().put("meta", new JSONObject().put("code", 400)
                    .put("error_type", "OAuthAccessTokenException").put("error_message", "The access_token provided is invalid.")));
            return;
        }
        JSONArray data = new JSONArray();
        for (File album : albums()) {
            for (File photo : photos(album.getName())) {
                JSONObject image = new JSONObject().put("url", photoUrl(album.getName(), photo));
                data.put(new JSONObject().put("type", "image").put("images",
                        new JSONObject().put("thumbnail", image).put("standard_resolution", image)));
            }
        }
        // Pagination is always an empty object, so a client sees a single page. The Instagram API
        // put a next_url there when more media followed.
        sendJson(ex, 200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data)
                .put("pagination", new JSONObject()));
    }

    private void picasa(HttpExchange ex, String path, String auth) throws IOException, JSONException {
        if (!("OAuth " + TOKEN).equals(auth)) {
            send(ex, 403, "text/plain", "Token invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray entries = new JSONArray();
        int at = path.indexOf("/albumid/");
        if (at < 0) {
            for (File album : albums()) {
                entries.put(new JSONObject().put("title", t(album.getName())).put("gphoto$id", t(album.getName()))
                        .put("gphoto$numphotos", t(photos(album.getName()).size())));
            }
        } else {
            String album = URLDecoder.decode(path.substring(at + "/albumid/".length()), "UTF-8");
            for (File photo : photos(album)) {
                String url = photoUrl(album, photo);
                entries.put(new JSONObject().put("content", new JSONObject().put("type", type(photo)).put("src", url))
                        .put("media$group", new JSONObject().put("media$thumbnail", new JSONArray().put(new JSONObject().put("url", url)))));
            }
        }
        sendJson(ex, 200, new JSONObject().put("feed", new JSONObject().put("entry", entries)));
    }

    private static JSONObject t(Object value) throws JSONException {
        return new JSONObject().put("$t", value);
    }

    /** v2/users/USER/albums, v2/users/USER/albums/ALBUM/media, v2/oauth/token. */
    private void photobucket(HttpExchange ex, String[] seg, Map<String, String> q, String auth) throws IOException, JSONException {
        if (seg.length > 3 && seg[2].equals("oauth")) {
            sendJson(ex, 200, new JSONObject().put("access_token", TOKEN).put("refresh_token", TOKEN));
        } else if (!("Bearer " + TOKEN).equals(auth)) {
            send(ex, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (seg[seg.length - 1].equals("albums")) {
            JSONArray list = new JSONArray();
            for (File album : albums()) {
                list.put(new JSONObject().put("id", album.getName()).put("title", album.getName())
                        .put("stats", new JSONObject().put("imageCount", photos(album.getName()).size())));
            }
            sendJson(ex, 200, new JSONObject().put("albums", list));
        } else {
            String album = URLDecoder.decode(seg[seg.length - 2], "UTF-8");
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
            List<File> photos = photos(album);
            JSONArray list = new JSONArray();
            for (int i = offset; i < Math.min(photos.size(), offset + limit); i++) {
                String url = photoUrl(album, photos.get(i));
                list.put(new JSONObject().put("originalUrl", url).put("thumbnailUrl", url));
            }
            sendJson(ex, 200, new JSONObject().put("media", list));
        }
    }

    /** metadata of the root (albums as folders) and of a folder; files and thumbnails (access_token). */
    private void dropbox(HttpExchange ex, String path, Map<String, String> q, String auth) throws IOException, JSONException {
        boolean content = path.startsWith("/api-content.");
        if (content ? !TOKEN.equals(q.get("access_token")) : auth == null || !auth.contains("oauth_token=\"" + TOKEN + "\"")) {
            sendJson(ex, 401, new JSONObject().put("error", "Unauthorized"));
            return;
        }
        String file = URLDecoder.decode(path.replaceFirst("^/[^/]+/1/(metadata/dropbox|files/dropbox|thumbnails/auto)", ""), "UTF-8");
        if (content) {
            File f = new File(folder, file);
            // A thumbnails/auto request gets the whole file, unscaled, in the same way as a files
            // request. Dropbox v1 returned a resized thumbnail image.
            send(ex, f.isFile() ? 200 : 404, type(f), f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            return;
        }
        JSONArray contents = new JSONArray();
        String dir = file.replaceAll("^/+|/+$", "");
        if (dir.isEmpty()) {
            for (File album : albums()) {
                contents.put(new JSONObject().put("path", "/" + album.getName()).put("is_dir", true));
            }
        } else {
            for (File photo : photos(dir)) {
                contents.put(new JSONObject().put("path", "/" + dir + "/" + photo.getName()).put("thumb_exists", true));
            }
        }
        sendJson(ex, 200, new JSONObject().put("path", "/" + dir).put("is_dir", true).put("contents", contents));
    }

    // HTTP helpers

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
