/*
 * Closed set of destinations that ViewModels pass to navigateTo; because it is sealed, a when over
 * it can be exhaustive without an else branch. Screens without arguments are singleton objects,
 * while Detail and Player are data classes that carry their arguments.
 */
package com.dorrorio.app.viewmodel

/**
 * Navigation actions for ViewModel-driven navigation.
 */
sealed class NavigationDestination {
    object Home : NavigationDestination()
    object Movies : NavigationDestination()
    object TvShows : NavigationDestination()
    object LiveTv : NavigationDestination()
    object Settings : NavigationDestination()
    object Favorites : NavigationDestination()
    object Login : NavigationDestination()
    object Back : NavigationDestination()
    data class Detail(
        val contentId: Int,
        val contentType: String,
        val streamId: Int = 0,
        val seriesId: Int = 0
    ) : NavigationDestination()
    data class Player(
        val streamUrl: String,
        val title: String,
        val position: Long = 0L
    ) : NavigationDestination()
}
