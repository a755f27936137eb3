/*
 * Maps a JSON object with one key, content, to LHAppTermsOfServiceRes and back, handing the list
 * under that key to a Moshi list adapter for LHAppTermsOfServiceResContent.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class LHAppTermsOfServiceResJsonAdapter(moshi: Moshi) : JsonAdapter<LHAppTermsOfServiceRes>() {
    /**
     * selectName gives 0 for content and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content");

    private val tosListAdapter: JsonAdapter<List<LHAppTermsOfServiceResContent>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
        LHAppTermsOfServiceResContent::class.java), emptySet(), "tosList");

    override fun fromJson(reader: JsonReader): LHAppTermsOfServiceRes {
        var tosList: List<LHAppTermsOfServiceResContent>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for content throws; if the key repeats, the last value wins.
                0 -> tosList = tosListAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("tosList", "content", reader)
            }
        }
        reader.endObject()
        // An object without content, such as {}, fails here with missingProperty.
        return LHAppTermsOfServiceRes(
                tosList ?:
                throw Util.missingProperty("tosList", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LHAppTermsOfServiceRes?) {
        // Null input throws unless this adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        tosListAdapter.toJson(writer, value_.tosList)
        writer.endObject()
    }

    /**
     * Capacity 44 is the exact result length: 21 for GeneratedJsonAdapter( plus 22 for the class
     * name plus 1.
     */
    override fun toString(): String = StringBuilder(44).append("GeneratedJsonAdapter(").append("LHAppTermsOfServiceRes")
            .append(')').toString()
}
