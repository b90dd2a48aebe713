/*
 * Posts runnables to the main thread's message queue through one shared Handler, so they run later
 * in the order they were posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
