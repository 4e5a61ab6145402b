/*
 * Reads and writes SecureRequestResponse as a JSON object, in the shape of a Moshi generated
 * adapter. fromJson walks the object one key at a time. It matches each name against the options
 * table by index, hands the value to one of three shared nullable adapters, and builds the data
 * class once the object closes. toJson writes all eleven keys in a fixed order through the same
 * adapters.
 */
package com.dorrorio.app.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SecureRequestResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SecureRequestResponse>() {
    /**
     * The order of these names fixes the index that selectName returns, so the branches 0 to 10 in
     * fromJson must stay in step with it. Inserting a name in the middle would shift every later
     * branch.
     */
    private val options = JsonReader.Options.of(
        "success", "trust_level", "server_time", "token",
        "expires_in", "device_id", "message", "trust_score",
        "last_seen", "request_frequency", "reason"
    )
    /**
     * The boxed Boolean type lets a JSON null come back as a Kotlin null. The single Boolean field
     * uses this instance.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    /**
     * One instance is shared by all seven String fields, not only trustLevel.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "trustLevel")
    /**
     * One instance is shared by the three Int fields: expiresIn, trustScore and requestFrequency.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "expiresIn")

    override fun fromJson(reader: JsonReader): SecureRequestResponse {
        // Each local starts as null, so a key absent from the JSON leaves that field null. A key
        // that appears twice keeps the last value read.
        var success: Boolean? = null
        var trustLevel: String? = null
        var serverTime: String? = null
        var token: String? = null
        var expiresIn: Int? = null
        var deviceId: String? = null
        var message: String? = null
        var trustScore: Int? = null
        var lastSeen: String? = null
        var requestFrequency: Int? = null
        var reason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For a known key such as "trust_score", selectName returns 7, and the value is read
            // as an Int. It returns -1 for an unknown name without consuming it, which is why that
            // branch skips both the name and the value.
            when (reader.selectName(options)) {
                0 -> success = nullableBooleanAdapter.fromJson(reader)
                1 -> trustLevel = nullableStringAdapter.fromJson(reader)
                2 -> serverTime = nullableStringAdapter.fromJson(reader)
                3 -> token = nullableStringAdapter.fromJson(reader)
                4 -> expiresIn = nullableIntAdapter.fromJson(reader)
                5 -> deviceId = nullableStringAdapter.fromJson(reader)
                6 -> message = nullableStringAdapter.fromJson(reader)
                7 -> trustScore = nullableIntAdapter.fromJson(reader)
                8 -> lastSeen = nullableStringAdapter.fromJson(reader)
                9 -> requestFrequency = nullableIntAdapter.fromJson(reader)
                10 -> reason = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // No defaults or checks are applied here. An empty object {} therefore yields a response
        // whose fields are all null.
        return SecureRequestResponse(
            success, trustLevel, serverTime, token, expiresIn,
            deviceId, message, trustScore, lastSeen,
            requestFrequency, reason
        )
    }

    override fun toJson(writer: JsonWriter, value_: SecureRequestResponse?) {
        if (value_ == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Keys are written in the same order as the options table. Each name is followed by its
        // value through the adapter for that field's type.
        writer.beginObject()
        writer.name("success"); nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("trust_level"); nullableStringAdapter.toJson(writer, value_.trustLevel)
        writer.name("server_time"); nullableStringAdapter.toJson(writer, value_.serverTime)
        writer.name("token"); nullableStringAdapter.toJson(writer, value_.token)
        writer.name("expires_in"); nullableIntAdapter.toJson(writer, value_.expiresIn)
        writer.name("device_id"); nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("message"); nullableStringAdapter.toJson(writer, value_.message)
        writer.name("trust_score"); nullableIntAdapter.toJson(writer, value_.trustScore)
        writer.name("last_seen"); nullableStringAdapter.toJson(writer, value_.lastSeen)
        writer.name("request_frequency"); nullableIntAdapter.toJson(writer, value_.requestFrequency)
        writer.name("reason"); nullableStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SecureRequestResponse)"
}
