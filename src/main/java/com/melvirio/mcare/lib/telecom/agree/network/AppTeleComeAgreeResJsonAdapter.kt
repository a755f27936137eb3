/*
 * Converts between JSON objects and AppTeleComeAgreeRes through Moshi, handing each value to a
 * per-type adapter fetched from the Moshi instance at construction. fromJson accepts the seven
 * keys in any order and collects them in nullable locals. It builds the result only after
 * endObject, so a key that is absent fails once the whole object is consumed, while a key holding
 * JSON null fails at once. toJson writes the same seven keys in a fixed order.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

public class AppTeleComeAgreeResJsonAdapter(moshi: Moshi) : JsonAdapter<AppTeleComeAgreeRes>() {
    /**
     * The position of each key here is the index that selectName returns, and the when branches in
     * fromJson match on that index, so reordering one without the other sends values to the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("body", "bodyType",
            "elapsedTime", "errors", "message", "status", "timestamp")

    private val bodyAdapter: JsonAdapter<List<TelecomeBody>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            TelecomeBody::class.java), emptySet(), "body")

    /**
     * This one string adapter serves bodyType, message, status and timestamp.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "bodyType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "elapsedTime")

    /**
     * The elements have no declared type, so each error entry becomes whatever Moshi's adapter for
     * Any produces for it.
     */
    private val errorsAdapter: JsonAdapter<List<Any>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, Any::class.java), emptySet(),
            "errors")

    override fun toString(): String = "GeneratedJsonAdapter(${"AppTeleComeAgreeRes"})"

    override fun fromJson(reader: JsonReader): AppTeleComeAgreeRes {
        var body: List<TelecomeBody>? = null
        var bodyType: String? = null
        var elapsedTime: Int? = null
        var errors: List<Any>? = null
        var message: String? = null
        var status: String? = null
        var timestamp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key present with a JSON null value throws here, and a repeated key overwrites
                // the earlier value.
                0 -> body = bodyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                        "body", reader)
                1 -> bodyType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyType",
                        "bodyType", reader)
                2 -> elapsedTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elapsedTime",
                        "elapsedTime", reader)
                3 -> errors = errorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errors",
                        "errors", reader)
                4 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                5 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                6 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
            }
        }
        reader.endObject()
        // Any key that never appeared leaves its local null, which throws missingProperty naming
        // that field.
        return AppTeleComeAgreeRes(
                body = body ?: throw Util.missingProperty("body", "body", reader),
                bodyType = bodyType ?: throw Util.missingProperty("bodyType", "bodyType",
                        reader),
                elapsedTime = elapsedTime ?: throw Util.missingProperty("elapsedTime",
                        "elapsedTime", reader),
                errors = errors ?: throw Util.missingProperty("errors", "errors", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_:
            AppTeleComeAgreeRes?) {
        // Null values are rejected, so callers that need nullable output must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("body")
        bodyAdapter.toJson(writer, value_.body)
        writer.name("bodyType")
        stringAdapter.toJson(writer, value_.bodyType)
        writer.name("elapsedTime")
        intAdapter.toJson(writer, value_.elapsedTime)
        writer.name("errors")
        errorsAdapter.toJson(writer, value_.errors)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
