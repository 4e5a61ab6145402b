/*
 * Converts VodStream to and from JSON for Moshi, reading each known key into a local variable
 * before building the object. fromJson records in a bit mask which of the three defaulted
 * assignment fields appeared. When all three are present, it calls the primary constructor;
 * otherwise it calls Kotlin's synthetic defaults constructor through reflection, caching that
 * constructor after the first lookup. toJson writes every property back under the same keys, so
 * the assignment fields survive a round trip.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for [VodStream].
 */
class VodStreamJsonAdapter(moshi: Moshi) : JsonAdapter<VodStream>() {

    /**
     * selectName returns a key's position in this list, and fromJson's when branches depend on
     * those indexes, so adding or reordering a key means renumbering the branches and, for
     * defaulted fields, the mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "stream_id", "name", "stream_icon",
        "assignmentServerUrl", "assignmentUsername", "assignmentPassword",
        "rating", "rating_5based", "added", "category_id",
        "container_extension", "custom_sid", "direct_source"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "streamId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * stringAdapter and this adapter convert the same String type; fromJson enforces non-null only
     * where it adds an elvis throw, so values read here may be JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "streamIcon")

    /**
     * The boxed Double type lets a null or absent rating_5based stay null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "rating5based")

    /**
     * Filled on the first read that lacks a defaulted field; volatile so a reference stored by one
     * thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<VodStream>? = null

    /**
     * The capacity 31 equals the length of the appended text.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(VodStream)")
    }

    override fun fromJson(reader: JsonReader): VodStream {
        var streamId: Int? = null
        var name: String? = null
        var streamIcon: String? = null
        var assignmentServerUrl: String? = null
        var assignmentUsername: String? = null
        var assignmentPassword: String? = null
        var rating: String? = null
        var rating5based: Double? = null
        var added: String? = null
        var categoryId: String? = null
        var containerExt: String? = null
        var customSid: String? = null
        var directSource: String? = null
        // Bits cleared here mark defaulted parameters that were present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1 and are skipped, and a repeated key overwrites the earlier
            // value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for streamId or name fails with unexpectedNull, while a
                // missing key is caught later with missingProperty.
                0 -> streamId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("streamId", "stream_id", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> streamIcon = nullableStringAdapter.fromJson(reader)
                3 -> {
                    assignmentServerUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentServerUrl", "assignmentServerUrl", reader)
                    // Bit 0x8 is bit 3, the constructor parameter index of assignmentServerUrl;
                    // clearing it tells the defaults constructor to keep the parsed value instead
                    // of the empty-string default.
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    assignmentUsername = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentUsername", "assignmentUsername", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    assignmentPassword = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assignmentPassword", "assignmentPassword", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> rating = nullableStringAdapter.fromJson(reader)
                7 -> rating5based = nullableDoubleAdapter.fromJson(reader)
                8 -> added = nullableStringAdapter.fromJson(reader)
                9 -> categoryId = nullableStringAdapter.fromJson(reader)
                10 -> containerExt = nullableStringAdapter.fromJson(reader)
                11 -> customSid = nullableStringAdapter.fromJson(reader)
                12 -> directSource = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // All defaulted parameters were supplied: use the primary constructor
        if (mask == (0x8 or 0x10 or 0x20).inv()) {
            // The as String casts cannot fail, because each mask bit is cleared only right after a
            // non-null value was stored.
            return VodStream(
                streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                streamIcon = streamIcon,
                assignmentServerUrl = assignmentServerUrl as String,
                assignmentUsername = assignmentUsername as String,
                assignmentPassword = assignmentPassword as String,
                rating = rating,
                rating5based = rating5based,
                added = added,
                categoryId = categoryId,
                containerExtension = containerExt,
                customSid = customSid,
                directSource = directSource
            )
        }

        // The parameter types mirror VodStream's thirteen properties, followed by an Int mask and
        // DEFAULT_CONSTRUCTOR_MARKER, which is the signature Kotlin gives its defaults
        // constructor.
        val localConstructor: Constructor<VodStream> = this.constructorRef
            ?: VodStream::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Double::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Each set mask bit makes this constructor use that parameter's default, so the null
        // passed for an absent field is replaced. For example, with only assignmentUsername
        // present, mask is -1 and not 0x10, which is 0xFFFFFFEF; bits 0x8 and 0x20 stay set, so
        // assignmentServerUrl and assignmentPassword become empty strings.
        return localConstructor.newInstance(
            streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            streamIcon,
            assignmentServerUrl,
            assignmentUsername,
            assignmentPassword,
            rating,
            rating5based,
            added,
            categoryId,
            containerExt,
            customSid,
            directSource,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: VodStream?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, with the assignment fields under their property
        // names, so reading this output back with fromJson restores them and takes the
        // primary-constructor path.
        writer.beginObject()
        writer.name("stream_id")
        intAdapter.toJson(writer, value_.streamId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("stream_icon")
        nullableStringAdapter.toJson(writer, value_.streamIcon)
        writer.name("assignmentServerUrl")
        stringAdapter.toJson(writer, value_.assignmentServerUrl)
        writer.name("assignmentUsername")
        stringAdapter.toJson(writer, value_.assignmentUsername)
        writer.name("assignmentPassword")
        stringAdapter.toJson(writer, value_.assignmentPassword)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("rating_5based")
        nullableDoubleAdapter.toJson(writer, value_.rating5based)
        writer.name("added")
        nullableStringAdapter.toJson(writer, value_.added)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.name("custom_sid")
        nullableStringAdapter.toJson(writer, value_.customSid)
        writer.name("direct_source")
        nullableStringAdapter.toJson(writer, value_.directSource)
        writer.endObject()
    }
}
