/*
 * Converts between JSON objects and LHAppTermsOfServiceResContent, mapping the keys id, required,
 * termsDesc and termsNm onto tosId, isRequired, content and title. fromJson gathers values in
 * nullable locals and uses a bit mask to track whether the optional isChecked key appeared. If it
 * did, the primary constructor is called directly. Otherwise the Kotlin default-argument
 * constructor is looked up by reflection once, cached, and called with the mask. toJson always
 * writes all six keys, including isChecked.
 */
package com.melvirio.mcare.lib.telecom.agree.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class LHAppTermsOfServiceResContentJsonAdapter(moshi: Moshi) :
        JsonAdapter<LHAppTermsOfServiceResContent>() {
    /**
     * Positions here are the indices matched in fromJson's when, and index 0 is the only key whose
     * constructor parameter has a default.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isChecked",
            "id", "required", "termsCd", "termsDesc", "termsNm")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isChecked")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "tosId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "termsCd")

    @Volatile
    private var constructorRef: Constructor<LHAppTermsOfServiceResContent>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"LHAppTermsOfServiceResContent"})"

    override fun fromJson(reader: JsonReader): LHAppTermsOfServiceResContent {
        // Starts as false to match the constructor default, but in the reflective path the mask,
        // not this value, decides whether the default is used.
        var isChecked: Boolean? = false
        var tosId: Int? = null
        var isRequired: Boolean? = null
        var termsCd: String? = null
        var content: String? = null
        var title: String? = null
        reader.beginObject()
        // Bit 0 set means isChecked has not been read, and -1 has every bit set, so the mask
        // starts by requesting the default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isChecked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isChecked", "isChecked", reader)
                    // 0xfffffffe is -2, so clearing bit 0 turns -1 into -2, which is the value
                    // tested below.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> tosId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tosId",
                        "id", reader)
                2 -> isRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRequired",
                        "required", reader)
                3 -> termsCd = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("termsCd",
                        "termsCd", reader)
                4 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "termsDesc", reader)
                5 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "termsNm", reader)
            }
        }
        reader.endObject()
        // -2 means the defaulted isChecked was read, so the primary constructor can be used directly
        return if (mask0 == -2) {
            LHAppTermsOfServiceResContent(
                    isChecked = isChecked as Boolean,
                    tosId = tosId ?: throw Util.missingProperty("tosId", "id",
                            reader),
                    isRequired = isRequired ?: throw Util.missingProperty("isRequired",
                            "required", reader),
                    termsCd = termsCd ?: throw Util.missingProperty("termsCd", "termsCd",
                            reader),
                    content = content ?: throw Util.missingProperty("content",
                            "termsDesc", reader),
                    title = title ?: throw Util.missingProperty("title", "termsNm", reader)
            )
        } else {
            // This signature is the primary parameters followed by an Int mask and the marker
            // type, which is the synthetic constructor Kotlin provides for default arguments.
            // getDeclaredConstructor throws if no such constructor exists.
            val constructorRef =
                    constructorRef ?:
                    LHAppTermsOfServiceResContent::class.java.getDeclaredConstructor(Boolean::class.java,
                    Int::class.java, Boolean::class.java, String::class.java, String::class.java, String::class.java,
                            Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { constructorRef = it }
            // For example, JSON without isChecked leaves mask0 at -1 with bit 0 still set, so the
            // constructor substitutes the default false for the isChecked passed in. Required
            // fields that are absent still throw missingProperty before the call.
            constructorRef.newInstance(isChecked, tosId ?: throw Util.missingProperty("tosId", "id", reader), isRequired
                    ?: throw Util.missingProperty("isRequired", "required", reader), termsCd ?: throw Util.missingProperty("termsCd", "termsCd", reader),
                    content ?: throw Util.missingProperty("content", "termsDesc", reader), title ?: throw Util.missingProperty("title",
                            "termsNm", reader), mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_:
            LHAppTermsOfServiceResContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isChecked")
        booleanAdapter.toJson(writer, value_.isChecked)
        writer.name("id")
        intAdapter.toJson(writer, value_.tosId)
        writer.name("required")
        booleanAdapter.toJson(writer, value_.isRequired)
        writer.name("termsCd")
        stringAdapter.toJson(writer, value_.termsCd)
        writer.name("termsDesc")
        stringAdapter.toJson(writer, value_.content)
        writer.name("termsNm")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
