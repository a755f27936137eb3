/*
 * Declares a suspend Retrofit GET whose type query carries telecomeType and which sends a fixed
 * hospitalCd header on every call.
 */
package telecom.agree

import com.melvirio.mcare.lib.telecom.agree.network.AppTeleComeAgreeRes
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface TelecomeAgreeService {

  // 통신사 이용 동의
  // 식별 코드 - 병원코드
  @Headers("hospitalCd:11100800")
  @GET("/admin-api/api/terms/v4/MCAREH01")
  suspend fun requestTelecomeAgree(@Query("type") telecomeType: String): Response<AppTeleComeAgreeRes>
}
