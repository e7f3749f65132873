package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/** A package on offer. */
data class PackageInfo(val packageId: Long, val packageName: String, val packagePrice: Double)

/** What buying a package costs: its price and days, the balance before and after, what is missing, the dates it would cover. */
data class PurchaseQuote(
    val priceUsd: Double,
    val days: Int,
    val currentBalance: Double?,
    val finalBalance: Double?,
    val needAmount: Double?,
    val enough: Boolean,
    val discountPct: Double?,
    val buyFromDate: String?,
    val buyToDate: String?,
    val note: String? = null,
) {
    /** The call form with the defaults' mask (bit 9 leaves note at its default). */
    constructor(
        priceUsd: Double, days: Int, currentBalance: Double?, finalBalance: Double?, needAmount: Double?, enough: Boolean,
        discountPct: Double?, buyFromDate: String?, buyToDate: String?, note: String?, mask: Int,
    ) : this(priceUsd, days, currentBalance, finalBalance, needAmount, enough, discountPct, buyFromDate, buyToDate, if (mask and 512 != 0) null else note)
}

/** A payment system for topping up the balance: its name and payment address. */
class PaymentSystem(@JvmField val name: String, @JvmField val url: String)

/** Reads the fund answer, {"data": {"amounts": […], "systems": [{name, url}]}}: the suggested amounts and the payment systems. */
@Suppress("UNUSED_PARAMETER")
class PaymentSystemsParser(holder: ApiClientHolder, mode: Int) : Observer {
    override fun dispatch(input: Any?): Any? {
        val data = (input as JSONObject).getJSONObject("data")
        val amounts = data.optJSONArray("amounts") ?: JSONArray()
        val systems = data.optJSONArray("systems") ?: JSONArray()
        return Pair(
            List(amounts.length()) { amounts.getDouble(it) },
            List(systems.length()) { systems.getJSONObject(it).let { o -> PaymentSystem(o.getString("name"), o.getString("url")) } }
        )
    }
}

/** Orders of lists: mode 10 puts packages by price, then name; mode 7 numbers (the fund amounts) ascending. */
class SortComparator(private val mode: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int =
        if (mode == 7) compareValues((first as Number).toDouble(), (second as Number).toDouble())
        else compareValuesBy(first as PackageInfo, second as PackageInfo, { it.packagePrice }, { it.packageName })
}

/**
 * Packages and purchases: the packages on offer and a package's quote, buying, cancelling and promo
 * codes, answered by the provider's billing.
 */
@Suppress("UNUSED_PARAMETER")
class PackageService(
    context: Context,
    val scope: CoroutineScope,
    cacheStore: SettingsRepository,
    private val config: AccountManager,
    private val sync: RemoteApi,
    val settings: ProfileSettingsController,
    commandSender: RemoteCommandSender?,
    syncCoordinator: Any?,
    channelList: ChannelListManager?,
) {
    private val packagesFlow = MutableStateFlow<List<PackageInfo>>(emptyList())
    val packages: StateFlow<List<PackageInfo>> = packagesFlow.asStateFlow()
    private val quoteFlow = MutableStateFlow<PurchaseQuote?>(null)
    val quote: StateFlow<PurchaseQuote?> = quoteFlow.asStateFlow()

    /** Loads the packages on offer and the quote for packageId on the server. */
    suspend fun reload(packageId: Int, serverIndex: Int) {
        config.authorized { token -> NetworkCatalogFetcher(sync.holder, token).fetchPackages() }
            .onSuccess { list -> packagesFlow.value = list.filterIsInstance<PackageInfo>() }
        config.authorized { token ->
            sync.request(RequestBody(28, "/v3/packages/quote?packageId=$packageId&server=$serverIndex", token), TaskDispatcher(sync.holder))
        }.onSuccess { quoteFlow.value = it as PurchaseQuote }
    }

    suspend fun purchase(serverIndex: Int, packageId: String, autoRenew: Boolean): Result<Unit> =
        post("/v3/packages/purchase", JSONObject().put("packageId", packageId).put("server", serverIndex).put("autoRenew", autoRenew))

    suspend fun cancel(packageId: Int): Result<Unit> = post("/v3/packages/cancel", JSONObject().put("packageId", packageId))

    suspend fun applyCode(serverIndex: Int, code: String): Result<Unit> =
        post("/v3/promo/apply", JSONObject().put("code", code.trim()).put("server", serverIndex))

    private suspend fun post(path: String, body: JSONObject): Result<Unit> = config.authorized { token ->
        sync.execute(HttpRequest(path, body.toString(), token, emptyMap()), TaskDispatcher(14))
    }.map { }
}
