/*
 * Checks ApiService's multipart upload calls end to end over HTTP against a BrokerBackend running
 * in the same process. The backend is started first, and its base URL is written to the
 * "broker_base_url" preference, because ApiFactory builds the service from that setting. A login
 * then yields the token that is sent as the first text part of each call. The backend's uploads
 * list records requests in arrival order, so entries 0 and 1 belong to the two calls below.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorderex.broker.App;
import com.lorderex.broker.backend.BrokerBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

// The trading screen's uploads (onActivityResult), built the same way, to the backend of the base URL setting.
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Test
    public void uploadsCarryTheTokenTheFieldsAndTheFile() throws Exception {
        BrokerBackend backend = new BrokerBackend();
        // start() returns the base URL that the service created below is built from.
        App.getPreferences().edit().putString("broker_base_url", backend.start()).commit();
        try {
            String token = backend.login("ann@example.com", "secret12");
            ApiService service = ApiFactory.from(App.getContext()).create(ApiService.class);
            byte[] image = "not really a png".getBytes(StandardCharsets.UTF_8);
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", "scan.png",
                    RequestBody.create(MediaType.parse("image/*"), image));
            RequestBody text = RequestBody.create(MediaType.parse("text/plain"), token);

            // The email is not among the parts sent; the backend matches it to the token. The
            // third text part is the one the backend stores as "pin".
            Response<?> response = service.uploadDetailsFile(text, RequestBody.create(MediaType.parse("text/plain"), "hello"),
                    RequestBody.create(MediaType.parse("text/plain"), "1234"),
                    RequestBody.create(MediaType.parse("text/plain"), "s3cret"), file).execute();
            assertEquals(200, response.code());
            BrokerBackend.Upload upload = backend.uploads.get(0);
            assertEquals("details", upload.kind);
            assertEquals("ann@example.com", upload.email);
            assertEquals("1234", upload.fields.get("pin"));
            assertEquals("scan.png", upload.fileName);
            // The file part reaches the backend byte for byte, under its form-data file name.
            assertArrayEquals(image, upload.data);

            // The same token and file parts are reused, and the fourth argument arrives as the
            // upload's "attachmentToken".
            service.uploadAttachment(text, "u1", "a1", file).execute();
            assertEquals("a1", backend.uploads.get(1).fields.get("attachmentToken"));
        } finally {
            // Runs in finally, so the backend stops even when an assertion fails.
            backend.stop();
        }
    }
}
