/*
 * Starts MainActivity under Robolectric with settings the fixture writes beforehand. One test sets
 * the connection mode to server on a free port, then checks that the port accepts connections
 * while the activity runs and refuses them once it ends. The other makes a channel's stream fail,
 * waits for a playback_recovery event on the stub's analytics and checks that every event's params
 * use only TelemetryFields.allowedKeys.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.api
import com.example.teamplayer.stub.outage
import java.net.URI
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PortSetting
import unnamed.ConnectionSettings
import unnamed.TelemetryFields

/** The server mode the app starts, and its telemetry on the stub's analytics. */
@RunWith(RobolectricTestRunner::class)
class ServerModeAnalyticsTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun theServerModeListensOnItsPortWhileTheScreenLives() {
        // Binding port 0 and closing the socket gives a port that was free at that moment.
        val port = ServerSocket(0).use { it.localPort }
        runBlocking { fixture.settings.dataStore.edit { it[ConnectionSettings.MODE] = "server" } }
        // commit writes synchronously, so the port is stored before the activity starts.
        fixture.settings.prefs.edit().putInt(PortSetting.KEY, port).commit()
        fixture.startedActivity { assertTrue(fixture.idleUntil { fixture.connects(port) }) }
        // After startedActivity returns, the server must stop accepting connections.
        assertTrue(fixture.idleUntil { !fixture.connects(port) })
    }

    @Test
    fun aRecoveryReachesTheAnalyticsWithOnlyTheAllowedFields() = fixture.startedActivity { activity ->
        var down = true
        // The outage reads down on each request, so setting it to false below serves the stream
        // again.
        fixture.backend.outage(URI(activity.viewModel().visibleChannels.value[1].streamUrl).path) { down }
        fixture.press(activity, KeyEvent.KEYCODE_CHANNEL_UP)
        val events = fixture.backend.api.events
        assertTrue(fixture.idleUntil(1000) { events.any { it.getString("event") == "playback_recovery" } })
        down = false
        // Served again, the stream plays (Robolectric's audio may already have played it to its end).
        assertTrue(fixture.idleUntil(100) { fixture.readyOrEnded(activity.viewModel().playbackController.player) })
        // Checks every event recorded, not only the recovery, against the allowed keys.
        assertTrue(events.all { e -> e.getJSONObject("params").keys().asSequence().all { it in TelemetryFields.allowedKeys } })
    }
}
