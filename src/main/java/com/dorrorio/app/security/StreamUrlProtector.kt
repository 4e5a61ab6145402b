/*
 * Turns stream URLs into strings that can be logged. redact masks credentials in the path and
 * query, and hostOnly keeps only the scheme, host and port. Both return a placeholder for null,
 * blank or unparsable input instead of throwing.
 */
package com.dorrorio.app.security

import java.net.URI

object StreamUrlProtector {

    /**
     * Redact sensitive query/path params from a URL for safe logging.
     */
    fun redact(url: String?): String {
        if (url.isNullOrBlank()) return "<null>"
        return try {
            url
                .replace(Regex("(/(?:live|movie|series|timeshift)/)([^/]+)(/)([^/]+)(/)", RegexOption.IGNORE_CASE), "$1***$3***$5")
                .replace(Regex("([?&]username=)([^&#]+)", RegexOption.IGNORE_CASE), "$1***")
                .replace(Regex("([?&]password=)([^&#]+)", RegexOption.IGNORE_CASE), "$1***")
                .replace(Regex("([?&]token=)([^&#]+)", RegexOption.IGNORE_CASE), "$1***")
        } catch (_: Throwable) { "<url-redact-error>" }
    }

    /**
     * Return only scheme://host[:port] for logging when host is needed.
     */
    fun hostOnly(url: String?): String {
        if (url.isNullOrBlank()) return "<null>"
        return try {
            // URI.create throws on illegal characters such as spaces, and the catch turns that
            // into <bad-url>.
            val uri = URI.create(url)
            buildString {
                append(uri.scheme ?: "?")
                append("://")
                append(uri.host ?: "?")
                // URI.port is -1 when the URL has no explicit port, so no port is printed in that
                // case.
                if (uri.port > 0) append(":").append(uri.port)
            }
        } catch (_: Throwable) { "<bad-url>" }
    }
}
