/*
 * One object plays several roles, chosen by an int kind. As an ExtractorsFactory, kinds 0 to 4
 * take their extractor array from Ac3Extractor, Ac4Extractor, AdtsExtractor, PsExtractor or
 * TsExtractor, and any other kind takes it from WavExtractor. The other factory methods pass this
 * instance to static helpers in androidx.media3.extractor.c_2. As a Function, kind 6 hands a List
 * to WorkSpec and every other kind hands a Long to PreferenceUtils.
 */
package androidx.media3.extractor.ts;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.wav.WavExtractor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import callbacks.ValueCallback;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.internal.o_2;

import java.util.List;
import java.util.Map;

import shape.ClampedCornerValue;
import shape.CornerValue;
import shape.CornerValueOperator;
import shape.FixedCornerValue;

/**
 * One instance serves several interfaces. Kind only affects createExtractors and apply; transform
 * ignores it.
 */
public final class a_2 implements ExtractorsFactory, Function, CornerValueOperator, o_2, ValueCallback {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Extractor[] createExtractors() {
        // Kinds 5, 6 and any unlisted value all reach WavExtractor here.
        switch (kind) {
            case 0:
                return Ac3Extractor.a();
            case 1:
                return Ac4Extractor.a();
            case 2:
                return AdtsExtractor.a();
            case 3:
                return PsExtractor.a();
            case 4:
                return TsExtractor.b();
            default:
                return WavExtractor.a();
        }
    }

    // Fixed corner values are replaced by clamped ones; others pass through unchanged.
    @Override
    public final CornerValue transform(CornerValue cornerValue) {
        int i = MaskableFrameLayout.i;
        // Example: a FixedCornerValue of size 12 becomes a new ClampedCornerValue of size 12,
        // while a ClampedCornerValue comes back as the same instance.
        return cornerValue instanceof FixedCornerValue ? new ClampedCornerValue(((FixedCornerValue) cornerValue).size) : cornerValue;
    }

    @Override
    public final Object apply(Object obj) {
        // Only kind 6 expects a List, and every other kind, including 0 to 5, casts the input to
        // Long.
        switch (kind) {
            case 6:
                return WorkSpec.a((List) obj);
            default:
                return PreferenceUtils.a((Long) obj);
        }
    }

    @Override
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int kind = this.kind;
        // Kind does not pick the branch here; any effect of kind comes only from what the helper
        // calls back on this instance.
        return androidx.media3.extractor.c_2.b(this, z);
    }

    @Override
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int kind = this.kind;
        return androidx.media3.extractor.c_2.c(this, factory);
    }

    @Override
    public final Extractor[] createExtractors(Uri uri, Map map) {
        int kind = this.kind;
        // The Uri and the header map are handed over unchanged together with this instance.
        return androidx.media3.extractor.c_2.a(this, uri, map);
    }
}
