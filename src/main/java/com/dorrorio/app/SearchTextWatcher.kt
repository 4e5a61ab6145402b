/*
 * Supplies a text watcher that runs a global search for the trimmed query on every edit and clears
 * the results list when the query is empty.
 */
package com.dorrorio.app

import android.text.Editable
import android.text.TextWatcher

/**
 * Each read of this property builds a new watcher object.
 */
internal val HomeActivity.searchTextWatcher: TextWatcher
    get() = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val query = s?.toString()?.trim() ?: ""
            // Input of only whitespace trims to empty and clears the results, while " a " becomes
            // "a" and starts a search.
            if (query.length >= 1) {
                performGlobalSearch(query)
            } else {
                searchResultsRecyclerView?.adapter = null
            }
        }
    }
