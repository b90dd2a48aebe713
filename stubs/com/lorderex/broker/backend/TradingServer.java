// Stand-in (part of BrokerBackend): the broker's socket.io trading server, on netty-socketio. It keeps a
// price walk per asset (seeded by the symbol, one price a second, two days of history), streams the
// subscribed asset's price, answers history from the same walk, opens, cancels and settles orders against
// the users' balances, and reports forecasts, balances, open deals and finished tournaments. Its clock is
// UTC (the config's timeOffset is 0). Events and payloads: README, "Broker backend formats", "Socket events".
package com.lorderex.broker.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TradingServer {

    static final int HISTORY_SECONDS = 2 * 86400;
    static final int HISTORY_CANDLES = 200;
    static final double MIN_AMOUNT = 1;
    static final double MAX_AMOUNT = 1000;
    static final int[] EXPIRATIONS = {1, 5, 15, 30, 60};
    // cancelling: not in the last CANCEL_MIN_SECONDS_LEFT seconds, and while the asset's expiration
    // count, less the reserved ones, is above the steps (of the order's length) already passed
    static final long CANCEL_MIN_SECONDS_LEFT = 30;
    static final int CANCEL_RESERVED = 1;
    static final Map<Integer, Double> CANCEL_STEPS = Map.of(60, 20.0, 300, 60.0, 900, 180.0, 1800, 300.0, 3600, 600.0);

    /** One asset and its price walk, one price a second from firstSecond. */
    static final class Market {
        final int id;
        final String name;
        final String symbol;
        final String category;
        final int precision;
        final int payout;
        private final double volatility;
        private final double scale;
        private final Random random;
        private double[] prices = new double[HISTORY_SECONDS + 3600];
        final long firstSecond;
        private int count = 1;

        Market(int id, String name, String symbol, String category, int precision, int payout, double start,
               double volatility, long now) {
            this.id = id;
            this.name = name;
            this.symbol = symbol;
            this.category = category;
            this.precision = precision;
            this.payout = payout;
            this.volatility = volatility;
            this.scale = Math.pow(10, precision);
            this.random = new Random(symbol.hashCode());
            this.firstSecond = now - HISTORY_SECONDS;
            prices[0] = start;
            advanceTo(now);
        }

        void advanceTo(long second) {
            for (; firstSecond + count <= second; count++) {
                if (count == prices.length) prices = Arrays.copyOf(prices, count * 2);
                prices[count] = prices[count - 1] * Math.exp(volatility * random.nextGaussian());
            }
        }

        long endSecond() {
            return firstSecond + count;
        }

        double price(long second) {
            return Math.round(prices[(int) Math.max(0, Math.min(count - 1, second - firstSecond))] * scale) / scale;
        }
    }

    public static final class Order {
        final String ticket;
        final BrokerBackend.User user;
        final int isDemo;
        final BrokerBackend.Tournament tournament;
        final String asset;
        public final int command;
        final double amount;
        final long openTime;
        final long closeTime;
        final double openPrice;
        final int payout;
        public double closePrice;
        public double profit;

        public Order(String ticket, Session session, String asset, int command, double amount, long openTime, long closeTime,
              double openPrice, int payout) {
            this.ticket = ticket;
            this.user = session.user;
            this.isDemo = session.isDemo;
            this.tournament = session.tournament;
            this.asset = asset;
            this.command = command;
            this.amount = amount;
            this.openTime = openTime;
            this.closeTime = closeTime;
            this.openPrice = openPrice;
            this.payout = payout;
        }

        boolean of(Session session) {
            return user == session.user && isDemo == session.isDemo && tournament == session.tournament;
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("ticket", ticket).put("isDemo", isDemo).put("asset", asset).put("command", command)
                    .put("openTime", openTime).put("closeTime", closeTime).put("openPrice", openPrice).put("amount", amount);
        }
    }

    /** A signed-in connection: its account (real, demo or a tournament's) and the asset it watches. */
    public static final class Session {
        final SocketIOClient client;
        final BrokerBackend.User user;
        final int isDemo;
        final BrokerBackend.Tournament tournament;
        String asset;

        public Session(SocketIOClient client, BrokerBackend.User user, int isDemo, BrokerBackend.Tournament tournament) {
            this.client = client;
            this.user = user;
            this.isDemo = isDemo;
            this.tournament = tournament;
        }
    }

    private interface Handler {
        void handle(SocketIOClient client, Session session, JSONObject request) throws JSONException;
    }

    private final BrokerBackend backend;
    final List<Market> markets = new ArrayList<>();
    public final List<Order> openOrders = new ArrayList<>();
    public final List<Order> closedOrders = new ArrayList<>();
    private final Map<UUID, Session> sessions = new HashMap<>();
    private int nextTicket = 1;
    private SocketIOServer server;
    private ScheduledExecutorService clock;
    private int port;

    TradingServer(BrokerBackend backend) {
        this.backend = backend;
        long now = nowSeconds();
        markets.add(new Market(1, "EUR/USD", "EURUSD", "currency", 5, 85, 1.085, 0.00002, now));
        markets.add(new Market(2, "GBP/USD", "GBPUSD", "currency", 5, 82, 1.27, 0.00002, now));
        markets.add(new Market(3, "BTC/USD", "BTCUSD", "cryptocurrency", 2, 80, 64000, 0.0001, now));
        markets.add(new Market(4, "Gold", "XAUUSD", "commodity", 2, 78, 2350, 0.00003, now));
        markets.add(new Market(5, "Apple", "AAPL", "stock", 2, 75, 190, 0.00005, now));
        markets.add(new Market(6, "S&P 500", "SPX", "index", 2, 80, 5200, 0.00003, now));
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Starts the server; a restart (after stop) listens on the same port, as the config lists it. */
    public void start() throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
        }
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.getSocketConfig().setReuseAddress(true);
        configuration.setBossThreads(1);
        configuration.setWorkerThreads(2);
        server = new SocketIOServer(configuration);
        on("auth", this::auth);
        on("changeSymbol", this::changeSymbol);
        on("loadHistoryPeriod", this::loadHistoryPeriod);
        on("openOrder", this::openOrder);
        on("cancelOrder", this::cancelOrder);
        on("depositDemo", (client, session, request) -> {
            session.user.demo = Math.max(session.user.demo, BrokerBackend.DEMO_BALANCE);
            userChanged(session.user);
        });
        on("pingServer", (client, session, request) -> sendBalances(session));
        server.addDisconnectListener(client -> {
            synchronized (backend) {
                sessions.remove(client.getSessionId());
            }
        });
        server.start();
        clock = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "broker-backend-clock");
            thread.setDaemon(true);
            return thread;
        });
        clock.scheduleAtFixedRate(this::tick, 1000 - System.currentTimeMillis() % 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /** Stops the server: its connections close (the apps see the connection drop). */
    public void stop() {
        if (clock != null) clock.shutdownNow();
        if (server != null) server.stop();
    }

    // Requests carry one JSON text (or nothing); all but "auth" are ignored until the connection signed in.
    private void on(String event, Handler handler) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            synchronized (backend) {
                Session session = sessions.get(client.getSessionId());
                if (session != null || event.equals("auth")) {
                    handler.handle(client, session, new JSONObject(data == null ? "{}" : data.toString()));
                }
            }
        });
    }

    private void auth(SocketIOClient client, Session previous, JSONObject request) throws JSONException {
        String sessionId = request.optString("sessionId");
        BrokerBackend.User user = backend.tokens.get(sessionId);
        BrokerBackend.Tournament tournament = null;
        int isDemo = request.optInt("isDemo") == 1 ? 1 : 0;
        // a tournament account: "<token>:<tournament id>", while the tournament runs
        int split = sessionId.lastIndexOf(':');
        if (user == null && split > 0 && sessionId.substring(split + 1).matches("\\d{1,9}")) {
            tournament = backend.tournament(Integer.parseInt(sessionId.substring(split + 1)));
            user = tournament == null || tournament.finished ? null : backend.tokens.get(sessionId.substring(0, split));
            isDemo = 0;
        }
        if (user == null) {
            sessions.remove(client.getSessionId());
            client.sendEvent("NotAuthorized");
            return;
        }
        Session session = new Session(client, user, isDemo, tournament);
        session.asset = previous == null ? null : previous.asset;
        sessions.put(client.getSessionId(), session);
        if (tournament != null) user.tournamentBalances.putIfAbsent(tournament.id, tournament.startBalance);
        client.sendEvent("successauth", new JSONObject().put("userId", user.id).put("isDemo", isDemo)
                .put("tournamentId", tournament == null ? JSONObject.NULL : tournament.id).toString());
        client.sendEvent("updateAssets", assets(true).toString());
        client.sendEvent("updateMinMaxBetAmount", new JSONObject().put("min", minAmount(session))
                .put("max", tournament == null ? MAX_AMOUNT : tournament.fixedAmount).toString());
        JSONObject steps = new JSONObject();
        for (Map.Entry<Integer, Double> step : CANCEL_STEPS.entrySet()) steps.put(step.getKey().toString(), step.getValue());
        client.sendEvent("cancelSettings", new JSONObject().put("minSecondsLeft", CANCEL_MIN_SECONDS_LEFT)
                .put("reservedCount", CANCEL_RESERVED).put("steps", steps).toString());
        sendBalances(session);
        sendOpenOrders(session);
    }

    private void changeSymbol(SocketIOClient client, Session session, JSONObject request) throws JSONException {
        Market market = market(request.optString("asset"));
        int period = Math.max(1, request.optInt("period", 1));
        long now = nowSeconds();
        session.asset = request.optString("asset");
        client.sendEvent("updateHistory", new JSONObject().put("asset", session.asset).put("period", period)
                .put("candles", candles(market, period, (Math.floorDiv(now, period) - HISTORY_CANDLES + 1) * period, now + 1))
                .toString());
        if (market != null) client.sendEvent("updateMarketForecast", forecast(market.symbol).toString());
    }

    // The candles of the "offset" seconds before "time" (the server time of the chart's first candle).
    private void loadHistoryPeriod(SocketIOClient client, Session session, JSONObject request) throws JSONException {
        long time = request.getLong("time");
        int period = Math.max(1, request.optInt("period", 1));
        client.sendEvent("loadHistoryPeriod", new JSONObject().put("asset", request.optString("asset")).put("period", period)
                .put("time", time).put("candles", candles(market(request.optString("asset")), period,
                        time - request.optLong("offset"), time)).toString());
    }

    private void openOrder(SocketIOClient client, Session session, JSONObject request) throws JSONException {
        Market market = market(request.optString("asset"));
        long now = nowSeconds();
        double amount = request.optDouble("amount", 0);
        // "closeAt": a server time in seconds; "time": seconds after the server day's midnight
        long closeAt = request.has("closeAt") ? request.getLong("closeAt")
                : Math.floorDiv(now, 86400) * 86400 + request.optLong("time", -1);
        double max = session.tournament == null ? MAX_AMOUNT : session.tournament.fixedAmount;
        String reason = null;
        if (market == null) {
            reason = "UnknownAsset";
        } else if (amount < minAmount(session) || amount > max) {
            reason = "IncorrectAmount";
        } else if (closeAt <= now || closeAt - now > EXPIRATIONS[EXPIRATIONS.length - 1] * 60L
                || session.tournament != null && closeAt > session.tournament.endTime) {
            reason = "IncorrectExpTime";
        } else if (amount > balance(session.user, session.isDemo, session.tournament)) {
            reason = "NotEnoughFunds";
        }
        if (reason != null) {
            client.sendEvent("failopenOrder", new JSONObject().put("reason", reason).toString());
            return;
        }
        Order order = new Order(String.valueOf(nextTicket++), session, market.symbol, request.optInt("command") == 1 ? 1 : 0,
                amount, System.currentTimeMillis(), closeAt * 1000, market.price(now), market.payout);
        credit(order, -amount);
        openOrders.add(order);
        client.sendEvent("successopenOrder", order.json().toString());
        userChanged(session.user);
        forecastChanged(market.symbol);
    }

    private void cancelOrder(SocketIOClient client, Session session, JSONObject request) throws JSONException {
        Order order = null;
        for (Order open : openOrders) {
            if (open.ticket.equals(request.optString("ticket")) && open.user == session.user) order = open;
        }
        boolean allowed = false;
        if (order != null) {
            long now = nowSeconds();
            long open = order.openTime / 1000;
            long close = order.closeTime / 1000;
            Double step = CANCEL_STEPS.get((int) Math.ceil((close - open - 30) / 60.0) * 60);
            allowed = close - now > CANCEL_MIN_SECONDS_LEFT && step != null
                    && EXPIRATIONS.length - CANCEL_RESERVED - (int) Math.ceil((now - open) / step) > 0;
        }
        if (!allowed) {
            client.sendEvent("failcancelOrder", new JSONObject().put("message",
                    order == null ? "There is no such open order." : "This order can no longer be cancelled.").toString());
            return;
        }
        openOrders.remove(order);
        credit(order, order.amount);
        client.sendEvent("successcancelOrder", new JSONObject().put("ticket", order.ticket).put("amount", order.amount).toString());
        userChanged(order.user);
        forecastChanged(order.asset);
    }

    // Once a second: prices move, subscribers get theirs, due orders settle, ended tournaments finish.
    private void tick() {
        synchronized (backend) {
            try {
                long now = nowSeconds();
                for (Market market : markets) market.advanceTo(now);
                for (Session session : sessions.values()) {
                    Market market = market(session.asset);
                    if (market != null) {
                        session.client.sendEvent("updateStream", new JSONObject().put("asset", market.symbol)
                                .put("time", now * 1000).put("price", market.price(now)).toString());
                    }
                }
                settle(now);
                for (BrokerBackend.Tournament tournament : backend.tournaments) {
                    if (!tournament.finished && now >= tournament.endTime) {
                        tournament.finished = true;
                        server.getBroadcastOperations().sendEvent("tournaments/finished", new JSONArray().put(tournament.id).toString());
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // A win pays the amount back with the payout's share of it, a draw the amount, a loss nothing.
    // Orders of one account and asset closing at the same time are reported together.
    private void settle(long now) throws JSONException {
        Map<String, List<Order>> closed = new LinkedHashMap<>();
        Set<String> assets = new LinkedHashSet<>();
        for (Iterator<Order> it = openOrders.iterator(); it.hasNext(); ) {
            Order order = it.next();
            if (order.closeTime / 1000 > now) continue;
            it.remove();
            order.closePrice = market(order.asset).price(order.closeTime / 1000);
            boolean won = order.command == 0 ? order.closePrice > order.openPrice : order.closePrice < order.openPrice;
            order.profit = won ? Math.round(order.amount * order.payout) / 100.0 : order.closePrice == order.openPrice ? 0 : -order.amount;
            credit(order, order.amount + order.profit);
            closedOrders.add(order);
            if (won && ++order.user.wins == 3) {
                for (Session session : sessions.values()) {
                    if (session.user == order.user) session.client.sendEvent("rateApp");
                }
            }
            closed.computeIfAbsent(order.user.id + "/" + order.isDemo + "/" + (order.tournament == null ? "" : order.tournament.id) + "/" + order.asset + "/"
                    + order.closeTime, key -> new ArrayList<>()).add(order);
            assets.add(order.asset);
        }
        for (List<Order> orders : closed.values()) {
            Order first = orders.get(0);
            JSONArray tickets = new JSONArray();
            double profit = 0;
            for (Order order : orders) {
                tickets.put(order.ticket);
                profit += order.profit;
            }
            String result = new JSONObject().put("tickets", tickets).put("asset", first.asset).put("closeTime", first.closeTime)
                    .put("closePrice", first.closePrice).put("profit", profit).toString();
            for (Session session : sessions.values()) {
                if (first.of(session)) session.client.sendEvent("successcloseOrder", result);
            }
            userChanged(first.user);
        }
        for (String asset : assets) forecastChanged(asset);
    }

    /** Sends each session of the user its balances and open deals (after the balances changed). */
    public void userChanged(BrokerBackend.User user) throws JSONException {
        for (Session session : sessions.values()) {
            if (session.user == user) {
                sendBalances(session);
                sendOpenOrders(session);
            }
        }
    }

    // A tournament account's balance goes out as "demo".
    private void sendBalances(Session session) throws JSONException {
        double demo = session.tournament == null ? session.user.demo : balance(session.user, 0, session.tournament);
        session.client.sendEvent("updateBalances", new JSONObject().put("real", Math.round(session.user.real * 100) / 100.0)
                .put("demo", Math.round(demo * 100) / 100.0).toString());
    }

    private void sendOpenOrders(Session session) throws JSONException {
        JSONArray list = new JSONArray();
        for (Order order : openOrders) {
            if (order.of(session)) list.put(order.json());
        }
        session.client.sendEvent("updateOpenedDeals", list.toString());
    }

    // The share of the asset's open amount that is on a rise, in percent (50 without orders).
    private JSONObject forecast(String symbol) throws JSONException {
        double up = 0;
        double all = 0;
        for (Order order : openOrders) {
            if (order.asset.equals(symbol)) {
                all += order.amount;
                if (order.command == 0) up += order.amount;
            }
        }
        return new JSONObject().put("asset", symbol).put("up", all == 0 ? 50 : Math.round(1000 * up / all) / 10.0);
    }

    private void forecastChanged(String symbol) throws JSONException {
        for (Session session : sessions.values()) {
            if (symbol.equals(session.asset)) session.client.sendEvent("updateMarketForecast", forecast(symbol).toString());
        }
    }

    private double minAmount(Session session) {
        return session.tournament == null ? MIN_AMOUNT : session.tournament.fixedAmount;
    }

    private static double balance(BrokerBackend.User user, int isDemo, BrokerBackend.Tournament tournament) {
        return tournament != null ? user.tournamentBalances.getOrDefault(tournament.id, 0.0) : isDemo == 1 ? user.demo : user.real;
    }

    private static void credit(Order order, double amount) {
        if (order.tournament != null) {
            order.user.tournamentBalances.merge(order.tournament.id, amount, Double::sum);
        } else if (order.isDemo == 1) {
            order.user.demo += amount;
        } else {
            order.user.real += amount;
        }
    }

    Market market(String symbol) {
        for (Market market : markets) {
            if (market.symbol.equals(symbol)) return market;
        }
        return null;
    }

    /** The assets in the app's Asset form; the socket's list also gives each one's payout in percent. */
    JSONArray assets(boolean withPayout) throws JSONException {
        JSONArray list = new JSONArray();
        for (Market market : markets) {
            JSONArray expirations = new JSONArray();
            for (int minutes : EXPIRATIONS) expirations.put(minutes);
            JSONObject asset = new JSONObject().put("id", market.id).put("name", market.name).put("symbol", market.symbol)
                    .put("category", market.category).put("precision", market.precision).put("expirations", expirations)
                    .put("type", 0).put("realId", market.id).put("demoId", market.id);
            list.put(withPayout ? asset.put("payout", market.payout) : asset);
        }
        return list;
    }

    // Candles [start ms, open, high, low, close] of the walk, starting at multiples of the period from
    // "from" on and before "to" (seconds); the last one may still be running.
    private static JSONArray candles(Market market, int period, long from, long to) throws JSONException {
        JSONArray list = new JSONArray();
        if (market == null) return list;
        long first = Math.max(from, market.firstSecond);
        for (long start = Math.floorDiv(first + period - 1, period) * period; start < to; start += period) {
            long end = Math.min(start + period, Math.min(to, market.endSecond()));
            if (end <= start) break;
            double open = market.price(start);
            double high = open;
            double low = open;
            double close = open;
            for (long second = start; second < end; second++) {
                close = market.price(second);
                high = Math.max(high, close);
                low = Math.min(low, close);
            }
            list.put(new JSONArray().put(start * 1000).put(open).put(high).put(low).put(close));
        }
        return list;
    }
}
