/*
 * Reads and writes TelecomeBody as a flat JSON object whose keys match its nine property names.
 * fromJson gathers each recognized key into a nullable local and ignores unknown keys. It builds
 * the object only after the whole JSON object is consumed, so every key must be present and
 * non-null. toJson writes all nine keys through three shared delegates for String, Int and
 * Boolean.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class TelecomeBodyJsonAdapter(moshi: Moshi) : JsonAdapter<TelecomeBody>() {
    /**
     * Key order fixes the indices selectName returns: contents is 0 and version is 8. Any other
     * name gives -1, and the when branches below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "hospitalCd", "hospitalName", "id",
            "name", "order", "required", "type", "version")

    /**
     * Shared by contents, hospitalCd, hospitalName, name and type, even though it is created with
     * the name contents.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contents")

    /**
     * Built from the primitive int type and shared by id, order and version.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "required")

    override fun fromJson(reader: JsonReader): TelecomeBody {
        // Each local stays null until its key is read, which is how a missing key is found after
        // the loop. A key that appears twice keeps its last value.
        var contents: String? = null
        var hospitalCd: String? = null
        var hospitalName: String? = null
        var id: Int? = null
        var name: String? = null
        var order: Int? = null
        var required: Boolean? = null
        var type: String? = null
        var version: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed, name then value, so the reader stays on the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null value is rejected, not stored. Each branch reports both the property name
                // and the JSON key, which are identical here.
                0 -> contents = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("contents", "contents", reader)
                1 -> hospitalCd = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("hospitalCd", "hospitalCd", reader)
                2 -> hospitalName = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("hospitalName", "hospitalName", reader)
                3 -> id = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                4 -> name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                5 -> order = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("order", "order", reader)
                6 -> required = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("required", "required", reader)
                7 -> type = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                8 -> version = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("version", "version", reader)
            }
        }
        reader.endObject()
        // Any local still null means its key never appeared. For example, an object lacking only
        // version throws missingProperty for version, and {} fails on contents, the first argument
        // checked.
        return TelecomeBody(
                contents = contents ?: throw Util.missingProperty("contents",
                        "contents", reader),
                hospitalCd = hospitalCd ?: throw Util.missingProperty("hospitalCd",
                        "hospitalCd", reader),
                hospitalName = hospitalName ?: throw Util.missingProperty("hospitalName", "hospitalName", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                order = order ?: throw Util.missingProperty("order", "order", reader),
                required = required ?: throw Util.missingProperty("required",
                        "required", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                version = version ?: throw Util.missingProperty("version",
                        "version", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TelecomeBody?) {
        // Null input throws; callers that need null written must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in declaration order, each after its key.
        writer.beginObject()
        writer.name("contents")
        stringAdapter.toJson(writer, value_.contents)
        writer.name("hospitalCd")
        stringAdapter.toJson(writer, value_.hospitalCd)
        writer.name("hospitalName")
        stringAdapter.toJson(writer, value_.hospitalName)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.name("required")
        booleanAdapter.toJson(writer, value_.required)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    /**
     * Capacity 34 equals the result length: 21 for GeneratedJsonAdapter( plus 12 for TelecomeBody
     * plus 1.
     */
    override fun toString(): String = StringBuilder(34).append("GeneratedJsonAdapter(").append("TelecomeBody")
            .append(')').toString()
}
