/*
 * Holds a JSON response envelope of TelecomeBody items with status and message strings, an elapsed
 * time and untyped errors.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppTeleComeAgreeRes(
    val body: List<TelecomeBody>,
    val bodyType: String,
    val elapsedTime: Int,
    val errors: List<Any>,
    val message: String,
    val status: String,
    val timestamp: String
)
