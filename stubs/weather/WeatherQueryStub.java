/*
 * Stand-in for the weather query service that GetJSONFromServer asks (not the real service): a
 * small HTTP server on loopback that answers the two queries the app sends, from the places and
 * weather in places.tsv beside this file.
 *
 *   java stubs/weather/WeatherQueryStub.java [port] [data file]
 *
 * Port 0 (the default) takes a free one; the address is printed on the first line.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherQueryStub {
    private static final Pattern PLACE_TEXT = Pattern.compile("geo\\.places where text='(.*)'\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern POSITION = Pattern.compile("text=\"\\((-?[0-9.]+),(-?[0-9.]+)\\)\"");
    private static final Pattern WOEID = Pattern.compile("woeid = \"\\(([^)]*)\\)\"");

    private final List<String[]> places = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/weather/places.tsv");
        WeatherQueryStub stub = start(port, data);
        System.out.println("WeatherQueryStub listening on " + stub.queryUrl());
    }

    public static WeatherQueryStub start(int port, Path data) throws IOException {
        WeatherQueryStub stub = new WeatherQueryStub();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                stub.places.add(line.split("\t", -1));
            }
        }
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/v1/public/yql", stub::answer);
        stub.server.start();
        return stub;
    }

    /** The address the app's query setting takes; the query text follows it. */
    public String queryUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/public/yql?format=json&q=";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String q = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) {
                q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        String json;
        int status = 200;
        Matcher placeText = PLACE_TEXT.matcher(q);
        if (placeText.find()) {
            json = results("place", searchPlaces(placeText.group(1)));
        } else if (q.toLowerCase(Locale.ROOT).contains("from weather.forecast") && !q.trim().toUpperCase(Locale.ROOT).endsWith(" OR")) {
            json = results("channel", forecasts(q));
        } else {
            status = 400;
            json = "{\"error\":{\"description\":\"Query syntax error(s)\"}}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One item is an object, more are an array, none is a null result. */
    private static String results(String key, List<String> items) {
        String results = "null";
        if (items.size() == 1) {
            results = "{\"" + key + "\":" + items.get(0) + "}";
        } else if (items.size() > 1) {
            results = "{\"" + key + "\":[" + String.join(",", items) + "]}";
        }
        return "{\"query\":{\"count\":" + items.size() + ",\"created\":\"" + java.time.OffsetDateTime.now().withNano(0)
                + "\",\"lang\":\"en-US\",\"results\":" + results + "}}";
    }

    private List<String> searchPlaces(String text) {
        List<String> found = new ArrayList<>();
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        for (String[] p : places) {
            if (!wanted.isEmpty() && p[1].toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add("{\"lang\":\"en-US\",\"woeid\":\"" + p[0] + "\",\"name\":" + quote(p[1])
                        + ",\"placeTypeName\":{\"code\":\"7\",\"content\":" + quote(p[2]) + "}"
                        + ",\"country\":{\"content\":" + quote(p[4]) + "}"
                        + (p[3].isEmpty() ? "" : ",\"admin1\":{\"content\":" + quote(p[3]) + "}")
                        + ",\"centroid\":{\"latitude\":\"" + p[5] + "\",\"longitude\":\"" + p[6] + "\"}}");
            }
        }
        return found;
    }

    /** The position clause comes first in the app's query, then each woeid in the order named. */
    private List<String> forecasts(String q) {
        List<String> channels = new ArrayList<>();
        Matcher position = POSITION.matcher(q);
        if (position.find()) {
            String[] nearest = nearest(Double.parseDouble(position.group(1)), Double.parseDouble(position.group(2)));
            if (nearest != null) {
                channels.add(channel(nearest));
            }
        }
        Matcher woeid = WOEID.matcher(q);
        while (woeid.find()) {
            for (String[] p : places) {
                if (p[0].equals(woeid.group(1))) {
                    channels.add(channel(p));
                }
            }
        }
        return channels;
    }

    private String[] nearest(double lat, double lng) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLat = Double.parseDouble(p[5]) - lat;
            double dLng = Double.parseDouble(p[6]) - lng;
            double distance = dLat * dLat + dLng * dLng;
            if ("Town".equals(p[2]) && distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best;
    }

    private String channel(String[] p) {
        ZonedDateTime now = ZonedDateTime.now();
        String date = now.format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy hh:mm a z", Locale.ENGLISH));
        StringBuilder forecast = new StringBuilder();
        String[] days = p[16].split(",");
        for (int i = 0; i < days.length; i++) {
            String[] day = days[i].split("/");
            LocalDate when = now.toLocalDate().plusDays(i);
            forecast.append(i == 0 ? "" : ",").append("{\"code\":\"").append(day[0])
                    .append("\",\"date\":\"").append(when.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)))
                    .append("\",\"day\":\"").append(when.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)))
                    .append("\",\"high\":\"").append(day[1]).append("\",\"low\":\"").append(day[2]).append("\"}");
        }
        String where = p[1] + (p[3].isEmpty() ? "" : ", " + p[3]);
        return "{\"units\":{\"distance\":\"mi\",\"pressure\":\"mb\",\"speed\":\"mph\",\"temperature\":\"F\"}"
                + ",\"title\":" + quote("Weather - " + where)
                + ",\"link\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/" + p[0] + "\""
                + ",\"location\":{\"city\":" + quote(p[1]) + ",\"country\":" + quote(p[4]) + ",\"region\":" + quote(p[3]) + "}"
                + ",\"wind\":{\"chill\":\"" + p[9] + "\",\"direction\":\"" + p[12] + "\",\"speed\":\"" + p[11] + "\"}"
                + ",\"atmosphere\":{\"humidity\":\"" + p[10] + "\",\"pressure\":\"" + p[13] + "\",\"rising\":\"0\",\"visibility\":\"10.0\"}"
                + ",\"astronomy\":{\"sunrise\":\"" + p[14] + "\",\"sunset\":\"" + p[15] + "\"}"
                + ",\"item\":{\"title\":" + quote("Conditions for " + where + " at " + date)
                + ",\"lat\":\"" + p[5] + "\",\"long\":\"" + p[6] + "\",\"pubDate\":\"" + date + "\""
                + ",\"condition\":{\"code\":\"" + p[7] + "\",\"date\":\"" + date + "\",\"temp\":\"" + p[9] + "\",\"text\":" + quote(p[8]) + "}"
                + ",\"forecast\":[" + forecast + "]}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
