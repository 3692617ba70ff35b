// Stand-in for the radio directory web API, which can't be had: a small HTTP server on this machine
// that serves the regions, their channels and the channel images of directory.tsv.
package radioapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ApiConfig;

/**
 * {@code GET regions} lists {id, name, stations}; {@code GET regions/<id>/channels} lists
 * {id, name, stream, image}; both need the Accept header of {@link ApiConfig} and its key as the
 * {@code key} parameter. {@code GET images/<file>} serves an image.
 */
public class RadioApiServer {
    private final HttpServer server;
    private final String baseUrl;
    private final File dataDir;
    private final List<String[]> rows = new ArrayList<String[]>();

    private RadioApiServer(String baseUrl, File dataDir) throws IOException {
        this.baseUrl = baseUrl;
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "directory.tsv").toPath(), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.trim().isEmpty())
                rows.add(line.split("\t"));
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
    }

    /**
     * Starts serving the data folder's directory at the base URL.
     */
    public static RadioApiServer start(String baseUrl, File dataDir) throws IOException {
        RadioApiServer api = new RadioApiServer(baseUrl, dataDir);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(URI.create(baseUrl).getPath().length());
        String[] parts = path.split("/");
        try {
            if (parts.length == 2 && parts[0].equals("images")) {
                File file = new File(new File(dataDir, "images"), parts[1]);
                if (file.isFile())
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, "text/plain", new byte[0]);
            } else if (!ApiConfig.headers[0][1].equals(exchange.getRequestHeaders().getFirst(ApiConfig.headers[0][0])))
                send(exchange, 406, "text/plain", new byte[0]);
            else if (!("key=" + new String(ApiConfig.keyChars)).equals(exchange.getRequestURI().getQuery()))
                send(exchange, 401, "text/plain", new byte[0]);
            else if (parts.length == 1 && parts[0].equals("regions"))
                sendJson(exchange, regions());
            else if (parts.length == 3 && parts[0].equals("regions") && parts[2].equals("channels"))
                sendJson(exchange, channels(parts[1]));
            else
                send(exchange, 404, "text/plain", new byte[0]);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray regions() throws JSONException {
        JSONArray regions = new JSONArray();
        for (String[] row : rows)
            if (row[0].equals("region")) {
                int stations = 0;
                for (String[] channel : rows)
                    if (channel[0].equals("channel") && channel[2].equals(row[1]))
                        stations++;
                regions.put(new JSONObject().put("id", Long.parseLong(row[1])).put("name", row[2]).put("stations", stations));
            }
        return regions;
    }

    private JSONArray channels(String regionId) throws JSONException {
        JSONArray channels = new JSONArray();
        for (String[] row : rows)
            if (row[0].equals("channel") && row[2].equals(regionId)) {
                JSONObject channel = new JSONObject().put("id", Long.parseLong(row[1])).put("name", row[3])
                        .put("stream", baseUrl + "streams/" + row[1]);
                if (!row[4].equals("-"))
                    channel.put("image", baseUrl + "images/" + row[4]);
                channels.put(channel);
            }
        return channels;
    }

    private static void sendJson(HttpExchange exchange, JSONArray json) throws IOException {
        send(exchange, 200, ApiConfig.headers[0][1], json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
