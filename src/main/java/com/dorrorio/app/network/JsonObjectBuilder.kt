package com.dorrorio.app.network

/**
 * Collects the string pairs of a flat JSON object, in the order they are added; WordPressBackendApiClient
 * writes them out.
 */
class JsonObjectBuilder {
    val entries = LinkedHashMap<String, String>()

    fun add(key: String, value: String) {
        entries[key] = value
    }

    companion object {
        /** Escapes a string for use between JSON double quotes. */
        fun escape(value: String): String = buildString {
            for (c in value) {
                when {
                    c == '"' -> append("\\\"")
                    c == '\\' -> append("\\\\")
                    c == '\n' -> append("\\n")
                    c == '\r' -> append("\\r")
                    c == '\t' -> append("\\t")
                    c < ' ' -> append(String.format("\\u%04x", c.code))
                    else -> append(c)
                }
            }
        }
    }
}
