// Stand-in for the game's API server (a game's server is not rebuilt): keeps the players and
// their answered questions in memory and answers the app's form-encoded POSTs with JSON.
// Start it on the port of the app's api_url setting: java -cp target/classes apiserver.ApiServer 8089
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private final Map<String, Player> players = new HashMap<String, Player>();
    private HttpServer server;

    private static class Player {
        final String id = UUID.randomUUID().toString();
        String name = "";
        String isPublic = "0";
        final List<Answer> answers = new ArrayList<Answer>();
    }

    private static class Answer {
        final long time = System.currentTimeMillis();
        int stage, level, points, seconds;
        boolean missed;
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        api.server.createContext("/", api);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            reply = answer(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first value of each name counts. */
    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.putIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private synchronized String answer(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        if (action.equals("top15")) {
            return top15(form.getOrDefault("scope", ""));
        }
        Player player = players.get(form.getOrDefault("player_id", ""));
        if (action.equals("load_user") && player == null) {
            player = new Player();
            players.put(player.id, player);
        }
        if (player == null) {
            throw new IllegalArgumentException("unknown player");
        }
        if (action.equals("save_data")) {
            Answer answer = new Answer();
            answer.stage = Integer.parseInt(form.get("stage"));
            answer.level = Integer.parseInt(form.get("level"));
            answer.points = Integer.parseInt(form.get("points"));
            answer.seconds = Integer.parseInt(form.get("response_time_seconds"));
            answer.missed = "1".equals(form.get("missed"));
            player.answers.add(answer);
            return "{\"saved\":\"1\"}";
        }
        if (action.equals("change_settings")) {
            if (form.get("display_name") == null || form.get("is_public") == null) {
                throw new IllegalArgumentException("display_name and is_public are needed");
            }
            player.name = form.get("display_name");
            player.isPublic = form.get("is_public").equals("1") ? "1" : "0";
        } else if (!action.equals("load_user")) {
            throw new IllegalArgumentException("unknown action");
        }
        return record(player);
    }

    /** The player and the stats of the games finished so far (a missed answer ends a game). */
    private static String record(Player player) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("player_id", player.id);
        fields.put("name", player.name);
        fields.put("is_public", player.isPublic);
        int games = 0, high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, sum = 0;
        int maxLevel = 0, minLevel = Integer.MAX_VALUE, maxStage = 0, minStage = Integer.MAX_VALUE;
        int maxTime = 0, minTime = Integer.MAX_VALUE, timeSum = 0;
        for (Answer answer : player.answers) {
            maxTime = Math.max(maxTime, answer.seconds);
            minTime = Math.min(minTime, answer.seconds);
            timeSum += answer.seconds;
            if (answer.missed) {
                games++;
                high = Math.max(high, answer.points);
                low = Math.min(low, answer.points);
                sum += answer.points;
                maxLevel = Math.max(maxLevel, answer.level);
                minLevel = Math.min(minLevel, answer.level);
                maxStage = Math.max(maxStage, answer.stage);
                minStage = Math.min(minStage, answer.stage);
            }
        }
        int count = player.answers.size();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        fields.put("high_score", games > 0 ? high : 0);
        fields.put("lowest_score", games > 0 ? low : 0);
        fields.put("points_sum", sum);
        fields.put("times_played", games);
        fields.put("last_time_played", count > 0 ? format.format(new Date(player.answers.get(count - 1).time)) : "0");
        fields.put("first_time_played", count > 0 ? format.format(new Date(player.answers.get(0).time)) : "0");
        fields.put("max_level", maxLevel);
        fields.put("min_level", games > 0 ? minLevel : 0);
        fields.put("max_stage", maxStage);
        fields.put("min_stage", games > 0 ? minStage : 0);
        fields.put("avg_answer_time", count > 0 ? Math.round(timeSum * 100.0 / count) / 100.0 : 0);
        fields.put("max_answer_time", maxTime);
        fields.put("min_answer_time", count > 0 ? minTime : 0);
        String json = "";
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            json += (json.isEmpty() ? "{" : ",") + quote(field.getKey()) + ":" + quote(String.valueOf(field.getValue()));
        }
        return json + "}";
    }

    /** Public players with a name, by their best finished game of the last 7 days or of all time. */
    private String top15(String scope) {
        long since = scope.equals("weekly") ? System.currentTimeMillis() - WEEK_MILLIS : 0;
        List<Object[]> best = new ArrayList<Object[]>();
        for (Player player : players.values()) {
            Integer points = null;
            for (Answer answer : player.answers) {
                if (answer.missed && answer.time >= since && (points == null || answer.points > points)) {
                    points = answer.points;
                }
            }
            if (points != null && player.isPublic.equals("1") && !player.name.isEmpty()) {
                best.add(new Object[] {player.name, points});
            }
        }
        best.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        String json = "";
        for (Object[] entry : best.subList(0, Math.min(15, best.size()))) {
            json += (json.isEmpty() ? "" : ",") + "{\"name\":" + quote((String) entry[0]) + ",\"points\":\"" + entry[1] + "\"}";
        }
        return "{\"players\":[" + json + "]}";
    }

    private static String quote(String text) {
        String quoted = "\"";
        for (char c : text.toCharArray()) {
            quoted += c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c);
        }
        return quoted + "\"";
    }
}
