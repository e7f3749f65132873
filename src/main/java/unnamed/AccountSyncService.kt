package unnamed

import org.json.JSONArray
import org.json.JSONObject

/** A sort profile in a server slot: its name and channel order (the channels' provider ids). */
data class SortProfile(val slot: Int, val name: String, val channels: List<Long>)

/** The account's sort profiles as an answer lists them, for the slot the call was about. */
class ProfileList(val slot: Int, val profiles: List<SortProfile>) {
    /** The profile in the call's slot, if it holds one. */
    val current: SortProfile? get() = profiles.find { it.slot == slot }
}

/** Reads a sort-profile answer, {"data": {"profiles": [{slot, name, channels}]}}, for the call's slot. */
class ResponseParser(private val slot: Int) : Observer {
    override fun dispatch(input: Any?): Any? {
        val items = (input as JSONObject).getJSONObject("data").getJSONArray("profiles")
        return ProfileList(slot, List(items.length()) { i ->
            val item = items.getJSONObject(i)
            val ids = item.optJSONArray("channels")
            SortProfile(item.getInt("slot"), item.optString("name"), List(ids?.length() ?: 0) { ids!!.getLong(it) })
        })
    }
}

/** The account's lists kept on the provider's server: the sort profiles by slot, and the favourites. */
class AccountSyncService(private val sync: RemoteApi, private val config: AccountManager) {

    suspend fun saveProfile(slot: Int, name: String, channels: List<Long>): Result<ProfileList> = config.authorized { token ->
        val body = JSONObject().put("name", name).put("channels", JSONArray(channels))
        sync.execute(HttpRequest(PROFILES, body.toString(), token, mapOf("slot" to slot.toString())), ResponseParser(slot))
    }.map { it as ProfileList }

    suspend fun loadProfile(slot: Int): Result<ProfileList> = config.authorized { token ->
        sync.request(RequestBody(28, "$PROFILES?slot=$slot", token), ResponseParser(slot))
    }.map { it as ProfileList }

    /** Adds or removes a favourite in a slot; the answer is the slot's favourites. */
    suspend fun setFavorite(channelId: String, playlistId: Long, slot: Int, favorite: Boolean): Result<Any?> =
        config.authorized(FavoriteToggleRequest(sync.holder, channelId, playlistId, slot, if (favorite) 0 else 1))

    suspend fun favorites(slot: Int): Result<Any?> = config.authorized { token ->
        sync.request(RequestBody(28, "/v3/teamplayer/favorites?slot=$slot", token), FavoriteIdsMapper(3))
    }

    private companion object {
        const val PROFILES = "/v3/teamplayer/profiles"
    }
}
