// Stand-in for the app's backend server, which can't be had here. It answers every call that
// UserService, ChurchesService and SermonsService make (POST of a JSON body to
// /json/REQUEST/SERVICE/FUNCTION?selmasuToken=TOKEN) from the churches, series, sermons and slides in
// data.json, keeps accounts, sessions, notes and reactions in memory, and serves the placeholder
// images in images/ itself. It listens on 127.0.0.1 on a free port.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    static final double NEAR_ME_KM = 50;

    private final HttpServer server;
    private final File folder;
    private final JSONObject data;
    private final Map<String, JSONObject> usersByEmail = new HashMap<>();
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final Map<String, String> notes = new HashMap<>();          // userId/slideId -> notes
    private final Map<String, Set<String>> reactions = new HashMap<>(); // slideId -> userIds
    private int lastUserId = 0;

    public BackendStub(File folder) throws IOException, JSONException {
        this.folder = folder;
        data = new JSONObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/", this::answer);
        server.createContext("/images/", this::image);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(folder, "images/" + new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("selmasuToken=") ? query.substring(13) : "";
        int status = 200;
        Object answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer = call(path[path.length - 1], params, usersByToken.get(token), token);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject(Map.of("error", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String function, JSONObject params, JSONObject user, String token) throws JSONException {
        switch (function) {
            case "signup":
                if (usersByEmail.containsKey(params.getString("email")))
                    return new JSONObject().put("id", 0);
                JSONObject created = new JSONObject(params.toString()).put("userId", String.valueOf(++lastUserId));
                usersByEmail.put(created.getString("email"), created);
                return new JSONObject().put("id", lastUserId);
            case "loginNormal":
                JSONObject account = usersByEmail.get(params.getString("email"));
                if (account == null)
                    return new JSONObject().put("error", "No account for " + params.getString("email"));
                if (!account.getString("password").equals(params.getString("password")))
                    return new JSONObject().put("error", "Wrong password");
                String newToken = UUID.randomUUID().toString();
                usersByToken.put(newToken, account);
                JSONObject shown = new JSONObject().put("userId", account.getString("userId"))
                        .put("email", account.getString("email"))
                        .put("firstName", account.getString("firstName"))
                        .put("lastName", account.getString("lastName"));
                return new JSONObject().put("token", newToken).put("user", shown);
            case "logout":
                usersByToken.remove(token);
                return new JSONObject().put("token", "");
            case "update":
                if (user == null)
                    return new JSONObject().put("error", "Not signed in");
                JSONObject other = usersByEmail.get(params.getString("email"));
                if (other != null && other != user)
                    return new JSONObject().put("userId", 0);
                usersByEmail.remove(user.getString("email"));
                for (String field : new String[] { "email", "password", "firstName", "lastName" })
                    user.put(field, params.getString(field));
                usersByEmail.put(user.getString("email"), user);
                return new JSONObject().put("userId", user.getString("userId"));
            case "churches":
                return churches(filter("churches", "", ""));
            case "nearMe":
                return churches(nearMe(params.getDouble("latitude"), params.getDouble("longitude")));
            case "church":
                List<JSONObject> found = filter("churches", "churchId", params.getString("churchId"));
                if (found.isEmpty())
                    return new JSONObject().put("error", "No church " + params.getString("churchId"));
                return church(found.get(0));
            case "sermons":
                JSONArray upcoming = new JSONArray();
                JSONArray recent = new JSONArray();
                for (JSONObject sermon : filter("sermons", "churchId", params.getString("churchId")))
                    (sermon.getInt("statusId") == 3 ? recent : upcoming).put(sermon(sermon));
                JSONArray series = new JSONArray();
                for (JSONObject item : filter("series", "churchId", params.getString("churchId")))
                    series.put(new JSONObject().put("sermonSeriesId", item.getString("sermonSeriesId"))
                            .put("image", image(item.getString("image"))));
                return new JSONObject().put("upcoming", upcoming).put("recent", recent).put("series", series);
            case "seriesSermons":
                JSONArray sermons = new JSONArray();
                for (JSONObject sermon : filter("sermons", "seriesId", params.getString("seriesId")))
                    if (sermon.getString("churchId").equals(params.getString("churchId")))
                        sermons.put(sermon(sermon));
                return new JSONObject().put("sermons", sermons);
            case "slides":
                JSONArray slides = new JSONArray();
                for (JSONObject slide : filter("slides", "sermonId", params.getString("sermonId")))
                    slides.put(slide(slide, user));
                return new JSONObject().put("slides", slides);
            case "saveNotes":
                if (user == null)
                    return new JSONObject().put("error", "Not signed in");
                notes.put(user.getString("userId") + "/" + params.getString("sermonSlideId"), params.getString("notes"));
                return new JSONObject().put("sermonSlideId", params.getString("sermonSlideId"));
            case "saveReaction":
                if (user == null)
                    return new JSONObject().put("error", "Not signed in");
                Set<String> reacted = reactions.computeIfAbsent(params.getString("sermonSlideId"), id -> new HashSet<>());
                if (params.getBoolean("react"))
                    reacted.add(user.getString("userId"));
                else
                    reacted.remove(user.getString("userId"));
                return new JSONObject().put("sermonSlideId", params.getString("sermonSlideId"));
            default:
                throw new IllegalArgumentException("Unknown call " + function);
        }
    }

    // The items of a list in data.json whose field holds the value (every item for an empty field)
    private List<JSONObject> filter(String list, String field, String value) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (field.isEmpty() || all.getJSONObject(i).getString(field).equals(value))
                items.add(all.getJSONObject(i));
        }
        return items;
    }

    // Churches within NEAR_ME_KM of the point, nearest first
    private List<JSONObject> nearMe(double latitude, double longitude) throws JSONException {
        Map<JSONObject, Double> distances = new HashMap<>();
        for (JSONObject church : filter("churches", "", "")) {
            double distance = kilometres(latitude, longitude, church.getDouble("latitude"), church.getDouble("longitude"));
            if (distance <= NEAR_ME_KM)
                distances.put(church, distance);
        }
        List<JSONObject> near = new ArrayList<>(distances.keySet());
        near.sort(Comparator.comparing(distances::get));
        return near;
    }

    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private JSONArray churches(List<JSONObject> churches) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject church : churches)
            answer.put(church(church));
        return answer;
    }

    private JSONObject church(JSONObject church) throws JSONException {
        JSONObject answer = copy(church, "churchId", "name", "primaryColour", "city", "state", "country",
                "web", "facebook", "instagram", "youtube");
        return answer.put("logo", image(church.getString("image"))).put("icon", image(church.getString("image")));
    }

    private JSONObject sermon(JSONObject sermon) throws JSONException {
        return copy(sermon, "sermonId", "title", "subtitle", "statusId", "scheduled", "youTubeId")
                .put("background", image(sermon.getString("background")));
    }

    // A slide with its count of reactions and the signed-in user's own note and reaction
    private JSONObject slide(JSONObject slide, JSONObject user) throws JSONException {
        String slideId = slide.getString("sermonSlideId");
        Set<String> reacted = reactions.getOrDefault(slideId, new HashSet<>());
        String userId = user == null ? "" : user.getString("userId");
        JSONArray images = new JSONArray();
        for (int i = 0; i < slide.getJSONArray("images").length(); i++)
            images.put(new JSONObject().put("smallImage", image(slide.getJSONArray("images").getString(i))));
        return copy(slide, "sermonSlideId", "explainer", "primaryColour")
                .put("reactions", slide.getInt("reactions") + reacted.size())
                .put("react", reacted.contains(userId))
                .put("notes", notes.getOrDefault(userId + "/" + slideId, ""))
                .put("images", images);
    }

    private JSONObject copy(JSONObject from, String... fields) throws JSONException {
        JSONObject to = new JSONObject();
        for (String field : fields)
            to.put(field, from.get(field));
        return to;
    }

    private String image(String name) {
        return url() + "/images/" + name;
    }
}
