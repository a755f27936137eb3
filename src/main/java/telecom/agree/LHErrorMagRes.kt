package telecom.agree

import com.google.gson.annotations.SerializedName

/**
 * 에러 응답
 */
data class LHErrorMagRes(
  @SerializedName("status")
  val status: Int,
  @SerializedName("code")
  val code: String,
  @SerializedName("errors")
  val errors: ArrayList<String>
)
