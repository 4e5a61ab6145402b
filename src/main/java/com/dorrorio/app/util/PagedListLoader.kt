/*
 * Fetches pages through a caller-supplied suspend callback and appends the results to an in-memory
 * list. Set the callback before calling loadPage, or the load is skipped with a warning. Each
 * loadPage call launches a coroutine in the given scope and runs the fetch on the dispatcher.
 */
package com.dorrorio.app.util

import android.util.Log

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loader for paginated data sources
 */
class PagedListLoader<T>(
    private val pageSize: Int = 20,
    prefetchThreshold: Float = 0.7f,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val items = mutableListOf<T>()
    /**
     * Starts true and turns false once a page comes back short or empty, or a load throws.
     */
    private var hasMore = true
    private var callback: PageLoadCallback<T>? = null

    fun setPageLoadCallback(pageLoadCallback: PageLoadCallback<T>?) {
        callback = pageLoadCallback
    }

    interface PageLoadCallback<T> {
        suspend fun onLoadPage(page: Int, pageSize: Int): List<T>
    }

    /**
     * Load the given page through the callback
     */
    fun loadPage(page: Int) {
        scope.launch {
            try {
                Log.d(TAG, "Loading page $page with page size $pageSize")

                val pageCallback = callback
                if (pageCallback == null) {
                    Log.w(TAG, "Callback is null, cannot load page")
                    return@launch
                }

                // Runs the fetch on the injected dispatcher, IO by default, so a blocking source
                // stays off the calling thread.
                val loaded = withContext(dispatcher) { pageCallback.onLoadPage(page, pageSize) }

                withContext(Dispatchers.Main) {
                    if (loaded.isNotEmpty()) {
                        // With pageSize 20, a page of 20 items keeps hasMore true and a page of 12
                        // sets it false. Overlapping loads append in completion order, not page
                        // order.
                        items.addAll(loaded)
                        // A short page means the source is exhausted
                        hasMore = loaded.size == pageSize
                        Log.d(TAG, "Loaded ${loaded.size} items, total now: ${items.size}, hasMore: $hasMore")
                    } else {
                        hasMore = false
                        Log.d(TAG, "No more items to load")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading page $page: ${e.message}", e)
                // This assignment runs in the launching coroutine's context, not inside the Main
                // block.
                hasMore = false
            }
        }
    }

    companion object {
        private const val TAG = "PagedListLoader"
    }
}
