package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Edit mode of the channel list: moves categories or channels in a working copy of their order,
 * which is saved when editing ends, or put back on cancel.
 */
class CategoryEditor(private val list: ChannelListManager) {
    val channelOrderState = MutableStateFlow<List<Channel>>(emptyList())
    val channelOrder: StateFlow<List<Channel>> = channelOrderState
    val categoryOrderState = MutableStateFlow<List<CategoryData>>(emptyList())
    val categoryOrder: StateFlow<List<CategoryData>> = categoryOrderState
    val channelIndex = MutableStateFlow(0)
    val categoryIndex = MutableStateFlow(0)
    val isEditing = MutableStateFlow(false)
    val isActive: StateFlow<Boolean> = isEditing

    @Volatile
    var editingCategories = false

    @Volatile
    var originalChannelOrder: List<Channel> = emptyList()

    @Volatile
    var originalCategoryOrder: List<CategoryData> = emptyList()

    @Volatile
    var originalIndex = 0

    /** Starts moving the categories (categories true) or the channels of the shown list, from the highlighted one. */
    fun startEditing(categories: Boolean) {
        editingCategories = categories
        if (categories) {
            originalCategoryOrder = list.categories.value
            originalIndex = list.categoryIndex.value
            categoryOrderState.value = originalCategoryOrder
            categoryIndex.value = originalIndex
        } else {
            originalChannelOrder = list.channels.value
            originalIndex = list.selectedIndex.value
            channelOrderState.value = originalChannelOrder
            channelIndex.value = originalIndex
        }
        isEditing.value = true
    }

    /** Leaves edit mode, saving the order when it was changed (a cancel has put the original back). */
    fun finishEditing() {
        if (!isEditing.value) return
        isEditing.value = false
        if (editingCategories) {
            val order = categoryOrderState.value
            if (order != originalCategoryOrder) list.appScope.launch { list.saveCategoryOrder(order) }
        } else {
            val order = channelOrderState.value
            if (order != originalChannelOrder) list.appScope.launch { list.saveChannelOrder(order) }
        }
    }
}
