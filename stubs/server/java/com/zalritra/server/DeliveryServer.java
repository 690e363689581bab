/*
 * Stand-in for the app's server (the Zalritra delivery API), which can't be had here. A small HTTP server on
 * the JDK's com.sun.net.httpserver, its state in memory, seeded from stubs/server/server-data.json. It answers
 * the paths the app calls, computed from that state: the token it issues at login is the one it checks and the
 * one logout withdraws. The app is pointed at it through its custom end point setting (Api.getApiUrl).
 */
package com.zalritra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeliveryServer {

    private final JsonObject data;
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    /** issued access token -> the driver it was issued to */
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> shipments = new ConcurrentHashMap<>();
    private HttpServer server;

    public DeliveryServer(InputStream seed) {
        data = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            drivers.put(driver.getAsJsonObject().get("phoneNumber").getAsString(), driver.getAsJsonObject());
        }
        for (JsonElement shipment : data.getAsJsonArray("shipments")) {
            shipment.getAsJsonObject().add("pictures", new JsonArray());
            shipments.put(shipment.getAsJsonObject().get("id").getAsString(), shipment.getAsJsonObject());
        }
    }

    /** Starts on the loopback address and the given port (0: any free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        JsonObject reply;
        if (method.equals("POST") && path(path, "token", "getMobiletoken")) {
            reply = login(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path(path, "token", "logoutMobile")) {
            reply = status(tokens.remove(body.trim()) != null ? 200 : 401, "Not logged in");
        } else if (method.equals("GET") && path(path, "delivery", "user", "languages")) {
            reply = languages();
        } else if (method.equals("GET") && path.length == 7 && path(path, "delivery", "user", "labels")) {
            reply = labels(path[3]);
        } else if (method.equals("GET") && path.length == 7 && path(path, "delivery", "user", "lang")) {
            reply = languageUpdate(path[3], path[4]);
        } else if (method.equals("GET") && path(path, "delivery", "user", "countries")) {
            reply = countries();
        } else if (tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-openport-token"))) == null) {
            reply = status(403, "Not logged in");
        } else if (method.equals("POST") && path.length == 4 && path(path, "delivery", "shipments") && path[3].equals("upload")) {
            reply = upload(path[2], exchange.getRequestHeaders().getFirst("x-openPort-operation"), body.length());
        } else {
            reply = status(404, "No such path: " + method + " " + exchange.getRequestURI().getPath());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply.get("status").getAsInt(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean path(String[] path, String... start) {
        if (path.length < start.length) return false;
        for (int i = 0; i < start.length; i++) {
            if (!path[i].equals(start[i])) return false;
        }
        return true;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(status));
        if (message != null) reply.addProperty("message", message);
        return reply;
    }

    private JsonObject login(JsonObject request) {
        JsonObject driver = drivers.get(request.get("userId").getAsString());
        if (driver == null) return status(403, "Unknown mobile number");
        if (!driver.get("password").getAsString().equals(request.get("password").getAsString())) {
            return status(401, "The password is not correct");
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, driver);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", accessToken);
        token.addProperty("expires", format.format(new Date(System.currentTimeMillis() + data.get("tokenHours").getAsLong() * 3600000)));
        JsonObject user = driver.deepCopy();
        user.remove("password");
        JsonObject reply = status(200, null);
        reply.add("token", token);
        reply.add("user", user);
        reply.add("ping", data.get("ping"));
        reply.add("refreshSeconds", data.get("refreshSeconds"));
        return reply;
    }

    private JsonObject language(String lang) {
        for (JsonElement language : data.getAsJsonArray("languages")) {
            if (language.getAsJsonObject().get("lang").getAsString().equals(lang)) return language.getAsJsonObject();
        }
        return null;
    }

    private JsonObject languages() {
        JsonArray list = new JsonArray();
        for (JsonElement language : data.getAsJsonArray("languages")) {
            JsonObject item = new JsonObject();
            item.add("lang", language.getAsJsonObject().get("lang"));
            item.add("name", language.getAsJsonObject().get("name"));
            list.add(item);
        }
        JsonObject reply = status(200, null);
        reply.add("languages", list);
        return reply;
    }

    /** The labels of one language as [{id, <textKey>}], the form both the label list and the update carry. */
    private static JsonArray labelArray(JsonObject language, String textKey) {
        JsonArray labels = new JsonArray();
        for (Map.Entry<String, JsonElement> label : language.getAsJsonObject("labels").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", label.getKey());
            item.add(textKey, label.getValue());
            labels.add(item);
        }
        return labels;
    }

    private JsonObject labels(String lang) {
        JsonObject language = language(lang);
        if (language == null) return status(404, "No labels for " + lang);
        JsonObject reply = status(200, null);
        reply.add("langVer", language.get("langVer"));
        reply.add("labels", labelArray(language, "txt"));
        return reply;
    }

    /** The app sends the label version it holds; a newer one comes back as updateLanguage, else nothing. */
    private JsonObject languageUpdate(String clientVersion, String lang) {
        JsonObject language = language(lang);
        if (language == null) return status(404, "No labels for " + lang);
        JsonObject reply = status(200, null);
        if (!language.get("langVer").getAsString().equals(clientVersion)) {
            JsonObject pack = new JsonObject();
            pack.add("lang", language.get("lang"));
            pack.add("name", language.get("name"));
            pack.add("data", labelArray(language, "text"));
            JsonArray packs = new JsonArray();
            packs.add(pack);
            JsonObject update = new JsonObject();
            update.add("langVer", language.get("langVer"));
            update.add("languagePack", packs);
            reply.add("updateLanguage", update);
        }
        return reply;
    }

    /** A photo (or signature, document) of a shipment's pickup or delivery: kept with the shipment. */
    private JsonObject upload(String shipmentId, String operation, int size) {
        JsonObject shipment = shipments.get(shipmentId);
        if (shipment == null) return status(404, "No shipment " + shipmentId);
        JsonArray pictures = shipment.getAsJsonArray("pictures");
        JsonObject picture = new JsonObject();
        picture.addProperty("fileId", shipmentId + "-" + (pictures.size() + 1));
        picture.addProperty("operation", operation);
        picture.addProperty("size", size);
        pictures.add(picture);
        JsonObject reply = status(202, null);
        reply.add("fileId", picture.get("fileId"));
        return reply;
    }

    private JsonObject countries() {
        JsonArray list = new JsonArray();
        for (JsonElement name : data.getAsJsonArray("countries")) {
            JsonObject country = new JsonObject();
            country.add("name", name);
            list.add(country);
        }
        JsonObject reply = status(200, null);
        reply.add("countries", list);
        return reply;
    }
}
