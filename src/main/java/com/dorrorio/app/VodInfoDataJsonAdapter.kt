/*
 * Converts VodInfoData to and from a JSON object with Moshi's streaming reader and writer. Reading
 * walks the object's keys once and matches each against a fixed name table. Each value goes to a
 * String or List adapter obtained from the Moshi instance at construction. The data class is built
 * only after the closing brace.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VodInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VodInfoData>() {
    /**
     * Position in this list is the index that selectName returns, so the order must stay in step
     * with the branches in fromJson, where "plot" is 2 and "backdrop_path" is 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description",
        "plot", "rating", "duration", "director", "cast", "genre", "release_date",
        "backdrop_path")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * The parameterised List type makes each element read as a string, and one adapter instance
     * serves the single list field.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "backdropPath")

    /**
     * The capacity of 33 is exact: 21 characters of "GeneratedJsonAdapter(", 11 of "VodInfoData"
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("VodInfoData").append(')') }

    override fun fromJson(reader: JsonReader): VodInfoData {
        var name: String? = null
        var description: String? = null
        var plot: String? = null
        var rating: String? = null
        var duration: String? = null
        var director: String? = null
        var cast: String? = null
        var genre: String? = null
        var releaseDate: String? = null
        var backdropPath: List<String?>? = null
        reader.beginObject()
        // A key never seen leaves its local null, and a repeated key is overwritten, so the last
        // value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> plot = nullableStringAdapter.fromJson(reader)
                3 -> rating = nullableStringAdapter.fromJson(reader)
                4 -> duration = nullableStringAdapter.fromJson(reader)
                5 -> director = nullableStringAdapter.fromJson(reader)
                6 -> cast = nullableStringAdapter.fromJson(reader)
                7 -> genre = nullableStringAdapter.fromJson(reader)
                8 -> releaseDate = nullableStringAdapter.fromJson(reader)
                9 -> backdropPath = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VodInfoData(
            name = name,
            description = description,
            plot = plot,
            rating = rating,
            duration = duration,
            director = director,
            cast = cast,
            genre = genre,
            releaseDate = releaseDate,
            backdropPath = backdropPath
        )
    }

    /**
     * A null argument throws rather than writing JSON null, so callers must wrap the adapter with
     * nullSafe for that case.
     */
    override fun toJson(writer: JsonWriter, value_: VodInfoData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written even when a value is null; whether a null entry appears follows
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value_.director)
        writer.name("cast")
        nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("backdrop_path")
        nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
        writer.endObject()
    }
}
