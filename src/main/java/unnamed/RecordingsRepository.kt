package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** A recorded programme: its file and the channel and programme it was taken from. */
data class RecordedProgram(
    val id: String,
    val channelId: String,
    val channelName: String,
    val title: String,
    val startMs: Long,
    val endMs: Long,
    val file: String,
) : FlowFrame(channelId) {
    fun program() = EpgProgram(channelId, title, null, null, startMs, endMs)
}

/** The playing recording as the UI's frame state reads it: its channel's EPG id (RecordedProgram.channelId). */
abstract class FlowFrame(@JvmField val epgId: String)

/** The owner of a suspend function whose frame is SuspendFlowState. */
fun interface FlowOwner {
    fun execute(arg: Any?, frame: SuspendFlowState): Any?
}

/** The recordings kept in the app's recordings folder, listed in its index file. */
class RecordingStorage(context: Context) {
    val folder = File(context.filesDir, "recordings")
    private val index = File(folder, "index.json")

    @Synchronized
    fun all(): List<RecordedProgram> {
        if (!index.isFile) return emptyList()
        val items = JSONArray(index.readText())
        return (0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            RecordedProgram(
                o.getString("id"), o.getString("channelId"), o.optString("channelName"), o.optString("title"),
                o.getLong("startMs"), o.getLong("endMs"), o.getString("file"),
            )
        }
    }

    @Synchronized
    fun add(recording: RecordedProgram) {
        folder.mkdirs()
        val items = if (index.isFile) JSONArray(index.readText()) else JSONArray()
        items.put(
            JSONObject().put("id", recording.id).put("channelId", recording.channelId).put("channelName", recording.channelName)
                .put("title", recording.title).put("startMs", recording.startMs).put("endMs", recording.endMs).put("file", recording.file)
        )
        index.writeText(items.toString())
    }

    /** The first recording whose title or channel name holds the query. */
    fun find(query: String): RecordedProgram? =
        all().firstOrNull { it.title.contains(query, true) || it.channelName.contains(query, true) }
}

/** The recordings, loaded from storage, and the recordings category's channels. */
class RecordingsRepository(val storage: RecordingStorage, scope: CoroutineScope) {
    private val recordingsState = MutableStateFlow<List<RecordedProgram>>(emptyList())
    val recordings: StateFlow<List<RecordedProgram>> = recordingsState.asStateFlow()
    val searchQuery = MutableStateFlow<String?>(null)

    /** Each recording as a temporary channel that plays its file. */
    val recordingChannels: Flow<List<Channel>> = recordings.map { list ->
        list.mapIndexed { index, recording ->
            Channel(
                id = -(index + 1L), number = index + 1, name = recording.title, logo = null,
                streamUrl = File(recording.file).toURI().toString(), epgId = recording.channelId, group = "__recordings__",
                catchupType = null, catchupSource = null, catchupDays = 0, isTemporary = true,
            )
        }
    }

    init {
        scope.launch { reload() }
    }

    suspend fun reload() {
        recordingsState.value = withContext(Dispatchers.IO) { storage.all() }
    }
}
