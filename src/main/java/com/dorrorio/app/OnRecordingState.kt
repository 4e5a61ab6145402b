/*
 * Passes each recording state update to the activity's recording UI.
 */
package com.dorrorio.app

import com.dorrorio.app.recording.RecordingState

internal fun LiveTvActivity.onRecordingState(state: RecordingState) {
    updateRecordingUI(state)
}
