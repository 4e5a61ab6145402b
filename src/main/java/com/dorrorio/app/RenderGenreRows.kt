package com.dorrorio.app

/**
 * Renders genre rows in UI (rows containing items).
 */
internal fun renderGenreRows(activity: MoviesActivity, genreRows: List<Pair<String, List<TmdbMovie>>>) {
    // Rows render in list order, one call per pair; empty item lists are passed through too.
    genreRows.forEach { (genreName, items) ->
        activity.renderGenreRow(genreName, items)
    }
}
