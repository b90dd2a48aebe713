package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parsers of the trading server's socket events (formats: README, "Broker backend formats",
 * "Socket events"). Times in the payloads are server-clock milliseconds.
 */
public final class SocketParser {
    private SocketParser() {
    }

    /** "successauth": the account the session signed in to; null when malformed. */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** "true" in any case is true, anything else (such as a disconnect reason) false. */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /** "updateBalances"; a malformed payload leaves the balances as they are. */
    public static Balances parseBalances(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Balances balances = new Balances();
            balances.real = object.getDouble("real");
            balances.demo = object.getDouble("demo");
            return balances;
        } catch (JSONException e) {
            return AppState.getInstance().balances;
        }
    }

    /** "updateMinMaxBetAmount"; a malformed payload leaves the limits as they are. */
    public static AppState.AmountLimits parseAmountLimits(String json) {
        try {
            JSONObject object = new JSONObject(json);
            AppState.AmountLimits limits = new AppState.AmountLimits();
            limits.min = (float) object.getDouble("min");
            limits.max = (float) object.getDouble("max");
            return limits;
        } catch (JSONException e) {
            return AppState.getInstance().amountLimits;
        }
    }

    /** "failcancelOrder": the message to show; null when there is none. */
    public static String parseMessage(String json) {
        try {
            return new JSONObject(json).getString("message");
        } catch (JSONException e) {
            return null;
        }
    }

    /** "successcancelOrder": the cancelled order and the amount paid back; null when malformed. */
    public static RefundResult parseRefund(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new RefundResult(object.getString("ticket"), object.getDouble("amount"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** "cancelSettings"; null when malformed. */
    public static CancelSettings parseSettings(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject steps = object.getJSONObject("steps");
            Map<Integer, Double> stepDurations = new HashMap<>();
            for (Iterator<String> keys = steps.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stepDurations.put(Integer.valueOf(key), steps.getDouble(key));
            }
            return new CancelSettings(object.getLong("minSecondsLeft"), object.getInt("reservedCount"), stepDurations);
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /** "failopenOrder": the reason, such as NotEnoughFunds or IncorrectExpTime; "" when malformed. */
    public static String parseErrorReason(String json) {
        try {
            return new JSONObject(json).getString("reason");
        } catch (JSONException e) {
            return "";
        }
    }

    /** "loadHistoryPeriod" as a line (the closes); null unless it answers the request from startSeconds. */
    public static LineHistory parseLineHistory(String json, int timeOffset, long startSeconds) {
        try {
            return lines(candles(json, null, null, startSeconds + timeOffset));
        } catch (JSONException e) {
            return null;
        }
    }

    /** "updateHistory" as a line (the closes); null unless it is the one for this asset and period. */
    public static LineHistory parseLineHistory(String json, String symbol, int period) {
        try {
            return lines(candles(json, symbol, period, null));
        } catch (JSONException e) {
            return null;
        }
    }

    /** "loadHistoryPeriod"; null unless it answers the request of this period from startSeconds. */
    public static CandleHistory parseCandleHistory(String json, int timeOffset, int period, boolean heikinAshi,
                                                   long startSeconds) {
        try {
            return candleHistory(candles(json, null, period, startSeconds + timeOffset), heikinAshi);
        } catch (JSONException e) {
            return null;
        }
    }

    /** "updateHistory"; null unless it is the one for this asset and period. */
    public static CandleHistory parseCandleHistory(String json, String symbol, int period, boolean heikinAshi) {
        try {
            return candleHistory(candles(json, symbol, period, null), heikinAshi);
        } catch (JSONException e) {
            return null;
        }
    }

    /** "updateMarketForecast": the percentage of the asset's open amount that is on a rise; null when malformed. */
    public static Double parseForecast(String json) {
        try {
            return new JSONObject(json).getDouble("up");
        } catch (JSONException e) {
            return null;
        }
    }

    /** "successcloseOrder": the orders that closed together, with their total profit; null when malformed. */
    public static OrderCloseResult parseCloseResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            OrderCloseResult result = new OrderCloseResult();
            JSONArray tickets = object.getJSONArray("tickets");
            for (int i = 0; i < tickets.length(); i++) {
                result.orderIds.add(tickets.getString(i));
            }
            result.closeTime = object.getLong("closeTime");
            result.closePrice = object.getDouble("closePrice");
            result.profit = object.getDouble("profit");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /** "successopenOrder"; the order gets the id of the tournament signed in to (or null). Null when malformed. */
    public static OpenOrder parseOpenOrder(String json, Integer tournamentId) {
        try {
            return order(new JSONObject(json), tournamentId);
        } catch (JSONException e) {
            return null;
        }
    }

    /** "updateOpenedDeals", as parseOpenOrder; null when malformed. */
    public static ArrayList<OpenOrder> parseOpenOrders(String json, Integer tournamentId) {
        try {
            JSONArray list = new JSONArray(json);
            ArrayList<OpenOrder> orders = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                orders.add(order(list.getJSONObject(i), tournamentId));
            }
            return orders;
        } catch (JSONException e) {
            return null;
        }
    }

    /** "updateStream": the asset's price; a tick of time 0 when it is another asset's or malformed. */
    public static PriceTick parsePriceTick(String json, String symbol) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getString("asset").equals(symbol)) {
                return new PriceTick(object.getLong("time"), object.getDouble("price"));
            }
        } catch (JSONException e) {
            Logger.warn("updateStream: " + e.getMessage());
        }
        return new PriceTick(0, 0);
    }

    /** "updateAssets"; empty when malformed. */
    public static ArrayList<Asset> parseAssets(String json) {
        ArrayList<Asset> assets = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                assets.add(Asset.fromJson(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            assets.clear();
        }
        return assets;
    }

    /** "tournaments/finished": the ids of the tournaments that ended; empty when malformed. */
    public static List<Integer> parseIdList(String json) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getInt(i));
            }
        } catch (JSONException e) {
            ids.clear();
        }
        return ids;
    }

    // The candles of a history answer, or null when it answers another request (asset, period or
    // the server time the request started from, where given).
    private static JSONArray candles(String json, String symbol, Integer period, Long time) throws JSONException {
        JSONObject object = new JSONObject(json);
        boolean answers = (symbol == null || symbol.equals(object.getString("asset")))
                && (period == null || period == object.getInt("period"))
                && (time == null || time == object.getLong("time"));
        return answers ? object.getJSONArray("candles") : null;
    }

    private static LineHistory lines(JSONArray candles) throws JSONException {
        if (candles == null) return null;
        LineHistory history = new LineHistory();
        for (int i = 0; i < candles.length(); i++) {
            JSONArray candle = candles.getJSONArray(i);
            history.dates.add(new Date(candle.getLong(0)));
            history.values.add(candle.getDouble(4));
        }
        return history;
    }

    // Heikin-Ashi candles average each candle with the one before, as CandleHistory.addTick does.
    private static CandleHistory candleHistory(JSONArray candles, boolean heikinAshi) throws JSONException {
        if (candles == null) return null;
        CandleHistory history = new CandleHistory();
        for (int i = 0; i < candles.length(); i++) {
            JSONArray candle = candles.getJSONArray(i);
            double open = candle.getDouble(1);
            double high = candle.getDouble(2);
            double low = candle.getDouble(3);
            double close = candle.getDouble(4);
            if (heikinAshi) {
                double averageClose = (open + high + low + close) / 4;
                if (i > 0) open = (history.opens.get(i - 1) + history.closes.get(i - 1)) / 2;
                close = averageClose;
                high = Math.max(high, Math.max(open, close));
                low = Math.min(low, Math.min(open, close));
            }
            history.dates.add(new Date(candle.getLong(0)));
            history.opens.add(open);
            history.highs.add(high);
            history.lows.add(low);
            history.closes.add(close);
        }
        return history;
    }

    private static OpenOrder order(JSONObject json, Integer tournamentId) throws JSONException {
        OpenOrder order = new OpenOrder();
        order.id = json.getString("ticket");
        order.accountType = json.getInt("isDemo");
        order.asset = json.getString("asset");
        order.direction = json.getInt("command");
        order.openTime = json.getLong("openTime");
        order.closeTime = json.getLong("closeTime");
        order.openPrice = json.getDouble("openPrice");
        order.amount = json.getDouble("amount");
        order.tournamentId = tournamentId;
        return order;
    }
}
