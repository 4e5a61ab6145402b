/*
 * Converts UserInfo to and from JSON using Moshi's streaming reader and writer. The constructor
 * asks the Moshi instance for three delegate adapters: one for nullable strings, one for a
 * nullable string list and one for an untyped value. fromJson and toJson route each property
 * through the matching delegate. Reading collects fields into locals in whatever order the keys
 * arrive, then builds the object once the JSON object closes. Writing emits all eleven keys in a
 * fixed order.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserInfoJsonAdapter (
    moshi: Moshi
) : JsonAdapter<UserInfo>() {
    /**
     * The indices of this list are the branch numbers in fromJson, so 0 is username and 10 is
     * auth. Adding or reordering a name means changing both places together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password", "status",
            "exp_date", "is_trial", "active_cons", "created_at", "max_connections",
            "allowed_output_formats", "message", "auth")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "username")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "allowedOutputFormats")

    /**
     * For auth, Moshi's adapter for Any yields plain maps, lists, strings, doubles or booleans,
     * matching whatever shape the JSON holds.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(Any::class.java, emptySet(),
            "auth")

    override fun fromJson(reader: JsonReader): UserInfo {
        var username: String? = null
        var password: String? = null
        var status: String? = null
        var expDate: String? = null
        var isTrial: String? = null
        var activeConnections: String? = null
        var createdAt: String? = null
        var maxConnections: String? = null
        var allowedOutputFormats: List<String>? = null
        var message: String? = null
        var auth: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites its earlier value, and a key that never appears
            // leaves its local null, so no field is required.
            when (reader.selectName(options)) {
                0 -> username = nullableStringAdapter.fromJson(reader)
                1 -> password = nullableStringAdapter.fromJson(reader)
                2 -> status = nullableStringAdapter.fromJson(reader)
                3 -> expDate = nullableStringAdapter.fromJson(reader)
                4 -> isTrial = nullableStringAdapter.fromJson(reader)
                5 -> activeConnections = nullableStringAdapter.fromJson(reader)
                6 -> createdAt = nullableStringAdapter.fromJson(reader)
                7 -> maxConnections = nullableStringAdapter.fromJson(reader)
                8 -> allowedOutputFormats = nullableListOfStringAdapter.fromJson(reader)
                9 -> message = nullableStringAdapter.fromJson(reader)
                10 -> auth = nullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed: skipName consumes the key and skipValue consumes the
                    // whole value, nested objects included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserInfo(
            username = username,
            password = password,
            status = status,
            expDate = expDate,
            isTrial = isTrial,
            activeConnections = activeConnections,
            createdAt = createdAt,
            maxConnections = maxConnections,
            allowedOutputFormats = allowedOutputFormats,
            message = message,
            auth = auth
        )
    }

    override fun toJson(writer: JsonWriter, value: UserInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties still reach their delegate after their name is written. With Moshi's
        // default writer, where serializeNulls is off, such a name and null pair is dropped from
        // the output.
        writer.beginObject()
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("exp_date")
        nullableStringAdapter.toJson(writer, value.expDate)
        writer.name("is_trial")
        nullableStringAdapter.toJson(writer, value.isTrial)
        writer.name("active_cons")
        nullableStringAdapter.toJson(writer, value.activeConnections)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value.createdAt)
        writer.name("max_connections")
        nullableStringAdapter.toJson(writer, value.maxConnections)
        writer.name("allowed_output_formats")
        nullableListOfStringAdapter.toJson(writer, value.allowedOutputFormats)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("auth")
        nullableAnyAdapter.toJson(writer, value.auth)
        writer.endObject()
    }

    /**
     * Capacity 30 fits the label exactly: 21 characters of prefix, 8 for UserInfo and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserInfo").append(')')
    }
}
