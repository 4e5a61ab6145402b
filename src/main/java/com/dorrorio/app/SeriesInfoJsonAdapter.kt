/*
 * Reads and writes SeriesInfo as a JSON object with four keys, each holding a nested value. Each
 * value is handed to its own adapter, and all four adapters are obtained from the supplied Moshi
 * when this adapter is constructed. So adapters for Season, SeriesInfoData, Episode and
 * EpisodesData must be resolvable at that point. Parsing collects the four values and builds
 * SeriesInfo at the end, and writing emits the same keys in the same order.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SeriesInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesInfo>() {
    /**
     * Index order matches the when branches below: 3 is episodesData, which is read into edata.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("seasons", "info", "episodes", "episodesData")

    private val nullableListOfSeasonAdapter: JsonAdapter<List<Season>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Season::class.java), emptySet(), "seasons")
    private val nullableSeriesInfoDataAdapter: JsonAdapter<SeriesInfoData?> =
        moshi.adapter(SeriesInfoData::class.java, emptySet(), "info")
    /**
     * The nested type is built explicitly as Map<String, List<Episode>>, so Moshi knows the
     * element type of each list, not only the outer map.
     */
    private val nullableMapOfStringListOfEpisodeAdapter: JsonAdapter<Map<String, List<Episode>>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(List::class.java, Episode::class.java)), emptySet(), "episodes")
    private val nullableEpisodesDataAdapter: JsonAdapter<EpisodesData?> =
        moshi.adapter(EpisodesData::class.java, emptySet(), "episodesData")

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(SeriesInfo)") }

    override fun fromJson(reader: JsonReader): SeriesInfo {
        // All four start null, so absent keys leave them null and unknown keys are skipped by the
        // -1 branch.
        var seasons: List<Season>? = null
        var info: SeriesInfoData? = null
        var episodes: Map<String, List<Episode>>? = null
        var edata: EpisodesData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> seasons = nullableListOfSeasonAdapter.fromJson(reader)
                1 -> info = nullableSeriesInfoDataAdapter.fromJson(reader)
                2 -> episodes = nullableMapOfStringListOfEpisodeAdapter.fromJson(reader)
                3 -> edata = nullableEpisodesDataAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Arguments are positional and must follow SeriesInfo's constructor order, with edata
        // fourth.
        return SeriesInfo(seasons, info, episodes, edata)
    }

    override fun toJson(writer: JsonWriter, value_: SeriesInfo?) {
        if (value_ == null) {
            // A null SeriesInfo cannot be written directly; callers needing that wrap this adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("seasons"); nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
        writer.name("info"); nullableSeriesInfoDataAdapter.toJson(writer, value_.info)
        writer.name("episodes"); nullableMapOfStringListOfEpisodeAdapter.toJson(writer, value_.episodes)
        // The written key episodesData matches the option table, so output from toJson can be read
        // back by fromJson.
        writer.name("episodesData"); nullableEpisodesDataAdapter.toJson(writer, value_.episodesData)
        writer.endObject()
    }
}
