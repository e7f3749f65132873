/*
 * Supplies the player's HTTP pieces: an OkHttp client with fixed timeouts, a holder for the client
 * and user agent that data sources use, and a fetcher that reads a response body as text. The
 * fetcher runs its blocking call on the IO dispatcher, so a caller can suspend on it from any
 * thread.
 */
package unnamed

import android.content.Context
import androidx.media3.common.util.Util
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

object PlayerHttpClients {
    /**
     * The context is not read. Connecting may take up to 10 seconds, and each read may wait up to
     * 15 seconds.
     */
    fun create(@Suppress("UNUSED_PARAMETER") context: Context): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
}

/** The HTTP client and user agent the player's data sources use. */
class MediaHttpConfig(val context: Context, val client: Call.Factory) {
    /**
     * media3 builds this string from the given name and the app's version name.
     */
    val defaultUserAgent: String? = Util.getUserAgent(context, "TeamPlayer")
}

enum class RequestCategory { Media }

enum class RequestPriority { High }

class NetworkRequest(
    val url: String,
    val headers: Map<String, String>,
    val tag: String,
    val category: RequestCategory,
    val priority: RequestPriority
)

class ManifestFetcher(private val client: Call.Factory) {
    /** GETs the request's URL and returns its body, if accept takes the status code. */
    suspend fun fetchText(request: NetworkRequest, @Suppress("UNUSED_PARAMETER") body: Any?, accept: (Int) -> Boolean): String =
        withContext(Dispatchers.IO) {
            val call = client.newCall(
                Request.Builder().url(request.url).headers(request.headers.toHeaders()).tag(request.tag).build()
            )
            // use closes the response on every path, including when a rejected status throws.
            call.execute().use { response ->
                if (!accept(response.code)) throw IOException("HTTP ${response.code}")
                // A response with no body gives an empty string rather than null.
                response.body?.string().orEmpty()
            }
        }
}

/**
 * Only the configuration's first locale is used, which is the user's top preference.
 */
object UiLocale {
    /** The app's UI language as a BCP 47 tag. */
    fun languageTag(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()
}
