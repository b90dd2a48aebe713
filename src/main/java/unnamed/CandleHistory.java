package unnamed;

import java.util.ArrayList;
import java.util.Date;

/** Candles in columns: open times, opens, highs, lows and closes. */
public class CandleHistory {

    public static class Dates extends ArrayList<Date> {
        public Date getDate(int index) {
            return get(index);
        }
    }

    public Dates dates = new Dates();
    public ArrayList<Double> opens = new ArrayList<>();
    public ArrayList<Double> highs = new ArrayList<>();
    public ArrayList<Double> lows = new ArrayList<>();
    public ArrayList<Double> closes = new ArrayList<>();

    // The last candle's prices as traded; with Heikin-Ashi the columns hold the averaged ones.
    private int rawIndex = -1;
    private double rawOpen, rawHigh, rawLow, rawClose;

    /**
     * Adds a price tick: it opens a new candle once its time reaches the end of the last candle's
     * period (the new candle starts a whole number of periods after the last one), else it updates
     * the last candle. Returns whether a candle was opened.
     */
    public boolean addTick(Date time, double price, long periodMillis, boolean heikinAshi) {
        int last = dates.size() - 1;
        boolean opened = last < 0 || time.getTime() >= dates.get(last).getTime() + periodMillis;
        if (opened) {
            long start = last < 0 ? time.getTime() - time.getTime() % periodMillis
                    : dates.get(last).getTime() + (time.getTime() - dates.get(last).getTime()) / periodMillis * periodMillis;
            dates.add(new Date(start));
            opens.add(price);
            highs.add(price);
            lows.add(price);
            closes.add(price);
            last++;
            rawIndex = last;
            rawOpen = rawHigh = rawLow = rawClose = price;
        } else {
            if (rawIndex != last) {
                rawIndex = last;
                rawOpen = opens.get(last);
                rawHigh = highs.get(last);
                rawLow = lows.get(last);
            }
            rawHigh = Math.max(rawHigh, price);
            rawLow = Math.min(rawLow, price);
            rawClose = price;
        }
        if (heikinAshi) {
            double close = (rawOpen + rawHigh + rawLow + rawClose) / 4;
            double open = last > 0 ? (opens.get(last - 1) + closes.get(last - 1)) / 2 : opens.get(last);
            opens.set(last, open);
            highs.set(last, Math.max(rawHigh, Math.max(open, close)));
            lows.set(last, Math.min(rawLow, Math.min(open, close)));
            closes.set(last, close);
        } else {
            highs.set(last, rawHigh);
            lows.set(last, rawLow);
            closes.set(last, rawClose);
        }
        return opened;
    }
}
