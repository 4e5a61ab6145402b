/*
 * Converts VodInfo to and from a JSON object with an "info" entry and a "movie_data" entry. Each
 * nested value is handed to the Moshi adapter for VodInfoData or VodMovieData, so those adapters'
 * rules for unknown and missing keys apply inside. Unknown keys at this level are skipped, and
 * absent ones stay null.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VodInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VodInfo>() {
    /**
     * Index 0 is "info" and 1 is "movie_data", and the when branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("info", "movie_data")

    private val nullableVodInfoDataAdapter: JsonAdapter<VodInfoData?> =
        moshi.adapter(VodInfoData::class.java, emptySet(), "info")

    private val nullableVodMovieDataAdapter: JsonAdapter<VodMovieData?> =
        moshi.adapter(VodMovieData::class.java, emptySet(), "movieData")

    /**
     * Capacity 29 is 21 for "GeneratedJsonAdapter(", plus 7 for "VodInfo", plus 1.
     */
    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("VodInfo").append(')') }

    override fun fromJson(reader: JsonReader): VodInfo {
        var info: VodInfoData? = null
        var movieData: VodMovieData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> info = nullableVodInfoDataAdapter.fromJson(reader)
                1 -> movieData = nullableVodMovieDataAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VodInfo(
            info = info,
            movieData = movieData
        )
    }

    /**
     * Null input throws; otherwise both keys are written in a fixed order whatever their values.
     */
    override fun toJson(writer: JsonWriter, value_: VodInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("info")
        nullableVodInfoDataAdapter.toJson(writer, value_.info)
        writer.name("movie_data")
        nullableVodMovieDataAdapter.toJson(writer, value_.movieData)
        writer.endObject()
    }
}
