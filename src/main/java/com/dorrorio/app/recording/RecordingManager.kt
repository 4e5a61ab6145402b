/*
 * Downloads an HTTP stream straight into a timestamped file under the shared Movies/Recordings
 * folder and publishes progress through a StateFlow of RecordingState. startRecording checks the
 * URL with the companion rules, then launches one coroutine that creates the file, runs
 * downloadStream and, unless cancelled, has the media scanner index the result. downloadStream
 * follows redirects itself and copies the body in 8 KB chunks. The copy ends on end of stream, an
 * eight-hour cap, a long stall or a socket error, and keeps whatever was written. stopRecording
 * cancels the job, and the copy loop notices this between reads.
 */
package com.dorrorio.app.recording

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Records a stream into the public Movies/Recordings folder and exposes the progress as state
 */
class RecordingManager(private val context: Context) {
    
    /**
     * Starts at Idle and is written both by startRecording and from the IO coroutine.
     */
    private val _state = MutableStateFlow<RecordingState>(RecordingState.Idle)
    val state: StateFlow<RecordingState> = _state
    
    /**
     * SupervisorJob keeps a failed recording from cancelling the scope, so later startRecording
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * startRecording refuses a second recording only while this job is active.
     */
    private var recordingJob: Job? = null
    private var outputFile: File? = null
    private var outputStream: FileOutputStream? = null
    private var inputStream: InputStream? = null
    
    companion object {
        // Supported recording formats
        val supportedExtensions = listOf(".mp4", ".m4v", ".ts", ".mkv")
        
        // Playlist extensions
        val playlistExtensions = listOf(".m3u8", "")
        
        // Plain streams are recordable; .m3u8 playlists only when they are live
        fun isRecordableUrl(streamUrl: String): Boolean {
            val lowerUrl = streamUrl.lowercase()
            // For example .../live/ch1.m3u8 passes and .../vod/film.m3u8 fails, while a URL
            // without .m3u8 always passes.
            return !lowerUrl.contains(".m3u8") || lowerUrl.contains("/live/")
        }
        
        /**
         * Gives the Error message for a URL that isRecordableUrl rejects; the first branch is that
         * same test negated.
         */
        fun getUnsupportedReason(streamUrl: String): String {
            val lowerUrl = streamUrl.lowercase()
            return when {
                lowerUrl.contains(".m3u8") && !lowerUrl.contains("/live/") -> 
                    "HLS playlist streams cannot be recorded"
                else -> "Recording is not available for this stream"
            }
        }
    }
    
    fun startRecording(streamUrl: String, streamName: String) {
        // A finished, failed or stopped job is no longer active, so it does not block a new
        // recording.
        if (recordingJob?.isActive == true) {
            Log.w("RecordingManager", "Already recording, cannot start new recording")
            return
        }
        
        // An unsupported URL becomes an Error state without launching anything.
        if (!isRecordableUrl(streamUrl)) {
            _state.value = RecordingState.Error(getUnsupportedReason(streamUrl))
            return
        }
        
        recordingJob = scope.launch {
            try {
                // Set before the file or connection exists, so a later failure moves the state
                // straight from Recording(0) to Error.
                _state.value = RecordingState.Recording(0)
                
                // Create output file
                val file = createOutputFile(streamName, streamUrl)
                outputFile = file
                
                // Start download/recording
                downloadStream(streamUrl, file)
                
                // After stopRecording the download returns early; this check keeps a cancelled
                // recording from being scanned or reported as Completed.
                if (isActive) {
                    scanFileToGallery(file)
                    _state.value = RecordingState.Completed(file, "Recording saved: ${file.name}")
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                Log.d("RecordingManager", "Recording was cancelled - partial file saved by stopRecording()")
                if (_state.value !is RecordingState.Completed) {
                    _state.value = RecordingState.Idle
                }
            } catch (e: Exception) {
                Log.e("RecordingManager", "Recording failed", e)
                _state.value = RecordingState.Error(e.message ?: "Recording failed")
            } finally {
                cleanupResources()
            }
        }
    }
    
    /** Stops the running recording; the bytes already written stay in its file. */
    fun stopRecording() {
        // A read already in progress is not interrupted, so the stop takes effect only when that
        // read returns.
        recordingJob?.cancel()
    }

    private fun cleanupResources() {
        try {
            outputStream = null
            inputStream = null
            outputFile = null
        } catch (e: Exception) {
            Log.e("RecordingManager", "Error cleaning up resources", e)
        }
    }
    
    private fun createOutputFile(streamName: String, url: String): File {
        // Files go to a Recordings subfolder of the shared Movies directory, created on first use.
        val recordingsDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Recordings")
        if (!recordingsDir.exists()) {
            recordingsDir.mkdirs()
        }
        
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The first matching substring wins, and .m4v is saved as .mp4; a URL with none of the
        // listed extensions also gets .mp4.
        val extension = when {
            url.lowercase().contains(".mp4") -> ".mp4"
            url.lowercase().contains(".m4v") -> ".mp4"
            url.lowercase().contains(".ts") -> ".ts"
            url.lowercase().contains(".mkv") -> ".mkv"
            else -> ".mp4"
        }
        
        // Clean stream name for filename
        val cleanName = streamName.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so "News HD!" becomes News_HD_, which is then followed by _, the timestamp and the
        // extension.
        return File(recordingsDir, "${cleanName}_$timestamp$extension")
    }
    
    /**
     * Copies the response body into targetFile and updates Recording progress after each chunk. It
     * returns normally on end of stream, the time cap, a long stall, a socket error or
     * cancellation, and throws when connecting or redirecting fails.
     */
    private suspend fun downloadStream(url: String, targetFile: File) {
        withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            
            try {
                // Handle redirects manually, at most 10 of them
                var redirectCount = 0
                var redirectUrl = url
                var connectedConnection: HttpURLConnection? = null
                // Automatic redirects are off, so each 301, 302 or 303 is followed here; after 10
                // redirects the loop exits with no connection and the check below throws.
                while (redirectCount < 10) {
                    if (!isActive) {
                        Log.d("RecordingManager", "Download cancelled during redirect handling")
                        return@withContext
                    }
                    
                    val urlConnection = URL(redirectUrl).openConnection() as HttpURLConnection
                    urlConnection.connectTimeout = 60000
                    urlConnection.readTimeout = 120000
                    urlConnection.setRequestProperty("Connection", "keep-alive")
                    urlConnection.setRequestProperty("User-Agent", "VLC/3.0.0 LibVLC/3.0.0")
                    urlConnection.setRequestProperty("Accept", "*/*")
                    // Identity encoding keeps the body uncompressed, so the written bytes are the
                    // media itself and match Content-Length.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity")
                    urlConnection.instanceFollowRedirects = false
                    
                    urlConnection.connect()
                    
                    val responseCode = urlConnection.responseCode
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        connectedConnection = urlConnection
                        break
                    } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || 
                               responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                               responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        val location = urlConnection.getHeaderField("Location")
                        urlConnection.disconnect()
                        if (location == null || location.isEmpty()) {
                            throw Exception("Redirect without location header")
                        }
                        Log.d("RecordingManager", "Following redirect $redirectCount: $redirectUrl -> $location")
                        redirectCount++
                        redirectUrl = URL(URL(redirectUrl), location).toString()
                    } else {
                        urlConnection.disconnect()
                        throw Exception("Server returned HTTP $responseCode")
                    }
                }
                
                val activeConnection = connectedConnection
                    ?: throw Exception("Too many redirects or failed to connect")
                connection = activeConnection
                
                // This is -1 when the server sends no length, which selects the megabyte-based
                // progress below.
                val contentLength = activeConnection.contentLengthLong
                val input = activeConnection.inputStream
                inputStream = input
                this@RecordingManager.inputStream = input
                val output = FileOutputStream(targetFile)
                outputStream = output
                this@RecordingManager.outputStream = output
                
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead = 0L
                var lastActivityTime = System.currentTimeMillis()
                val startTime = System.currentTimeMillis()
                // Eight hours is 28,800,000 ms; reaching it ends the copy normally, so the file is
                // kept and reported as Completed.
                val maxRecordingDuration = 8 * 60 * 60 * 1000L  // Max 8 hours
                
                while (true) {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed > maxRecordingDuration) {
                        Log.w("RecordingManager", "Max recording duration reached (${elapsed}ms), saving content: $totalBytesRead bytes")
                        break
                    }
                    // Cancellation is seen only here between reads; the partial file is flushed
                    // and closed before returning, so the bytes already written stay in the file.
                    if (!isActive) {
                        // Keep what was downloaded so far
                        Log.d("RecordingManager", "Download cancelled - saving partial content: $totalBytesRead bytes")
                        output.flush()
                        output.close()
                        input.close()
                        activeConnection.disconnect()
                        return@withContext
                    }
                    
                    try {
                        bytesRead = input.read(buffer)
                        if (bytesRead == -1) {
                            Log.d("RecordingManager", "End of stream reached - total bytes: $totalBytesRead")
                            break
                        }
                        lastActivityTime = System.currentTimeMillis()
                    } catch (e: SocketTimeoutException) {
                        val inactiveTime = System.currentTimeMillis() - lastActivityTime
                        if (inactiveTime > 180000) {
                            Log.w("RecordingManager", "Connection stalled for ${inactiveTime}ms, but saving partial content")
                            break
                        }
                        Log.d("RecordingManager", "Read timeout, waiting for data... (stalled: ${inactiveTime}ms)")
                        continue
                    } catch (e: SocketException) {
                        Log.w("RecordingManager", "Socket exception: ${e.message}, saving partial content")
                        break
                    } catch (e: IOException) {
                        Log.w("RecordingManager", "IO exception: ${e.message}, saving partial content")
                        break
                    }
                    
                    output.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    
                    if (contentLength > 0) {
                        // For example, 5 MB of a 20 MB body gives 25.
                        val progress = (totalBytesRead.toFloat() / contentLength * 100f).toInt()
                        _state.value = RecordingState.Recording(progress)
                    } else {
                        // Without a length the value is the megabytes received modulo 100, so 250
                        // MB shows as 50; it wraps instead of reaching 100.
                        _state.value = RecordingState.Recording((totalBytesRead / 1024 / 1024 % 100).toInt())
                    }
                }
                // The finally block then closes both streams and disconnects.
                output.flush()
                Log.d("RecordingManager", "Recording completed: ${targetFile.absolutePath}, total bytes: $totalBytesRead")
                Log.d("RecordingManager", "File exists: ${targetFile.exists()}, size: ${targetFile.length()} bytes")
            } finally {
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }
        }
    }
    
    /**
     * Registers the finished file with the media scanner so gallery apps list it; a failure is
     * only logged and does not stop the Completed state.
     */
    private fun scanFileToGallery(file: File) {
        try {
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                null
            ) { path, uri ->
                Log.d("RecordingManager", "File scanned: $path, uri: $uri")
            }
        } catch (e: Exception) {
            Log.e("RecordingManager", "Error scanning file for gallery", e)
        }
    }
}
