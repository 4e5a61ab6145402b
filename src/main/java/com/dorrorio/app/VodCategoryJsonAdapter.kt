/*
 * Reads and writes VodCategory with Moshi. It requires category_id and category_name to be
 * non-null, while parent_id may be absent or null. Decoding fails with an exception rather than
 * returning a partial object.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VodCategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VodCategory>() {
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "category_name",
      "parent_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "categoryId")

  /**
   * javaObjectType requests the boxed Integer adapter, so a JSON null becomes a Kotlin null
   * instead of an error.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "parentId")

  override fun fromJson(reader: JsonReader): VodCategory {
    var categoryId: String? = null
    var categoryName: String? = null
    var parentId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for either required key fails at once through unexpectedNull, which
        // names both the property and its JSON key.
        0 -> categoryId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
            "category_id", reader)
        1 -> categoryName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName",
            "category_name", reader)
        2 -> parentId = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared is caught only here, after the whole object has been
    // read, so {"category_id":"5"} fails on categoryName.
    return VodCategory(
        categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
        categoryName = categoryName ?: throw Util.missingProperty("categoryName", "category_name",
            reader),
        parentId = parentId
    )
  }

  override fun toJson(writer: JsonWriter, value: VodCategory?) {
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

  /**
   * 33 is the label length: 21 characters of prefix, 11 for VodCategory and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VodCategory").append(')') }
}
