/*
 * Reads and writes SeriesCategory as JSON with Moshi, without reflection. fromJson matches each
 * key by its index in options, stores values in local nullable variables, skips unknown keys and
 * builds the object after the closing brace, so key order doesn't matter. category_id and
 * category_name must be present and non-null, and parent_id may be missing or null.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SeriesCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesCategory>() {
  /**
   * Positions 0, 1 and 2 here are the cases matched in fromJson, so the order must stay in step
   * with the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "category_name",
      "parent_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "categoryId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "parentId")

  override fun fromJson(reader: JsonReader): SeriesCategory {
    var categoryId: String? = null
    var categoryName: String? = null
    var parentId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null throws unexpectedNull here; a key that never
        // appears throws missingProperty later. If a key repeats, the later value wins.
        0 -> categoryId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("categoryId", "category_id", reader)
        1 -> categoryName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("categoryName", "category_name", reader)
        // A missing parent_id and an explicit null both leave parentId null.
        2 -> parentId = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after the whole object is read, so a missing category_id
    // fails after endObject.
    return SeriesCategory(
        categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
        categoryName = categoryName ?: throw Util.missingProperty("categoryName", "category_name",
            reader),
        parentId = parentId
    )
  }

  override fun toJson(writer: JsonWriter, value_: SeriesCategory?) {
    // Writing a null category throws; nullSafe() wraps this adapter to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category_id")
    stringAdapter.toJson(writer, value_.categoryId)
    writer.name("category_name")
    stringAdapter.toJson(writer, value_.categoryName)
    writer.name("parent_id")
    nullableIntAdapter.toJson(writer, value_.parentId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SeriesCategory").append(')')
    }
}
