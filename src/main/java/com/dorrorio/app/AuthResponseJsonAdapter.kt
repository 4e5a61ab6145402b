/*
 * Converts AuthResponse to and from JSON with Moshi, delegating the nested objects to adapters
 * that it obtains once from the given Moshi at construction. Reading matches each name by its
 * index in options and skips unknown keys. Writing always emits both keys.
 */
package com.dorrorio.app

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AuthResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AuthResponse>() {
  /**
   * Order matters: selectName returns 0 for user_info and 1 for server_info, which are the indexes
   * fromJson switches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_info", "server_info")

  private val nullableUserInfoAdapter: JsonAdapter<UserInfo?> = moshi.adapter(UserInfo::class.java,
      emptySet(), "userInfo")

  private val nullableServerInfoAdapter: JsonAdapter<ServerInfo?> = moshi.adapter(ServerInfo::class.java,
      emptySet(), "serverInfo")

  override fun fromJson(reader: JsonReader): AuthResponse {
    reader.beginObject()
    var userInfo: UserInfo? = null
    var serverInfo: ServerInfo? = null
    // A key seen twice keeps its last value and a missing key leaves its field null, so
    // {"server_info":{...}} yields a null userInfo.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userInfo = nullableUserInfoAdapter.fromJson(reader)
        1 -> serverInfo = nullableServerInfoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AuthResponse(userInfo = userInfo, serverInfo = serverInfo)
  }

  override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
    if (value_ == null) {
      // Only a null AuthResponse is rejected here; null nested fields are passed on to the nested
      // adapters.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_info")
    nullableUserInfoAdapter.toJson(writer, value_.userInfo)
    writer.name("server_info")
    nullableServerInfoAdapter.toJson(writer, value_.serverInfo)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AuthResponse)"
}
