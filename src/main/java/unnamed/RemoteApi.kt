package unnamed

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The provider's API: JSON over HTTP, answers as {"data": …} or {"error": {"code", "message"}}. A
 * call goes to the primary host of the API settings, and to the fallback host when the primary
 * can't be reached. The token rides in the Authorization header.
 */
class RemoteApi(context: Context) {
    val context: Context = context.applicationContext
    private val settings = SettingsRepository(this.context)
    private val http = HttpClientFactory.create(this.context, HttpClientKind.Api)

    /** The API as NetworkCatalogFetcher, FavoriteToggleRequest and TaskDispatcher take it. */
    val holder by lazy { ApiClientHolder(this.context, this) }

    suspend fun request(body: RequestBody, mapper: Observer): Result<Any?> =
        call(body.method, body.path, body.token, null, mapper::dispatch)

    suspend fun execute(request: HttpRequest, mapper: Observer): Result<Any?> {
        val query = request.params.entries.joinToString("&") { (k, v) -> enc(k) + "=" + enc(v) }
        val path = if (query.isEmpty()) request.path else request.path + "?" + query
        return call("POST", path, request.token, request.body, mapper::dispatch)
    }

    /** The countries and languages offered on a server. */
    suspend fun fetchCatalog(serverIndex: Int, token: String): Result<CatalogOptions> =
        call("GET", "/v3/catalog?server=$serverIndex", token, null) { json ->
            val data = json.getJSONObject("data")
            CatalogOptions(CatalogOption.listOf(data.optJSONArray("countries")), CatalogOption.listOf(data.optJSONArray("languages")))
        }

    /**
     * One call, its answer's JSON through parse. An error answer fails with its ApiError, an
     * unreachable host with the IOException.
     */
    suspend fun <T> call(method: String, path: String, token: String?, body: String?, parse: (JSONObject) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                val text = try {
                    send(settings.apiSettings.primaryUrl.first(), method, path, token, body)
                } catch (unreachable: IOException) {
                    val fallback = settings.apiSettings.fallbackUrl.first()
                    if (fallback.isBlank()) throw unreachable
                    send(fallback, method, path, token, body)
                }
                Result.success(parse(JSONObject(text)))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
        }

    private fun send(base: String, method: String, path: String, token: String?, body: String?): String {
        if (base.isBlank()) throw IOException("no API address set")
        val builder = Request.Builder().url(base.trimEnd('/') + path).method(method, body?.toRequestBody(JSON))
        if (token != null) builder.header("Authorization", "Bearer $token")
        http.newCall(builder.build()).execute().use { response ->
            val text = TaskDispatcher(24).dispatch(HttpResponse(response.body)) as String
            if (!response.isSuccessful) throw ApiError.of(response.code, text)
            return text
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
        fun enc(text: String): String = URLEncoder.encode(text, "UTF-8")
    }
}

/** The API client as its callers reach it: apiClient and api are the same RemoteApi. */
class ApiClientHolder(val context: Context, val apiClient: RemoteApi) {
    val api: RemoteApi get() = apiClient

    companion object {
        /** The date part (yyyy-MM-dd) of an ISO date or date-time; blank or null gives null. */
        @JvmStatic
        fun normalizeDate(value: String?): String? = value?.trim()?.substringBefore('T')?.ifEmpty { null }
    }
}

/** An API call without a body, authorised by the token: kind 12 deletes, the other kinds (28) read. */
class RequestBody(val kind: Int, val path: String, val token: String) {
    val method: String get() = if (kind == 12) "DELETE" else "GET"
}

/** An API call that posts a body, with its query parameters, authorised by the token. */
class HttpRequest(val path: String, val body: String, val token: String, val params: Map<String, String>)

/** An HTTP answer's body, as TaskDispatcher reads it. */
class HttpResponse(@JvmField val body: ResponseBody?)

/** A failed API call as the app shows it: the HTTP status (0 without an answer), an error key and the message. */
class ApiError(val code: Int, val key: String, message: String) : Exception(message) {
    companion object {
        fun of(status: Int, text: String): ApiError {
            val error = runCatching { JSONObject(text).getJSONObject("error") }.getOrNull()
            return ApiError(status, error?.optString("code") ?: "http_error", error?.optString("message") ?: "HTTP $status")
        }
    }
}

/** An answer the API client could not read. */
class ApiException(val reason: ErrorCause) : Exception(reason.toString())

sealed class ErrorCause {
    /** The service answered without a body. */
    class ServiceError : ErrorCause()
}

/** Error keys the code keeps hidden. Their text can't be had here, so the holder yields an empty key. */
object ErrorCodes {
    /** The key of the not-authorised failure. */
    @JvmField val c: Lazy<String> = lazy { "" }
}

/** Mode 3: the channel ids of a favourites answer, {"data": {"favorites": […]}}. */
class FavoriteIdsMapper(val mode: Int) : Observer {
    override fun dispatch(input: Any?): Any? {
        val ids = (input as JSONObject).optJSONObject("data")?.optJSONArray("favorites") ?: JSONArray()
        return List(ids.length()) { ids.getString(it) }
    }
}

/** A country or language offered on a server. */
data class CatalogOption(val code: String, val name: String) {
    companion object {
        fun listOf(items: JSONArray?): List<CatalogOption> =
            List(items?.length() ?: 0) { items!!.getJSONObject(it).let { o -> CatalogOption(o.getString("code"), o.getString("name")) } }
    }
}

data class CatalogOptions(val countries: List<CatalogOption>, val languages: List<CatalogOption>)
