/*
 * Checks EndlessScrollListener's paging on a real RecyclerView laid out in a Robolectric activity,
 * recording each onLoadMore page number. The listener asks for the next page once per end reached,
 * and asks again only after the adapter has grown. It stays silent while the static hasMore flag
 * is false, and restarts from page 1 for a fresh list. hasMore is shared static state, so it must
 * be left true after the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    private final List<Integer> pages = new ArrayList<>();
    private RecyclerView list;
    private EndlessScrollListener listener;

    @After
    public void tearDown() {
        // Restored here so that a failed assertion made while the flag is false cannot leak into
        // other tests.
        EndlessScrollListener.hasMore = true;
    }

    @Test
    public void nextPageIsAskedForOnceWhenTheEndComesNearAndOnlyWhileMoreExist() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        TradeHistoryAdapter adapter = new TradeHistoryAdapter(activity);
        ArrayList<TradeHistoryItem> trades = page(20);
        adapter.setItems(trades);
        list.setAdapter(adapter);
        // The list becomes the activity's content so that it gets a size and lays out its rows.
        activity.setContentView(list);
        listener = new EndlessScrollListener(layoutManager, activity) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        list.addOnScrollListener(listener);

        scrollTo(0);
        assertEquals(0, pages.size());
        scrollTo(19);
        // The second scroll to the same end adds nothing: page 1 is asked for only once until more
        // rows arrive.
        scrollTo(19);
        assertEquals(List.of(1), pages);

        // the page arrives: the list grows and the next end asks for page 2
        trades.addAll(page(20));
        adapter.refresh();
        scrollTo(39);
        assertEquals(List.of(1, 2), pages);

        // a short page said there are no more
        EndlessScrollListener.hasMore = false;
        trades.addAll(page(20));
        adapter.refresh();
        scrollTo(59);
        assertEquals(List.of(1, 2), pages);

        // a new list (another account) counts its pages from the start
        EndlessScrollListener.hasMore = true;
        // reset() and a scroll over the emptied list come before the fresh page. With that order,
        // the next end asks for page 1 again.
        adapter.reset();
        scrollTo(0);
        adapter.setItems(page(20));
        scrollTo(19);
        assertEquals(List.of(1, 2, 1), pages);
    }

    /**
     * Positions the list and idles the main looper so layout runs. It then calls onScrolled by
     * hand so the listener reads the new visible range.
     */
    private void scrollTo(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        listener.onScrolled(list, 0, 0);
    }

    private static ArrayList<TradeHistoryItem> page(int size) {
        ArrayList<TradeHistoryItem> trades = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TradeHistoryItem item = new TradeHistoryItem();
            item.asset = "EURUSD";
            trades.add(item);
        }
        return trades;
    }
}
