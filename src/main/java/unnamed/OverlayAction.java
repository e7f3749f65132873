/*
 * Runs one of several overlay actions chosen by actionId against a shared OverlayCoordinator,
 * returning Unit from every branch. The update branches work on the AppUpdateManager's
 * UpdateDownloader: starting a download checks the APK URL and launches a DownloadTask coroutine,
 * while installing checks the downloaded file against verifiedUpdate before handing it to the
 * system package installer. Outcomes are published through the downloader's StateFlagHolder, and
 * each failure is also reported with a TelemetryEventName. The other branches dismiss and navigate
 * through the coordinator's navigator, run its dismissAction, or start view-model work.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class OverlayAction implements DeferredCall {

    /**
     * Selects the branch of run(): 0 starts the update download, 1 opens the video screen, 2 runs
     * dismissAction, 3 starts a view-model task, 4 installs the APK, 5 checks for updates, and 6
     * or any other value opens Settings.
     */
    public final int actionId;
    public final OverlayCoordinator controller;

    public OverlayAction(OverlayCoordinator downloadController, int i) {
        this.actionId = i;
        this.controller = downloadController;
    }

    @Override
    public final Object run() {
        int actionId = this.actionId;
        ScreenId screenId = ScreenId.Settings;
        Object unitValue = Unit.INSTANCE;
        OverlayCoordinator downloadController = this.controller;
        switch (actionId) {
            case 0:
                AppUpdateManager updateModule = downloadController.viewModel.getUpdateManager();
                UpdateInfo updateInfo = updateModule.getUpdateInfoState().getValue();
                // With no update info published, this branch does nothing and returns Unit.
                if (updateInfo != null) {
                    UpdateDownloader updateDownloader = updateModule.coordinator;
                    CoroutineScope updateScope = updateModule.getScope();
                    StateFlagHolder stateFlagHolder = updateDownloader.state;
                    updateScope.getClass();
                    String str = updateInfo.getApkUrl();
                    // A blank URL is reported and published as a DownloadFailed state carrying the
                    // localized download_start_failed text.
                    if (StringUtils.isBlank(str)) {
                        updateDownloader.reportFailure(TelemetryEventName.EmptyUrl, "empty URL");
                        Context context = updateDownloader.context();
                        String string = context.getString(R.string.download_start_failed, "empty URL");
                        DownloadFailed failure = new DownloadFailed(Objects.requireNonNull(string));
                        stateFlagHolder.getClass();
                        stateFlagHolder.updateState(null, failure);
                    } else {
                        Object information;
                        // A URL that URI cannot parse becomes a FailureResult and then null, so it
                        // falls through to the untrusted-source failure below, as do a missing
                        // host, a non-https scheme or a host absent from TrustedHosts.HOSTS.
                        try {
                            information = new URI(str);
                        } catch (Throwable th) {
                            information = new FailureResult(th);
                        }
                        if (information instanceof FailureResult) {
                            information = null;
                        }
                        URI uri = (URI) information;
                        if (uri != null) {
                            String host = uri.getHost();
                            if (host != null) {
                                // Lowercasing with Locale.ROOT makes the set lookup
                                // case-insensitive and independent of the device locale, so a
                                // mixed-case host matches its lowercase entry.
                                String lowerHost = host.toLowerCase(Locale.ROOT);
                                lowerHost.getClass();
                                // Only https downloads from trusted hosts are started
                                if (Objects.equals(uri.getScheme(), "https") && TrustedHosts.HOSTS.contains(lowerHost)) {
                                    // Only the caller that flips started from false to true goes
                                    // on; a repeated request while the flag is set returns without
                                    // touching state.
                                    if (!updateDownloader.started.compareAndSet(false, true)) {
                                        return unitValue;
                                    }
                                    // Clearing the previous verification result means case 4 fails
                                    // with metadata missing until a new result is stored for this
                                    // download.
                                    updateDownloader.verifiedUpdate = null;
                                    stateFlagHolder.getClass();
                                    stateFlagHolder.updateState(null, DownloadStarting.INSTANCE);
                                    updateDownloader.reset();
                                    // Any job left from an earlier download is cancelled before
                                    // the new DownloadTask takes its place in downloadJob.
                                    Job activeJob = updateDownloader.downloadJob;
                                    if (activeJob != null) {
                                        activeJob.cancel(null);
                                    }
                                    CoroutineContext dispatcher = Dispatchers.getDefault();
                                    updateDownloader.downloadJob = CoroutineLauncher.launch(updateScope, Dispatchers.getDefault(), new DownloadTask(str, updateDownloader, updateInfo, null, 0), 2);
                                    return unitValue;
                                }
                            }
                        }
                        updateDownloader.reportFailure(TelemetryEventName.UntrustedSource, "untrusted source");
                        Context context2 = updateDownloader.context();
                        String string2 = context2.getString(R.string.download_start_failed, "untrusted source");
                        DownloadFailed failure2 = new DownloadFailed(Objects.requireNonNull(string2));
                        stateFlagHolder.getClass();
                        stateFlagHolder.updateState(null, failure2);
                    }
                }
                return unitValue;
            case 1:
                // The pending channel is cleared before the overlay is dismissed and the screen
                // that screenFor maps ScreenId.Video to is opened.
                downloadController.viewModel.getPlaybackHelper().getPendingChannel().set(null);
                ScreenId d = downloadController.screenFor(ScreenId.Video);
                downloadController.dismiss();
                downloadController.navigator.navigate(d);
                return unitValue;
            case 2:
                downloadController.dismissAction.run();
                return unitValue;
            case 3:
                PlayerViewModel playerViewModel = downloadController.viewModel;
                playerViewModel.getClass();
                CoroutineLauncher.launch(CoroutineLauncher.scopeOf(playerViewModel), null, new ViewModelTask(playerViewModel, null, 9), 3);
                return unitValue;
            case 4:
                TelemetryEventName telemetryEventName = TelemetryEventName.Integrity;
                PlayerViewModel playerViewModel2 = downloadController.viewModel;
                MainActivity mainActivity = downloadController.activity;
                playerViewModel2.getClass();
                AppUpdateManager updateModule2 = playerViewModel2.getUpdateManager();
                updateModule2.getClass();
                UpdateDownloader shellCoordinator2 = updateModule2.coordinator;
                shellCoordinator2.getClass();
                UpdateFailureTelemetry observer = shellCoordinator2.telemetry;
                StateFlagHolder stateFlagHolder2 = shellCoordinator2.state;
                File file = shellCoordinator2.apkFile();
                // Installing needs both the downloaded APK on disk and verifiedUpdate; each
                // missing piece is reported under its own telemetry name with its own localized
                // message.
                if (file != null && file.exists()) {
                    try {
                        UpdateInfo updateInfo2 = shellCoordinator2.verifiedUpdate;
                        if (updateInfo2 == null) {
                            shellCoordinator2.reportFailure(telemetryEventName, "verified update metadata missing");
                            Context context4 = shellCoordinator2.context();
                            String string4 = context4.getString(R.string.download_verify_failed, "metadata missing");
                            DownloadFailed failure4 = new DownloadFailed(Objects.requireNonNull(string4));
                            stateFlagHolder2.getClass();
                            stateFlagHolder2.updateState(null, failure4);
                        } else {
                            // verify checks the file against the stored metadata; any exception
                            // thrown here skips the installer launch and lands in the handlers
                            // below.
                            ResultUtils.throwIfFailed(shellCoordinator2.verifier.verify(file, updateInfo2));
                            // The file is exposed as a content URI under the authority of the
                            // package name plus .fileprovider, which must match a FileProvider the
                            // app declares; flag 1 grants the installer read access to that URI
                            // and 268435456 starts it in a new task.
                            Uri uri2 = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(uri2, "application/vnd.android.package-archive");
                            intent.addFlags(1);
                            intent.addFlags(268435456);
                            mainActivity.startActivity(intent);
                            file.getAbsolutePath();
                        }
                    } catch (VerificationException e) {
                        LogTag logTag = ErrorLogger.LOG;
                        String sb = ErrorLogger.sanitize(e.getMessage());
                        observer.record(new TelemetryEvent(telemetryEventName, sb));
                        "installApk: verification failed: ".concat(ErrorLogger.describe(e));
                        Context context5 = shellCoordinator2.context();
                        String message = e.getLocalizedMessage();
                        if (message == null) message = e.toString();
                        String string5 = context5.getString(R.string.download_verify_failed, message);
                        DownloadFailed failure5 = new DownloadFailed(Objects.requireNonNull(string5));
                        stateFlagHolder2.getClass();
                        stateFlagHolder2.updateState(null, failure5);
                    } catch (Exception e2) {
                        LogTag logTag = ErrorLogger.LOG;
                        String sb2 = ErrorLogger.sanitize(e2.getMessage());
                        observer.record(new TelemetryEvent(TelemetryEventName.InstallLaunch, sb2));
                        "installApk: failed to launch installer: ".concat(ErrorLogger.describe(e2));
                        Context context6 = shellCoordinator2.context();
                        String string6 = context6.getString(R.string.download_install_failed);
                        DownloadFailed failure6 = new DownloadFailed(Objects.requireNonNull(string6));
                        stateFlagHolder2.getClass();
                        stateFlagHolder2.updateState(null, failure6);
                    }
                } else {
                    shellCoordinator2.reportFailure(TelemetryEventName.InstallFileMissing, "APK file not found");
                    Context context7 = shellCoordinator2.context();
                    String string7 = context7.getString(R.string.download_apk_not_found);
                    DownloadFailed failure7 = new DownloadFailed(Objects.requireNonNull(string7));
                    stateFlagHolder2.getClass();
                    stateFlagHolder2.updateState(null, failure7);
                }
                return unitValue;
            case 5:
                downloadController.viewModel.checkForUpdates();
                return unitValue;
            case 6:
                // Case 6 and the default branch share the same Settings navigation, so an
                // unrecognized actionId also opens Settings.
                ScreenId d2 = downloadController.screenFor(screenId);
                downloadController.dismiss();
                downloadController.navigator.navigate(d2);
                return unitValue;
            default:
                ScreenId d3 = downloadController.screenFor(screenId);
                downloadController.dismiss();
                downloadController.navigator.navigate(d3);
                return unitValue;
        }
    }
}
