package unnamed

import android.app.Application
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** A change or event the app sends to the provider. Channel and group ids are the app's own. */
sealed interface RemoteCommand

class ReorderChannelsCommand(val channelIds: ArrayList<Long>) : RemoteCommand

class UpdateGroupCommand(val groupId: Long, val channelIds: ArrayList<Long>) : RemoteCommand

/** Groups by their category id (the group's name). */
class HideGroupsCommand(val groupIds: ArrayList<String>) : RemoteCommand

class TrackEventCommand(val name: String, val params: Map<String, String>) : RemoteCommand {
    /**
     * The event as it is sent: only the allowed fields, none whose name holds a sensitive one, the
     * values sanitised (TelemetryFields); a field whose value sanitises to nothing is left out.
     */
    fun payload(): JSONObject {
        val event = TelemetryFields.sanitizeValue(name) ?: throw IllegalArgumentException("blank event name")
        val fields = JSONObject()
        for ((key, value) in params) {
            val name = key.lowercase(Locale.ROOT)
            if (name !in TelemetryFields.allowedKeys || TelemetryFields.sensitiveKeys.any { name.contains(it as String) }) continue
            TelemetryFields.sanitizeValue(value)?.let { fields.put(name, it) }
        }
        return JSONObject().put("event", event).put("params", fields)
    }
}

enum class RemoteCommandState { Idle, Sending, Failed }

/** Sends the app's changes (order, groups) and analytics events to the provider, the app's ids turned into the server's. */
@Suppress("UNUSED_PARAMETER")
class RemoteCommandSender(
    application: Application,
    private val cacheStore: SettingsRepository,
    private val config: AccountManager,
    private val sync: RemoteApi,
    private val channels: ChannelRepository,
    settings: ProfileSettingsController,
) {
    private val stateFlow = MutableStateFlow(RemoteCommandState.Idle)
    val state: StateFlow<RemoteCommandState> = stateFlow.asStateFlow()

    suspend fun send(command: RemoteCommand): Result<Unit> {
        stateFlow.value = RemoteCommandState.Sending
        val result = config.authorized { token ->
            runCatching { request(command) }.fold(
                { (path, body) -> sync.call("POST", path, token, body.toString()) { } },
                { Result.failure(it) }
            )
        }
        stateFlow.value = if (result.isSuccess) RemoteCommandState.Idle else RemoteCommandState.Failed
        return result
    }

    private suspend fun request(command: RemoteCommand): Pair<String, JSONObject> = when (command) {
        is ReorderChannelsCommand ->
            "/v3/teamplayer/channels/order" to JSONObject().put("channels", JSONArray(backendIds(command.channelIds)))
        is UpdateGroupCommand -> "/v3/teamplayer/groups/update" to
            JSONObject().put("group", groupName(command.groupId)).put("channels", JSONArray(backendIds(command.channelIds)))
        is HideGroupsCommand -> "/v3/teamplayer/groups/hide" to JSONObject().put("groups", JSONArray(command.groupIds))
        is TrackEventCommand -> "/v3/analytics/events" to command.payload()
    }

    /** The provider's ids of the app's channels, in the same order. */
    private suspend fun backendIds(ids: List<Long>): List<Long> = withContext(channels.dispatcher) {
        val byId = channels.channelDao.byIds(ids).associateBy { it.id }
        ids.mapNotNull { byId[it]?.backendChannelId }
    }

    private suspend fun groupName(groupId: Long): String {
        val playlistId = channels.resolvePlaylistId(cacheStore.appState.activePlaylistId.first())
            ?: throw IllegalStateException("no playlist")
        return withContext(channels.dispatcher) { channels.groups(playlistId).first { it.id == groupId }.name }
    }
}
