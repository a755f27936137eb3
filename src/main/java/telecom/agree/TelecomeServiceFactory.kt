package telecom.agree

import android.content.Context
import com.melvirio.mcare.lib.network.createNetworkClient

object TelecomeServiceFactory {

  fun createService(context: Context, baseUrl: String): TelecomeAgreeService {
    // The false flag is passed through unchanged to createNetworkClient.
    return createNetworkClient(context, baseUrl, false).build().create(TelecomeAgreeService::class.java)
  }
}
