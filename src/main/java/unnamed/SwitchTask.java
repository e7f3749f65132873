/*
 * Bundles many small behaviors behind several interfaces, with the kind field choosing the branch
 * in each method. accept handles items, apply maps inputs, get supplies values, and
 * createExtractorConstructor loads optional extractors by reflection. Methods without a switch
 * ignore kind. Static helpers build and throw exceptions with formatted messages.
 */
package unnamed;

import android.util.Base64;

import androidx.media3.extractor.Extractor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.hls.HlsDataSourceFactory;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

public final class SwitchTask implements ListenerEvent, PlaylistTrackerFactory, Validator, Mapper, Supplier<Object> {
    public final int kind;

    public SwitchTask(ServiceContext serviceContext) {
        // Fixes kind to 21 whatever the argument, so every switch takes its default branch.
        this.kind = 21;
    }

    @Override
    public void accept(Object item) {
        switch (this.kind) {
            case 0:
                ((WorkItem) item).getClass();
                return;
            case 1:
                ((WorkItem) item).getClass();
                return;
            case 2:
                ((WorkItem) item).getClass();
                return;
            case 3:
                ((WorkItem) item).getClass();
                return;
            case 4:
                ((WorkItem) item).getClass();
                return;
            case 16:
                PlayerHost host = (PlayerHost) item;
                // Kind 16 reports a timed-out player release to the host as an error.
                PlayerException exception = new PlayerException("Player release timed out.");
                host.onPlayerError(new PlaybackError(2, exception, 1003));
                return;
            default:
                ((PlayerHost) item).onPlayerEvent();
                return;
        }
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 15:
                return new DefaultAnalyticsCollector((Clock) input);
            case 20:
                NamedPair pair = (NamedPair) input;
                // For example, a pair with name "Host" and value "x" gives "Host: x".
                return pair.name + ": " + pair.value;
            default:
                // Any other kind checks the type and returns the input itself.
                return (Supplied) input;
        }
    }

    @Override
    public boolean isEnabled(int a, int b, int c, int d, int e) {
        return false;
    }

    @Override
    public PolicyImpl createPolicy(HlsDataSourceFactory manifest, LoadErrorHandlingPolicy streamsInfo, HlsPlaylistParserFactory extractorsConfig) {
        // Builds the same PolicyImpl for every kind, with 3.5 as the fixed fourth argument.
        return new PolicyImpl(manifest, streamsInfo, extractorsConfig, 3.5);
    }

    public Constructor createExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Constructor constructor;
        switch (this.kind) {
            case 5:
                // FLAC is used only if FlacLibrary.isAvailable returns exactly Boolean.TRUE;
                // otherwise null is returned. Each Class.forName throws ClassNotFoundException
                // when the class is absent at runtime.
                if (!Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", null).invoke(null, null))) {
                    return null;
                }
                // The FLAC extractor is built through its constructor taking one int.
                constructor = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
                return constructor;
            default:
                constructor = Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(null);
                return constructor;
        }
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 8:
                byte[] bytes = new byte[12];
                SecureRandomHolder.RANDOM.nextBytes(bytes);
                // Flag 10 is URL_SAFE plus NO_WRAP; 12 bytes encode to exactly 16 characters with
                // no padding.
                return Base64.encodeToString(bytes, 10);
            default:
                return new PlayerConfig(new BufferAllocator(), 50000, 1000, 50000, 50000, 1000, 1000, 2000, 1000, true, ImmutableMap.of());
        }
    }

    public SwitchTask(int kind) {
        this.kind = kind;
    }

    public static void checkIndex(int index, int size) {
        // Always throws, whatever the index and size, with a message like "position=5, limit=3".
        throw new IndexOutOfBoundsException("position=" + index + ", limit=" + size);
    }

    public static void throwIllegalArgument(Object key, String prefix) {
        // The message ends with a double quote, so prefix 'unknown "' and key x give 'unknown
        // "x"'.
        throw new IllegalArgumentException(prefix + key + '\"');
    }

    public static void throwIoException(String message) {
        // The IOException leaves through sneakyThrow, so this method needs no throws clause.
        throw sneakyThrow(new IOException(message));
    }

    public static void throwIllegalArgumentWith(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwFileNotFound(Object path, String prefix) {
        throw sneakyThrow(new FileNotFoundException(prefix + path));
    }

    public static void throwIoExceptionWith(Object value, String message) throws IOException {
        throw new IOException(message + value);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked at runtime and the original exception is thrown
        // as-is; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
