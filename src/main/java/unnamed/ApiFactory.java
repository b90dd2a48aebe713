package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;

/** Retrofit for the broker backend at ConfigRepository.getBaseUrl(); callbacks run on the main thread. */
public final class ApiFactory {
    private ApiFactory() {
    }

    public static Retrofit from(Context context) {
        return new Retrofit.Builder()
                .baseUrl(ConfigRepository.getBaseUrl() + "/")
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
