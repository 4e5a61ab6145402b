/*
 * Static helpers that call Android platform APIs from API level 30 directly: reading the SDK
 * extension version for level 30, listing historical process exit reasons, and setting MediaParser
 * parameters by string key. Callers must check the device API level before using them.
 */
package androidx.media3.exoplayer.source.chunk;

import android.app.ActivityManager;
import android.media.MediaParser;
import android.os.ext.SdkExtensions;

import java.util.ArrayList;
import java.util.List;

public abstract class b {
    public static int getMediaParserExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }

    public static List getHistoricalProcessExitReasons(ActivityManager activityManager) {
        // A null package name selects the caller's own package, a pid of 0 matches every process,
        // and a maxNum of 0 means no limit.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void setExposeDummySeekMap(final MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", value);
    }

    /**
     * The list is passed unchanged as the parameter value for this key.
     */
    public static void setExposeCaptionFormats(MediaParser mediaParser, ArrayList value) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", value);
    }

    public static void setExposeChunkIndexAsMediaFormat(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", value);
    }
}
