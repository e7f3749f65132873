package com.example.teamplayer.model

import android.app.Application
import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.MainActivity
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import java.net.InetAddress
import java.net.Socket
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AccountManager
import unnamed.ApiSettings
import unnamed.AppPreferences
import unnamed.DeviceInfo
import unnamed.PlayerViewModel
import unnamed.RemoteApi
import unnamed.ScreenId
import unnamed.SelectActionLambda
import unnamed.SettingsRepository

/**
 * A stub backend with the app's settings pointed at it, and PlayerViewModel as MainActivity holds
 * it: from a ViewModelProvider, cleared with its store.
 */
class ModelFixture : AutoCloseable {
    val app: Application = ApplicationProvider.getApplicationContext()
    val backend = StubBackend.start()
    val settings = SettingsRepository(app)
    private val stores = mutableListOf<ViewModelStore>()

    init {
        runBlocking {
            settings.dataStore.edit { it[ApiSettings.PRIMARY_URL] = backend.baseUrl }
            settings.edit(SelectActionLambda(5, null, "${backend.baseUrl}/playlist.m3u"))
            settings.edit(SelectActionLambda(4, null, "${backend.baseUrl}/epg.xml"))
        }
    }

    /** Signs in with the login code the stub issued for this device, as the login screen does; the account's id. */
    fun signIn(): String = runBlocking {
        AccountManager(app, DeviceInfo(app), RemoteApi(app)).signIn(backend.api.issueLoginCode(DeviceInfo(app).id)).getOrThrow().id
    }

    /**
     * Onboarding done by a paying account: the test's own markPaid lets its package check pass, and
     * the onboarding is kept as complete.
     */
    fun completeOnboarding(accountId: String) = runBlocking {
        backend.api.markPaid(accountId)
        settings.dataStore.edit { it[AppPreferences.KEY_ONBOARDING_COMPLETE.key] = true }
    }

    /** A new view model, as a new start of the activity gets it. */
    fun viewModel(): PlayerViewModel {
        val store = ViewModelStore().also { stores += it }
        return ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[PlayerViewModel::class.java]
    }

    /** Signed in to a paid account with onboarding done: a new view model once its startup lists the stub's channels. */
    fun started(): PlayerViewModel {
        completeOnboarding(signIn())
        return viewModel().also { vm -> check(idleUntil { vm.visibleChannels.value.size == 5 }) }
    }

    /** Signed in to a paid account with onboarding done: block on a started MainActivity once it shows the video with the stub's channels. */
    fun startedActivity(block: (MainActivity) -> Unit) {
        completeOnboarding(signIn())
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            val vm = it.get().viewModel()
            check(idleUntil { vm.visibleChannels.value.size == 5 && vm.screenState.value == ScreenId.Video })
            block(it.get())
        }
    }

    /** Each key down and up on the activity, as the remote sends it, then 50 ms of the main looper. */
    fun press(activity: MainActivity, vararg codes: Int) = codes.forEach { code ->
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code))
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Ready, or ended already: Robolectric's audio sink takes the stub's short WAV faster than real time. */
    fun readyOrEnded(player: Player?) = player?.playbackState.let { it == Player.STATE_READY || it == Player.STATE_ENDED }

    /** Whether something on this machine takes a connection on port. */
    fun connects(port: Int) = runCatching { Socket(InetAddress.getLoopbackAddress(), port).close() }.isSuccess

    /** The texts shown in view and its children. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clears the view model of the last start, as leaving the activity does. */
    fun stopLast() = stores.removeLast().clear()

    /**
     * Runs block in the view model's scope, as the UI's calls do, while the main looper runs: a
     * runBlocking on the main thread would stall the settings writes that wait for it.
     */
    fun <T> call(vm: PlayerViewModel, block: suspend () -> T): T {
        var result: Result<T>? = null
        vm.viewModelScope.launch { result = runCatching { block() } }
        check(idleUntil { result != null })
        return result!!.getOrThrow()
    }

    /**
     * Runs the main looper in steps of stepMs of Robolectric's clock while network work runs in real
     * time, at most as fast as real time for short steps (the player's watchdogs run on that clock, so a
     * faster clock would fire them while a stream still loads on a busy machine); false if condition
     * does not hold within 20 s real time.
     */
    fun idleUntil(stepMs: Long = 10, condition: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (!condition()) {
            if (System.nanoTime() > deadline) return false
            Thread.sleep(minOf(stepMs, 10L))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        }
        return true
    }

    override fun close() {
        stores.forEach { it.clear() }
        backend.close()
    }
}
