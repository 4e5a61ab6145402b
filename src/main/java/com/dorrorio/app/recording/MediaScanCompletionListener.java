/*
 * Receives the result of a media scanner file scan and only writes a debug log entry with the
 * scanned path and the URI the scanner returned.
 */
package com.dorrorio.app.recording;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Completion listener for [MediaScannerConnection.scanFile].
 */
public final class MediaScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {

    /**
     * Invoked when scan completes.
     */
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // A failed scan yields a null uri, which string concatenation prints as "null".
        Log.d("RecordingManager", "File scanned for gallery: " + path + ", uri: " + uri);
    }
}
