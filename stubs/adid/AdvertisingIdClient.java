// Stand-in for the advertising-id service (an ad service, not rebuilt): gives this install a
// random id, kept for the life of the process, the way a device's resettable ad id looks.
package adid;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {
    private static String id;

    private AdvertisingIdClient() {
    }

    public static synchronized String getId(Context context) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
