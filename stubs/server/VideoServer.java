/*
 * Stand-in for the app's video server, which can't be had: a small working server on a loopback
 * port that answers the four calls of com.app.videoapp.api.VideoApi from a data file
 * (stubs/videos.json) and serves the media files it names (stubs/media). Every body it reads or
 * writes is Base64 of the UTF-8 JSON text, the protocol's encoding that DataCodec uses. It prints
 * one line per request.
 */
package server;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoServer {
    /** The data file's content: ad unit ids, countFlag and the videos. */
    public final JSONObject data;
    private final File folder;
    private final HttpServer http;
    /** Views counted per video id, and visit points per device uniqueId. */
    public final Map<Integer, Integer> viewCounts = new ConcurrentHashMap<>();
    public final Map<String, Integer> visitPoints = new ConcurrentHashMap<>();

    /** Starts serving dataFile on the given loopback port (0 for a free one). */
    public VideoServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        folder = dataFile.getAbsoluteFile().getParentFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base address the app's setting takes, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            if (path.startsWith("/media/")) {
                File file = new File(folder, path.substring(1));
                boolean found = file.isFile();
                byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                System.out.println("server: " + line + " -> " + (found ? bytes.length + " bytes" : "404"));
                send(exchange, found ? 200 : 404, bytes);
                return;
            }
            JSONObject request = new JSONObject();
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                request = new JSONObject(new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8));
                line += " " + request;
            }
            JSONObject reply = answer(path, request);
            if (reply == null) {
                System.out.println("server: " + line + " -> 404");
                send(exchange, 404, new byte[0]);
                return;
            }
            System.out.println("server: " + line + " -> " + reply);
            send(exchange, 200, Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | IllegalArgumentException e) {
            System.out.println("server: " + line + " -> 400 " + e.getMessage());
            send(exchange, 400, new byte[0]);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        boolean registered = request.optInt("regId", 0) != 0 && !request.optString("uniqueId", "").isEmpty();
        switch (path) {
            case "/videos":
                return videoList();
            case "/videos/withCount":
                JSONObject reply = videoList().put("countFlag", data.getBoolean("countFlag"));
                return registered ? reply : reply.put("status", false);
            case "/videos/view/count":
                int videoId = request.getInt("videoId");
                viewCounts.merge(videoId, 1, Integer::sum);
                return new JSONObject().put("status", true).put("videoId", videoId).put("count", viewCounts.get(videoId));
            case "/visit/point":
                if (!registered) {
                    return new JSONObject().put("status", false);
                }
                String uniqueId = request.getString("uniqueId");
                visitPoints.merge(uniqueId, 1, Integer::sum);
                return new JSONObject().put("status", true).put("uniqueId", uniqueId).put("points", visitPoints.get(uniqueId));
            default:
                return null;
        }
    }

    /** The ad ids and the videos, with media paths made full URLs on this server's address. */
    private JSONObject videoList() throws JSONException {
        JSONArray videos = new JSONArray();
        JSONArray stored = data.getJSONArray("videos");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject video = new JSONObject(stored.getJSONObject(i).toString());
            for (String key : new String[]{"videoUrl", "videoThumb"}) {
                String media = video.getString(key);
                video.put(key, media.contains("://") ? media : url() + media);
            }
            videos.put(video);
        }
        return new JSONObject().put("status", videos.length() > 0)
                .put("interstitial", data.getString("interstitial"))
                .put("banner", data.getString("banner"))
                .put("videos", videos);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
