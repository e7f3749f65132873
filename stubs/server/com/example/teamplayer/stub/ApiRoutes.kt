/*
 * Stand-in for the provider's account API (/v3/…): sign-in, the account and its servers, packages
 * and billing, favourites and sort profiles by slot, edits of the account's playlist, analytics
 * events and the app update on offer (no sign-in needed). Answers are {"data": …} or
 * {"error": {"code", "message"}} with the HTTP status.
 * Sign-in stand-in: the provider's site issues a login code for a device (issueLoginCode, called by
 * a test); signing in with it gives a token and the device's account; a wrong, used or expired code
 * is refused with 401 invalid_code. Billing stand-in: packages, purchases and promo codes answer
 * unpaid (no active package, zero balance, purchase refused for want of balance, every promo code
 * refused); only a test's own call (markPaid) gives an account a package. The rest works on the
 * stub's own data: favourites and sort profiles are stored and read back, and the playlist edits
 * change the playlist that CatalogRoutes serves. No update is on offer ({"data": null}) until a test
 * offers one (offerUpdate); its package,
 * with its SHA-256 in the offer, is served at /update/teamplayer-<code>.apk (bytes standing in for
 * an APK: the app checks only the SHA-256 before it installs).
 */
package com.example.teamplayer.stub

import java.security.MessageDigest
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class StubAccount(val id: String) {
    var serverId = "1"
    var packageUntil = 0L
    val profiles = sortedMapOf<Int, JSONObject>()
    val favorites = HashMap<Int, MutableList<String>>()

    fun json() = JSONObject().put("id", id).put("name", "Stub viewer").put("balance", "0.00").put("serverId", serverId)
        .put("packageUntil", packageUntil).put("messages", JSONArray(if (packageUntil > 0) emptyList() else listOf("No active package")))
}

/** The account API's data, and the calls only a test makes. */
class StubApi {
    private val codes = HashMap<String, Pair<String, Long>>()
    private val accounts = HashMap<String, StubAccount>()
    private val sessions = HashMap<String, StubAccount>()
    private var issued = 0

    /** The analytics events received, as {event, params}. */
    val events = CopyOnWriteArrayList<JSONObject>()

    private var updateVersion = 0
    private var updateMandatory = false

    /** Offers an app update of this version code, mandatory or not. */
    @Synchronized
    fun offerUpdate(versionCode: Int, mandatory: Boolean) {
        updateVersion = versionCode
        updateMandatory = mandatory
    }

    /** The package of an update's version: about 100 KB, so a download reports progress. */
    fun updatePackage(versionCode: Int): ByteArray = "TeamPlayer update $versionCode\n".repeat(4096).toByteArray()

    /** The provider's site issuing a login code for a device, valid for validMs. */
    @Synchronized
    fun issueLoginCode(deviceId: String, validMs: Long = 600_000L): String {
        val code = (100_000 + ++issued * 7_919 % 900_000).toString()
        codes[code] = deviceId to System.currentTimeMillis() + validMs
        return code
    }

    /** Gives the account a package for 30 days: the only way to a paid account. */
    @Synchronized
    fun markPaid(accountId: String) {
        accounts.values.first { it.id == accountId }.packageUntil = System.currentTimeMillis() + 30 * 86_400_000L
    }

    @Synchronized
    internal fun handle(stub: StubBackend, request: StubBackend.Request): StubBackend.Response {
        // The favourite calls post a bare channel id; the others a JSON object.
        val body = if (request.text.startsWith("{")) JSONObject(request.text) else JSONObject()
        if (request.path == "/v3/auth/login") return login(body)
        if (request.path == "/v3/app/update" && updateVersion == 0) return StubBackend.Response.json("{\"data\":null}")
        if (request.path == "/v3/app/update") return ok(JSONObject().put("versionCode", updateVersion)
            .put("versionName", "1.$updateVersion").put("mandatory", updateMandatory)
            .put("apkUrl", "${stub.baseUrl}/update/teamplayer-$updateVersion.apk")
            .put("sha256", MessageDigest.getInstance("SHA-256").digest(updatePackage(updateVersion)).joinToString("") { "%02x".format(it) }))
        val account = request.header("authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
            ?: return fail(401, "unauthorized", "Sign in first")
        val slot = request.query["slot"]?.toIntOrNull() ?: 0
        return when (request.path) {
            "/v3/account" -> ok(account.json())
            "/v3/account/server" -> when {
                body.optString("accountId") != account.id -> fail(403, "forbidden", "Not your account")
                SERVERS.none { it.first == body.optString("serverId") } -> fail(404, "unknown_server", "No such server")
                else -> ok(JSONObject()).also { account.serverId = body.getString("serverId") }
            }
            "/v3/servers" -> ok(JSONObject().put("servers", JSONArray(SERVERS.map { JSONObject().put("id", it.first).put("name", it.second) })))
            "/v3/catalog" -> ok(JSONObject().put("countries", options("de" to "Germany", "us" to "United States"))
                .put("languages", options("de" to "Deutsch", "en" to "English")))
            "/v3/packages" -> ok(JSONObject().put("pkgs", JSONArray(PACKAGES.map { (id, name, price) ->
                JSONObject().put("packageId", id).put("packageName", name).put("packagePrice", price)
            })))
            "/v3/packages/quote" -> PACKAGES.find { it.first.toString() == request.query["packageId"] }?.let { (_, _, price) ->
                ok(JSONObject().put("priceUsd", price).put("days", 30).put("currentBalance", 0.0).put("finalBalance", -price)
                    .put("needAmount", price).put("enough", false))
            } ?: fail(404, "unknown_package", "No such package")
            "/v3/packages/purchase" -> if (PACKAGES.none { it.first.toString() == body.optString("packageId") }) {
                fail(404, "unknown_package", "No such package")
            } else {
                fail(402, "insufficient_balance", "Not enough balance")
            }
            "/v3/packages/cancel" -> if (account.packageUntil > System.currentTimeMillis()) {
                ok(JSONObject()).also { account.packageUntil = 0L }
            } else {
                fail(409, "no_active_package", "No active package")
            }
            "/v3/promo/apply" -> fail(400, "promo_invalid", "The code is not valid")
            "/v3/fund/payment-systems" -> ok(JSONObject().put("amounts", JSONArray(listOf(5, 10, 25)))
                .put("systems", JSONArray(listOf(JSONObject().put("name", "Card").put("url", "${stub.baseUrl}/pay/card")))))
            "/v3/teamplayer/favorites" -> favorites(account, slot)
            "/v3/teamplayer/favorites/add" -> account.favorites.getOrPut(slot) { mutableListOf() }
                .let { if (request.text !in it) it += request.text; favorites(account, slot) }
            "/v3/teamplayer/favorites/remove" -> { account.favorites[slot]?.remove(request.text); favorites(account, slot) }
            "/v3/teamplayer/profiles" -> {
                when (request.method) {
                    "POST" -> account.profiles[slot] = JSONObject().put("slot", slot).put("name", body.optString("name"))
                        .put("channels", body.optJSONArray("channels") ?: JSONArray())
                    "DELETE" -> account.profiles.remove(slot)
                }
                val listed = if (request.method == "GET") listOfNotNull(account.profiles[slot]) else account.profiles.values.toList()
                ok(JSONObject().put("profiles", JSONArray(listed)))
            }
            "/v3/teamplayer/channels/order" -> edit(stub) { channels ->
                val order = ids(body.getJSONArray("channels"))
                channels.sortedBy { order.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i } }
            }
            "/v3/teamplayer/groups/update" -> edit(stub) { channels ->
                val moved = ids(body.getJSONArray("channels"))
                val group = body.getString("group")
                channels.map { if (it.id in moved) StubChannel(it.id, it.name, group, it.epgId, it.catchupDays, it.adult) else it }
            }
            "/v3/teamplayer/groups/hide" -> edit(stub) { channels ->
                val hidden = body.getJSONArray("groups").let { g -> List(g.length()) { g.getString(it) } }
                channels.filter { it.group !in hidden }
            }
            "/v3/analytics/events" -> ok(JSONObject()).also { events += body }
            else -> StubBackend.Response.notFound()
        }
    }

    private fun login(body: JSONObject): StubBackend.Response {
        val device = body.optString("deviceId")
        val issued = codes[body.optString("code")]
        if (issued == null || issued.first != device || issued.second < System.currentTimeMillis()) {
            return fail(401, "invalid_code", "Wrong or expired code")
        }
        codes.remove(body.optString("code"))
        val account = accounts.getOrPut(device) { StubAccount("acc-${accounts.size + 1}") }
        val token = UUID.randomUUID().toString()
        sessions[token] = account
        return ok(JSONObject().put("token", token).put("account", account.json()))
    }

    private fun favorites(account: StubAccount, slot: Int) =
        ok(JSONObject().put("favorites", JSONArray(account.favorites[slot].orEmpty())))

    /** Replaces the served playlist's channels with change's result. */
    private fun edit(stub: StubBackend, change: (List<StubChannel>) -> List<StubChannel>): StubBackend.Response {
        val channels = stub.catalog.channels
        val changed = change(channels.toList())
        channels.clear()
        channels.addAll(changed)
        return ok(JSONObject())
    }

    private fun ids(items: JSONArray) = List(items.length()) { items.getLong(it) }

    private fun options(vararg items: Pair<String, String>) = JSONArray(items.map { JSONObject().put("code", it.first).put("name", it.second) })

    private fun ok(data: JSONObject) = StubBackend.Response.json(JSONObject().put("data", data).toString())

    private fun fail(status: Int, code: String, message: String) =
        StubBackend.Response.json(JSONObject().put("error", JSONObject().put("code", code).put("message", message)).toString(), status)

    private companion object {
        val SERVERS = listOf("1" to "Europe", "2" to "America")
        val PACKAGES = listOf(Triple(2L, "Premium", 9.99), Triple(1L, "Basic", 4.99))
    }
}

private val apis = WeakHashMap<StubBackend, StubApi>()

val StubBackend.api: StubApi get() = synchronized(apis) { apis.getOrPut(this) { StubApi() } }

fun StubBackend.installApi() {
    route("/v3/") { api.handle(this, it) }
    route("/update/") { request ->
        request.path.removePrefix("/update/teamplayer-").removeSuffix(".apk").toIntOrNull()?.let {
            StubBackend.Response(200, "application/vnd.android.package-archive", api.updatePackage(it))
        }
    }
    installSpeedTest()
}


/** The speed test's endpoints: /v1/ping answers at once; /v1/download sends a megabyte of the stub's media per second asked for. */
fun StubBackend.installSpeedTest() {
    route("/v1/") { request ->
        when (request.path) {
            "/v1/ping" -> StubBackend.Response.text("pong")
            "/v1/download" -> StubBackend.Response(200, "application/octet-stream",
                ByteArray((request.query["seconds"]?.toIntOrNull() ?: 1) * 1_000_000) { MediaFiles.wav[it % MediaFiles.wav.size] })
            else -> null
        }
    }
}
