/*
 * Reads and writes Episode as a JSON object with Moshi's streaming API, in the same shape as the
 * EpisodeInfo adapter. fromJson collects the seven known keys in any order into nullable locals,
 * skips the rest and passes them by name to the Episode constructor, so a key absent from the JSON
 * leaves its field null. The nested info object is parsed by whatever EpisodeInfo adapter the
 * Moshi instance supplies.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JSON adapter for Episode class.
 * Handles JSON serialization/deserialization with Moshi.
 */
class EpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<Episode>() {
    
    /**
     * Index order matters here: 0 is id through 6 is rating, matching the when branches below.
     */
    private val options = JsonReader.Options.of(
        "id", 
        "episode_num", 
        "title", 
        "container_extension", 
        "info", 
        "season", 
        "rating"
    )
    
    /**
     * The id is read untyped, so both a number and a string are accepted; Moshi's untyped reading
     * yields a Double for a number, so "id": 42 arrives as 42.0 while "42" stays a String.
     */
    private val nullableAnyAdapter = moshi.adapter<Any?>(Any::class.java, emptySet(), "id")
    /**
     * Shared by episode_num and season.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "episodeNum")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "title")
    private val nullableEpisodeInfoAdapter = moshi.adapter<EpisodeInfo?>(EpisodeInfo::class.java, emptySet(), "info")

    override fun fromJson(reader: JsonReader): Episode {
        var id: Any? = null
        var episodeNum: Int? = null
        var title: String? = null
        var containerExtension: String? = null
        var info: EpisodeInfo? = null
        var season: Int? = null
        var rating: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableAnyAdapter.fromJson(reader)
                1 -> episodeNum = nullableIntAdapter.fromJson(reader)
                2 -> title = nullableStringAdapter.fromJson(reader)
                3 -> containerExtension = nullableStringAdapter.fromJson(reader)
                4 -> info = nullableEpisodeInfoAdapter.fromJson(reader)
                5 -> season = nullableIntAdapter.fromJson(reader)
                6 -> rating = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unmatched name unread, so both it and its value are
                    // skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return Episode(
            id = id,
            episodeNum = episodeNum,
            title = title,
            containerExtension = containerExtension,
            info = info,
            season = season,
            rating = rating
        )
    }

    override fun toJson(writer: JsonWriter, value_: Episode?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        
        writer.beginObject()
        
        writer.name("id")
        // The untyped adapter writes back whatever runtime type id holds.
        nullableAnyAdapter.toJson(writer, value_.id)
        
        writer.name("episode_num")
        nullableIntAdapter.toJson(writer, value_.episodeNum)
        
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        
        writer.name("info")
        nullableEpisodeInfoAdapter.toJson(writer, value_.info)
        
        writer.name("season")
        nullableIntAdapter.toJson(writer, value_.season)
        
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Episode)"
}
