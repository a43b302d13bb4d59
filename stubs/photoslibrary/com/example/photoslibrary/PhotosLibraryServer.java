// Local replacement for the Google OAuth token endpoint and the Google Photos Library API (v1),
// over HTTPS, for tests and hand runs. Serves a folder of pictures: each sub-folder is an album,
// each file in it a media item. Paths:
//   POST /oauth2/v4/token        form grant_type=authorization_code, client_id, code -> a new
//                                Bearer token if code is the one the server was given, else 400
//   GET  /v1/albums              (Bearer token) -> albums: id, title, coverPhotoBaseUrl, count
//   POST /v1/mediaItems:search   (Bearer token) body {"albumId": ...} -> mediaItems of that album
//   GET  /media/<album>/<file>   the picture bytes (the baseUrls point here, at the Host asked)
// Both Google hosts may point at it: the paths don't overlap. Test-only: not in the app's classes.
package com.example.photoslibrary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PhotosLibraryServer {

    private static final Pattern ALBUM_ID = Pattern.compile("\"albumId\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpsServer server;
    private final File pictures;
    private final String authCode;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private PhotosLibraryServer(HttpsServer server, File pictures, String authCode) {
        this.server = server;
        this.pictures = pictures;
        this.authCode = authCode;
    }

    /** Serves pictures on 127.0.0.1:port with the key in keyStore; accepts only authCode. */
    public static PhotosLibraryServer start(int port, File keyStore, String password, File pictures,
                                            String authCode) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(KeyStore.getInstance(keyStore, password.toCharArray()), password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        PhotosLibraryServer photos = new PhotosLibraryServer(https, pictures, authCode);
        https.createContext("/", photos::handle);
        https.start();
        return photos;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String post = exchange.getRequestMethod().equals("POST") ? path : "";
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (post.equals("/oauth2/v4/token")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
                }
                // The real endpoint also checks client_secret and redirect_uri, and that the code
                // was issued to this client_id; here any non-empty client_id passes, and the same
                // code can be used again.
                if ("authorization_code".equals(form.get("grant_type")) && authCode.equals(form.get("code"))
                        && !form.getOrDefault("client_id", "").isEmpty()) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    // Only access_token is returned, and it never expires; the real endpoint also
                    // sends token_type and expires_in.
                    send(exchange, 200, "{\"access_token\":\"" + token + "\"}");
                } else {
                    send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
                }
            } else if (path.startsWith("/media/")) {
                String[] parts = path.split("/");
                File file = parts.length == 4 ? child(child(pictures, parts[2]), parts[3]) : null;
                if (file == null || !file.isFile()) {
                    send(exchange, 404, "");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", mimeType(file));
                    exchange.sendResponseHeaders(200, file.length());
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
            } else if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                send(exchange, 401, "{\"error\":{\"code\":401,\"status\":\"UNAUTHENTICATED\"}}");
            } else if (path.equals("/v1/albums") && exchange.getRequestMethod().equals("GET")) {
                StringBuilder albums = new StringBuilder();
                // All albums come in one answer, because pageSize and nextPageToken are not
                // supported; no mediaItemsCount or productUrl is given either.
                for (File album : list(pictures, true)) {
                    File[] items = list(album, false);
                    albums.append(albums.length() == 0 ? "" : ",").append("{\"id\":").append(quote(album.getName()))
                            .append(",\"title\":").append(quote(album.getName()))
                            .append(",\"coverPhotoBaseUrl\":").append(quote(baseUrl(exchange, album, items.length > 0 ? items[0].getName() : ""))).append("}");
                }
                send(exchange, 200, albums.length() == 0 ? "{}" : "{\"albums\":[" + albums + "]}");
            } else if (post.equals("/v1/mediaItems:search")) {
                Matcher albumId = ALBUM_ID.matcher(body);
                File album = albumId.find() ? child(pictures, albumId.group(1)) : null;
                if (album == null || !album.isDirectory()) {
                    send(exchange, 400, "{\"error\":{\"code\":400,\"status\":\"INVALID_ARGUMENT\"}}");
                    return;
                }
                StringBuilder items = new StringBuilder();
                // All items come back at once with only id and baseUrl; the real search pages its
                // results and also gives mimeType, filename and mediaMetadata.
                for (File item : list(album, false)) {
                    items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(quote(album.getName() + "/" + item.getName()))
                            .append(",\"baseUrl\":").append(quote(baseUrl(exchange, album, item.getName()))).append("}");
                }
                // As the real API does, an empty album answers {} (no mediaItems field).
                send(exchange, 200, items.length() == 0 ? "{}" : "{\"mediaItems\":[" + items + "]}");
            } else {
                send(exchange, 404, "{\"error\":{\"code\":404,\"status\":\"NOT_FOUND\"}}");
            }
        }
    }

    /** The sorted sub-folders (or files) of dir. */
    private static File[] list(File dir, boolean folders) {
        File[] files = dir.listFiles(f -> folders ? f.isDirectory() : f.isFile());
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    /** The entry of dir named name, only if it is one that listing dir gives (no "..", no "/"). */
    private static File child(File dir, String name) {
        String[] names = dir == null ? null : dir.list();
        return names != null && Arrays.asList(names).contains(name) ? new File(dir, name) : null;
    }

    private static String baseUrl(HttpExchange exchange, File album, String file) {
        // Real baseUrls take size or download parameters appended after '='; this one names the
        // file itself and serves it whole.
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/media/"
                + URLEncoder.encode(album.getName(), UTF_8).replace("+", "%20") + "/"
                + URLEncoder.encode(file, UTF_8).replace("+", "%20");
    }

    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Usage: keystore.p12 password pictures-folder auth-code [port, 443 by default]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: PhotosLibraryServer keystore.p12 password pictures-folder auth-code [port]");
            System.exit(2);
        }
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        start(port, new File(args[0]), args[1], new File(args[2]), args[3]);
        System.out.println("Google Photos Library stand-in on https://127.0.0.1:" + port + "/ serving " + args[2]);
    }
}
