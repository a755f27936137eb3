/*
 * Fetches the telecom agreement terms by passing the service request and the caller's remoteError
 * handler to safeApiCall from BaseRemoteRepository. The service is built through
 * TelecomServiceFactory from context and url unless one is passed in.
 */
package telecom.agree

import android.content.Context
import com.melvirio.mcare.lib.telecom.agree.network.AppTeleComeAgreeRes
import com.melvirio.network.base.BaseRemoteRepository
import com.melvirio.network.base.RemoteErrorHandler
import retrofit2.Response

class TelecomeAgreeRepository(
  private val context: Context,
  private val url: String,
  private val service: TelecomeAgreeService = TelecomeServiceFactory.createService(context, url)
) : BaseRemoteRepository() {

  // 실패 시 remoteError 로 오류를 알리고 null 을 반환
  suspend fun fetchTelecomeAgree(telecomeType: String, remoteError: RemoteErrorHandler): Response<AppTeleComeAgreeRes>? {
    return safeApiCall(remoteError) {
      service.requestTelecomeAgree(telecomeType)
    }
  }
}
