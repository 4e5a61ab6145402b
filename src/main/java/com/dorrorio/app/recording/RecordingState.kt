/*
 * Models what RecordingManager publishes: idle, recording with a progress value, completed with
 * the saved file, or failed with a message.
 */
package com.dorrorio.app.recording

import java.io.File

/**
 * Represents the current recording state
 */
sealed class RecordingState {
    data object Idle : RecordingState()
    data class Recording(val progress: Int) : RecordingState()
    data class Completed(val file: File, val message: String) : RecordingState()
    data class Error(val message: String) : RecordingState()
}
