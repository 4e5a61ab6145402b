/*
 * Reads and writes LiveCategory with Moshi. fromJson walks the object's keys, matches each against
 * a fixed option list, and builds the record once the object ends, while toJson writes the three
 * keys back in the same order.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LiveCategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveCategory>() {
    /**
     * selectName returns the position of a name in this list (0, 1 or 2), and the when branches in
     * fromJson match those positions, so reordering these names would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category_id", "category_name", "parent_id")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "parentId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "categoryId")

    override fun fromJson(reader: JsonReader): LiveCategory {
        var categoryId: String? = null
        var categoryName: String? = null
        var parentId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required string throws right away and is never stored.
                0 -> categoryId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId", "category_id", reader)
                1 -> categoryName =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName", "category_name", reader)
                // parentId stays null when the key is missing or its value is JSON null.
                2 -> parentId = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys give -1, and skipping both the name and the value keeps the
                    // reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so a missing required field throws here
        // after the whole object is read. A repeated key overwrites its earlier value.
        return LiveCategory(
            categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
            categoryName = categoryName ?: throw Util.missingProperty("categoryName", "category_name", reader),
            parentId = parentId
        )
    }

    override fun toJson(writer: JsonWriter, value: LiveCategory?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        stringAdapter.toJson(writer, value.categoryId)
        writer.name("category_name")
        stringAdapter.toJson(writer, value.categoryName)
        writer.name("parent_id")
        nullableIntAdapter.toJson(writer, value.parentId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LiveCategory)"
}
