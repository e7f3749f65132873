package unnamed

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** What an HTTP client is for: the provider's API, or downloads (playlist, EPG). */
enum class HttpClientKind { Api, Download }

object HttpClientFactory {
    private val shared = OkHttpClient()

    fun create(context: Context, kind: HttpClientKind): OkHttpClient = shared.newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(if (kind == HttpClientKind.Download) 60L else 20L, TimeUnit.SECONDS)
        .build()
}

/** Downloads a document (playlist, EPG) as text. */
class HttpFetcher(context: Context) {
    private val client = HttpClientFactory.create(context, HttpClientKind.Download)

    /** The body of a 2xx answer; an unreachable server or another status throws IOException. */
    suspend fun fetchText(url: String): String = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            response.body!!.string()
        }
    }
}
