package unnamed;

import android.content.Context;

import com.lorderex.broker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one chart indicator: its type, periods, overbought/oversold levels and up to three
 * colours. SetupIndicatorsActivity edits them; MainActivity draws the indicator from them. A null
 * period, level or colour is one the type does not have.
 * <p>
 * Types (periods; lines): 1 ADX (period; ADX line, +DI/-DI band), 2 Bollinger Bands (period,
 * deviation; middle line, upper/lower band), 3 MACD (fast, slow, signal; histogram line, MACD/signal
 * band), 4 Momentum, 5 RSI, 6 SMA, 7 Stochastic (%K period, %D period, slowing; %K/%D band), 8 ATR,
 * 9 EMA, 10 WMA, 11 Williams %R, 12 CCI. 1, 3, 4, 5, 7, 8, 11 and 12 have their own chart under the
 * main one; 1, 7, 8, 11 and 12 need candles.
 */
public class IndicatorConfig {

    public static final int ADX = 1;
    public static final int BOLLINGER_BANDS = 2;
    public static final int MACD = 3;
    public static final int MOMENTUM = 4;
    public static final int RSI = 5;
    public static final int SMA = 6;
    public static final int STOCHASTIC = 7;
    public static final int ATR = 8;
    public static final int EMA = 9;
    public static final int WMA = 10;
    public static final int WILLIAMS_R = 11;
    public static final int CCI = 12;

    private static final String[] NAMES = {"", "ADX", "Bollinger Bands", "MACD", "Momentum", "RSI", "SMA",
            "Stochastic", "ATR", "EMA", "WMA", "Williams %R", "CCI"};

    /** Default periods per type (null: no such period). */
    private static final Integer[][] PERIODS = {{}, {14}, {20, 2}, {12, 26, 9}, {10}, {14}, {20}, {14, 3, 3},
            {14}, {20}, {20}, {14}, {20}};

    /** Default colours per type: the first, secondary and third line. */
    private static final int[][] COLORS = {{}, {0xFFFFC107, 0xFF4CAF50, 0xFFF44336}, {0xFF2196F3, 0xFFFFC107},
            {0xFF2196F3, 0xFFFF9800, 0x809E9E9E}, {0xFF00BCD4}, {0xFF9C27B0}, {0xFFFFEB3B}, {0xFF2196F3, 0xFFFF9800},
            {0xFF8BC34A}, {0xFFFF5722}, {0xFFE91E63}, {0xFF03A9F4}, {0xFFCDDC39}};

    /** How far above its default a period's seekbar goes, per type. */
    private static final int[] MAX = {0, 50, 50, 50, 50, 50, 100, 50, 50, 100, 100, 50, 50};

    private static int lastId = (int) (System.currentTimeMillis() / 1000L);

    public Integer id;

    public int type;

    public Integer period1;

    public Integer period2;

    public Integer period3;

    public Integer overbought;

    public Integer oversold;

    public boolean showUpperLevel;

    public boolean showLowerLevel;

    public Integer color;

    public Integer secondaryColor;

    public Integer color3;

    /** Drawn only on candle charts. */
    public boolean showCandleIcon;

    /** Drawn on its own chart under the main one. */
    public boolean hasOwnChart;

    /** Its own chart shows the current-time marker line. */
    public boolean showMarker;

    public boolean frozen;

    public boolean visible = true;

    public IndicatorConfig(int type) {
        this.type = type;
        hasOwnChart = type != BOLLINGER_BANDS && type != SMA && type != EMA && type != WMA;
        showMarker = hasOwnChart;
        showCandleIcon = type == ADX || type == STOCHASTIC || type == ATR || type == WILLIAMS_R || type == CCI;
        resetToDefaults();
    }

    /** One indicator of each type, with default settings and no id. */
    public static List<IndicatorConfig> defaultList() {
        List<IndicatorConfig> list = new ArrayList<>();
        for (int type = ADX; type <= CCI; type++) {
            list.add(new IndicatorConfig(type));
        }
        return list;
    }

    public static synchronized Integer generateId() {
        return ++lastId;
    }

    public static String typeName(int type) {
        return NAMES[type];
    }

    public static int maxFor(int type) {
        return MAX[type];
    }

    public IndicatorConfig copy() {
        IndicatorConfig copy = new IndicatorConfig(type);
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(IndicatorConfig other) {
        id = other.id;
        type = other.type;
        period1 = other.period1;
        period2 = other.period2;
        period3 = other.period3;
        overbought = other.overbought;
        oversold = other.oversold;
        showUpperLevel = other.showUpperLevel;
        showLowerLevel = other.showLowerLevel;
        color = other.color;
        secondaryColor = other.secondaryColor;
        color3 = other.color3;
        showCandleIcon = other.showCandleIcon;
        hasOwnChart = other.hasOwnChart;
        showMarker = other.showMarker;
        frozen = other.frozen;
        visible = other.visible;
    }

    /** Puts back the type's default periods, levels and colours. */
    public void resetToDefaults() {
        period1 = paramOrNull(1);
        period2 = paramOrNull(2);
        period3 = paramOrNull(3);
        overbought = null;
        oversold = null;
        if (type == RSI) {
            overbought = 70;
            oversold = 30;
        } else if (type == STOCHASTIC) {
            overbought = 80;
            oversold = 20;
        } else if (type == WILLIAMS_R) {
            overbought = -20;
            oversold = -80;
        }
        showUpperLevel = overbought != null;
        showLowerLevel = oversold != null;
        color = colorOrNull(1);
        secondaryColor = colorOrNull(2);
        color3 = colorOrNull(3);
    }

    private Integer paramOrNull(int n) {
        return n <= PERIODS[type].length ? PERIODS[type][n - 1] : null;
    }

    private Integer colorOrNull(int n) {
        return n <= COLORS[type].length ? COLORS[type][n - 1] : null;
    }

    /** The default of period n, which is also the lowest value its seekbar offers. */
    public int paramDefault(int n) {
        Integer value = paramOrNull(n);
        return value == null ? 0 : value;
    }

    public CharSequence paramName(Context context, int n) {
        int name = R.string.indicator_param_period;
        if (type == BOLLINGER_BANDS && n == 2) {
            name = R.string.indicator_param_deviation;
        } else if (type == MACD) {
            name = n == 1 ? R.string.indicator_param_fast_period : n == 2 ? R.string.indicator_param_slow_period
                    : R.string.indicator_param_signal_period;
        } else if (type == STOCHASTIC) {
            name = n == 1 ? R.string.indicator_param_k_period : n == 2 ? R.string.indicator_param_d_period
                    : R.string.indicator_param_slowing;
        }
        return context.getText(name);
    }

    public CharSequence colorName(Context context, int n) {
        int name = R.string.indicator_color_line;
        if (type == ADX) {
            name = n == 1 ? R.string.indicator_color_adx : n == 2 ? R.string.indicator_color_plus_di
                    : R.string.indicator_color_minus_di;
        } else if (type == BOLLINGER_BANDS) {
            name = n == 1 ? R.string.indicator_color_bands : R.string.indicator_color_middle_line;
        } else if (type == MACD) {
            name = n == 1 ? R.string.indicator_color_macd : n == 2 ? R.string.indicator_color_signal
                    : R.string.indicator_color_histogram;
        } else if (type == STOCHASTIC) {
            name = n == 1 ? R.string.indicator_color_k : R.string.indicator_color_d;
        }
        return context.getText(name);
    }

    public int colorFor(int n) {
        return n == 1 ? color : n == 2 ? secondaryColor : color3;
    }

    public int defaultColor(int n) {
        Integer value = colorOrNull(n);
        return value == null ? 0 : value;
    }

    public String getName() {
        return typeName(type);
    }

    /** The periods in brackets, e.g. "(12, 26, 9)". */
    public String getParamsText() {
        StringBuilder text = new StringBuilder("(").append(period1);
        if (period2 != null) {
            text.append(", ").append(period2);
        }
        if (period3 != null) {
            text.append(", ").append(period3);
        }
        return text.append(')').toString();
    }
}
