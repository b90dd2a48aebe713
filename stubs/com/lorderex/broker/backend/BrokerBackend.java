// Stand-in for the broker backend (the trading company's servers, which can't be had): an HTTP server on
// loopback with the config, the REST calls of ConfigRepository, the uploads of ApiService, the avatars and
// the web pages the app opens (web login, cabinet deposit/withdrawal/support, chat), and a socket.io
// trading server (TradingServer). Everything is computed from the state below: users, balances, orders,
// prices. start() gives the base URL for the app's setting "broker_base_url"; formats and users: README.
package com.lorderex.broker.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BrokerBackend {

    public static class User {
        public final int id;
        public final String email;
        final String password;
        final String firstName;
        final String lastName;
        /** The account the web login hands to the app: 0 real, 1 demo. */
        public final int accountType;
        public double real;
        public double demo;
        /** Balances by tournament id. */
        public final Map<Integer, Double> tournamentBalances = new HashMap<>();
        int wins;
        byte[] avatar;
        final List<JSONObject> withdrawals = new ArrayList<>();
        final Map<String, List<String>> messages = new HashMap<>();

        User(int id, String email, String password, String firstName, String lastName, int accountType, double real) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.accountType = accountType;
            this.real = real;
            this.demo = DEMO_BALANCE;
        }
    }

    public static class Tournament {
        public final int id;
        final String name;
        /** Unix seconds. */
        public long endTime;
        final double fixedAmount;
        final double startBalance;
        boolean finished;

        Tournament(int id, String name, long endTime, double fixedAmount, double startBalance) {
            this.id = id;
            this.name = name;
            this.endTime = endTime;
            this.fixedAmount = fixedAmount;
            this.startBalance = startBalance;
        }
    }

    /** A file the app uploaded, with the form's text parts (and query parameters). */
    public static class Upload {
        public final String kind;
        public final String email;
        public final Map<String, String> fields;
        public final String fileName;
        public final byte[] data;

        Upload(String kind, String email, Map<String, String> fields, String fileName, byte[] data) {
            this.kind = kind;
            this.email = email;
            this.fields = fields;
            this.fileName = fileName;
            this.data = data;
        }
    }

    static final double DEMO_BALANCE = 10000;
    /** The app version the config asks for at least. */
    public String minVersion = "169";

    public final Map<String, User> users = new LinkedHashMap<>();
    /** The session tokens the web login handed out, with their users. */
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Tournament> tournaments = new ArrayList<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public final TradingServer trading = new TradingServer(this);
    private HttpServer http;

    public BrokerBackend() {
        addUser(new User(1, "ann@example.com", "secret12", "Ann", "Lee", 0, 1000));
        addUser(new User(2, "bob@example.com", "secret12", "Bob", "Stone", 1, 0));
        tournaments.add(new Tournament(1, "Weekly cup", System.currentTimeMillis() / 1000 + 3600, 10, 1000));
    }

    private void addUser(User user) {
        users.put(user.email, user);
    }

    /** Starts the HTTP and socket servers on loopback; returns the base URL (for "broker_base_url"). */
    public String start() throws IOException {
        trading.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        trading.stop();
    }

    /** The web login: a new session token for a known user and password, else null. */
    public synchronized String login(String email, String password) {
        User user = users.get(email == null ? "" : email.trim().toLowerCase());
        if (user == null || !user.password.equals(password)) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    Tournament tournament(int id) {
        for (Tournament tournament : tournaments) {
            if (tournament.id == id) return tournament;
        }
        return null;
    }

    // --- HTTP -----------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + title + "</title></head><body style=\"font-family:sans-serif;"
                    + "background:#1d2330;color:#fff\"><h2>" + title + "</h2>" + body + "</body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            // the web pages may start with a language segment ("/de/cabinet/...")
            String path = exchange.getRequestURI().getPath().replaceFirst("^/[a-z]{2}(?=/)", "");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders().getFirst("Content-Type"),
                        body);
            }
        } catch (RuntimeException | JSONException e) {
            reply = Reply.json(400, "{\"error\":\"BadRequest\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String contentType, byte[] body)
            throws JSONException {
        boolean post = "POST".equals(method);
        Map<String, Part> parts = post ? parts(contentType, body) : new HashMap<>();
        Map<String, String> form = new HashMap<>(query);
        parts.forEach((name, part) -> {
            if (part.fileName == null) form.put(name, part.text());
        });
        User user = tokens.get(form.get("token"));
        if (path.equals("/api/config")) {
            return Reply.json(200, new JSONObject().put("minVersion", minVersion).put("timeOffset", 0)
                    .put("servers", new JSONArray().put(new JSONObject().put("url", trading.url()))));
        }
        if (path.equals("/api/assets")) return Reply.json(200, trading.assets(false));
        if (path.startsWith("/api/upload/") && post) return upload(path.substring(12), user, form, parts.get("file"));
        if (path.startsWith("/avatars/")) return avatar(path);
        if (path.equals("/login")) return login(post, form);
        if (path.startsWith("/api/") || path.startsWith("/cabinet/") || path.equals("/chat-mobile")) {
            if (user == null) {
                return path.startsWith("/api/") ? Reply.json(401, new JSONObject().put("error", "NotAuthorized"))
                        : Reply.html(401, "Session expired", "<p><a href=\"/login\">Sign in</a></p>");
            }
            switch (path) {
                case "/api/profile":
                    return Reply.json(200, new JSONObject().put("firstName", user.firstName).put("lastName", user.lastName)
                            .put("avatarPath", "/avatars/" + user.id + ".png"));
                case "/api/trades":
                    return trades(user, form);
                case "/api/tournaments":
                    return tournaments(user, form.get("token"));
                case "/api/withdrawals":
                    return Reply.json(200, new JSONArray(user.withdrawals));
                case "/api/token/refresh":
                    return Reply.json(200, new JSONObject().put("token", form.get("token")));
                case "/cabinet/deposit-step-1":
                case "/cabinet/withdrawal":
                    return cashier(path.endsWith("withdrawal"), post, user, form);
                case "/cabinet/support/view/":
                case "/cabinet/support/view":
                case "/chat-mobile":
                    return messages(path.startsWith("/chat") ? "chat" : "support", post, user, form, parts.get("file"));
                default:
                    break;
            }
        }
        return Reply.json(404, new JSONObject().put("error", "NotFound"));
    }

    private Reply trades(User user, Map<String, String> form) throws JSONException {
        String demo = form.get("demo");
        String tournamentId = form.get("tournamentId");
        List<TradingServer.Order> trades = new ArrayList<>();
        double totalProfit = 0;
        for (TradingServer.Order order : trading.closedOrders) {
            boolean wanted = order.user == user && (tournamentId != null
                    ? order.tournament != null && String.valueOf(order.tournament.id).equals(tournamentId)
                    : demo == null || order.tournament == null && String.valueOf(order.isDemo).equals(demo));
            if (wanted) {
                trades.add(order);
                totalProfit += order.profit;
            }
        }
        trades.sort(Comparator.comparingLong((TradingServer.Order order) -> order.closeTime).reversed());
        int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 0;
        JSONArray list = new JSONArray();
        for (int i = page * 20; i < Math.min(trades.size(), page * 20 + 20); i++) {
            TradingServer.Order order = trades.get(i);
            list.put(new JSONObject().put("id", order.ticket).put("asset", order.asset).put("direction", order.command)
                    .put("amount", order.amount).put("openPrice", order.openPrice).put("closePrice", order.closePrice)
                    .put("openTime", order.openTime).put("closeTime", order.closeTime).put("profit", order.profit)
                    .put("tournamentId", order.tournament == null ? JSONObject.NULL : order.tournament.id));
        }
        return Reply.json(200, new JSONObject().put("totalProfit", totalProfit).put("trades", list));
    }

    private Reply tournaments(User user, String token) throws JSONException {
        JSONArray list = new JSONArray();
        for (Tournament tournament : tournaments) {
            if (!tournament.finished) {
                list.put(new JSONObject().put("id", tournament.id).put("name", tournament.name).put("endTime", tournament.endTime)
                        .put("sessionId", token + ":" + tournament.id).put("fixedAmount", tournament.fixedAmount));
            }
        }
        return Reply.json(200, list);
    }

    private Reply upload(String kind, User user, Map<String, String> form, Part file) throws JSONException {
        if (user == null) return Reply.json(401, new JSONObject().put("error", "NotAuthorized"));
        boolean known = kind.equals("details") ? form.containsKey("message") && form.containsKey("pin") && form.containsKey("secret")
                : kind.equals("attachment") ? form.containsKey("uploadId") && form.containsKey("attachmentToken")
                : kind.equals("document") || kind.equals("second-document") || kind.equals("avatar");
        if (!known || file == null || file.data.length == 0) {
            return Reply.json(400, new JSONObject().put("error", "BadRequest"));
        }
        form.remove("token");
        uploads.add(new Upload(kind, user.email, form, file.fileName, file.data));
        if (kind.equals("avatar")) user.avatar = file.data;
        return Reply.json(200, new JSONObject().put("status", "ok"));
    }

    private Reply avatar(String path) {
        Matcher matcher = Pattern.compile("/avatars/(\\d+)\\.png").matcher(path);
        for (User user : users.values()) {
            if (matcher.matches() && user.id == Integer.parseInt(matcher.group(1))) {
                return new Reply(200, "image/png", user.avatar != null ? user.avatar : placeholder(user));
            }
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    // A plain square in a colour of the user's own.
    private static byte[] placeholder(User user) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(user.id * 0.27f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // --- web pages ------------------------------------------------------------------------------

    private Reply login(boolean post, Map<String, String> form) {
        if ("login".equals(form.get("mobile_app_action"))) {
            return Reply.html(200, "Signed in", "<p>You are signed in.</p>");
        }
        String error = "";
        if (post) {
            String token = login(form.get("email"), form.get("password"));
            if (token != null) {
                Reply reply = Reply.html(303, "Signed in", "");
                reply.location = "/login?mobile_app_action=login&token=" + token + "&type=" + tokens.get(token).accountType;
                return reply;
            }
            error = "<p style=\"color:#f55\">Wrong email or password</p>";
        }
        return Reply.html(200, "Sign in", error + "<form method=\"post\" action=\"/login\">"
                + "<p><input name=\"email\" type=\"email\" placeholder=\"Email\" value=\"" + escape(form.get("email")) + "\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    private Reply cashier(boolean withdrawal, boolean post, User user, Map<String, String> form) throws JSONException {
        String note = "";
        if (post) {
            double amount = parseAmount(form.get("amount"));
            if (amount <= 0) {
                note = "Enter an amount above zero.";
            } else if (withdrawal && amount > user.real) {
                note = "Not enough funds.";
            } else {
                user.real += withdrawal ? -amount : amount;
                if (withdrawal) {
                    user.withdrawals.add(new JSONObject().put("id", "w" + (user.withdrawals.size() + 1)).put("amount", amount)
                            .put("status", "pending").put("time", System.currentTimeMillis()));
                }
                note = String.format(java.util.Locale.US, withdrawal ? "Withdrawal of $%.2f requested." : "$%.2f deposited.", amount);
                trading.userChanged(user);
            }
        }
        return Reply.html(200, withdrawal ? "Withdrawal" : "Deposit",
                "<p>" + note + "</p><p>Balance: $" + String.format(java.util.Locale.US, "%.2f", user.real) + "</p>"
                        + "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + escape(form.get("token")) + "\">"
                        + "<p><input name=\"amount\" type=\"number\" step=\"0.01\" placeholder=\"Amount\"></p>"
                        + "<p><button type=\"submit\">" + (withdrawal ? "Withdraw" : "Deposit") + "</button></p></form>"
                        + links(form));
    }

    // Support and chat: the user's messages, and a form with a message and a file.
    private Reply messages(String channel, boolean post, User user, Map<String, String> form, Part file) {
        List<String> list = user.messages.computeIfAbsent(channel, key -> new ArrayList<>());
        if (post) {
            String text = form.getOrDefault("message", "").trim();
            if (file != null && file.data.length > 0) {
                uploads.add(new Upload(channel, user.email, Map.of("message", text), file.fileName, file.data));
                text = (text + " [" + file.fileName + "]").trim();
            }
            if (!text.isEmpty()) list.add(text);
        }
        StringBuilder body = new StringBuilder();
        for (String message : list) body.append("<p>").append(escape(message)).append("</p>");
        return Reply.html(200, channel.equals("chat") ? "Chat" : "Support", body
                + "<form method=\"post\" enctype=\"multipart/form-data\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + escape(form.get("token")) + "\">"
                + "<p><textarea name=\"message\" placeholder=\"Message\"></textarea></p>"
                + "<p><input type=\"file\" name=\"file\"></p><p><button type=\"submit\">Send</button></p></form>" + links(form));
    }

    // The links the app's web view reacts to: open the page in a browser, or go to the profile.
    private static String links(Map<String, String> form) {
        String query = "?token=" + encode(form.get("token")) + "&device=android&mobile_app_action=";
        return "<p><a href=\"" + query + "open_web\">Open in browser</a> | <a href=\"" + query + "profile\">Profile</a></p>";
    }

    private static double parseAmount(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    // --- request bodies -------------------------------------------------------------------------

    private static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    // An url-encoded form as text parts, or the parts of a multipart form.
    private static Map<String, Part> parts(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            form(new String(body, StandardCharsets.UTF_8))
                    .forEach((name, value) -> parts.put(name, new Part(null, value.getBytes(StandardCharsets.UTF_8))));
            return parts;
        }
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("; filename=\"([^\"]*)\"");
        for (String chunk : text.split(Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            Matcher nameMatcher = name.matcher(split < 0 ? "" : chunk.substring(0, split));
            if (!nameMatcher.find()) continue;
            Matcher fileMatcher = fileName.matcher(chunk.substring(0, split));
            byte[] data = chunk.substring(split + 4, Math.max(split + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(nameMatcher.group(1), new Part(fileMatcher.find() ? fileMatcher.group(1) : null, data));
        }
        return parts;
    }
}
