/*
 * Converts LiveChannel to and from JSON with Moshi's streaming reader and writer. fromJson matches
 * each key against a fixed options table, decodes it with one of four delegate adapters, and
 * records in a bitmask which assignment fields were seen. When all three appeared it calls the
 * ordinary constructor; otherwise it uses a reflected constructor, cached on first use, that lets
 * Kotlin fill the missing defaults. toJson writes every property back under the same keys, so its
 * output takes the fast path when read again.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class LiveChannelJsonAdapter(moshi: Moshi) : JsonAdapter<LiveChannel>() {
    /**
     * selectName returns the index of the matching entry, and the when branches in fromJson depend
     * on these exact positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "stream_id", "name", "stream_icon", "category_id",
        "assignmentServerUrl", "assignmentUsername", "assignmentPassword",
        "epg_channel_id", "added", "custom_sid",
        "tv_archive", "direct_source", "tv_archive_duration"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "streamId")
    /**
     * Shared by name and the three assignment fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Used for the six optional String fields, so a JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "streamIcon")
    /**
     * Used for tvArchive and tvArchiveDuration.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "tvArchive")

    /**
     * Looked up the first time a payload lacks an assignment field, then reused; volatile so a
     * reference cached on one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<LiveChannel>? = null

    /**
     * An absent streamId or name fails with a missing-property error after the object is consumed;
     * an explicit null for a non-null field fails at once; a repeated key overwrites the earlier
     * value.
     */
    override fun fromJson(reader: JsonReader): LiveChannel {
        var streamId: Int? = null
        var name: String? = null
        var streamIcon: String? = null
        var categoryId: String? = null
        var assignmentServerUrl: String? = null
        var assignmentUsername: String? = null
        var assignmentPassword: String? = null
        var epgChannelId: String? = null
        var added: String? = null
        var customSid: String? = null
        var tvArchive: Int? = null
        var directSource: String? = null
        var tvArchiveDuration: Int? = null
        
        // A set bit means use the default; bits 0x10, 0x20 and 0x40 match the positions of the
        // three assignment parameters.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> streamId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("streamId", "stream_id", reader).let { throw it }
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader).let { throw it }
                2 -> streamIcon = nullableStringAdapter.fromJson(reader)
                3 -> categoryId = nullableStringAdapter.fromJson(reader)
                4 -> {
                    assignmentServerUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentServerUrl", "assignmentServerUrl", reader).let { throw it }
                    // Cleared only after a non-null value is stored, so a cleared bit guarantees
                    // the local holds a String.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    assignmentUsername = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentUsername", "assignmentUsername", reader).let { throw it }
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    assignmentPassword = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentPassword", "assignmentPassword", reader).let { throw it }
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> epgChannelId = nullableStringAdapter.fromJson(reader)
                8 -> added = nullableStringAdapter.fromJson(reader)
                9 -> customSid = nullableStringAdapter.fromJson(reader)
                10 -> tvArchive = nullableIntAdapter.fromJson(reader)
                11 -> directSource = nullableStringAdapter.fromJson(reader)
                12 -> tvArchiveDuration = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys, reported as -1, are skipped with their values so the reader
                    // stays aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: -1 with 0x10, 0x20 and 0x40 cleared is -113, reached only when all three
        // assignment keys were present, so the casts below cannot fail; with only
        // assignmentServerUrl seen, mask0 is -17 and the reflective path runs.
        if (mask0 == -113) { // 0xFFFFFF8F: all properties with defaults were present
            return LiveChannel(
                streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                streamIcon = streamIcon,
                categoryId = categoryId,
                assignmentServerUrl = assignmentServerUrl as String,
                assignmentUsername = assignmentUsername as String,
                assignmentPassword = assignmentPassword as String,
                epgChannelId = epgChannelId,
                added = added,
                customSid = customSid,
                tvArchive = tvArchive,
                directSource = directSource,
                tvArchiveDuration = tvArchiveDuration
            )
        }

        // Parameter types mirror the primary constructor, then the int bitmask and marker type
        // that select the defaults-aware constructor.
        val localConstructor = constructorRef
            ?: LiveChannel::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // Set bits in mask0 make Kotlin replace the matching nulls with empty-string defaults; the
        // trailing null fills the marker slot.
        return localConstructor.newInstance(
            streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            streamIcon, categoryId,
            assignmentServerUrl, assignmentUsername, assignmentPassword,
            epgChannelId, added, customSid,
            tvArchive, directSource, tvArchiveDuration,
            mask0, null
        )
    }

    /**
     * Writes all thirteen properties in options-table order, including the three assignment
     * fields; a null value_ is rejected.
     */
    override fun toJson(writer: JsonWriter, value_: LiveChannel?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("stream_id"); intAdapter.toJson(writer, value_.streamId)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("stream_icon"); nullableStringAdapter.toJson(writer, value_.streamIcon)
        writer.name("category_id"); nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.name("assignmentServerUrl"); stringAdapter.toJson(writer, value_.assignmentServerUrl)
        writer.name("assignmentUsername"); stringAdapter.toJson(writer, value_.assignmentUsername)
        writer.name("assignmentPassword"); stringAdapter.toJson(writer, value_.assignmentPassword)
        writer.name("epg_channel_id"); nullableStringAdapter.toJson(writer, value_.epgChannelId)
        writer.name("added"); nullableStringAdapter.toJson(writer, value_.added)
        writer.name("custom_sid"); nullableStringAdapter.toJson(writer, value_.customSid)
        writer.name("tv_archive"); nullableIntAdapter.toJson(writer, value_.tvArchive)
        writer.name("direct_source"); nullableStringAdapter.toJson(writer, value_.directSource)
        writer.name("tv_archive_duration"); nullableIntAdapter.toJson(writer, value_.tvArchiveDuration)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming LiveChannel as the target type.
     */
    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("LiveChannel").append(')').toString() }
}
