/*
 * Wraps the JSON content array as a list of terms-of-service items.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LHAppTermsOfServiceRes(
    @Json(name = "content") val tosList: List<LHAppTermsOfServiceResContent>
) {
}
