/*
 * Exercises MainActivity's channel list, category panel and menu through key presses against the
 * fixture's stub catalog. It covers opening and playing a channel, narrowing by category, toggling
 * a favourite, moving a channel and refreshing the playlist. Each test completes onboarding for a
 * signed-in account, then runs inside started, which waits for the playlist and the video screen
 * before any key is sent. Results are checked in the view model's flows, in the texts drawn by the
 * channelList view and in the stub backend's own state. Two tests start a second activity to check
 * what persists.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.StubChannel
import com.example.teamplayer.stub.catalog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ScreenId

@RunWith(RobolectricTestRunner::class)
class ChannelPanelsTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /** Runs block on a started activity of a signed-in, paid account, once the stub's channels are listed. */
    private fun started(block: MainActivity.() -> Unit) = Robolectric.buildActivity(MainActivity::class.java).setup().use {
        val activity = it.get()
        // Keys are sent only once the playlist is loaded and the video screen is up.
        assertTrue(fixture.idleUntil { activity.viewModel().visibleChannels.value.size >= 5 && activity.viewModel().screenState.value == ScreenId.Video })
        activity.block()
    }

    private fun MainActivity.press(vararg codes: Int) = fixture.press(this, *codes)

    /** From the channel list: LEFT to the categories, the highlight to the category id, OK. */
    private fun MainActivity.openCategory(id: String) {
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        val vm = viewModel()
        // The category's position in the view model, compared against its highlight index as DOWN
        // moves the highlight.
        val index = vm.categories.value.indexOfFirst { it.id == id }
        while (vm.selectedCategoryIndex.value != index) press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /**
     * Returns an empty list when the channelList view is not in the layout, so waits on it just
     * keep polling.
     */
    private fun MainActivity.listTexts() = findViewById<View>(R.id.channelList)?.let { fixture.texts(it) }.orEmpty()

    @Test
    fun okOpensTheStubsChannelsAndOkPlaysTheHighlightedOne() {
        fixture.completeOnboarding(fixture.signIn())
        started {
            val vm = viewModel()
            // On the video screen, OK opens the channel list.
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { listTexts().containsAll(fixture.backend.catalog.channels.map { it.name }) })
            // Picks the row after the highlight, wrapping: with the highlight on row 4, (4 + 1) %
            // 5 picks row 0, so DOWN is expected to wrap to the top.
            val target = vm.visibleChannels.value[(vm.selectedChannelIndex.value + 1) % 5]
            press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { vm.currentChannel.value?.id == target.id && vm.screenState.value == ScreenId.Video })
            // isShown != true also passes when the list view has been removed and findViewById
            // returns null.
            assertTrue(fixture.idleUntil { findViewById<View>(R.id.channelList)?.isShown != true })
        }
    }

    @Test
    fun aGroupNarrowsTheList() {
        fixture.completeOnboarding(fixture.signIn())
        started {
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            // The category is chosen by its id, here News, after OK has opened the list.
            openCategory("News")
            // Only the stub's two news channels remain, in this order.
            assertTrue(fixture.idleUntil { viewModel().visibleChannels.value.map { it.name } == listOf("First News", "World News") })
            assertTrue(fixture.idleUntil { listTexts().contains("World News") && !listTexts().contains("Cinema One") })
            assertEquals("News", requireViewById<TextView>(R.id.categoryTitle).text.toString())
        }
    }

    @Test
    fun aToggledFavouriteIsListedUnderFavouritesAndOnTheStub() {
        fixture.completeOnboarding(fixture.signIn())
        started {
            val vm = viewModel()
            // The third row, not the playing channel's: the highlight stays on it as the lists refresh.
            press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
            val index = vm.selectedChannelIndex.value
            val channel = vm.visibleChannels.value[index]
            // Reads the favourites stored on the stub through the sync controller with the current
            // captcha task; getOrThrow turns a failed call into a test failure.
            fun onStub() = fixture.call(vm) { vm.syncController.favorites(vm.captchaTask.value) }.getOrThrow()
            // RED toggles the favourite on the highlighted channel.
            press(KeyEvent.KEYCODE_PROG_RED)
            assertTrue(fixture.idleUntil { vm.favoriteChannels.value.map { it.id } == listOf(channel.id) })
            // The stub holds favourites as backend ids in string form, not as local ids.
            assertTrue(fixture.idleUntil { onStub() == listOf(channel.backendId.toString()) })
            assertEquals(index, vm.selectedChannelIndex.value)
            // The adapter's highlight must still match the view model's after the favourite lists
            // refresh.
            assertEquals(index, channelAdapter.selectedIndex)
            // The favourites group is a category with the id __favorites__.
            openCategory("__favorites__")
            assertTrue(fixture.idleUntil { listTexts().contains(channel.name) && vm.visibleChannels.value.size == 1 })

            // RED again removes the same channel, first locally and then on the stub.
            press(KeyEvent.KEYCODE_PROG_RED)
            assertTrue(fixture.idleUntil { vm.favoriteChannels.value.isEmpty() })
            assertTrue(fixture.idleUntil { onStub() == emptyList<String>() })
        }
    }

    @Test
    fun aMovedChannelKeepsItsPlaceAfterARestart() {
        fixture.completeOnboarding(fixture.signIn())
        started {
            val vm = viewModel()
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            // Moves the highlight to the top row, First News, so that the DOWN below moves it
            // under World News.
            while (vm.selectedChannelIndex.value != 0) press(KeyEvent.KEYCODE_DPAD_UP)
            // GREEN starts moving the highlighted channel, DOWN moves it a place, OK saves.
            press(KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_DPAD_DOWN)
            // indexOf gives -1 for a missing name, so the range check fails until both rows are
            // drawn with World News first.
            assertTrue(fixture.idleUntil { listTexts().indexOf("World News") in 0 until listTexts().indexOf("First News") })
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.take(2).map { it.name } == listOf("World News", "First News") })
            // The saved order reaches the stub catalog, where ids 102 and 101 now lead.
            assertTrue(fixture.idleUntil { fixture.backend.catalog.channels.take(2).map { it.id } == listOf(102L, 101L) })
        }
        // A fresh activity on the same fixture reloads the moved order.
        started {
            assertTrue(fixture.idleUntil { viewModel().visibleChannels.value.take(2).map { it.name } == listOf("World News", "First News") })
        }
    }

    @Test
    fun theMenusRefreshRowSyncsTheChangedPlaylistAndExitLeaves() {
        fixture.completeOnboarding(fixture.signIn())
        started {
            val vm = viewModel()
            // The channel is added after the activity has loaded its playlist, so only the refresh
            // row can bring it in.
            fixture.backend.catalog.channels += StubChannel(401, "Sport One", "Sport", "sport1.stub")
            press(KeyEvent.KEYCODE_MENU)
            val menu = panelCoord.menuPanel.menu!!
            assertTrue(fixture.idleUntil { menu.adapter.currentList.any { it.item.id == "refresh" } })
            val row = menu.adapter.currentList.indexOfFirst { it.item.id == "refresh" }
            // Presses DOWN as many times as the gap between the refresh row and the highlight.
            // With the highlight on 0 and refresh on row 3, that is three presses; a negative
            // count presses none.
            repeat(row - menu.adapter.selectedPosition) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            // The refreshed playlist now includes the added channel.
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.any { it.name == "Sport One" } })
            // The exit row leaves the app.
            repeat(menu.adapter.currentList.indexOfFirst { it.item.id == "exit" } - menu.adapter.selectedPosition) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            // The exit row finishes the activity.
            assertTrue(isFinishing)
        }
    }
}
