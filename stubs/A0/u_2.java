package A0;

import android.content.Context;

/**
 * Stand-in for an outside SDK's holder of the application context (obfuscated name kept as
 * CacheDirCallable imports it). Nothing in this program sets it.
 */
public final class u_2 {
    public static Context i;
}
