/*
 * Holds nine required, non-null values; the annotation has Moshi provide its JSON adapter,
 * TelecomeBodyJsonAdapter.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelecomeBody(
    val contents: String,
    val hospitalCd: String,
    val hospitalName: String,
    val id: Int,
    val name: String,
    val order: Int,
    val required: Boolean,
    val type: String,
    val version: Int
)
