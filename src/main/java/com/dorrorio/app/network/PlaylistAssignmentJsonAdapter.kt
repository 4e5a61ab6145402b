/*
 * Converts PlaylistAssignment to and from JSON field by field. fromJson walks the object's keys
 * and matches each against a fixed list of nineteen names. It hands each value to one of three
 * shared adapters, for Int, String or Boolean, and builds the data class once the object closes.
 * toJson writes the same nineteen keys in the same order. Unknown keys are skipped, and keys that
 * never appear leave their property null, so no field is required.
 */
package com.dorrorio.app.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlaylistAssignmentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlaylistAssignment>() {

    /**
     * The position of each name here is the index that selectName returns, and the when branches
     * in fromJson depend on it. Inserting a name anywhere but the end shifts every later index, so
     * the branches must be renumbered to match. For example, xtream_host sits at index 10 and so
     * fills xtreamHost.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "assignment_id",
        "playlist_id",
        "playlist_name",
        "source_type",
        "status",
        "hide_from_user",
        "total_live",
        "total_vod",
        "total_series",
        "total_epg",
        "xtream_host",
        "xtream_username",
        "xtream_password",
        "m3u_url",
        "xtream_signed_url",
        "xtream_stream_base_signed",
        "xtream_vod_signed_url",
        "xtream_vod_base_signed",
        "m3u_signed_url"
    )

    /**
     * Int::class.javaObjectType asks Moshi for the boxed Integer adapter, so a JSON null can be
     * read as null. The last argument is only the property name Moshi puts in error messages, and
     * this one adapter serves all six Int fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "assignmentId"
    )

    /**
     * Shared by every String field; the name given is used only in error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "playlistName"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "hideFromUser"
    )

    /**
     * Locals start null and are overwritten as keys arrive; if a key appears twice, the later
     * value wins.
     */
    override fun fromJson(reader: JsonReader): PlaylistAssignment {
        var assignmentId: Int? = null
        var playlistId: Int? = null
        var playlistName: String? = null
        var sourceType: String? = null
        var status: String? = null
        var hideFromUser: Boolean? = null
        var totalLive: Int? = null
        var totalVod: Int? = null
        var totalSeries: Int? = null
        var totalEpg: Int? = null
        var xtreamHost: String? = null
        var xtreamUsername: String? = null
        var xtreamPassword: String? = null
        var m3uUrl: String? = null
        var xtreamSignedUrl: String? = null
        var xtreamStreamBaseSigned: String? = null
        var xtreamVodSignedUrl: String? = null
        var xtreamVodBaseSigned: String? = null
        var m3uSignedUrl: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName consumes a matching key and returns its index, or returns -1 and leaves
            // the key unread.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both calls are needed: the name was not consumed, and skipping only the
                    // value would leave the reader still positioned on the key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> assignmentId = nullableIntAdapter.fromJson(reader)
                1 -> playlistId = nullableIntAdapter.fromJson(reader)
                2 -> playlistName = nullableStringAdapter.fromJson(reader)
                3 -> sourceType = nullableStringAdapter.fromJson(reader)
                4 -> status = nullableStringAdapter.fromJson(reader)
                5 -> hideFromUser = nullableBooleanAdapter.fromJson(reader)
                6 -> totalLive = nullableIntAdapter.fromJson(reader)
                7 -> totalVod = nullableIntAdapter.fromJson(reader)
                8 -> totalSeries = nullableIntAdapter.fromJson(reader)
                9 -> totalEpg = nullableIntAdapter.fromJson(reader)
                10 -> xtreamHost = nullableStringAdapter.fromJson(reader)
                11 -> xtreamUsername = nullableStringAdapter.fromJson(reader)
                12 -> xtreamPassword = nullableStringAdapter.fromJson(reader)
                13 -> m3uUrl = nullableStringAdapter.fromJson(reader)
                14 -> xtreamSignedUrl = nullableStringAdapter.fromJson(reader)
                15 -> xtreamStreamBaseSigned = nullableStringAdapter.fromJson(reader)
                16 -> xtreamVodSignedUrl = nullableStringAdapter.fromJson(reader)
                17 -> xtreamVodBaseSigned = nullableStringAdapter.fromJson(reader)
                18 -> m3uSignedUrl = nullableStringAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        // A key that never appeared in the input reaches the constructor as null.
        return PlaylistAssignment(
            assignmentId = assignmentId,
            playlistId = playlistId,
            playlistName = playlistName,
            sourceType = sourceType,
            status = status,
            hideFromUser = hideFromUser,
            totalLive = totalLive,
            totalVod = totalVod,
            totalSeries = totalSeries,
            totalEpg = totalEpg,
            xtreamHost = xtreamHost,
            xtreamUsername = xtreamUsername,
            xtreamPassword = xtreamPassword,
            m3uUrl = m3uUrl,
            xtreamSignedUrl = xtreamSignedUrl,
            xtreamStreamBaseSigned = xtreamStreamBaseSigned,
            xtreamVodSignedUrl = xtreamVodSignedUrl,
            xtreamVodBaseSigned = xtreamVodBaseSigned,
            m3uSignedUrl = m3uSignedUrl
        )
    }

    /**
     * A null top-level value is refused with an exception, whose message points to nullSafe() as
     * the way to accept null.
     */
    override fun toJson(writer: JsonWriter, value_: PlaylistAssignment?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // All nineteen keys are written in the order of options, even for null properties. Whether
        // a null one actually appears in the output depends on the writer's serializeNulls
        // setting, which drops it when off.
        writer.beginObject()

        writer.name("assignment_id")
        nullableIntAdapter.toJson(writer, value_.assignmentId)

        writer.name("playlist_id")
        nullableIntAdapter.toJson(writer, value_.playlistId)

        writer.name("playlist_name")
        nullableStringAdapter.toJson(writer, value_.playlistName)

        writer.name("source_type")
        nullableStringAdapter.toJson(writer, value_.sourceType)

        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)

        writer.name("hide_from_user")
        nullableBooleanAdapter.toJson(writer, value_.hideFromUser)

        writer.name("total_live")
        nullableIntAdapter.toJson(writer, value_.totalLive)

        writer.name("total_vod")
        nullableIntAdapter.toJson(writer, value_.totalVod)

        writer.name("total_series")
        nullableIntAdapter.toJson(writer, value_.totalSeries)

        writer.name("total_epg")
        nullableIntAdapter.toJson(writer, value_.totalEpg)

        writer.name("xtream_host")
        nullableStringAdapter.toJson(writer, value_.xtreamHost)

        writer.name("xtream_username")
        nullableStringAdapter.toJson(writer, value_.xtreamUsername)

        writer.name("xtream_password")
        nullableStringAdapter.toJson(writer, value_.xtreamPassword)

        writer.name("m3u_url")
        nullableStringAdapter.toJson(writer, value_.m3uUrl)

        writer.name("xtream_signed_url")
        nullableStringAdapter.toJson(writer, value_.xtreamSignedUrl)

        writer.name("xtream_stream_base_signed")
        nullableStringAdapter.toJson(writer, value_.xtreamStreamBaseSigned)

        writer.name("xtream_vod_signed_url")
        nullableStringAdapter.toJson(writer, value_.xtreamVodSignedUrl)

        writer.name("xtream_vod_base_signed")
        nullableStringAdapter.toJson(writer, value_.xtreamVodBaseSigned)

        writer.name("m3u_signed_url")
        nullableStringAdapter.toJson(writer, value_.m3uSignedUrl)

        writer.endObject()
    }

    /**
     * Gives a readable label when this adapter is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "PlaylistAssignment" + ")"
}
