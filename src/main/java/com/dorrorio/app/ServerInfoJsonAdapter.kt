/*
 * Converts ServerInfo to and from JSON with Moshi without reflection. fromJson matches each key by
 * its index in a fixed option list, fills one local variable per field and then builds the object.
 * toJson writes all eight keys in that same order. Field values go through a String adapter and a
 * Long adapter taken from the Moshi instance passed in.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [ServerInfo] that reads and writes its fields without reflection.
 */
class ServerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ServerInfo>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches below must
     * keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url", "port", "https_port", "server_protocol", "rtmp_port", "timezone", "timestamp_now", "time_now"
    )

    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * javaObjectType asks for the boxed java.lang.Long, so the adapter can represent JSON null.
     */
    private val nullableLongAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "timestampNow")

    override fun fromJson(reader: JsonReader): ServerInfo {
        var url: String? = null
        var port: String? = null
        var httpsPort: String? = null
        var serverProtocol: String? = null
        var rtmpPort: String? = null
        var timezone: String? = null
        var timestampNow: Long? = null
        var timeNow: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and that key and its value are
            // skipped; a key that appears twice keeps its last value.
            when (reader.selectName(options)) {
                0 -> url = nullableStringAdapter.fromJson(reader)
                1 -> port = nullableStringAdapter.fromJson(reader)
                2 -> httpsPort = nullableStringAdapter.fromJson(reader)
                3 -> serverProtocol = nullableStringAdapter.fromJson(reader)
                4 -> rtmpPort = nullableStringAdapter.fromJson(reader)
                5 -> timezone = nullableStringAdapter.fromJson(reader)
                6 -> timestampNow = nullableLongAdapter.fromJson(reader)
                7 -> timeNow = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Keys that were absent from the input stay null.
        return ServerInfo(
            url = url,
            port = port,
            httpsPort = httpsPort,
            serverProtocol = serverProtocol,
            rtmpPort = rtmpPort,
            timezone = timezone,
            timestampNow = timestampNow,
            timeNow = timeNow
        )
    }

    override fun toJson(writer: JsonWriter, value: ServerInfo?) {
        if (value == null) {
            // A null top-level value is rejected; callers wrap the adapter with nullSafe() to
            // handle null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether null pairs appear depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("port")
        nullableStringAdapter.toJson(writer, value.port)
        writer.name("https_port")
        nullableStringAdapter.toJson(writer, value.httpsPort)
        writer.name("server_protocol")
        nullableStringAdapter.toJson(writer, value.serverProtocol)
        writer.name("rtmp_port")
        nullableStringAdapter.toJson(writer, value.rtmpPort)
        writer.name("timezone")
        nullableStringAdapter.toJson(writer, value.timezone)
        writer.name("timestamp_now")
        nullableLongAdapter.toJson(writer, value.timestampNow)
        writer.name("time_now")
        nullableStringAdapter.toJson(writer, value.timeNow)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ServerInfo)"
}
