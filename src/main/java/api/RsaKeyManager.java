package api;

import android.os.Handler;

import model.RsaKeyResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the identity server's RSA public key. The handler gets a Message whose obj is the
 * RsaKeyResponse, or the failure (a Throwable or the HTTP status code).
 */
public class RsaKeyManager {
    private static final RsaKeyManager instance = new RsaKeyManager();

    public static RsaKeyManager getInstance() {
        return instance;
    }

    public void requestRsaKey(Handler handler) {
        ApiProvider.getService().requestRsaKey().enqueue(new Callback<RsaKeyResponse>() {
            @Override
            public void onResponse(Call<RsaKeyResponse> call, Response<RsaKeyResponse> response) {
                // Retrofit gives no body for a non-2xx status, so then the status code is sent
                // instead.
                Object result = response.body() != null ? response.body() : response.code();
                handler.obtainMessage(0, result).sendToTarget();
            }

            @Override
            public void onFailure(Call<RsaKeyResponse> call, Throwable t) {
                // Every outcome uses what 0, so the handler can tell them apart only by the obj's
                // type.
                handler.obtainMessage(0, t).sendToTarget();
            }
        });
    }
}
