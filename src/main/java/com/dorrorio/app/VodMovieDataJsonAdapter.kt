/*
 * Converts VodMovieData to and from a JSON object of three keys. It reads stream_id through a
 * nullable Int adapter and both text fields through one shared String adapter. Unknown keys are
 * skipped, and missing ones stay null.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VodMovieDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VodMovieData>() {
    /**
     * The indexes 0 to 2 returned by selectName map to the when branches in fromJson, so
     * reordering this list means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "name",
        "container_extension")

    /**
     * javaObjectType asks Moshi for the boxed Integer adapter, which reads a JSON number as an Int
     * and fails on a value such as 1.5.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "streamId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * 34 is 21 for "GeneratedJsonAdapter(", plus 12 for "VodMovieData", plus 1.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("VodMovieData").append(')') }

    override fun fromJson(reader: JsonReader): VodMovieData {
        var streamId: Int? = null
        var name: String? = null
        var containerExtension: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> streamId = nullableIntAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> containerExtension = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VodMovieData(
            streamId = streamId,
            name = name,
            containerExtension = containerExtension
        )
    }

    /**
     * Null throws; otherwise all three keys are written in the same order as the options list.
     */
    override fun toJson(writer: JsonWriter, value_: VodMovieData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id")
        nullableIntAdapter.toJson(writer, value_.streamId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.endObject()
    }
}
