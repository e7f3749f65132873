package com.example.teamplayer.connection

import androidx.datastore.preferences.core.edit
import com.example.teamplayer.model.ModelFixture
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ConnectionManager
import unnamed.CoroutineLauncher
import unnamed.PortSetting
import unnamed.ServerClientMode
import unnamed.ServerConnectTask
import unnamed.ConnectionSettings

/** The server/client mode: ServerConnectTask starts the server or connects as a client, and shuts down. */
@RunWith(RobolectricTestRunner::class)
class ServerClientModeTest {
    private val fixture = ModelFixture()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun close() {
        scope.cancel()
        fixture.close()
    }

    private fun mode(mode: String, host: String, port: Int): ServerClientMode {
        runBlocking { fixture.settings.dataStore.edit { it[ConnectionSettings.MODE] = mode; it[ConnectionSettings.HOST] = host } }
        fixture.settings.prefs.edit().putInt(PortSetting.KEY, port).commit()
        val settings = ConnectionSettings(fixture.settings)
        return ServerClientMode(settings, ConnectionManager(settings))
    }

    /** Runs the task's action (0 start, 1 shut down) as its owner launches it, to its end. */
    private fun run(mode: ServerClientMode, action: Int) = runBlocking {
        CoroutineLauncher.launch(scope, null, ServerConnectTask(action, null, mode), 3).join()
    }

    @Test
    fun serverModeAcceptsClientsOnThePortUntilShutdown() {
        val port = ServerSocket(0).use { it.localPort }
        val mode = mode("server", "", port)
        run(mode, 0)
        Socket(InetAddress.getLoopbackAddress(), port).close()
        run(mode, 1)
        // Nothing listens on the port any more: a connection is refused (asked again while one meets another socket there).
        assertTrue(fixture.idleUntil { !fixture.connects(port) })
    }

    @Test
    fun clientModeConnectsToTheServerTheSettingsName() {
        ServerSocket(0).use { server ->
            server.soTimeout = 20_000
            run(mode("client", "localhost", server.localPort), 0)
            server.accept().close()
        }
    }
}
