/*
 * Reads and writes SeasonEpisodes as a JSON object with Moshi. The list itself is handed to an
 * adapter for List<Episode>, which is taken from the Moshi instance at construction.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SeasonEpisodesJsonAdapter(moshi: Moshi) : JsonAdapter<SeasonEpisodes>() {
    private val options: JsonReader.Options = JsonReader.Options.of("episodes")

    private val nullableListOfEpisodeAdapter: JsonAdapter<List<Episode>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java), emptySet(), "episodes")

    override fun toString(): String =
        buildString(36) { append("GeneratedJsonAdapter(").append("SeasonEpisodes").append(')') }

    override fun fromJson(reader: JsonReader): SeasonEpisodes {
        reader.beginObject()
        var episodes: List<Episode>? = null
        while (reader.hasNext()) {
            // selectName returns 0 for episodes and -1 for any other key. Other keys are skipped,
            // so extra fields don't fail parsing, and a missing episodes key leaves the list null.
            when (reader.selectName(options)) {
                0 -> episodes = nullableListOfEpisodeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SeasonEpisodes(episodes)
    }

    override fun toJson(writer: JsonWriter, value_: SeasonEpisodes?) {
        // Null values are refused here; to allow them, wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("episodes")
        nullableListOfEpisodeAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }
}
