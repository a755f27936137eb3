package api;

import app.web.ApiClient;
import model.IdVerificationCiRequest;
import model.IdVerificationCiResponse;
import model.IdVerificationRequest;
import model.IdVerificationResponse;
import model.RsaKeyResponse;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's server calls over ApiClient: the identity check at https://api.example and the hospital
 * notice list at https://notice.example/.
 */
public class ApiProvider {

    /** The identity server (phone ID check by SMS). */
    public interface Service {
        @GET("identity/rsa-key")
        Call<RsaKeyResponse> requestRsaKey();

        @POST("identity/sms")
        Call<IdVerificationResponse> requestIdVerification(@Body IdVerificationRequest request);

        @POST("identity/ci")
        Call<IdVerificationCiResponse> requestCiValue(@Body IdVerificationCiRequest request);
    }

    /** The notice server: {"hospitalAll": boolean, "hospitals": [hospital code, ...]}. */
    public interface Api {
        @GET("hospitals")
        Call<ResponseBody> hospitals();

        default void getNoticeHospitals(Callback<ResponseBody> callback) {
            // Asynchronous: it returns at once and the callback gets the raw body of the notice
            // list.
            hospitals().enqueue(callback);
        }
    }

    private static final ApiProvider instance = new ApiProvider();

    /**
     * Both clients come from the ApiClient singleton and are made once, when the single
     * ApiProvider below is built.
     */
    private final Service service = ApiClient.getInstance().getApiClient().create(Service.class);
    private final Api api = ApiClient.getInstance().getNoticeClient().create(Api.class);

    public static ApiProvider getInstance() {
        return instance;
    }

    /**
     * Static, unlike getApi, so callers reach the identity server without calling getInstance().
     */
    public static Service getService() {
        return instance.service;
    }

    public Api getApi() {
        return api;
    }
}
