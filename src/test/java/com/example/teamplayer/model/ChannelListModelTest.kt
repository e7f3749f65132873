/*
 * Each test starts a view model on a paid, onboarded account that lists the stub's five channels.
 * It changes favourites or the order through the view model and its profile repository's category
 * editor. It then runs the main looper until the flows show the expected names or ids.
 */
package com.example.teamplayer.model

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PlayerViewModel

/** Favourites and the edit mode of the channel list, through PlayerViewModel. */
@RunWith(RobolectricTestRunner::class)
class ChannelListModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /**
     * True once the visible list holds exactly these names in this order; false after the
     * fixture's 20 s wait.
     */
    private fun PlayerViewModel.shows(vararg names: String) =
        fixture.idleUntil { visibleChannels.value.map { it.name } == names.toList() }

    @Test
    fun favouriteIsListedInFavouritesAndItsCategory() {
        val vm = fixture.started()
        val channel = vm.visibleChannels.value.single { it.name == "Cinema One" }
        fixture.call(vm) { vm.setFavorite(channel.id, true) }
        assertTrue(fixture.idleUntil { vm.favoriteChannels.value.map { it.name } == listOf("Cinema One") })
        // With the favourites group selected, the visible list holds only favourite channels.
        vm.selectGroup("__favorites__")
        assertTrue(vm.shows("Cinema One"))
    }

    @Test
    fun movedChannelKeepsItsPlaceWhenEditingEnds() {
        val vm = fixture.started()
        val editor = vm.profileRepository.categoryEditor
        // With false the editor moves channels, and with true, in the next test, groups;
        // moveCategoryItem(1) moves the item one place later.
        editor.startEditing(false)
        vm.moveCategoryItem(1)
        editor.finishEditing()
        // The new order must still hold after finishEditing, with First News now behind World
        // News.
        assertTrue(vm.shows("World News", "First News", "Cinema One", "Cinema Two", "Late Night"))
    }

    @Test
    fun movedGroupKeepsItsPlaceWhenEditingEnds() {
        val vm = fixture.started()
        val editor = vm.profileRepository.categoryEditor
        // News must be listed before its index is looked up, because indexOfFirst would otherwise
        // give -1.
        assertTrue(fixture.idleUntil { vm.categories.value.any { it.id == "News" } })
        vm.profileRepository.setCategoryIndex(vm.categories.value.indexOfFirst { it.id == "News" })
        editor.startEditing(true)
        vm.moveCategoryItem(1)
        editor.finishEditing()
        // News moves one place later, behind Movies, so it ends up second of the last three ids.
        assertTrue(fixture.idleUntil { vm.categories.value.map { it.id }.takeLast(3) == listOf("Movies", "News", "Adult") })
    }
}
