package unnamed

import android.content.Context
import com.example.teamplayer.R
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

// The update's download, verification and installable package (OverlayAction's model side).

/** What the update card shows of the download: nothing yet, starting, its progress, ready to install, or failed. */
sealed interface UpdateState
object NoUpdate : UpdateState
object DownloadStarting : UpdateState
class DownloadProgress(@JvmField val percent: Int) : UpdateState
object InstallReady : UpdateState
class DownloadFailed(@JvmField val message: String) : UpdateState

/** The update's telemetry events. */
enum class TelemetryEventName { EmptyUrl, UntrustedSource, Download, Integrity, InstallFileMissing, InstallLaunch }

class TelemetryEvent(val name: TelemetryEventName, val message: String) {
    // Used by DispatchFunction (kind 0 filters the event's attributes by its code)
    @JvmField val code = name
}

/** A downloaded package that does not match its update information. */
class VerificationException(message: String) : SecurityException(message)

/** The hosts an update's package may come from: the code names none; the API's own host joins when an update is checked. */
object TrustedHosts {
    @JvmField
    val HOSTS: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

/** Checks a downloaded package against its update information: its SHA-256 must be the one the provider gave. */
class ApkVerifier {
    /** Unit, or a failed Result's raw form holding a VerificationException. */
    fun verify(file: File, update: UpdateInfo): Any? {
        val expected = update.sha256 ?: return ResultBox.failure(VerificationException("no SHA-256 given"))
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        return if (actual.equals(expected.trim(), ignoreCase = true)) Unit else ResultBox.failure(VerificationException("SHA-256 mismatch"))
    }
}

/**
 * The update's download (OverlayAction's UpdateDownloader, AppUpdateManager.coordinator): its state for
 * the update card, one download at a time (started), the package file and, once it is verified, the
 * update it belongs to.
 */
class UpdateDownloader(context: Context) {
    private val app = context.applicationContext

    @JvmField
    val state = StateFlagHolder(NoUpdate)

    @JvmField
    val started = AtomicBoolean(false)

    @Volatile
    @JvmField
    var verifiedUpdate: UpdateInfo? = null

    @Volatile
    @JvmField
    var downloadJob: Job? = null

    @JvmField
    val telemetry = UpdateFailureTelemetry

    @JvmField
    val verifier = ApkVerifier()

    // A redirect could lead off the allowed host: none is followed.
    val client: OkHttpClient = HttpClientFactory.create(app, HttpClientKind.Download).newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    fun context(): Context = app

    fun apkFile(): File = File(app.cacheDir, "updates/update.apk")

    /** Drops the package of an earlier download. */
    fun reset() {
        apkFile().delete()
    }

    fun reportFailure(name: TelemetryEventName, message: String) {
        telemetry.record(TelemetryEvent(name, message))
    }
}

/**
 * Downloads an update's package (launched by OverlayAction; kind 0 is the only kind): from an allowed
 * host only, with its progress on the download's state; a package whose SHA-256 matches becomes the
 * verified update, ready to install. completion is the compiled lambda's own and stays unused.
 */
@Suppress("UNUSED_PARAMETER")
class DownloadTask(
    private val url: String,
    private val download: UpdateDownloader,
    private val update: UpdateInfo,
    completion: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = download.context()
        val file = download.apkFile()
        try {
            val host = url.toHttpUrlOrNull()?.host
            if (host == null || host !in TrustedHosts.HOSTS) throw IOException("untrusted host $host")
            withContext(Dispatchers.IO) {
                fetch(file)
                Checks.throwOnFailure(download.verifier.verify(file, update))
            }
            download.verifiedUpdate = update
            download.state.value = InstallReady
        } catch (e: VerificationException) {
            file.delete()
            download.reportFailure(TelemetryEventName.Integrity, e.message.orEmpty())
            download.state.value = DownloadFailed(context.getString(R.string.download_verify_failed, e.message.orEmpty()))
        } catch (e: IOException) {
            file.delete()
            download.reportFailure(TelemetryEventName.Download, e.message ?: e.toString())
            download.state.value = DownloadFailed(context.getString(R.string.download_failed, e.message ?: e.toString()))
        } catch (e: CancellationException) {
            file.delete()
            throw e
        } finally {
            download.started.set(false)
        }
    }

    private suspend fun fetch(file: File) {
        file.parentFile?.mkdirs()
        download.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("empty answer")
            val total = body.contentLength()
            var done = 0L
            var shown = -1
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // A download replaced by a new one stops here (OverlayAction cancels the old job).
                        currentCoroutineContext().ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        if (percent >= 0 && percent != shown) {
                            shown = percent
                            download.state.value = DownloadProgress(percent)
                        }
                    }
                }
            }
        }
    }
}
