/*
 * Keeps the player screen's state in a StateFlow, seeded from a SavedStateHandle with stream URL,
 * title and resume position. initializePlayer must run before startPlayback. startPlayback passes
 * the URL and resume position to ExoPlayerManager, turns its state callbacks into flags, and turns
 * its errors into state plus a one-time ShowError event. Playback position and bandwidth are
 * pushed in from outside through the update methods. releasePlayer, also run from onCleared, saves
 * currentPosition to the handle before releasing, so a restored ViewModel resumes there.
 */
package com.dorrorio.app.viewmodel

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.PlaybackState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for player screen.
 */
class PlayerViewModel(
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel<PlayerViewModel.State>() {
    
    companion object {
        private const val TAG = "PlayerViewModel"
        const val KEY_STREAM_URL = "stream_url"
        const val KEY_TITLE = "title"
        const val KEY_POSITION = "position"
    }
    
    /**
     * Error handler for coroutines.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        android.util.Log.e(PlayerViewModel.TAG, "Coroutine error", throwable)
    }
    
    data class State(
        val streamUrl: String? = null,
        val title: String? = null,
        val position: Long = 0L,
        val playbackState: PlaybackState = PlaybackState.IDLE,
        val errorMessage: String? = null,
        val isBuffering: Boolean = false,
        val isPlaying: Boolean = false,
        val currentPosition: Long = 0L,
        val duration: Long = 0L,
        val bufferedPosition: Long = 0L,
        val bandwidth: Long = 0L
    )
    
    /**
     * Starts from all defaults; the init block then overlays any saved keys.
     */
    override val _state = MutableStateFlow(State())
    
    private var playerId: String? = null
    
    init {
        // Restore state from saved state handle
        savedStateHandle.get<String>(KEY_STREAM_URL)?.let { streamUrl ->
            _state.value = _state.value.copy(streamUrl = streamUrl)
        }
        savedStateHandle.get<String>(KEY_TITLE)?.let { title ->
            _state.value = _state.value.copy(title = title)
        }
        // The saved value goes into position, the resume offset, not currentPosition. For example,
        // a saved 42000 becomes resumeMs 42000 on the next startPlayback.
        savedStateHandle.get<Long>(KEY_POSITION)?.let { position ->
            _state.value = _state.value.copy(position = position)
        }
    }
    
    /**
     * Initialize player.
     */
    fun initializePlayer(playerId: String) {
        this.playerId = playerId
        Log.d(TAG, "Player initialized with ID: $playerId")
    }
    
    /**
     * Start playback.
     */
    fun startPlayback() {
        val url = _state.value.streamUrl
        if (url.isNullOrEmpty()) {
            _state.value = _state.value.copy(errorMessage = "No stream URL provided")
            return
        }
        
        // Without a prior initializePlayer call this returns silently and sets no errorMessage,
        // unlike the missing-URL case above.
        val id = playerId ?: return
        
        android.util.Log.d(TAG, "Starting playback: url=$url, position=${_state.value.position}")
        
        ExoPlayerManager.playWithAutoRetry(
            playerId = id,
            streamUrl = url,
            label = _state.value.title,
            resumeMs = _state.value.position,
            onStateChange = { state ->
                viewModelScope.launch(coroutineExceptionHandler) {
                    // Launching in viewModelScope moves the update onto the main dispatcher,
                    // whatever thread the player callback fired on.
                    updatePlaybackState(state)
                }
            },
            onError = { error ->
                viewModelScope.launch(coroutineExceptionHandler) {
                    _state.value = _state.value.copy(
                        playbackState = PlaybackState.ERROR,
                        errorMessage = error.message
                    )
                    // If the throwable has no message, errorMessage becomes null but the event
                    // still carries the "Playback error" fallback.
                    emitEvent(ViewEvent.ShowError(error.message ?: "Playback error"))
                }
            }
        )
    }
    
    /**
     * Update playback state from player.
     */
    private fun updatePlaybackState(state: PlaybackState) {
        // playbackState is always replaced first; the branches below only adjust the derived
        // flags. PAUSED and ENDED leave isBuffering unchanged. READY also clears any earlier
        // errorMessage.
        _state.value = _state.value.copy(playbackState = state)
        when (state) {
            PlaybackState.BUFFERING, PlaybackState.RETRYING ->
                _state.value = _state.value.copy(isBuffering = true)
            PlaybackState.READY ->
                _state.value = _state.value.copy(errorMessage = null, isBuffering = false, isPlaying = true)
            PlaybackState.PLAYING ->
                _state.value = _state.value.copy(isBuffering = false, isPlaying = true)
            PlaybackState.PAUSED, PlaybackState.ENDED ->
                _state.value = _state.value.copy(isPlaying = false)
            PlaybackState.ERROR, PlaybackState.IDLE ->
                _state.value = _state.value.copy(isBuffering = false, isPlaying = false)
            else -> Unit
        }
    }
    
    private fun updateState(reducer: (State) -> State) {
        _state.value = reducer(_state.value)
    }
    
    /**
     * Update position tracking state.
     */
    fun updatePosition(position: Long, duration: Long, bufferedPosition: Long) {
        _state.value = _state.value.copy(
            currentPosition = position,
            duration = duration,
            bufferedPosition = bufferedPosition
        )
    }
    
    /**
     * Update bandwidth measurement.
     */
    fun updateBandwidth(bandwidth: Long) {
        _state.value = _state.value.copy(bandwidth = bandwidth)
    }
    
    /**
     * Save current position for resume.
     */
    fun savePosition() {
        // This saves currentPosition, which only updatePosition sets. If updatePosition was never
        // called, 0 is saved.
        val position = _state.value.currentPosition
        savedStateHandle.set(KEY_POSITION, position)
        android.util.Log.d(TAG, "Saved position: $position")
    }
    
    /**
     * Release player resources.
     */
    fun releasePlayer() {
        // Runs only while an id is set. Clearing playerId afterwards makes a second call, such as
        // from onCleared after an explicit release, a no-op.
        playerId?.let { id ->
            savePosition()
            ExoPlayerManager.releasePlayer(id)
        }
        playerId = null
    }
    
    override fun clearError() {
        // Only the message is cleared; playbackState stays ERROR until the player reports a new
        // state.
        _state.value = _state.value.copy(errorMessage = null)
    }
    
    override fun onCleared() {
        super.onCleared()
        // Releases the player and saves the position when the ViewModel is destroyed, even if the
        // screen never called releasePlayer.
        releasePlayer()
    }
}
