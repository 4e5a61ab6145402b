/*
 * Reads and writes EpgListing JSON by hand for Moshi. Reading matches each key against a fixed
 * options table and sends it by index to a local variable, using one shared nullable-string
 * adapter; the data class is built only once the object closes. Writing emits the nine keys in a
 * fixed order. Adding a field means editing the table, the when branches, the constructor call and
 * the writer together.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EpgListingJsonAdapter(moshi: Moshi) : JsonAdapter<EpgListing>() {
    /**
     * selectName returns an entry's position here, 0 to 8, so "lang" gives 5; the when branches
     * below depend on this exact order.
     */
    private val options = JsonReader.Options.of("id", "start", "end", "title", "description", "lang", "channel", "start_timestamp", "stop_timestamp")
    /**
     * One nullable String adapter serves all nine fields, so a JSON null becomes a Kotlin null
     * instead of an error.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet<Annotation>(), "id")
    /**
     * A key that never appears leaves its field null. A repeated key overwrites the earlier value,
     * so the last one wins.
     */
    override fun fromJson(reader: JsonReader): EpgListing {
        reader.beginObject()
        var id: String? = null
        var start: String? = null
        var end: String? = null
        var title: String? = null
        var description: String? = null
        var lang: String? = null
        var channel: String? = null
        var startTimestamp: String? = null
        var stopTimestamp: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> start = nullableStringAdapter.fromJson(reader)
                2 -> end = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                4 -> description = nullableStringAdapter.fromJson(reader)
                5 -> lang = nullableStringAdapter.fromJson(reader)
                6 -> channel = nullableStringAdapter.fromJson(reader)
                7 -> startTimestamp = nullableStringAdapter.fromJson(reader)
                8 -> stopTimestamp = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // A -1 from selectName leaves the unknown name unread, so both the name and
                    // its value must be skipped before the loop goes on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Fails if the object was not closed properly.
        reader.endObject()
        return EpgListing(
            id = id,
            start = start,
            end = end,
            title = title,
            description = description,
            lang = lang,
            channel = channel,
            startTimestamp = startTimestamp,
            stopTimestamp = stopTimestamp
        )
    }

    override fun toJson(writer: JsonWriter, value: EpgListing?) {
        if (value == null) {
            // A null can only be written if this adapter is wrapped with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field goes through nullableStringAdapter, nulls included. Whether a null key
        // appears in the output follows the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("start")
        nullableStringAdapter.toJson(writer, value.start)
        writer.name("end")
        nullableStringAdapter.toJson(writer, value.end)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value.lang)
        writer.name("channel")
        nullableStringAdapter.toJson(writer, value.channel)
        writer.name("start_timestamp")
        nullableStringAdapter.toJson(writer, value.startTimestamp)
        writer.name("stop_timestamp")
        nullableStringAdapter.toJson(writer, value.stopTimestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EpgListing)"
}
