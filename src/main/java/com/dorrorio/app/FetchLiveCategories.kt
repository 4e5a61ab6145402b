/*
 * Requests live categories through the API client with the credentials' server URL, username and
 * password.
 */
package com.dorrorio.app

import com.dorrorio.app.data.AssignmentRegistry

internal suspend fun LiveTvActivity.fetchLiveCategories(credentials: AssignmentRegistry.Credentials) =
    apiClient.getLiveCategories(
        credentials.serverUrl,
        credentials.username,
        credentials.password
    )
