/*
 * Holds one terms-of-service item whose fields are renamed from their JSON keys, plus a mutable
 * isChecked flag that defaults to false.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LHAppTermsOfServiceResContent(
    var isChecked: Boolean = false,
    @Json(name = "id") val tosId: Int,
    @Json(name = "required") val isRequired: Boolean,
    @Json(name = "termsCd") val termsCd: String,
    @Json(name = "termsDesc") val content: String,
    @Json(name = "termsNm") val title: String
) {
}
