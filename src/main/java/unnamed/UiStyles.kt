package unnamed

import android.util.Log
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import okhttp3.ResponseBody
import okio.blackholeSink
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import androidx.datastore.preferences.PreferencesProto as StoredProto

/** The app's log lines (DispatchFunction's telemetry filter, ProbeKind's decoders and preferences). */
object AppLog {
    private const val TAG = "TeamPlayer"

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }
}

/** A server speed-test reading: ping median and jitter, or (stream quality) score and stars. */
data class PingResult(val latencyMs: Double, val jitterMs: Double) : Serializable

/** Reads a response body to its end and drops it (the speed test times the transfer). */
fun ResponseBody.consume() {
    source().readAll(blackholeSink())
}

/** The type of ProbeKind's sharedStore field; no file sets or reads it. */
interface SharedStore

/** The type of ProbeKind's eventLogger field; no file sets or reads it. */
interface EventLogger

/** What ProbeKind.buildFingerprint digests: materials and per-group statistics. */
interface FingerprintSource {
    val materials: Iterable<*>
    val stats: Iterable<*>
}

/** A material of a fingerprint source. */
class Material(@JvmField val id: String)

/** The statistics of a group, naming its material. */
class GroupStatistics(@JvmField val materialId: String)

/** Where a position seek stands: none, previewing a target, or waiting for playback to reach it. */
enum class PlaybackPhase { Idle, Preview, AwaitingConfirmation }

/** The playing position with the seek preview and target ProbeKind.nextPlaybackState advances. */
data class SeekPhaseState(
    val position: Long,
    val previewPosition: Long,
    val targetPosition: Long?,
    val phase: PlaybackPhase,
)

/** The state ProbeKind.nextPlaybackState gives back. */
class StateResult(@JvmField val state: SeekPhaseState)

/** How a stored preference value is held (DataStore's Value.ValueCase, with the newer BYTES case). */
enum class ValueCase { BOOLEAN, FLOAT, INTEGER, LONG, STRING, STRING_SET, DOUBLE, BYTES, VALUE_NOT_SET }

/** DataStore's preference value proto under the names ProbeKind uses. */
class PrefValue(@JvmField val value: StoredProto.Value) {
    val valueCase: ValueCase? get() = ValueCase.valueOf(value.valueCase.name)
    val boolean: Boolean get() = value.boolean
    val float: Float get() = value.float
    val double: Double get() = value.double
    val int: Int get() = value.integer
    val long: Long get() = value.long
    val string: String get() = value.string
    val stringSet: StoredProto.StringSet get() = value.stringSet

    /** Empty, as a proto's unset field reads: the bundled DataStore (1.0.0) stores no byte arrays. */
    val bytes: ByteString get() = ByteString.EMPTY

    class Builder {
        private val builder = StoredProto.Value.newBuilder()

        fun setBoolean(v: Boolean) = apply { builder.setBoolean(v) }
        fun setFloat(v: Float) = apply { builder.setFloat(v) }
        fun setDouble(v: Double) = apply { builder.setDouble(v) }
        fun setInt(v: Int) = apply { builder.setInteger(v) }
        fun setLong(v: Long) = apply { builder.setLong(v) }
        fun setString(v: String) = apply { builder.setString(v) }
        fun setStringSet(v: StoredProto.StringSet) = apply { builder.setStringSet(v) }

        fun setBytes(v: ByteString): Builder =
            throw UnsupportedOperationException("DataStore 1.0.0 has no byte array preferences")

        fun build() = PrefValue(builder.build())
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** DataStore's preference map proto under the names ProbeKind uses. */
class PreferencesProto(@JvmField val map: StoredProto.PreferenceMap) {
    val preferencesMap: Map<String, PrefValue> get() = map.preferencesMap.mapValues { PrefValue(it.value) }

    /** The encoded size (the schema argument is protobuf's own, null for the default). */
    fun getSerializedSize(schema: Any?): Int = map.serializedSize

    fun writeTo(encoder: StreamEncoder) = map.writeTo(encoder.stream)

    class Builder {
        private val builder = StoredProto.PreferenceMap.newBuilder()

        fun putPreferences(key: String, value: PrefValue) = apply { builder.putPreferences(key, value.value) }

        fun build() = PreferencesProto(builder.build())
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()

        @JvmStatic
        fun parseFrom(input: InputStream) = PreferencesProto(StoredProto.PreferenceMap.parseFrom(input))
    }
}

/** protobuf's buffered encoder on a stream. */
class StreamEncoder(out: OutputStream, bufferSize: Int) {
    @JvmField val stream: CodedOutputStream = CodedOutputStream.newInstance(out, bufferSize)

    /** Bytes encoded so far; flushBuffer hands what the buffer still holds to the stream. */
    val position: Int get() = stream.totalBytesWritten

    fun flushBuffer() = stream.flush()
}
