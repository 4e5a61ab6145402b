/*
 * Converts EpisodesData to and from a JSON object holding one "episodes" field, a map from string
 * keys to lists of Episode. fromJson matches each name against the options table, hands the
 * matching value to the nested map adapter and skips every other name and its value; toJson writes
 * just that one field.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EpisodesDataJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodesData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("episodes")

    private val nullableMapOfStringListOfEpisodeAdapter: JsonAdapter<Map<String, List<Episode>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(
                    List::class.java,
                    Episode::class.java
                )
            ), emptySet<Annotation>(), "episodesBySeason"
        )

    override fun fromJson(reader: JsonReader): EpisodesData {
        var episodesBySeason: Map<String, List<Episode>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "episodes" and -1 for any other name; a repeated "episodes"
            // keeps the last value read, and a missing one leaves the map null.
            when (reader.selectName(this.options)) {
                0 -> episodesBySeason = this.nullableMapOfStringListOfEpisodeAdapter.fromJson(
                    reader
                )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EpisodesData(episodesBySeason)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodesData?) {
        // A null EpisodesData is rejected here, so nullable values must go through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("episodes")
        this.nullableMapOfStringListOfEpisodeAdapter.toJson(writer, value_.episodesBySeason)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodesData)"
    }
}
