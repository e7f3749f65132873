/*
 * Both tests sign in without onboarding, so startup's own check leaves the view model on
 * onboarding. The stub's offerUpdate then sets the version code and the mandatory flag that the
 * next check reads.
 */
package com.example.teamplayer.model

import androidx.datastore.preferences.core.edit
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ApiSettings
import unnamed.ScreenId

/** The app update check against the provider's update information, through PlayerViewModel. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun mandatoryUpdateIsRequiredAndAFailedCheckIsNot() {
        fixture.signIn()
        val vm = fixture.viewModel()
        fixture.backend.api.offerUpdate(7, mandatory = true)
        assertTrue(fixture.call(vm) { vm.isUpdateRequired() })

        // A stub is started and closed at once, which leaves a URL where nothing answers. The next
        // check therefore cannot reach the provider, and it must not demand an update.
        val closed = StubBackend.start().use { it.baseUrl }
        fixture.call(vm) { fixture.settings.dataStore.edit { it[ApiSettings.PRIMARY_URL] = closed } }
        assertFalse(fixture.call(vm) { vm.isUpdateRequired() })
    }

    @Test
    fun checkShowsOnlyAVersionNewerThanTheApp() {
        fixture.signIn()
        val vm = fixture.viewModel()
        // Startup's own check (no newer version) has routed to onboarding.
        assertTrue(fixture.idleUntil { vm.sortMenuFlow.value == ScreenId.Onboarding })
        // With no update offered, the check ends with no error and no change of screen.
        vm.checkForUpdates()
        assertTrue(fixture.idleUntil { !vm.isCheckingUpdate.value })
        assertNull(vm.updateError.value)
        assertEquals(ScreenId.Onboarding, vm.sortMenuFlow.value)

        // Version 3 is offered, so the check fills updateInfo and moves sortMenuFlow to the update
        // screen.
        fixture.backend.api.offerUpdate(3, mandatory = false)
        vm.checkForUpdates()
        assertTrue(fixture.idleUntil { !vm.isCheckingUpdate.value })
        assertEquals(3, vm.updateInfo.value?.versionCode)
        assertEquals(ScreenId.Update, vm.sortMenuFlow.value)
    }
}
