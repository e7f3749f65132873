package unnamed

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

/** An app version the provider offers: its code and name, whether it must be installed, and its package's address. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val isMandatory: Boolean,
    val apkUrl: String,
    val sha256: String?,
)

/** Reads the provider's update information. */
@Suppress("UNUSED_PARAMETER")
class AppUpdateChecker(val application: Application, val client: OkHttpClient) {
    suspend fun fetchLatest(): Result<UpdateInfo> = Result.failure(UnsupportedOperationException("not yet"))
}

/** Checks for an update when asked, and hands a newer version to the update screen. */
@Suppress("UNUSED_PARAMETER")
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

    suspend fun check() {}
}

/** The download of an update's package: its progress, and the file once it is complete. */
class UpdateDownloadTracker

object UpdateFailureTelemetry {
    fun log(error: Throwable) {}
}
