/*
 * Reads and writes EpisodeInfo as a JSON object by hand, using Moshi's streaming reader and
 * writer. fromJson starts every field at null, fills whichever known keys appear in any order,
 * discards unknown ones and builds the object at the end. toJson writes the five keys in a fixed
 * order. Nested values are handled by adapters fetched once from the Moshi instance at
 * construction.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JSON adapter for EpisodeInfo class.
 * Handles JSON serialization/deserialization with Moshi.
 */
class EpisodeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeInfo>() {
    
    /**
     * The order here fixes the indexes selectName returns, so it must match the when branches in
     * fromJson: plot is 0 and backdrop_path is 4.
     */
    private val options = JsonReader.Options.of(
        "plot", 
        "duration_secs", 
        "duration", 
        "movie_image", 
        "backdrop_path"
    )
    
    /**
     * This one String adapter serves plot, duration and movie_image alike.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "plot")
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "durationSecs")
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java), 
        emptySet(), 
        "backdropPath"
    )

    override fun fromJson(reader: JsonReader): EpisodeInfo {
        var plot: String? = null
        var durationSecs: Int? = null
        var duration: String? = null
        var movieImage: String? = null
        var backdropPath: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> plot = nullableStringAdapter.fromJson(reader)
                1 -> durationSecs = nullableIntAdapter.fromJson(reader)
                2 -> duration = nullableStringAdapter.fromJson(reader)
                3 -> movieImage = nullableStringAdapter.fromJson(reader)
                4 -> backdropPath = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 for a name not in options without consuming it, so the
                    // name and then its value must both be skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return EpisodeInfo(plot, durationSecs, duration, movieImage, backdropPath)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeInfo?) {
        // Nullable values must be handled by wrapping this adapter with nullSafe(); a null passed
        // here fails at once.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        
        writer.beginObject()
        
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        
        writer.name("duration_secs")
        nullableIntAdapter.toJson(writer, value_.durationSecs)
        
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        
        writer.name("movie_image")
        nullableStringAdapter.toJson(writer, value_.movieImage)
        
        writer.name("backdrop_path")
        nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
        
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EpisodeInfo)"
}
