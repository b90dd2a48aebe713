/*
 * Declares Retrofit multipart uploads, each returning the raw response body. Each one sends the
 * session token as a "token" part and the file as an unnamed part. The details upload adds
 * message, pin and secret parts. The attachment upload also passes its upload id and attachment
 * token in the query string.
 */
package unnamed;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** The broker backend's uploads (README, "Broker backend formats"): multipart, the session token as a part. */
public interface ApiService {

    @Multipart
    @POST("api/upload/details")
    Call<ResponseBody> uploadDetailsFile(@Part("token") RequestBody token, @Part("message") RequestBody message,
                                         @Part("pin") RequestBody pin, @Part("secret") RequestBody secret,
                                         @Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/document")
    Call<ResponseBody> uploadDocument(@Part("token") RequestBody token, @Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/second-document")
    Call<ResponseBody> uploadSecondDocument(@Part("token") RequestBody token, @Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/avatar")
    Call<ResponseBody> uploadAvatar(@Part("token") RequestBody token, @Part MultipartBody.Part file);

    /**
     * uploadId and attachmentToken go into the URL as query parameters, not as parts; Retrofit
     * leaves out a query parameter whose value is null.
     */
    @Multipart
    @POST("api/upload/attachment")
    Call<ResponseBody> uploadAttachment(@Part("token") RequestBody token, @Query("uploadId") String uploadId,
                                        @Query("attachmentToken") String attachmentToken, @Part MultipartBody.Part file);
}
