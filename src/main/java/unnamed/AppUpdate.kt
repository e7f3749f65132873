package unnamed

import android.app.Application
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** An app version the provider offers: its code and name, whether it must be installed, and its package's address. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val isMandatory: Boolean,
    val apkUrl: String,
    val sha256: String?,
)

/** Reads the provider's update information (GET /v3/app/update at the API address of the settings). */
class AppUpdateChecker(val application: Application, val client: OkHttpClient) {
    private val settings = SettingsRepository(application)

    /** The version code of the installed app. */
    val installedVersionCode: Long by lazy {
        PackageInfoCompat.getLongVersionCode(application.packageManager.getPackageInfo(application.packageName, 0))
    }

    /** The version on offer; null when the provider offers none ({"data": null}). */
    suspend fun fetchLatest(): Result<UpdateInfo?> = withContext(Dispatchers.IO) {
        try {
            val base = settings.apiSettings.primaryUrl.first()
            if (base.isBlank()) throw IOException("no API address set")
            val request = Request.Builder().url(base.trimEnd('/') + PATH).build()
            // The API's own host is an allowed host for the update's package (TrustedHosts).
            TrustedHosts.HOSTS.add(request.url.host)
            val text = client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw ApiError.of(response.code, body)
                body
            }
            val data = JSONObject(text).optJSONObject("data") ?: return@withContext Result.success(null)
            Result.success(
                UpdateInfo(
                    data.getInt("versionCode"),
                    data.optString("versionName"),
                    data.optBoolean("mandatory"),
                    data.getString("apkUrl"),
                    data.optString("sha256").ifBlank { null },
                )
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    private companion object {
        const val PATH = "/v3/app/update"
    }
}

/** Checks for an update when asked, and hands a newer version to the update screen. */
class AppUpdateManager(
    val checker: AppUpdateChecker,
    val network: NetworkMonitor,
    val settings: SettingsRepository,
    val scope: CoroutineScope,
    val onUpdateAvailable: (UpdateInfo) -> Unit,
    val logFailure: (Throwable) -> Unit,
) {
    val updateInfoState = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = updateInfoState
    val checkingState = MutableStateFlow(false)
    val checking: StateFlow<Boolean> = checkingState
    val errorState = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = errorState

    /** The download of the offered update (OverlayAction reads it as updateModule.coordinator). */
    @JvmField
    val coordinator = UpdateDownloader(checker.application)

    /** Run with checkingState already set (PlayerViewModel.checkForUpdates); clears it when done. */
    suspend fun check() {
        try {
            val info = checker.fetchLatest().getOrThrow()
            if (info != null && info.versionCode > checker.installedVersionCode) {
                updateInfoState.value = info
                onUpdateAvailable(info)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            errorState.value = error.message ?: error.toString()
            logFailure(error)
        } finally {
            checkingState.value = false
        }
    }
}

/** The download of an update's package: its progress, and the file once it is complete. */
class UpdateDownloadTracker

object UpdateFailureTelemetry {
    fun log(error: Throwable) {
        Log.w("AppUpdate", "update check failed", error)
    }

    /** A failed download, verification or install of an update. */
    fun record(event: TelemetryEvent) {
        Log.w("AppUpdate", "${event.name}: ${event.message}")
        // An event whose attributes pass the privacy check (DispatchFunction 0) goes to the analytics.
        if (DispatchFunction(0, null).invoke(event) != null) AppTelemetry.send("update_failure", mapOf("code" to event.code.name))
    }
}
