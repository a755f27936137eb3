package telecom.agree

import android.content.Context
import network.RetrofitFactory

object TelecomeServiceFactory {

  fun createService(context: Context, baseUrl: String): TelecomeAgreeService {
    // The false flag is passed through unchanged to createRetrofit.
    return RetrofitFactory.createRetrofit(context, baseUrl, false).build().create(TelecomeAgreeService::class.java)
  }
}
