package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled to within a few items of its end: once per page,
 * and only while hasMore says the last page was full.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** Whether the last page loaded was full, so a further one may exist. */
    public static boolean hasMore = true;

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    /** The adapter the list showed when paging began; another one in the same list (a tab) is not paged. */
    private RecyclerView.Adapter<?> adapter;

    /** context: the screen that shows the list (the paging itself needs only the layout manager). */
    public EndlessScrollListener(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
    }

    /** page: 1 for the first page after the one shown at the start, and so on. */
    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        if (adapter == null) adapter = view.getAdapter();
        if (view.getAdapter() != adapter) return;
        int total = layoutManager.getItemCount();
        if (total < previousTotal) {
            // the list was emptied or replaced: start counting again
            currentPage = 0;
            previousTotal = total;
            loading = total == 0;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }
}
