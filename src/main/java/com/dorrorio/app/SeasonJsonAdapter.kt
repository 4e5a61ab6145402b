/*
 * Converts Season to and from a JSON object with Moshi, mapping snake_case keys such as
 * season_number and air_date onto the five constructor arguments. Values collect in local
 * variables while keys arrive in any order. The Season is built only after the object closes, so
 * season_number must be present and non-null, while the other four fields may be absent or null.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [Season].
 */
class SeasonJsonAdapter(moshi: Moshi) : JsonAdapter<Season>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("season_number", "name", "episode_count", "cover", "air_date")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "seasonNumber")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * The boxed Int type lets a JSON null episode_count read as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "episodeCount")

    override fun fromJson(reader: JsonReader): Season {
        reader.beginObject()
        var seasonNumber: Int? = null
        var name: String? = null
        var episodeCount: Int? = null
        var cover: String? = null
        var airDate: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Indexes follow the order of names in options. A null season_number throws at
                // once, while an absent one is caught only after endObject.
                0 -> seasonNumber = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> episodeCount = nullableIntAdapter.fromJson(reader)
                3 -> cover = nullableStringAdapter.fromJson(reader)
                4 -> airDate = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Season(
            seasonNumber ?: throw Util.missingProperty("seasonNumber", "season_number", reader),
            name,
            episodeCount,
            cover,
            airDate
        )
    }

    /**
     * Writes every key in a fixed order. A null field is passed to its adapter here rather than
     * skipped.
     */
    override fun toJson(writer: JsonWriter, value_: Season?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("episode_count")
        nullableIntAdapter.toJson(writer, value_.episodeCount)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("air_date")
        nullableStringAdapter.toJson(writer, value_.airDate)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(28) { append("GeneratedJsonAdapter(").append("Season").append(')') }
}
