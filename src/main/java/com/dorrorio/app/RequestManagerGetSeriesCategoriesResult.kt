/*
 * Runs the series-categories client call on Dispatchers.IO and returns whatever the client
 * returns.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun seriesCats(client: XtreamApiClient, user: String, pass: String, url: String) = withContext(Dispatchers.IO) {
    client.getSeriesCategoriesInternal(user, pass, url)
}
