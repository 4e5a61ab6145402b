package com.dorrorio.app.viewmodel

/**
 * Sealed class for one-time events that should only be consumed once.
 */
sealed class ViewEvent {
    /** Navigate to a destination */
    data class Navigate(val destination: NavigationDestination) : ViewEvent()
    
    /** Show a toast message */
    data class ShowToast(val message: String) : ViewEvent()
    
    /** Show an error message */
    data class ShowError(val message: String) : ViewEvent()
    
    /** Show loading indicator */
    data class ShowLoading(val message: String? = null) : ViewEvent()
    
    /** Hide loading indicator */
    object HideLoading : ViewEvent()
    
    /** Hide error message */
    object HideError : ViewEvent()
}
