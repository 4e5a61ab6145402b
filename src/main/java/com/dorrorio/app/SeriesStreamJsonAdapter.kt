/*
 * Reads and writes SeriesStream as a JSON object through Moshi. fromJson walks the object's keys
 * and matches each against a fixed option list. It decodes each value with one of four delegate
 * adapters and keeps it in a local, while a bitmask records which of the three assignment fields
 * were present. When all three were seen, the data class constructor is called directly; otherwise
 * a constructor that takes defaults is found by reflection, cached, and told which parameters to
 * default. toJson writes every property back under its key in declaration order.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class SeriesStreamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesStream>() {
    /**
     * The position of each name here is the index selectName returns, so it must match the
     * branches in fromJson; inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("series_id", "name", "cover",
        "plot", "cast", "director", "genre", "assignmentServerUrl", "assignmentUsername",
        "assignmentPassword", "releaseDate", "release_date", "last_modified", "rating",
        "rating_5based", "category_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "seriesId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * This one nullable string delegate serves every optional string property, not only cover.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "cover")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java,
        emptySet(), "rating5based")

    @Volatile
    private var constructorRef: Constructor<SeriesStream>? = null

    override fun fromJson(reader: JsonReader): SeriesStream? {
        // Every local starts null so an absent key can be told apart from a present one, even for
        // the non-null seriesId and name.
        var seriesId: Int? = null
        var name: String? = null
        var cover: String? = null
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var assignmentServerUrl: String? = null
        var assignmentUsername: String? = null
        var assignmentPassword: String? = null
        var releaseDate: String? = null
        var releaseDateAlt: String? = null
        var lastModified: String? = null
        var rating: String? = null
        var rating5based: Double? = null
        var categoryId: String? = null
        // Starts with every bit set, and a set bit n means constructor parameter n still needs its
        // default. Only bits 7, 8 and 9, the assignment fields, are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed; when a
            // key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val value = intAdapter.fromJson(reader)
                    // A series_id given as JSON null fails here rather than falling back to the
                    // property default of 0.
                    if (value == null) {
                        throw Util.unexpectedNull("seriesId", "series_id", reader)
                    }
                    seriesId = value
                }
                1 -> {
                    val value = stringAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    name = value
                }
                // For these optional keys, a JSON null and an absent key both leave null, which is
                // also the property default, so they need no mask bit.
                2 -> cover = nullableStringAdapter.fromJson(reader)
                3 -> plot = nullableStringAdapter.fromJson(reader)
                4 -> cast = nullableStringAdapter.fromJson(reader)
                5 -> director = nullableStringAdapter.fromJson(reader)
                6 -> genre = nullableStringAdapter.fromJson(reader)
                7 -> {
                    assignmentServerUrl = stringAdapter.fromJson(reader)
                    if (assignmentServerUrl == null) {
                        throw Util.unexpectedNull("assignmentServerUrl",
                            "assignmentServerUrl", reader)
                    }
                    // Clears bit 7 (0x80), matching assignmentServerUrl's place as the eighth
                    // constructor parameter.
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    assignmentUsername = stringAdapter.fromJson(reader)
                    if (assignmentUsername == null) {
                        throw Util.unexpectedNull("assignmentUsername",
                            "assignmentUsername", reader)
                    }
                    // Clears bit 8 (0x100) for assignmentUsername, the ninth parameter.
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    assignmentPassword = stringAdapter.fromJson(reader)
                    if (assignmentPassword == null) {
                        throw Util.unexpectedNull("assignmentPassword",
                            "assignmentPassword", reader)
                    }
                    // Clears bit 9 (0x200) for assignmentPassword, the tenth parameter.
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> releaseDate = nullableStringAdapter.fromJson(reader)
                11 -> releaseDateAlt = nullableStringAdapter.fromJson(reader)
                12 -> lastModified = nullableStringAdapter.fromJson(reader)
                13 -> rating = nullableStringAdapter.fromJson(reader)
                // rating_5based is decoded as a JSON number into a nullable Double, unlike rating,
                // which stays a string.
                14 -> rating5based = nullableDoubleAdapter.fromJson(reader)
                15 -> categoryId = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // 0xFFFFFC7F is all ones with 0x380 cleared, so this branch runs only when all three
        // assignment keys were read. For example, reading only assignmentServerUrl leaves
        // 0xFFFFFF7F and takes the reflective path.
        if (mask0 == 0xFFFFFC7F.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return SeriesStream(
                seriesId = seriesId ?: throw Util.missingProperty("seriesId", "series_id",
                    reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                cover = cover,
                plot = plot,
                cast = cast,
                director = director,
                genre = genre,
                assignmentServerUrl = assignmentServerUrl as String,
                assignmentUsername = assignmentUsername as String,
                assignmentPassword = assignmentPassword as String,
                releaseDate = releaseDate,
                releaseDateAlt = releaseDateAlt,
                lastModified = lastModified,
                rating = rating,
                rating5based = rating5based,
                categoryId = categoryId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                SeriesStream::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, Double::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask and a null marker. Only
            // the three assignment fields' bits (0x380) are passed, so every field read from the
            // JSON keeps its value. A missing series_id or name still throws before the call.
            return localConstructor.newInstance(
                seriesId ?: throw Util.missingProperty("seriesId", "series_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                cover,
                plot,
                cast,
                director,
                genre,
                assignmentServerUrl,
                assignmentUsername,
                assignmentPassword,
                releaseDate,
                releaseDateAlt,
                lastModified,
                rating,
                rating5based,
                categoryId,
                mask0 and 0x380,
                null
            )
        }
    }

    /**
     * Keys match the names fromJson accepts, including both release date keys and the plain
     * assignment names, so written output can be read back by this adapter.
     */
    override fun toJson(writer: JsonWriter, value: SeriesStream?) {
        // A null value is rejected here; Moshi's nullSafe() wrapper is what turns null into a JSON
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("series_id")
        intAdapter.toJson(writer, value.seriesId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value.cover)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value.plot)
        writer.name("cast")
        nullableStringAdapter.toJson(writer, value.cast)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value.director)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value.genre)
        writer.name("assignmentServerUrl")
        stringAdapter.toJson(writer, value.assignmentServerUrl)
        writer.name("assignmentUsername")
        stringAdapter.toJson(writer, value.assignmentUsername)
        writer.name("assignmentPassword")
        stringAdapter.toJson(writer, value.assignmentPassword)
        writer.name("releaseDate")
        nullableStringAdapter.toJson(writer, value.releaseDate)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value.releaseDateAlt)
        writer.name("last_modified")
        nullableStringAdapter.toJson(writer, value.lastModified)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value.rating)
        writer.name("rating_5based")
        nullableDoubleAdapter.toJson(writer, value.rating5based)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value.categoryId)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type, independent of any instance data.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(SeriesStream)"
    }
}
