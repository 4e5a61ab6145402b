/*
 * Converts between a JSON object and GetStreamResponse by hand, key by key. The constructor asks
 * Moshi for one delegate adapter per value kind, and every property of that kind shares it.
 * fromJson walks the object's keys, matches each against the options table by index, decodes the
 * value into a local, and builds the response once the object closes. toJson writes the same keys
 * in the same order. Both directions work only while the options order matches the when branches.
 */
package com.dorrorio.app.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi is used only at construction to resolve the delegates, so a type Moshi cannot adapt makes
 * building this adapter throw.
 */
class GetStreamResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetStreamResponse>() {
    
    /**
     * selectName returns a key's position in this list, so "success" is 0 and "m3u_signed_url" is
     * 16; inserting or reordering an entry shifts every later index, and the when branches in
     * fromJson must follow.
     */
    private val options = JsonReader.Options.of(
        "success",
        "message",
        "device_id",
        "status",
        "license_type",
        "trust_level",
        "trust_score",
        "last_seen",
        "request_frequency",
        "server_time",
        "playlist_assignments",
        "features",
        "xtream_signed_url",
        "xtream_stream_base_signed",
        "xtream_vod_signed_url",
        "xtream_vod_base_signed",
        "m3u_signed_url"
    )
    
    // Boxed types so that JSON nulls are accepted.
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")
    /**
     * One String delegate serves every text property; the "message" argument only labels the
     * property in lookup errors.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "message")
    /**
     * Shared by trust_score and request_frequency; reading an Int fails on a fractional number
     * such as 2.5 instead of truncating it.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "trustScore")
    /**
     * Built from the parameterized List<PlaylistAssignment> type, so each array element is decoded
     * by Moshi's adapter for PlaylistAssignment.
     */
    private val nullableListOfPlaylistAssignmentAdapter = moshi.adapter<List<PlaylistAssignment>?>(
        Types.newParameterizedType(List::class.java, PlaylistAssignment::class.java),
        emptySet(),
        "playlistAssignments"
    )
    /**
     * Any leaves "features" untyped: Moshi yields maps, lists, strings, booleans, null, or Double
     * for every number, so callers must cast, and 3 comes back as 3.0.
     */
    private val nullableAnyAdapter = moshi.adapter<Any?>(Any::class.java, emptySet(), "features")
    
    /**
     * Reads exactly one JSON object with its keys in any order; a missing key leaves its property
     * null, and a repeated key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): GetStreamResponse {
        reader.beginObject()
        
        var success: Boolean? = null
        var message: String? = null
        var deviceId: String? = null
        var status: String? = null
        var licenseType: String? = null
        var trustLevel: String? = null
        var trustScore: Int? = null
        var lastSeen: String? = null
        var requestFrequency: Int? = null
        var serverTime: String? = null
        var playlistAssignments: List<PlaylistAssignment>? = null
        var features: Any? = null
        var xtreamSignedUrl: String? = null
        var xtreamStreamBaseSigned: String? = null
        var xtreamVodSignedUrl: String? = null
        var xtreamVodBaseSigned: String? = null
        var m3uSignedUrl: String? = null
        
        while (reader.hasNext()) {
            // For {"trust_score": 7}, selectName returns 6, so only trustScore becomes 7.
            when (reader.selectName(options)) {
                0 -> success = nullableBooleanAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> deviceId = nullableStringAdapter.fromJson(reader)
                3 -> status = nullableStringAdapter.fromJson(reader)
                4 -> licenseType = nullableStringAdapter.fromJson(reader)
                5 -> trustLevel = nullableStringAdapter.fromJson(reader)
                6 -> trustScore = nullableIntAdapter.fromJson(reader)
                7 -> lastSeen = nullableStringAdapter.fromJson(reader)
                8 -> requestFrequency = nullableIntAdapter.fromJson(reader)
                9 -> serverTime = nullableStringAdapter.fromJson(reader)
                10 -> playlistAssignments = nullableListOfPlaylistAssignmentAdapter.fromJson(reader)
                11 -> features = nullableAnyAdapter.fromJson(reader)
                12 -> xtreamSignedUrl = nullableStringAdapter.fromJson(reader)
                13 -> xtreamStreamBaseSigned = nullableStringAdapter.fromJson(reader)
                14 -> xtreamVodSignedUrl = nullableStringAdapter.fromJson(reader)
                15 -> xtreamVodBaseSigned = nullableStringAdapter.fromJson(reader)
                16 -> m3uSignedUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // -1 means the key is not in options, so the name and its whole value, nested
                    // objects included, are consumed and unknown keys do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        
        // Runs after the loop so the reader leaves this object and the caller can go on with what
        // follows it.
        reader.endObject()
        
        return GetStreamResponse(
            success = success,
            message = message,
            deviceId = deviceId,
            status = status,
            licenseType = licenseType,
            trustLevel = trustLevel,
            trustScore = trustScore,
            lastSeen = lastSeen,
            requestFrequency = requestFrequency,
            serverTime = serverTime,
            playlistAssignments = playlistAssignments,
            features = features,
            xtreamSignedUrl = xtreamSignedUrl,
            xtreamStreamBaseSigned = xtreamStreamBaseSigned,
            xtreamVodSignedUrl = xtreamVodSignedUrl,
            xtreamVodBaseSigned = xtreamVodBaseSigned,
            m3uSignedUrl = m3uSignedUrl
        )
    }
    
    /**
     * Writes all keys in the options order, null or not.
     */
    override fun toJson(writer: JsonWriter, value: GetStreamResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        
        // A null property is passed on as JSON null; whether its key then appears depends on the
        // writer's serializeNulls setting.
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value.success)
        
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        
        writer.name("device_id")
        nullableStringAdapter.toJson(writer, value.deviceId)
        
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        
        writer.name("license_type")
        nullableStringAdapter.toJson(writer, value.licenseType)
        
        writer.name("trust_level")
        nullableStringAdapter.toJson(writer, value.trustLevel)
        
        writer.name("trust_score")
        nullableIntAdapter.toJson(writer, value.trustScore)
        
        writer.name("last_seen")
        nullableStringAdapter.toJson(writer, value.lastSeen)
        
        writer.name("request_frequency")
        nullableIntAdapter.toJson(writer, value.requestFrequency)
        
        writer.name("server_time")
        nullableStringAdapter.toJson(writer, value.serverTime)
        
        writer.name("playlist_assignments")
        nullableListOfPlaylistAssignmentAdapter.toJson(writer, value.playlistAssignments)
        
        writer.name("features")
        // The value is written according to its runtime type, so a map read from "features" goes
        // back out as a JSON object.
        nullableAnyAdapter.toJson(writer, value.features)
        
        writer.name("xtream_signed_url")
        nullableStringAdapter.toJson(writer, value.xtreamSignedUrl)
        
        writer.name("xtream_stream_base_signed")
        nullableStringAdapter.toJson(writer, value.xtreamStreamBaseSigned)
        
        writer.name("xtream_vod_signed_url")
        nullableStringAdapter.toJson(writer, value.xtreamVodSignedUrl)
        
        writer.name("xtream_vod_base_signed")
        nullableStringAdapter.toJson(writer, value.xtreamVodBaseSigned)
        
        writer.name("m3u_signed_url")
        nullableStringAdapter.toJson(writer, value.m3uSignedUrl)
        
        writer.endObject()
    }
    
    /**
     * Label shown when this adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(GetStreamResponse)"
}
