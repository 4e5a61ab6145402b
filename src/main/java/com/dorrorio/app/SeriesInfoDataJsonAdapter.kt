/*
 * Converts SeriesInfoData to and from a JSON object with Moshi's streaming reader and writer.
 * Every property passes through one shared nullable String adapter. fromJson matches each key
 * against a fixed option table by index, collects values in locals and builds the object only
 * after the object closes. toJson writes the nine keys in the same order as that table.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SeriesInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesInfoData>() {
    /**
     * Order matters because selectName returns the position in this list, so index 0 is name and 8
     * is release_date; adding a key means changing both this list and the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "cover", "plot", "cast",
        "director", "genre", "rating", "releaseDate", "release_date")

    /**
     * One adapter is obtained from moshi at construction and reused for all nine fields, since
     * every property has the same nullable String type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(SeriesInfoData)") }

    override fun fromJson(reader: JsonReader): SeriesInfoData {
        // Every local starts null, so a key absent from the input leaves its property null instead
        // of raising an error.
        var name: String? = null
        var cover: String? = null
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var rating: String? = null
        var releaseDate: String? = null
        var releaseDateAlt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1, whose branch skips both name and value so extra input
            // fields are ignored; a repeated known key is read again and the later value wins.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> cover = nullableStringAdapter.fromJson(reader)
                2 -> plot = nullableStringAdapter.fromJson(reader)
                3 -> cast = nullableStringAdapter.fromJson(reader)
                4 -> director = nullableStringAdapter.fromJson(reader)
                5 -> genre = nullableStringAdapter.fromJson(reader)
                6 -> rating = nullableStringAdapter.fromJson(reader)
                7 -> releaseDate = nullableStringAdapter.fromJson(reader)
                8 -> releaseDateAlt = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // There is no required-field check, so an empty object {} still produces a SeriesInfoData
        // with all nine properties null.
        return SeriesInfoData(name, cover, plot, cast, director, genre, rating, releaseDate, releaseDateAlt)
    }

    override fun toJson(writer: JsonWriter, value_: SeriesInfoData?) {
        // A null top-level value is rejected, and the message points callers needing null support
        // to nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name"); nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cover"); nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("plot"); nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("cast"); nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("director"); nullableStringAdapter.toJson(writer, value_.director)
        writer.name("genre"); nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("rating"); nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("releaseDate"); nullableStringAdapter.toJson(writer, value_.releaseDate)
        // releaseDateAlt goes back out under release_date, so both spellings stay distinct through
        // a read and write.
        writer.name("release_date"); nullableStringAdapter.toJson(writer, value_.releaseDateAlt)
        writer.endObject()
    }
}
