/*
 * Captures category, query and sort order, so each invoke reruns the activity's retrySeriesLoad
 * with them.
 */
package com.dorrorio.app

internal class RetrySeriesLoadAction(
    private val activity: HomeActivity,
    private val categoryId: String,
    private val searchQuery: String,
    private val sortOrder: String,
) : () -> Unit {

    override fun invoke() {
        activity.retrySeriesLoad(categoryId, searchQuery, sortOrder)
    }
}
