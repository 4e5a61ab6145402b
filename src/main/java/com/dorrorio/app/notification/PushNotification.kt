/*
 * Payload of one push; the download URL and version are optional and default to null.
 */
package com.dorrorio.app.notification

data class PushNotification(
    val title: String,
    val message: String,
    val action: String,
    val timestamp: Long,
    val downloadUrl: String? = null,
    val version: String? = null
)
