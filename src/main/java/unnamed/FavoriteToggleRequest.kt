/*
 * Sends an add request when `mode` is 0 and a remove request for any other mode. The request
 * carries the slot and the playlist id as form parameters, and the response is parsed by
 * `FavoriteIdsMapper`.
 */
package unnamed

class FavoriteToggleRequest(
    private val client: ApiClientHolder,
    private val channelId: String,
    private val playlistId: Long,
    private val slot: Int,
    private val mode: Int,
) : suspend (String) -> Result<Any?> {
    override suspend fun invoke(token: String): Result<Any?> {
        val params = mapOf(
            "channelId" to playlistId.toString(),
            "slot" to slot.toString()
        )

        val endpoint = if (mode == 0) {
            "/v3/teamplayer/favorites/add"
        } else {
            "/v3/teamplayer/favorites/remove"
        }

        return client.api.execute(HttpRequest(endpoint, channelId, token, params), FavoriteIdsMapper(3))
    }
}
