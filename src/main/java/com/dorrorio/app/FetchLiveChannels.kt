/*
 * Requests live channels through the API client with the credentials' server URL, username and
 * password.
 */
package com.dorrorio.app

import com.dorrorio.app.data.AssignmentRegistry

internal suspend fun LiveTvActivity.fetchLiveChannels(credentials: AssignmentRegistry.Credentials) =
    apiClient.getLiveChannels(
        credentials.serverUrl,
        credentials.username,
        credentials.password
    )
