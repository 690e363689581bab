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
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalritra.lang.OPLanguagePack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeliveryServer {

    private final JsonObject data;
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    /** issued access token -> the driver it was issued to */
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** issued access token -> when it expires (ms) */
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> shipments = new ConcurrentHashMap<>();
    /** the pictures' files, by fileId */
    private final Map<String, byte[]> pictureFiles = new ConcurrentHashMap<>();
    /** the newest update date given to a shipment; each change gets a later one, so that x-latest-date finds it */
    private String latestUpdate = "";
    /** the next id for an expense or a cash advance */
    private int nextId = 101;
    private HttpServer server;

    public DeliveryServer(InputStream seed) {
        data = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            drivers.put(driver.getAsJsonObject().get("phoneNumber").getAsString(), driver.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("shipments")) {
            JsonObject shipment = element.getAsJsonObject();
            // the seed's dates are days from today ("D-1T10:00:00"), its addresses names of the seed's addresses
            for (Map.Entry<String, JsonElement> field : shipment.entrySet()) {
                String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
                if (value.matches("D[+-]\\d+T.*")) {
                    field.setValue(new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(value.substring(1, value.indexOf('T'))))
                            + value.substring(value.indexOf('T'))));
                }
            }
            shipment.add("from", data.getAsJsonObject("addresses").get(shipment.get("from").getAsString()));
            shipment.add("to", data.getAsJsonObject("addresses").get(shipment.get("to").getAsString()));
            shipment.add("pictures", new JsonArray());
            shipment.add("events", new JsonArray());
            if (shipment.get("updateDt").getAsString().compareTo(latestUpdate) > 0) latestUpdate = shipment.get("updateDt").getAsString();
            shipments.put(shipment.get("id").getAsString(), shipment);
        }
    }

    /** A driver's account as the server holds it (the password that a reset sends by SMS among them). */
    public JsonObject driver(String phone) {
        return drivers.get(phone);
    }

    /** The signature a cash advance was recorded with (a JPEG). */
    public byte[] signature(String cashAdvanceId) {
        return pictureFiles.get("cash-advance-" + cashAdvanceId);
    }

    /** A shipment as the server holds it (with its driver, pictures and events). */
    public JsonObject shipment(String id) {
        return shipments.get(id);
    }

    /** A change made in the back office: the shipment's field gets the value and the shipment a new update date. */
    public void change(String shipmentId, String field, String value) {
        shipments.get(shipmentId).addProperty(field, value);
        touch(shipments.get(shipmentId));
    }

    private synchronized void touch(JsonObject shipment) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        String now = LocalDateTime.now().format(format);
        latestUpdate = now.compareTo(latestUpdate) > 0 ? now : LocalDateTime.parse(latestUpdate).plusSeconds(1).format(format);
        shipment.addProperty("updateDt", latestUpdate);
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
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = exchange.getRequestBody().read(buffer)) > 0; ) raw.write(buffer, 0, read);
        String body = new String(raw.toByteArray(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        // the chat paths (integration-api) take the token in the query
        String token = path(path, "integration-api") ? param(query, "token") : String.valueOf(exchange.getRequestHeaders().getFirst("x-openport-token"));
        if (expiries.getOrDefault(token, Long.MAX_VALUE) < System.currentTimeMillis()) tokens.remove(token);
        JsonObject driver = tokens.get(token);
        JsonElement reply;
        if (method.equals("POST") && path(path, "token", "getMobiletoken")) {
            reply = login(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path(path, "token", "logoutMobile")) {
            reply = tokens.remove(body.trim()) != null ? status(1, null) : status(401, "Not logged in");
        } else if (method.equals("POST") && path(path, "delivery", "driver", "register")) {
            reply = register(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path(path, "delivery", "driver", "activate")) {
            reply = activate(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path(path, "delivery", "driver", "resendActivationCode")) {
            JsonObject waiting = drivers.get(JsonParser.parseString(body).getAsJsonObject().get("mobileNumber").getAsString());
            reply = status(waiting != null && waiting.has("activationCode") ? issueActivationCode(waiting) : 0, null);
        } else if (method.equals("POST") && path(path, "delivery", "user", "new")) {
            reply = newDevice(JsonParser.parseString(body).getAsJsonObject().get("userId").getAsString());
        } else if (method.equals("POST") && path(path, "delivery", "user", "register")) {
            reply = registerDevice(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path(path, "delivery", "user", "resetPassword")) {
            reply = resetPassword(JsonParser.parseString(body).getAsJsonObject().get("phoneNumber").getAsString());
        } else if (method.equals("GET") && path(path, "delivery", "user", "languages")) {
            reply = languages();
        } else if (method.equals("GET") && path.length == 7 && path(path, "delivery", "user", "labels")) {
            reply = labels(path[3]);
        } else if (method.equals("GET") && path.length == 7 && path(path, "delivery", "user", "lang")) {
            reply = languageUpdate(path[3], path[4]);
        } else if (method.equals("GET") && path(path, "delivery", "user", "countries")) {
            reply = countries();
        } else if (method.equals("GET") && path.length == 4 && path(path, "delivery", "app", "version")) {
            reply = data.getAsJsonObject("appVersions").has(path[3]) ? data.getAsJsonObject("appVersions").get(path[3]) : status(404, "No app " + path[3]);
        } else if (method.equals("GET") && path.length == 1 && path[0].isEmpty()) { // the settings' speed test downloads a megabyte
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1 << 20]);
            }
            return;
        } else if (driver == null) {
            reply = status(403, "Forbidden");
        } else if (method.equals("POST") && path(path, "delivery", "user", "ping")) {
            if (!driver.has("pings")) driver.add("pings", new JsonArray());
            driver.getAsJsonArray("pings").add(JsonParser.parseString(body));
            reply = status(200, null);
        } else if (method.equals("POST") && path(path, "delivery", "user", "migrate")) {
            reply = session(driver, 202);
        } else if (method.equals("POST") && path(path, "delivery", "user", "updatePassword")) {
            reply = status(changePassword(driver, JsonParser.parseString(body).getAsJsonObject()), null);
        } else if (method.equals("POST") && path(path, "delivery", "user", "changePassword")) {
            int result = changePassword(driver, JsonParser.parseString(body).getAsJsonObject());
            reply = result == 1 ? status(200, null) : status(401, result == 4 ? "The old password is not correct"
                    : "The new password must not be empty nor the old one");
        } else if (method.equals("POST") && path(path, "delivery", "receiving", "resendOtp")) {
            reply = resendOtp(driver, JsonParser.parseString(body).getAsJsonObject().get("shipmentNumber").getAsString());
        } else if (method.equals("POST") && path.length == 2 && path(path, "delivery", "receiving")) {
            reply = skus(driver, JsonParser.parseString(body).getAsJsonObject().get("lastShipmentId").getAsString());
        } else if (method.equals("POST") && path.length == 5 && path(path, "delivery", "receiving") && path[4].equals("upload")) {
            reply = upload(ids(path[2], null), exchange.getRequestHeaders(), raw.toByteArray());
        } else if (method.equals("PUT") && path.length == 3 && path(path, "delivery", "receiving")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject shipment = shipments.get(path[2]);
            reply = shipment != null && shipment.has("otpCode") && !otp(shipment).equals(text(request, "otpValue"))
                    ? status(400, "The OTP is not correct") : event(driver, new ArrayList<>(Arrays.asList(path[2])), request);
        } else if (method.equals("POST") && path(path, "delivery", "exceptions")) {
            reply = exceptions(driver, JsonParser.parseString(body).getAsJsonArray());
        } else if (method.equals("POST") && path.length == 2 && path(path, "delivery", "shipments")) {
            reply = shipmentList(driver, JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("GET") && path.length == 2 && path(path, "delivery", "shipments")) {
            reply = changedSince(driver, exchange.getRequestHeaders().getFirst("x-latest-date"));
        } else if (method.equals("GET") && path.length == 5 && path(path, "delivery", "shipments", "delivered")) {
            reply = delivered(driver, path[3], Integer.parseInt(path[4]), exchange.getRequestHeaders().getFirst("x-ceiling-date"));
        } else if (method.equals("GET") && path.length == 3 && path(path, "delivery", "shipments")) {
            reply = driversShipment(driver, path[2]);
        } else if (method.equals("PUT") && path.length == 3 && path(path, "delivery", "shipments")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            List<String> ids = new ArrayList<>();
            if (path[2].equals("multi")) {
                request.getAsJsonArray("group").forEach(id -> ids.add(id.getAsString()));
            } else {
                ids.add(path[2]);
            }
            reply = event(driver, ids, request);
        } else if (method.equals("POST") && path.length == 4 && path(path, "delivery", "shipments") && path[3].equals("upload")) {
            reply = upload(ids(path[2], query), exchange.getRequestHeaders(), raw.toByteArray());
        } else if (method.equals("GET") && (path.length == 5 && path(path, "delivery", "shipments") && path[3].equals("pic")
                || path.length == 5 && path(path, "delivery", "expense", "pic", "get") || path.length == 4 && path(path, "delivery",
                "cash-advance-logs", "signature")) && pictureFiles.containsKey(file(driver, path))) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, pictureFiles.get(file(driver, path)).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pictureFiles.get(file(driver, path)));
            }
            return;
        } else if (method.equals("GET") && path.length == 2 && path(path, "delivery", "rewards")) {
            reply = driver.has("reward") ? driver.get("reward") : new JsonObject();
        } else if (method.equals("GET") && path(path, "delivery", "rewards", "top10")) {
            reply = top10();
        } else if (method.equals("GET") && path.length == 3 && path(path, "delivery", "rewards", "history")) {
            reply = status(200, null);
            reply.getAsJsonObject().add("history", records(driver, "pointsByDay"));
        } else if (method.equals("GET") && path.length == 4 && path(path, "delivery", "rewards", "history")) {
            reply = status(200, null);
            reply.getAsJsonObject().addProperty("timeZone", data.get("timeZone").getAsString());
            reply.getAsJsonObject().add(path[3].equals("point") ? "userPointsData" : "history",
                    records(driver, path[3].equals("point") ? "points" : "withdrawals"));
        } else if (method.equals("POST") && path(path, "delivery", "rewards", "claim")) {
            reply = claim(driver);
        } else if (method.equals("POST") && path.length == 2 && path(path, "delivery", "tags")) {
            reply = registerTag(JsonParser.parseString(body).getAsJsonObject().get("macAddress").getAsString());
        } else if (method.equals("POST") && path.length == 3 && path(path, "delivery", "tags")) {
            JsonObject tag = tag("macAddress", path[2]);
            if (tag != null) records(tag, "readings").add(JsonParser.parseString(body));
            reply = status(tag == null ? 404 : 202, tag == null ? "No tag " + path[2] : null);
        } else if (method.equals("GET") && path(path, "integration-api", "service", "xmpp-authenticate")) {
            reply = chatAccount(driver);
        } else if (method.equals("GET") && path(path, "integration-api", "service", "xmpp-shipment-group")) {
            JsonObject shipment = shipments.get(param(query, "shipmentId"));
            reply = shipment == null || !driver.has("xmpp") ? status(404, "No shipment or chat account") : !shipment.get("driver").equals(driver.get("phoneNumber"))
                    ? status(403, "Forbidden") : chatRoom(driver, shipment);
        } else if (method.equals("GET") && path.length == 4 && path(path, "delivery", "chat", "dialog")) {
            JsonArray dialogs = records(driver, "chatDialogs");
            int page = Integer.parseInt(path[3]);
            reply = status(200, null);
            reply.getAsJsonObject().add("chatDialogs", new JsonArray());
            for (int i = (page - 1) * 10; i >= 0 && i < Math.min(page * 10, dialogs.size()); i++) {
                reply.getAsJsonObject().getAsJsonArray("chatDialogs").add(dialogs.get(i));
            }
        } else if (method.equals("GET") && path(path, "delivery", "expense", "types2")) {
            reply = status(200, null);
            reply.getAsJsonObject().add("expenseTypes2", data.get("expenseTypes"));
        } else if (method.equals("GET") && path(path, "delivery", "expense", "list")) {
            reply = status(200, null);
            reply.getAsJsonObject().add("expenses", records(driver, "expenses"));
        } else if (method.equals("PUT") && path(path, "delivery", "expense", "create")) {
            reply = createExpense(driver, JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("POST") && path.length == 4 && path(path, "delivery", "expense", "upload")) {
            pictureFiles.put(path[3], filePart(raw.toByteArray(), exchange.getRequestHeaders()));
            for (JsonElement expense : records(driver, "expenses")) {
                if (Arrays.asList(exchange.getRequestHeaders().getFirst("x-openPort-expense-ids").split(","))
                        .contains(expense.getAsJsonObject().get("id").getAsString())) {
                    expense.getAsJsonObject().addProperty("photo", path[3]);
                }
            }
            reply = status(202, null);
        } else if (method.equals("GET") && path(path, "delivery", "cash-advance-logs")) {
            reply = status(200, null);
            reply.getAsJsonObject().add("cashAdvanceLogs", records(driver, "cashAdvances"));
        } else if (method.equals("PUT") && path(path, "delivery", "cash-advance-logs")) {
            reply = createCashAdvance(driver, JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("DELETE") && path.length == 5 && path(path, "delivery", "shipments") && path[3].equals("pic")) {
            reply = deletePicture(driver, ids(path[2], query), path[4]);
        } else {
            reply = status(404, "No such path: " + method + " " + exchange.getRequestURI().getPath());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // a status below 100 is the app's own code, in a 200 reply
        int status = reply.isJsonObject() && reply.getAsJsonObject().has("status") ? reply.getAsJsonObject().get("status").getAsInt() : 200;
        exchange.sendResponseHeaders(status < 100 ? 200 : status, bytes.length);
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
        if (driver.has("activationCode")) return status(401, "Please activate your account first");
        return session(driver, 200);
    }

    /** A new access token for the driver, with the user, ping and refresh settings that a login gets. */
    private JsonObject session(JsonObject driver, int status) {
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, driver);
        expiries.put(accessToken, System.currentTimeMillis() + data.get("tokenHours").getAsLong() * 3600000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", accessToken);
        token.addProperty("expires", format.format(new Date(expiries.get(accessToken))));
        JsonObject user = driver.deepCopy();
        user.remove("password");
        user.remove("pings");
        for (String kind : new String[] {"reward", "pointsByDay", "points", "withdrawals", "xmpp", "chatDialogs", "tagProfile"}) user.remove(kind);
        JsonObject reply = status(status, null);
        if (driver.has("tagProfile")) reply.add("tagProfile", driver.get("tagProfile"));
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

    /**
     * A language's labels: the app's own bundled pack (OPLanguagePack) with the seed's labels over it, over the
     * English labels for each key that both lack.
     */
    private JsonObject labelsOf(JsonObject language) {
        String lang = language.get("lang").getAsString();
        JsonObject labels = lang.equals("en") ? new JsonObject() : labelsOf(language("en"));
        Map<String, String> bundled = lang.equals("en") ? OPLanguagePack.getInstance().getLangEN()
                : lang.equals("id") ? OPLanguagePack.getInstance().getLangID() : new HashMap<>();
        bundled.forEach(labels::addProperty);
        language.getAsJsonObject("labels").entrySet().forEach(label -> labels.add(label.getKey(), label.getValue()));
        return labels;
    }

    /** The labels of one language as [{id, <textKey>}], the form both the label list and the update carry. */
    private JsonArray labelArray(JsonObject language, String textKey) {
        JsonArray labels = new JsonArray();
        for (Map.Entry<String, JsonElement> label : labelsOf(language).entrySet()) {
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

    /** The shipments a path names: its id, or for "multi" the query's id=..&id=.. */
    private static List<String> ids(String id, String query) {
        List<String> ids = new ArrayList<>();
        if (!id.equals("multi")) ids.add(id);
        for (String pair : id.equals("multi") && query != null ? query.split("&") : new String[0]) {
            if (pair.startsWith("id=")) ids.add(pair.substring(3));
        }
        return ids;
    }

    /**
     * A photo (or signature, document) of the pickup or delivery of a shipment or a milk run's shipments, the file
     * part of a multipart body: kept with each (its pickupPics for a Pickup operation, else its deliveryPics) and
     * served by its fileId.
     */
    private JsonObject upload(List<String> ids, Headers headers, byte[] body) {
        for (String id : ids) {
            if (!shipments.containsKey(id)) return status(404, "No shipment " + id);
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("fileId", ids.get(0) + "-" + pictureFiles.size());
        picture.addProperty("fileName", picture.get("fileId").getAsString() + ".jpg");
        picture.addProperty("operation", headers.getFirst("x-openPort-operation"));
        picture.addProperty("type", headers.getFirst("x-openport-image-type"));
        pictureFiles.put(picture.get("fileId").getAsString(), filePart(body, headers));
        for (String id : ids) {
            shipments.get(id).getAsJsonArray("pictures").add(picture);
            touch(shipments.get(id));
        }
        JsonObject reply = status(picture.get("operation").getAsString().equals("ExceptionPhoto") ? 200 : 202, null);
        reply.add("fileId", picture.get("fileId"));
        return reply;
    }

    /** The file part of a multipart body. */
    private static byte[] filePart(byte[] body, Headers headers) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // a char a byte, so that its indexes are the bytes'
        String boundary = headers.getFirst("Content-Type").replaceAll(".*boundary=", "");
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n--" + boundary, start));
    }

    /** The name of the file a picture path asks for: a shipment picture's fileId, an expense's photo, a cash advance's signature. */
    private String file(JsonObject driver, String[] path) {
        if (path[1].equals("shipments")) return path[4];
        if (path[1].equals("cash-advance-logs")) return "cash-advance-" + path[3];
        for (JsonElement expense : records(driver, "expenses")) {
            if (expense.getAsJsonObject().get("id").getAsString().equals(path[4])) return text(expense.getAsJsonObject(), "photo");
        }
        return "";
    }

    /** The seed's or a registered sensor tag whose field has the value, or null. */
    public JsonObject tag(String field, String value) {
        for (JsonElement tag : data.getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get(field).getAsString().equals(value)) return tag.getAsJsonObject();
        }
        return null;
    }

    /** A sensor tag found by its MAC address: registered with a new tag code, or the one it has. */
    private synchronized JsonObject registerTag(String macAddress) {
        JsonObject tag = tag("macAddress", macAddress);
        if (tag == null) {
            tag = new JsonObject();
            tag.addProperty("macAddress", macAddress);
            tag.addProperty("tagCd", "ST-" + nextId++);
            data.getAsJsonArray("tags").add(tag);
        }
        JsonObject reply = status(202, null);
        reply.add("tag", tag);
        return reply;
    }

    /** A value of an event's sensor entries ({sensor: {entry: [{key, value}]}}), or "". */
    private static String sensorValue(JsonObject request, String key) {
        for (JsonElement entry : request.getAsJsonObject("sensor").getAsJsonArray("entry")) {
            if (entry.getAsJsonObject().get("key").getAsString().equals(key)) return entry.getAsJsonObject().get("value").getAsString();
        }
        return "";
    }

    /** A query's value for a name ("" when it has none). */
    private static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    /** The driver's account on the chat server (the seed's "xmpp"), with the rooms of its shipments that have one. */
    private JsonObject chatAccount(JsonObject driver) {
        if (!driver.has("xmpp")) return status(404, "No chat account");
        JsonObject xmpp = data.getAsJsonObject("xmpp");
        JsonObject reply = new JsonObject();
        reply.addProperty("jid", driver.getAsJsonObject("xmpp").get("user").getAsString() + "@" + xmpp.get("domain").getAsString());
        reply.add("password", driver.getAsJsonObject("xmpp").get("password"));
        reply.add("host", xmpp.get("host"));
        reply.add("domain", xmpp.get("domain"));
        reply.add("rooms", new JsonArray());
        for (JsonObject shipment : driversShipments(driver)) {
            if (shipment.has("chatRoom")) reply.getAsJsonArray("rooms").add(chatRoom(driver, shipment));
        }
        return reply;
    }

    /** A shipment's group chat room on the chat server, opened for it from now on, and the driver's nick in it. */
    private JsonObject chatRoom(JsonObject driver, JsonObject shipment) {
        shipment.addProperty("chatRoom", true);
        JsonObject room = new JsonObject();
        room.add("shipmentId", shipment.get("id"));
        room.addProperty("room", "shipment-" + shipment.get("id").getAsString() + "@" + data.getAsJsonObject("xmpp").get("conference").getAsString());
        room.addProperty("nick", driver.get("userName").getAsString() + "-" + driver.getAsJsonObject("xmpp").get("user").getAsString());
        return room;
    }

    /** The driver's expenses, cash advances or chat dialogs, a tag's readings. */
    private static JsonArray records(JsonObject owner, String kind) {
        if (!owner.has(kind)) owner.add(kind, new JsonArray());
        return owner.getAsJsonArray(kind);
    }

    /** An expense as the form sends it (its shipments comma-separated): kept with the driver, 202 with its id. */
    private JsonObject createExpense(JsonObject driver, JsonObject request) {
        JsonObject expense = request.deepCopy();
        expense.addProperty("id", nextId++);
        expense.addProperty("photo", "");
        JsonArray shipmentIds = new JsonArray();
        for (String id : text(request, "shipmentId").split(",")) {
            if (!id.isEmpty()) shipmentIds.add(id);
        }
        expense.add("shipmentIds", shipmentIds);
        records(driver, "expenses").add(expense);
        JsonObject reply = status(202, null);
        JsonArray ids = new JsonArray();
        ids.add(expense.get("id"));
        reply.add("expenseIds", ids);
        return reply;
    }

    /** A cash advance with the driver's signature (base64 JPEG, kept as its picture): 202 with its id. */
    private JsonObject createCashAdvance(JsonObject driver, JsonObject request) {
        JsonObject advance = request.deepCopy();
        advance.addProperty("cashAdvanceId", nextId++);
        pictureFiles.put("cash-advance-" + advance.get("cashAdvanceId"), Base64.getMimeDecoder().decode(text(request, "signatureBase64")));
        advance.remove("signatureBase64");
        records(driver, "cashAdvances").add(advance);
        JsonObject reply = status(202, null);
        JsonObject log = new JsonObject();
        log.add("cashAdvanceLog", advance.get("cashAdvanceId"));
        reply.add("cashAdvanceLog", log);
        return reply;
    }

    private JsonObject deletePicture(JsonObject driver, List<String> ids, String fileId) {
        for (String id : ids) {
            JsonObject shipment = driversShipment(driver, id);
            if (shipment.has("status")) return shipment;
            JsonArray pictures = shipments.get(id).getAsJsonArray("pictures");
            JsonElement picture = null;
            for (JsonElement each : pictures) {
                if (each.getAsJsonObject().get("fileId").getAsString().equals(fileId)) picture = each;
            }
            if (picture == null) return status(404, "No picture " + fileId);
            pictures.remove(picture);
            touch(shipments.get(id));
        }
        return status(202, null);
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

    /** The driver's shipments as [{id, dt}]: the full sync asks for them within its days, sorted and paged. */
    private JsonArray shipmentList(JsonObject driver, JsonObject request) {
        String since = LocalDate.parse(request.get("eta").getAsString()).minusDays(request.get("pastShipmentDay").getAsInt()).toString();
        String deliveredSince = LocalDate.now().minusDays(request.get("pastDeliveredShipmentDay").getAsInt()).toString();
        int deliveredDays = request.get("pastDeliveredShipmentDay").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shipment : driversShipments(driver)) {
            boolean delivered = shipment.get("shipmentStatus").getAsString().equals("DELIVERED");
            String date = text(shipment, delivered ? "deliveryDate" : "ETD".equals(text(shipment, "shipmentStatus")) ? "etdDate" : "etaDate");
            if (delivered ? deliveredDays > 0 && date.compareTo(deliveredSince) >= 0 : date.isEmpty() || date.compareTo(since) >= 0) {
                list.add(shipment);
            }
        }
        String sortBy = request.get("sortBy").getAsString().equals("ETD") ? "etdDate" : "etaDate";
        list.sort(Comparator.comparing((JsonObject shipment) -> text(shipment, sortBy)));
        int size = request.get("pageSize").getAsInt();
        int from = Math.min(list.size(), (request.get("pageIndex").getAsInt() - 1) * size);
        return idsAndDates(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** What changed since the newest update date the app holds (x-latest-date). */
    private JsonArray changedSince(JsonObject driver, String latest) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shipment : driversShipments(driver)) {
            if (latest == null || text(shipment, "updateDt").compareTo(latest) > 0) list.add(shipment);
        }
        return idsAndDates(list);
    }

    /** The next page of delivered shipments, newest first, below the last one the app got (id and x-ceiling-date; id 0: none yet). */
    private JsonArray delivered(JsonObject driver, String lastId, int count, String ceiling) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shipment : driversShipments(driver)) {
            int order = lastId.equals("0") ? -1 : text(shipment, "updateDt").compareTo(ceiling);
            if (shipment.get("shipmentStatus").getAsString().equals("DELIVERED")
                    && (order < 0 || order == 0 && shipment.get("id").getAsString().compareTo(lastId) < 0)) {
                list.add(shipment);
            }
        }
        list.sort(Comparator.comparing((JsonObject shipment) -> text(shipment, "updateDt"))
                .thenComparing(shipment -> shipment.get("id").getAsString()).reversed());
        return idsAndDates(list.subList(0, Math.min(count, list.size())));
    }

    private List<JsonObject> driversShipments(JsonObject driver) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shipment : shipments.values()) {
            if (shipment.get("driver").equals(driver.get("phoneNumber"))) list.add(shipment);
        }
        return list;
    }

    private static JsonArray idsAndDates(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject shipment : list) {
            JsonObject item = new JsonObject();
            item.add("id", shipment.get("id"));
            item.add("dt", shipment.get("updateDt"));
            array.add(item);
        }
        return array;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : "";
    }

    /** One of the driver's shipments, as the app stores it; another driver's is forbidden. */
    private JsonObject driversShipment(JsonObject driver, String id) {
        JsonObject shipment = shipments.get(id);
        if (shipment == null) return status(404, "No shipment " + id);
        if (!shipment.get("driver").equals(driver.get("phoneNumber"))) return status(403, "Forbidden");
        JsonObject copy = shipment.deepCopy();
        copy.remove("driver");
        copy.remove("pictures");
        copy.remove("events");
        copy.remove("otpCode");
        copy.remove("skus");
        copy.remove("exceptions");
        if (shipment.has("otpCode")) copy.addProperty("otp", otp(shipment));
        copy.add("pickupPics", new JsonArray());
        copy.add("deliveryPics", new JsonArray());
        for (JsonElement picture : shipment.getAsJsonArray("pictures")) {
            JsonObject pic = new JsonObject();
            pic.add("fileId", picture.getAsJsonObject().get("fileId"));
            pic.add("fileName", picture.getAsJsonObject().get("fileName"));
            String operation = text(picture.getAsJsonObject(), "operation");
            if (operation.equals("Pickup")) copy.getAsJsonArray("pickupPics").add(pic);
            if (operation.equals("Delivery") || operation.equals("Signature")) copy.getAsJsonArray("deliveryPics").add(pic);
        }
        return copy;
    }

    /**
     * Whether the shipment takes the event now: acknowledge, load (then stop loading) and pick up an assigned (ETD)
     * one; unload (then finish or stop unloading), deliver or give up an in-transit (ETA) one. Null: no such event.
     */
    private static Boolean takes(JsonObject shipment, String operation) {
        boolean assigned = text(shipment, "shipmentStatus").equals("ETD"), inTransit = text(shipment, "shipmentStatus").equals("ETA");
        String statusId = text(shipment, "statusId");
        switch (operation) {
            case "ACK":
            case "pickup":
            case "pickupsku":
                return assigned;
            case "load":
                return assigned && !statusId.equals("13") && !statusId.equals("22");
            case "stopload":
                return assigned && statusId.equals("13");
            case "pod":
            case "podsku":
            case "UNDLVR":
                return inTransit;
            case "tag":
                return assigned || inTransit;
            case "unload":
                return inTransit && !statusId.equals("14") && !statusId.equals("24");
            case "finishunload":
            case "stopunload":
                return inTransit && statusId.equals("14");
            default:
                return null;
        }
    }

    /**
     * An event on one shipment or a milk run's group (its ids; 0 stands for a shipment left out): each must be the
     * driver's and take the event now (409 otherwise); it is recorded with its position and date, and moves the
     * shipment on.
     */
    private JsonObject event(JsonObject driver, List<String> ids, JsonObject request) {
        String operation = request.get("operation").getAsString();
        ids.remove("0");
        for (String id : ids) {
            JsonObject shipment = driversShipment(driver, id);
            if (shipment.has("status")) return shipment;
            Boolean takes = takes(shipment, operation);
            if (takes == null) return status(404, "No such operation: " + operation);
            if (!takes) return status(409, "The shipment's status has changed");
        }
        JsonObject tag = operation.equals("tag") ? tag("tagCd", sensorValue(request, "tagCd")) : null;
        if (operation.equals("tag") && tag == null) return status(409, "No tag " + sensorValue(request, "tagCd"));
        String date = request.get("eventDate").getAsString().substring(0, 19);
        for (String id : ids) {
            JsonObject shipment = shipments.get(id);
            shipment.getAsJsonArray("events").add(request);
            switch (operation) {
                case "ACK":
                    shipment.addProperty("acknowledged", true);
                    break;
                case "pickup":
                case "pickupsku":
                    shipment.addProperty("shipmentStatus", "ETA");
                    shipment.addProperty("statusId", "30");
                    shipment.addProperty("pickupDate", date);
                    shipment.add("pickupUnitCount", request.get("pickedUpQty"));
                    break;
                case "pod":
                case "podsku":
                    shipment.addProperty("shipmentStatus", "DELIVERED");
                    shipment.addProperty("statusId", "40");
                    shipment.addProperty("deliveryDate", date);
                    shipment.add("deliveredUnitCount", request.get("deliveredQty"));
                    break;
                case "UNDLVR":
                    shipment.addProperty("statusId", "20"); // undeliverable: still in transit, in its own tab
                    break;
                case "tag": // the sensor tag that travels with the shipment, and the profile its readings are held to
                    JsonObject assigned = new JsonObject();
                    assigned.add("tagCd", tag.get("tagCd"));
                    assigned.add("profile", request.get("profile"));
                    if (request.has("detail")) assigned.add("detail", request.get("detail"));
                    shipment.add("tag", assigned);
                    break;
                default: // the load events' status ids
                    shipment.addProperty("statusId", operation.equals("load") ? "13" : operation.equals("stopload") ? "22"
                            : operation.equals("unload") ? "14" : "24");
            }
            touch(shipment);
        }
        return status(202, null);
    }

    /** A new password for the driver of that phone, sent to it by SMS: 1, or -1 for a phone no driver has. */
    private JsonObject resetPassword(String phone) {
        JsonObject driver = drivers.get(phone);
        if (driver == null) return status(-1, "No driver has this mobile number");
        driver.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        return status(1, null);
    }

    /** 1: changed (no change needed any more); 2: the new one is empty; 3: it is the old one; 4: the old one is wrong. */
    private static int changePassword(JsonObject driver, JsonObject request) {
        String oldPassword = request.get("oldPassword").getAsString(), newPassword = request.get("newPassword").getAsString();
        if (!driver.get("password").getAsString().equals(oldPassword)) return 4;
        if (newPassword.isEmpty()) return 2;
        if (newPassword.equals(oldPassword)) return 3;
        driver.addProperty("password", newPassword);
        driver.addProperty("isChangePassReq", "N");
        return 1;
    }

    /** A new driver from the registration's details, not active until the code sent to the phone comes back: 1; 0 if the phone has an account. */
    private JsonObject register(JsonObject registration) {
        String phone = registration.get("mobileNumber").getAsString();
        if (drivers.containsKey(phone)) return status(0, "This mobile number has an account");
        JsonObject driver = new JsonObject();
        driver.addProperty("phoneNumber", phone);
        driver.add("password", registration.get("password"));
        driver.addProperty("userName", registration.get("firstName").getAsString() + " " + registration.get("lastName").getAsString());
        driver.addProperty("role", "Driver");
        driver.add("emailAddress", registration.get("email"));
        driver.addProperty("isChangePassReq", "N");
        for (String field : new String[] {"truckPlate", "truckType", "carrierCode", "licenseNumber"}) driver.add(field, registration.get(field));
        drivers.put(phone, driver);
        return status(issueActivationCode(driver), null);
    }

    /** A new six-digit code, sent to the driver's phone by SMS (here it stays in the server's state): 1. */
    private static int issueActivationCode(JsonObject driver) {
        driver.addProperty("activationCode", String.format("%06d", (int) (Math.random() * 1000000)));
        return 1;
    }

    /** 1: the code is the one sent, the driver is active; 2: another code; 0: no driver waits with this phone. */
    private JsonObject activate(JsonObject request) {
        JsonObject driver = drivers.get(request.get("mobileNumber").getAsString());
        if (driver == null || !driver.has("activationCode")) return status(0, null);
        if (!driver.get("activationCode").equals(request.get("activationCode"))) return status(2, null);
        driver.remove("activationCode");
        return status(1, null);
    }

    /** The setup wizard's first step: a PIN for the driver of that phone, which the app texts to itself: 202 with it. */
    private JsonObject newDevice(String phone) {
        JsonObject driver = drivers.get(phone);
        if (driver == null || driver.has("activationCode")) return status(403, "This mobile number is not registered");
        driver.addProperty("pin", String.format("%04d", (int) (Math.random() * 10000)));
        JsonObject reply = status(202, null);
        reply.add("pin", driver.get("pin"));
        return reply;
    }

    /** The PIN back from the phone (as its password): the session, as a login gives it. */
    private JsonObject registerDevice(JsonObject request) {
        JsonObject driver = drivers.get(request.get("userId").getAsString());
        if (driver == null || !driver.has("pin")) return status(403, "This mobile number is not registered");
        if (!driver.get("pin").equals(request.get("password"))) return status(401, "The code is not correct");
        driver.remove("pin");
        return session(driver, 202);
    }

    /** What the app holds of a shipment's OTP: the lowercase hex MD5 of the code the recipient is given. */
    private static String otp(JsonObject shipment) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(shipment.get("otpCode").getAsString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new OTP for the recipient of the driver's shipment: 0; 2 for a shipment without one; -1 for no such shipment. */
    private JsonObject resendOtp(JsonObject driver, String shipmentNumber) {
        for (JsonObject shipment : driversShipments(driver)) {
            if (text(shipment, "shipmentNumber").equals(shipmentNumber)) {
                if (!shipment.has("otpCode")) return status(2, "This shipment has no OTP");
                shipment.addProperty("otpCode", String.format("%04d", (int) (Math.random() * 10000)));
                touch(shipment);
                return status(0, null);
            }
        }
        return status(-1, "No shipment " + shipmentNumber);
    }

    /** The SKUs of the driver's shipment, as its receiving: 200 with shipmentDetails; 404 without SKUs. */
    private JsonObject skus(JsonObject driver, String shipmentId) {
        JsonObject shipment = driversShipment(driver, shipmentId);
        if (shipment.has("status")) return shipment;
        if (!shipments.get(shipmentId).has("skus")) return status(404, "No SKUs for shipment " + shipmentId);
        JsonObject reply = status(200, null);
        reply.add("shipmentDetails", shipments.get(shipmentId).get("skus"));
        return reply;
    }

    /** Problems reported on shipments, [{shipment_id, comment_txt}]: kept with each of the driver's shipments. */
    private JsonObject exceptions(JsonObject driver, JsonArray reports) {
        for (JsonElement report : reports) {
            String id = report.getAsJsonObject().get("shipment_id").getAsString();
            JsonObject shipment = driversShipment(driver, id);
            if (shipment.has("status")) return shipment;
            if (!shipments.get(id).has("exceptions")) shipments.get(id).add("exceptions", new JsonArray());
            shipments.get(id).getAsJsonArray("exceptions").add(report);
        }
        return status(200, null);
    }

    /** The ten drivers with the most reward points: {rnk, name, lvl, score}. */
    private JsonObject top10() {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject each : drivers.values()) {
            if (each.has("reward")) ranked.add(each);
        }
        ranked.sort(Comparator.comparing((JsonObject each) -> each.getAsJsonObject("reward").get("score").getAsInt()).reversed());
        JsonArray top = new JsonArray();
        for (JsonObject each : ranked.subList(0, Math.min(10, ranked.size()))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("rnk", top.size() + 1);
            entry.add("name", each.get("userName"));
            entry.add("lvl", each.getAsJsonObject("reward").get("lvl"));
            entry.add("score", each.getAsJsonObject("reward").get("score"));
            top.add(entry);
        }
        JsonObject reply = status(200, null);
        reply.add("top10", top);
        return reply;
    }

    /** The driver's claimable reward paid out to its account: a pending withdrawal, dated now in the seed's time zone, 200 with it; 0 when there is nothing to claim. */
    private JsonObject claim(JsonObject driver) {
        JsonObject reward = driver.getAsJsonObject("reward");
        if (reward == null || reward.get("payappValue").getAsDouble() <= 0) return status(0, "There is nothing to claim");
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("createdDate", LocalDateTime.now(ZoneOffset.of(data.get("timeZone").getAsString())).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        withdrawal.addProperty("amount", reward.get("payappValue").getAsString());
        withdrawal.add("currency", reward.get("currency"));
        withdrawal.addProperty("claimsRefNo", "CLM" + nextId++);
        records(driver, "withdrawals").add(withdrawal);
        reward.addProperty("value", reward.get("value").getAsDouble() - reward.get("payappValue").getAsDouble());
        reward.addProperty("payappValue", 0);
        JsonObject reply = status(200, null);
        reply.add("currency", withdrawal.get("currency"));
        reply.addProperty("amount", withdrawal.get("amount").getAsDouble());
        reply.add("claimsRefNo", withdrawal.get("claimsRefNo"));
        return reply;
    }
}
